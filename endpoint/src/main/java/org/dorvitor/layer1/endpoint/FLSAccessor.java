/*
 * Lists a directory tree as an XML document of nested dir and res elements, each holding its name
 * as text. onSource reads the flag elements and a mandatory root URI from the operator HDS, turns
 * them into a bit mask and an optional regex matcher, and hands them to listResources, which
 * starts recurseDir at the root. recurseDir walks one directory, extends a shared path buffer for
 * each entry, asks ensureChild for the element to fill, and returns how many resources it added. A
 * directory with nothing counted and no child elements is pruned from the listing.
 */
package org.dorvitor.layer1.endpoint;

import java.io.File;
import java.net.URI;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.IHDSNode;
import org.dorvitor.layer0.util.XMLUtils;
import org.dorvitor.module.standard.endpoint.StandardAccessorImpl;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Adapter for reading the contents of the file system and reifying its structure and 
 * contents into an XML listing.
 * 
 * <pre><code>
 * &lt;request&gt;
 *  &lt;identifier&gt;active:fls&lt;/identifier&gt;
 *  &lt;argument name="operator"&gt;
 *      &lt;fls&gt;
 *          &lt;!--
 *          use any of the following flags
 *           
 *          &lt;recursive/&gt; 
 *          &lt;uri/&gt; 
 *          &lt;age/&gt; 
 *          &lt;length/&gt; 
 *          &lt;lastmodified/&gt;
 *           
 *          optional regular expression matched against file paths
 *           
 *          &lt;filter&gt;.*\.txt&lt;/filter&gt;
 *           
 *          You must specify the root directory
 *           
 *          --&gt;
 *          &lt;root&gt;file:/var/data/module/&lt;/root&gt;
 *      &lt;/fls&gt;
 *  &lt;/argument&gt;
 * &lt;/request&gt;
 * </code></pre>
 */
