/*
 * Converts any binary stream representation into a readable one by writing it fully into memory
 * and answering with a byte-array representation of those bytes.
 */
package org.dorvitor.layer1.endpoint;

import java.io.ByteArrayOutputStream;

import org.dorvitor.layer0.nkf.INKFRequestContext;
import org.dorvitor.layer0.representation.ByteArrayRepresentation;
import org.dorvitor.layer0.representation.IBinaryStreamRepresentation;
import org.dorvitor.layer0.representation.IReadableBinaryStreamRepresentation;
import org.dorvitor.module.standard.endpoint.StandardTransreptorImpl;

public class BinaryStreamToReadable extends StandardTransreptorImpl {

	
	public BinaryStreamToReadable() {
		declareThreadSafe();
		declareFromRepresentation(IBinaryStreamRepresentation.class);
		declareToRepresentation(IReadableBinaryStreamRepresentation.class);
	}
	

	@Override
	public void onTransrept(INKFRequestContext aContext) throws Exception {
		IBinaryStreamRepresentation rawPrimary = (IBinaryStreamRepresentation)aContext.getThisRequest().getPrimary();

		// The whole stream is held in memory; 2048 is only the starting capacity, and the buffer
		// grows as write() adds more bytes.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(2048);
		rawPrimary.write(baos);
		baos.flush();
		
		ByteArrayRepresentation bar = new ByteArrayRepresentation(baos);
		aContext.createResponseFrom(bar);
	}
}
