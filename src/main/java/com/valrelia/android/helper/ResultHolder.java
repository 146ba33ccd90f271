package com.valrelia.android.helper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Results of the SDK's screens, keyed by the caller's pid: the screen stores its result and
 * notifies the lock that the caller waits on.
 */
public class ResultHolder {
	public static final Map<Integer, String> results = new ConcurrentHashMap<Integer, String>();
	public static final Map<Integer, Integer> locks = new ConcurrentHashMap<Integer, Integer>();
}
