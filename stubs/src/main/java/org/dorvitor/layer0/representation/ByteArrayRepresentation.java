// Stand-in for the host kernel: bytes held in memory.
package org.dorvitor.layer0.representation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ByteArrayRepresentation implements IReadableBinaryStreamRepresentation {
	private final byte[] mBytes;
	private final String mEncoding;

	public ByteArrayRepresentation(byte[] aBytes, String aEncoding) {
		mBytes = aBytes;
		mEncoding = aEncoding;
	}

	public ByteArrayRepresentation(byte[] aBytes) {
		this(aBytes, null);
	}

	public ByteArrayRepresentation(ByteArrayOutputStream aStream) {
		this(aStream.toByteArray(), null);
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(mBytes);
	}

	public int getContentLength() {
		return mBytes.length;
	}

	public void write(OutputStream aStream) throws IOException {
		aStream.write(mBytes);
	}

	public String getEncoding() {
		return mEncoding;
	}
}
