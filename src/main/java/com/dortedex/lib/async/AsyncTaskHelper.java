package com.dortedex.lib.async;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Executors for running AsyncTasks besides the ones AsyncTask offers.
 */
public class AsyncTaskHelper {

	/**
	 * Runs each task at once, on a new thread or a reused idle one, so slow requests don't wait
	 * for each other.
	 */
	public static final Executor CACHED_POOL_EXECUTOR = Executors.newCachedThreadPool();
}
