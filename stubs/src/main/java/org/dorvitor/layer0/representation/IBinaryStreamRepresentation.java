// Stand-in for the host kernel: a representation that can write itself as bytes.
package org.dorvitor.layer0.representation;

import java.io.IOException;
import java.io.OutputStream;

public interface IBinaryStreamRepresentation {
	void write(OutputStream aStream) throws IOException;

	/** The character encoding of the bytes, or null where unknown. */
	String getEncoding();
}
