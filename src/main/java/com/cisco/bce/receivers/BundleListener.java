package com.cisco.bce.receivers;

import android.os.Bundle;

import com.cisco.bce.ui.exception.StateSavedException;

/**
 * This {@link BundleListener} interface is used to deliver a {@link Bundle}
 * to the UI.
 */
public interface BundleListener {
	
	/**
	 * Indicates if specified {@link Bundle} could be send to UI.
	 * @param extras Specified {@link Bundle}.
	 * @return true if the extras are accepted.
	 */
	boolean accepts(Bundle extras);

	/**
	 * Send data to UI
	 *
	 * @param extras the extras 
	 * @throws StateSavedException The {@link StateSavedException} 
	 * can be thrown and handle by caller. 
	 */
	void deliver(Bundle extras) throws StateSavedException;	
}
