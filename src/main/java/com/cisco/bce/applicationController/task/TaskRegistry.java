package com.cisco.bce.applicationController.task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores tasks in a two-level map, first by group key and then by task key. The single-key
 * overloads use the group "default", so putTask(k, t) followed by getTask(k) returns t.
 */
public class TaskRegistry {

	/**
	 * Maps each group key to an inner map of task key to BaseTask; the raw types mean the casts in
	 * the getters are unchecked.
	 */
	private Map entries;
	
	public TaskRegistry() {
		entries = new HashMap();
	}

	public BaseTask getTask(Object taskKey) {
		return getTask("default", taskKey);
	}
	
	public BaseTask getTask(Object groupKey, Object taskKey) {
		Map groupEntries = (Map) entries.get(groupKey);
		// An unknown group and an unknown task key both give null, so callers cannot tell the two
		// cases apart.
		return groupEntries != null ? (BaseTask) groupEntries.get(taskKey) : null;
	}

	public void putTask(Object taskKey, BaseTask value) {
		putTask("default", taskKey, value);
	}

	public void putTask(Object groupKey, Object taskKey, BaseTask value) {
		// A group's inner map is created on the first put, and putting an existing task key again
		// replaces the earlier task.
		if (!entries.containsKey(groupKey)) {
			entries.put(groupKey, new HashMap());
		}
		((Map) entries.get(groupKey)).put(taskKey, value);
	}
}
