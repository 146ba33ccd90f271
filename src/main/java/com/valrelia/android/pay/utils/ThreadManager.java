/*
 * Runs the SDK's background tasks on one process-wide cached thread pool that is created with the
 * class; tasks run in no fixed order, and the class offers no way to shut the pool down.
 */
package com.valrelia.android.pay.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared pool for the SDK's background work. */
public class ThreadManager {
	private static final ThreadManager instance = new ThreadManager();
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public static ThreadManager getInstance() {
		return instance;
	}

	public void execute(Runnable runnable) {
		pool.execute(runnable);
	}
}
