// Stand-in for the host kernel: an expiry that an endpoint computes.
package org.dorvitor.layer0.nkf;

import org.dorvitor.request.IExpiry;

public interface INKFExpiryFunction extends IExpiry {
}
