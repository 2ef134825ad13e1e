/*
 * Process-wide fixed-size thread pool with one thread per available processor and an unbounded
 * queue; tasks passed to execute wait in FIFO order until a thread frees up.
 */
package com.cisco.bce.service;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
	private static TaskExecutor instance;
	private ThreadPoolExecutor executor;

	private TaskExecutor() {
		int cores = Runtime.getRuntime().availableProcessors();
		// Core and maximum sizes are equal, so by default the 1-second keep-alive never retires
		// threads, and the unbounded queue never rejects a task.
		executor = new ThreadPoolExecutor(cores, cores,
			1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public static TaskExecutor getInstance() {
		if (instance == null)
			instance = new TaskExecutor();

		return instance;
	}

	public void execute(Runnable r) {
		executor.execute(r);
	}

	public boolean isIdle() {
		// Checks only the queue, so it returns true while tasks are still running as long as none
		// are waiting.
		return executor.getQueue().isEmpty();
	}
}
