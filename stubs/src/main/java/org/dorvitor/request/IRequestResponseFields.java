// Stand-in for the host kernel: named fields of state.
package org.dorvitor.request;

import java.util.Map;

public interface IRequestResponseFields extends Map<String, Object> {
}
