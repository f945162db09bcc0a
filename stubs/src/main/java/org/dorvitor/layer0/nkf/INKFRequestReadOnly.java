// Stand-in for the host kernel: a request as an endpoint reads it.
package org.dorvitor.layer0.nkf;

public interface INKFRequestReadOnly {
	int VERB_SOURCE = 1;
	int VERB_SINK = 2;
	int VERB_EXISTS = 4;
	int VERB_DELETE = 8;
	int VERB_NEW = 16;
	int VERB_TRANSREPT = 64;
	int VERB_META = 256;

	String getIdentifier();

	int getVerb();

	Class<?> getRepresentationClass();

	Object getPrimary();

	/** The argument's identifier; null for one passed by value or missing. */
	String getArgumentValue(String aName);

	String getArgumentValue(int aIndex);

	String getArgumentName(int aIndex);

	int getArgumentCount();

	boolean argumentExists(String aName);

	String getResolvedElementId();

	INKFRequest getIssuableClone();
}
