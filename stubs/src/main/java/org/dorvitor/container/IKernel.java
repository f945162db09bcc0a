// Stand-in for the host kernel: what an endpoint may ask of the kernel.
package org.dorvitor.container;

import java.util.Iterator;

import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.ISpaceWithIdentity;
import org.dorvitor.urii.impl.Version;

public interface IKernel {
	void addSpaceListener(ISpaceListener aListener);

	void removeSpaceListener(ISpaceListener aListener);

	ITimer getTimer();

	IConfiguration getConfiguration();

	/** The first space of that identifier whose version lies within the bounds; a null bound is open. */
	ISpaceWithIdentity getSpace(IIdentifier aIdentifier, Version aMin, Version aMax);

	Iterator<ISpaceWithIdentity> getSpaces();

	interface ITimer {
		long getApproximateTime();
	}

	interface IConfiguration {
		long getLong(String aKey);

		long getLong(String aKey, long aDefault);
	}
}