public class FLSAccessor extends StandardAccessorImpl
	{
	
	/**
	 * Flags are single bits, so they combine with OR: recursive plus uri gives 1 | 4 = 5, and each
	 * is tested with (flags & FLAG) > 0.
	 */
	public static final int LS_RECURSIVE = 1;

	public static final int LS_SHOW_URI = 4;

	public static final int LS_SHOW_MODULE = 8;

	public static final int LS_SHOW_LENGTH = 16;

	public static final int LS_SHOW_LAST_MODIFIED = 32;
	
	public static final int LS_SHOW_AGE = 64;

	/**
	 * Element names for directories and resources; ensureChild matches on these names together
	 * with the element text.
	 */
	private static final String NN_DIRECTORY = "dir";

	private static final String NN_RESOURCE = "res";

	public void onSource(INKFRequestContext aContext) throws Exception
		{
		IHDSNode operator=(IHDSNode)aContext.source("arg:operator",IHDSNode.class);

		File f = null;
		int flag = 0;
		if (operator.getFirstNode("/fls/recursive") != null)
			flag |= LS_RECURSIVE;
		if (operator.getFirstNode("/fls/uri") != null)
			flag |= LS_SHOW_URI;

		if (operator.getFirstNode("/fls/root") != null)
			{
			// The root string must be an absolute file: URI naming a directory; it is also kept
			// verbatim as the prefix of every path the filter sees.
			String root = operator.getFirstValue("/fls/root").toString();
			f = new File(URI.create(root));
			if (!f.isDirectory())
				throw new Exception("Root must be directory");
			if (operator.getFirstNode("/fls/length") != null)
				flag |= LS_SHOW_LENGTH;
			if (operator.getFirstNode("/fls/lastmodified") != null)
				flag |= LS_SHOW_LAST_MODIFIED;
			if (operator.getFirstNode("/fls/age") != null)
				flag |= LS_SHOW_AGE;			

			// The matcher is created once on an empty input and reset onto each file path in
			// recurseDir, so one listing reuses one matcher.
			Matcher filter = null;
			if (operator.getFirstNode("/fls/filter") != null)
				{
				String filterRegex = operator.getFirstValue("/fls/filter").toString();
				filter = Pattern.compile(filterRegex).matcher("");
				}

			Document d = listResources(root, f, flag, filter);
			aContext.createResponseFrom(d);
			}
		else
			throw new Exception("Must declare root directory in element <root>");
		}

	public Document listResources(String aRoot, File f, int aFlags, Matcher aFilter) throws Exception
		{
		Document d = XMLUtils.newDocument();
		Element root = d.createElement("fls");
		d.appendChild(root);


		StringBuffer path = new StringBuffer(256);
		// The path buffer starts as the root string, so with root file:/var/data/module/ a file
		// sub/a.txt is filtered as file:/var/data/module/sub/a.txt.
		path.append(aRoot);
		recurseDir(f, root, path, false, aFlags, aFilter);

		return d;
		}

	private int recurseDir(File aFile, Node aNode, StringBuffer aPath, boolean aExternal, int aFlags, Matcher aFilter)
			throws Exception
		{
		int count = 0;
		// Captured once per directory, so every age within one directory is measured against the
		// same instant.
		long time = System.currentTimeMillis();
		File[] files = aFile.listFiles();
		// listFiles gives null when the entry cannot be listed, which counts here as a directory
		// with no resources.
		if (files == null)
			return 0;
		int pathLength = aPath.length();
		for (int i = 0; i < files.length; i++)
			{
			File f = files[i];
			String name = f.getName();
			boolean isDirectory = f.isDirectory();
			// Truncating back to this directory's prefix before each entry keeps the shared buffer
			// correct after a child recursion or a previous entry appended to it.
			aPath.setLength(pathLength);
			if (isDirectory)
				{
				aPath.append(name);
				aPath.append('/');

				Node child = ensureChild(aNode, name, isDirectory, false);
				int recurseCount = 0;
				if ((aFlags & LS_RECURSIVE) > 0)
					{
					recurseCount = recurseDir(f, child, aPath, aExternal, aFlags, aFilter);
					}
				// Without LS_RECURSIVE recurseCount stays 0, so a directory is kept only if its
				// element already holds child elements.
				if (recurseCount > 0)
					{
					count += recurseCount;
					}
				else
					{
					// pruning empty directory
					if (XMLUtils.getFirstChildElement(child) == null)
						aNode.removeChild(child);
					}
				}
			else // file
				{
				aPath.append(name);
				boolean unfiltered = true;
				if (aFilter != null)
					{
					aFilter.reset(aPath);
					// matches() needs the whole path to match, so .*\.txt accepts
					// file:/var/data/module/sub/a.txt, while a bare \.txt never matches because
					// the root prefix must be covered too.
					unfiltered = aFilter.matches();
					}
				if (unfiltered && !aExternal)
					{
					// aMustCreate true makes ensureChild return null when a res element of the
					// same name already exists, so such an entry is neither counted nor annotated.
					Node child =ensureChild(aNode, name, isDirectory, true);
					if (child != null)
						{
						count++;
						if ((aFlags & LS_SHOW_URI) > 0)
							XMLUtils.appendTextedElement(child, "uri", f.toURI().toString().trim());
						if ((aFlags & LS_SHOW_LENGTH) > 0)
							XMLUtils.appendTextedElement(child, "length", Long.toString(f.length()));
						if ((aFlags & LS_SHOW_LAST_MODIFIED) > 0)
							XMLUtils.appendTextedElement(child, "lastmodified", Long.toString(f.lastModified()));
						// Age is the capture time minus lastModified, in milliseconds.
						if ((aFlags & LS_SHOW_AGE) > 0)
							XMLUtils.appendTextedElement(child, "age", Long.toString(time-f.lastModified()));
						}
					}
				}
			}
		return count;
		}

	private String escape(String aString)
		{
		return aString.replaceAll(" ", "%20");
		}

	/**
	 * Looks for a child of aParent with the dir or res element name whose text equals aName, and
	 * appends a new one if none exists. An existing match is returned unless aMustCreate is set,
	 * in which case null tells the caller the element was already there.
	 */
	private static Node ensureChild(Node aParent, String aName, boolean aIsDirectory, boolean aMustCreate) throws Exception
		{
		Node result = null;
		String name = aIsDirectory ? NN_DIRECTORY : NN_RESOURCE;
		for (Node n = aParent.getFirstChild(); n != null; n = n.getNextSibling())
			{
			if (n.getNodeName().equals(name))
				{
				String childName = XMLUtils.getText(n);
				if (childName.equals(aName))
					{
					result = n;
					break;
					}
				}
			}
		if (result == null)
			{
			Element e = aParent.getOwnerDocument().createElement(name);
			XMLUtils.setText(e, aName);
			aParent.appendChild(e);
			result = e;
			}
		else if (aMustCreate)
			result = null;
		return result;
		}

	/**
	 * Splits a slash-separated path and ensures one element per segment: every segment but the
	 * last is a dir, the last a res that must be new, so a/b/c.txt yields dir a, dir b, res c.txt,
	 * or null if c.txt is already under b.
	 */
	private Node ensurePath(String aPath, Document aListingDoc) throws Exception
		{
		StringTokenizer st = new StringTokenizer(aPath, "/");
		Node n = aListingDoc.getDocumentElement();
		while (st.hasMoreTokens())
			{
			String childName = st.nextToken();
			boolean isDir = st.hasMoreTokens();
			n = ensureChild(n, childName, isDir, !isDir);
			}
		return n;
		}
	}
