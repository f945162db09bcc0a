package org.dorvitor.layer1.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.dorvitor.layer0.nkf.INKFExpiryFunction;
import org.dorvitor.layer0.util.GoldenThreadExpiryFunction;

/**
 * The live golden threads, by id. A thread is made on first attach and stays valid until it is
 * cut; the next attach of that id then gets a new one.
 */
public class GoldenThreadGroup
	{
	private final Map<String, GoldenThreadExpiryFunction> mThreads = new ConcurrentHashMap<String, GoldenThreadExpiryFunction>();

	public INKFExpiryFunction attach(String aId)
		{
		return mThreads.computeIfAbsent(aId, GoldenThreadExpiryFunction::new);
		}

	public void cut(String aId)
		{
		GoldenThreadExpiryFunction thread = mThreads.remove(aId);
		if (thread != null)
			{
			thread.invalidate();
			}
		}
	}
