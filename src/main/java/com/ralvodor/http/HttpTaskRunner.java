package com.ralvodor.http;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs network tasks one after another off the main thread; tasks holds those still waiting.
 */
public class HttpTaskRunner {
	public static final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<Runnable>();
	private static final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, tasks);

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}
}
