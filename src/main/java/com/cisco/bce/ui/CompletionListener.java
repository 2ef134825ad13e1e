/*
 * Callback with one no-argument method that signals that some work has finished.
 */
package com.cisco.bce.ui;

public interface CompletionListener {
	void onComplete();
}
