/*
 * Holds a screen id together with the start and end positions, offset, limit and count that were
 * passed to the constructor. The shown code has no setters, so the values stay fixed after
 * construction and are only read back through the getters.
 */
package com.cisco.bce.applicationController.task;

import com.cisco.bce.fragment.ScreenId;

public class FragmentTask extends BaseTask {
	
	private ScreenId fragment;
	private int startPosition;
	private int endPosition;
	private int offset;
	private int limit;
	private int count;

	public FragmentTask(ScreenId fragment, int startPosition, int endPosition, int offset, int limit, int count) {
		super();
		this.fragment = fragment;
		this.startPosition = startPosition;
		this.endPosition = endPosition;
		this.offset = offset;
		this.limit = limit;
		this.count = count;
	}

	public ScreenId getFragment() {
		return fragment;
	}

	public int getStartPosition() {
		return startPosition;
	}

	public int getEndPosition() {
		return endPosition;
	}

	public int getOffset() {
		return offset;
	}

	public int getLimit() {
		return limit;
	}

	public int getCount() {
		return count;
	}
}
