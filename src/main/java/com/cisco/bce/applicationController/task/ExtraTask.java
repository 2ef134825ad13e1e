/*
 * Adds a numeric task id to BaseTask and reads a string named "extra" from the task's arguments.
 */
package com.cisco.bce.applicationController.task;

public class ExtraTask extends BaseTask {
	private int taskId;

	public ExtraTask(int taskId) {
		super();
		this.taskId = taskId;
	}

	public int getTaskId() {
		return taskId;
	}
	
	/**
	 * setArguments must have been called first; without a Bundle this throws a
	 * NullPointerException, and without an "extra" entry it returns null.
	 */
	public String getExtra() {
		return getArguments().getString("extra");
	}
}
