/*
 * Builds a "spaces" HDS document by issuing the URI from the "uri" argument into each space the
 * kernel knows, skipping spaces in an optional "exclusions" set. Each HDS result is imported under
 * a space node that records the space's id and version. While commissioned, the endpoint is a
 * kernel space listener, and each spaceChanged call replaces the golden-thread expiry after
 * invalidating the old one. The response's expiry depends on the outcome. A conversion error ties
 * it to that golden thread. An already expired sub-response gives a short fixed expiry. Otherwise
 * it uses a polled aggregate of every sub-response expiry plus the golden thread.
 */
package org.dorvitor.layer1.endpoint;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dorvitor.container.IKernel;
import org.dorvitor.container.ISpaceListener;
import org.dorvitor.layer0.nkf.INKFRequest;
import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.nkf.INKFResponse;
import org.dorvitor.layer0.nkf.INKFResponseReadOnly;
import org.dorvitor.layer0.nkf.NKFException;
import org.dorvitor.layer0.nkf.impl.NKFResponseReadOnlyImpl;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.representation.impl.HDSBuilder;
import org.dorvitor.layer0.urii.AggregatingPolledExpiry;
import org.dorvitor.layer0.util.GoldenThreadExpiryFunction;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.dorvitor.request.IExpiry;
import org.dorvitor.request.IRequestScopeLevel;
import org.dorvitor.request.impl.RequestScopeLevelImpl;
import org.dorvitor.urii.ISpace;
import org.dorvitor.urii.ISpaceWithIdentity;

public class SpaceHDSAggregator extends StandardAccessorImpl implements ISpaceListener
    {
    private GoldenThreadExpiryFunction mSpaceChangeExpiry;

    public SpaceHDSAggregator()
        {
        declareThreadSafe();
        declareSourceRepresentation(IHDSNode.class);
        // Calling this in the constructor makes mSpaceChangeExpiry non-null before any onSource
        // runs.
        spaceChanged();
        }

    @Override
    public void onCommissionEndpoint(IKernel aKernel, ISpace aSpace) throws Exception
        {
        super.onCommissionEndpoint(aKernel, aSpace);
        // Registration with the kernel makes spaceChanged run when spaces change; the listener is
        // removed again on decommission.
        aKernel.addSpaceListener(this);
        }

    @Override
    public void onDecommissionEndpoint() throws Exception
        {
        getKernel().removeSpaceListener(this);
        super.onDecommissionEndpoint();
        }

    public void spaceChanged()
        {
        if(mSpaceChangeExpiry != null)
            {
            // The old function is invalidated so responses already cached with it expire; the
            // fresh one serves future responses.
            mSpaceChangeExpiry.invalidate();
            }
        this.mSpaceChangeExpiry = new GoldenThreadExpiryFunction("SpaceHDSAggregator.ISpaceListener");
        }

    @Override
    public void onSource(INKFRequestContext context) throws Exception
        {
        Set<ISpace> superStack = null;
        if(context.getThisRequest().argumentExists("exclusions"))
            {
            // The set arrives by value, as passed by callers such as the import discovery
            // accessor, and holds the spaces to skip.
            superStack = (Set<ISpace>)context.source("arg:exclusions", Set.class);
            }

        IKernel kernel = context.getKernelContext().getKernel();

        HDSBuilder b = new HDSBuilder();
        b.pushNode("spaces");
        String uri = context.getThisRequest().getArgumentValue("uri");
        b.addNode("uri", uri);

        Iterator<ISpaceWithIdentity> it = kernel.getSpaces();

        boolean errors = false;

        boolean expired = false;
        List<IExpiry> expiries = new ArrayList<IExpiry>();
        long now = System.currentTimeMillis();

        while(it.hasNext())
            {
            ISpaceWithIdentity space = it.next();

            // The space node is pushed before the exclusion check, so an excluded space still
            // appears with its id and version but no children.
            b.pushNode("space");
            b.addNode("id", space.getIdentifier().toString());
            b.addNode("version", space.getVersion().toString());


            if(superStack != null)
                {
                if(superStack.contains(space))
                    {
                    b.popNode(); //space
                    continue;
                    }
                }

            // A root scope holding just this space makes the request resolve inside that space
            // rather than in the caller's scope.
            IRequestScopeLevel scope = RequestScopeLevelImpl.createOrphanedRootScopeLevel(space, context.getKernelContext().getRequestScope());
            INKFRequest req = context.createRequest(uri);
            req.setRequestScope(scope);

            Object rep;

            try
                {
                INKFResponseReadOnly resp = context.issueRequestForResponse(req);

                // The implementation cast exposes the response metadata, whose expiry is collected
                // for the aggregate below.
                IExpiry expiry = ((NKFResponseReadOnlyImpl)resp).getMeta().getExpiry();

                // It is true if any sub-response had already expired at the single timestamp taken
                // before the loop.
                expired |= expiry.isExpired(now);

                expiries.add(expiry);

                rep = resp.getRepresentation();
                }
            catch(Exception e)
                {
                rep = null; // no resolution in the imported space - don't worry
                }

            if(rep != null)
                {
                try
                    {
                    if(!(rep instanceof IHDSNode))
                        {
                        // Non-HDS results are transrepted; if that fails, the error is logged,
                        // errors is set and the space node is kept without children.
                        rep = context.transrept(rep, IHDSNode.class);
                        }
                    b.importChildren((IHDSNode) rep);
                    }
                catch(NKFException e)
                    {
                    context.logFormatted(1, "MSG_SA_IMP_BAD_TYPE", rep.getClass().getName(), space.getIdentifier().toString(), uri);
                    errors = true;
                    }
                }

            b.popNode(); //space
            }
        b.popNode(); //spaces

        INKFResponse resp = context.createResponseFrom(b.getRoot());
        if(errors)
            {
            // After an error the response lives until the next space change invalidates the golden
            // thread.
            resp.setExpiry(6, mSpaceChangeExpiry);
            }
        else
            {
            if(expired)
                {
                //hysteresis to protect against thrashing
                long expiryTime = getKernel().getTimer().getApproximateTime() + getKernel().getConfiguration().getLong("stdmod.initialisation.hysteresis", 500);
                resp.setExpiry(1, expiryTime);
                }
            else
                {
                // Adding the golden thread lets a space change expire the aggregate too; the
                // others are polled every 500 ms unless configured otherwise.
                expiries.add(mSpaceChangeExpiry);
                long poll = getKernel().getConfiguration().getLong("dorvitor.poll.internal", 500);
                String debug = "SpaceHDSAggregator("+uri+")";
                resp.setExpiry(6, new AggregatingPolledExpiry(expiries, poll, debug));
                }
            }

        }
    }
