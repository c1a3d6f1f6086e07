/*
 * Provides shared pools for background work. executeTask runs AsyncTasks on the platform's
 * parallel pool instead of the serial queue that execute uses on newer releases, and execute sends
 * plain Runnables to a fixed pool of three threads. The public executor field is chosen once, when
 * the class loads.
 */
package com.quarorix.in.util;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class TaskExecutor {

	private static ExecutorService backgroundExecutor = Executors.newFixedThreadPool(3);
	
	public static Executor executor;
	static {
		Executors.newSingleThreadExecutor();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executor = AsyncTask.THREAD_POOL_EXECUTOR;
		} else {
			// Older releases get 5 core threads, up to 128, and a queue of 10. When both are full,
			// further submissions are rejected with RejectedExecutionException.
			executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS,
					new LinkedBlockingQueue<Runnable>(10));
		}
	}

	@SuppressWarnings("rawtypes")
	public final static AsyncTask executeTask(AsyncTask task, Object... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		else
			task.execute(params);

		// Returns the same task so callers can keep a handle to it, for example to cancel it.
		return task;
	}
	
	public static void execute(Runnable command) {
		backgroundExecutor.execute(command);
	}
	
}
