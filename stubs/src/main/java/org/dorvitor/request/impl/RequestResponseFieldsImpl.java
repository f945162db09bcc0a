// Stand-in for the host kernel: named fields of state, copied from those given.
package org.dorvitor.request.impl;

import java.util.HashMap;
import java.util.Map;

import org.dorvitor.request.IRequestResponseFields;

public class RequestResponseFieldsImpl extends HashMap<String, Object> implements IRequestResponseFields {
	public RequestResponseFieldsImpl(Map<String, Object> aFields) {
		super(aFields);
	}
}
