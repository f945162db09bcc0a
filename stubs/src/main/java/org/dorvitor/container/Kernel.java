// Stand-in for the host kernel: holds the spaces and tells its listeners when they change.
package org.dorvitor.container;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dorvitor.urii.IIdentifier;
import org.dorvitor.urii.ISpaceWithIdentity;
import org.dorvitor.urii.impl.Version;

public class Kernel implements IKernel {
	private final List<Space> mSpaces = new CopyOnWriteArrayList<Space>();
	private final List<ISpaceListener> mListeners = new CopyOnWriteArrayList<ISpaceListener>();

	/** Configuration is the JVM's system properties. */
	private final IConfiguration mConfiguration = new IConfiguration() {
		public long getLong(String aKey) {
			String value = System.getProperty(aKey);
			if (value == null)
				throw new IllegalArgumentException("No configuration " + aKey);
			return Long.parseLong(value);
		}

		public long getLong(String aKey, long aDefault) {
			return Long.getLong(aKey, aDefault);
		}
	};

	public Space addSpace(String aId, String aVersion) {
		Space space = new Space(this, aId, new Version(aVersion));
		mSpaces.add(space);
		spaceChanged();
		return space;
	}

	void spaceChanged() {
		for (ISpaceListener listener : mListeners)
			listener.spaceChanged();
	}

	public void addSpaceListener(ISpaceListener aListener) {
		mListeners.add(aListener);
	}

	public void removeSpaceListener(ISpaceListener aListener) {
		mListeners.remove(aListener);
	}

	public ITimer getTimer() {
		return System::currentTimeMillis;
	}

	public IConfiguration getConfiguration() {
		return mConfiguration;
	}

	public ISpaceWithIdentity getSpace(IIdentifier aIdentifier, Version aMin, Version aMax) {
		for (Space space : mSpaces)
			if (space.getIdentifier().equals(aIdentifier) && (aMin == null || space.getVersion().compareTo(aMin) >= 0)
					&& (aMax == null || space.getVersion().compareTo(aMax) <= 0))
				return space;
		return null;
	}

	public Iterator<ISpaceWithIdentity> getSpaces() {
		return new ArrayList<ISpaceWithIdentity>(mSpaces).iterator();
	}
}
