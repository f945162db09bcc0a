// Stand-in for the host kernel: an identifier, compared by its text.
package org.dorvitor.urii;

public interface IIdentifier {
}
