// Stand-in for the host kernel: metadata of an endpoint or a space.
package org.dorvitor.urii;

public interface IMetaRepresentation {
}
