/*
 * Provides a base task that carries an optional argument Bundle; its compute and call return null
 * and its run does nothing, so subclasses supply the actual work.
 */
package com.cisco.bce.applicationController.task;

import android.os.Bundle;

import com.cisco.bce.ui.exception.StateSavedException;

import java.util.concurrent.Callable;

public class BaseTask implements Runnable, Callable {

	private Bundle arguments;
	
	/**
	 * Returns this so that a task can be built and given its arguments in one expression.
	 */
	public BaseTask setArguments(Bundle b) {
		arguments = b;
		return this;
	}
	public Object compute() throws StateSavedException {
		return null;
	}

	@Override
	public Object call() {
		return null;
	}

	@Override
	public void run() {
	}
	
	public Bundle getArguments() {
		return arguments;
	}

}
