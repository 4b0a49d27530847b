/*
 * Provides one eagerly created pool for running Runnables. The core and maximum sizes are equal
 * and the queue is an unbounded LinkedBlockingQueue, so tasks beyond the thread count wait in the
 * queue. Null runnables passed to execute or remove are ignored.
 */
package com.norvatra.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {
	private static ThreadPoolManager mInstance = new ThreadPoolManager();
	private ThreadPoolExecutor executor;
	/**
	 * Keep-alive only applies to threads above the core size. Because maximum equals core, no
	 * thread is retired by this timeout.
	 */
	private long keepAliveTime = 1;
	private TimeUnit unit = TimeUnit.HOURS;
	private int corePoolSize;
	private int maximumPoolSize;

	public static ThreadPoolManager getInstance() {
		return mInstance;
	}

	private ThreadPoolManager() {
		// With 4 processors this gives 4 * 2 + 1 = 9 threads.
		corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
		maximumPoolSize = corePoolSize;
		executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize,
				keepAliveTime, unit, new LinkedBlockingQueue<Runnable>(),
				Executors.defaultThreadFactory(),
				new ThreadPoolExecutor.AbortPolicy());
	}

	public boolean isHaveFreeThread()
	{
		// getActiveCount is an approximate count, so the answer can be stale by the time a task is
		// submitted.
		int activeCount = executor.getActiveCount();
		int remainThread = corePoolSize - activeCount;
		return remainThread > 0;
	}
	
	public void execute(Runnable runnable) {
		if (null != runnable) {
			executor.execute(runnable);
		}
	}

	public void remove(Runnable runnable) {
		if (null != runnable) {
			executor.remove(runnable);
		}
	}
}
