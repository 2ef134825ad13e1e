/*
 * Forwards the extras of each received broadcast to every registered BundleListener, in the order
 * they were added. The application's launch extras are cleared before each delivery. The listener
 * list is a plain ArrayList shared by the add, remove and get methods and the receive loop, so it
 * must not be changed while onReceive is iterating over it.
 */
package com.cisco.bce.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.ui.exception.StateSavedException;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;

/**
 * Broadcast receiver which forwards the extras of received intents to the
 * registered {@link BundleListener}s.
 */
public class EncryptionReceiver extends BroadcastReceiver {
			
	/**
	 * {@link BundleListener} list
	 */
	private List listeners = new ArrayList();

	/**
	 * Gets {@link BundleListener} list.
	 *
	 * @return the listeners
	 */
	public List getListeners() {
		// Returns the live list rather than a copy, so changes made through it affect later
		// deliveries.
		return listeners;
	}
	
	/**
	 * Adds the listener.
	 *
	 * @param listener the listener
	 */
	public void addListener(BundleListener listener) {
		this.listeners.add(listener);
	}
	
	/**
	 * Removes the listener.
	 *
	 * @param listener the listener
	 */
	public void removeListener(BundleListener listener) {
		this.listeners.remove(listener);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			if (listeners != null) {
				for (Object obj: listeners) {
					BundleListener listener = (BundleListener) obj;
					if(listener != null){
						// EncryptionService.dispatch stores response extras as launch extras
						// before it broadcasts them. Clearing them here means a listener gets the
						// data only through deliver.
						ApplicationContext.setLaunchExtras(null);
						listener.deliver(intent.getExtras());
					}
				}
			}
		}catch(StateSavedException e){
			ApplicationContext.getAppComponent().onMessage(
					EncryptionReceiver.class.getName() 
					+ ".onReceive: " 
					+ ExceptionUtils.getFullStackTrace(e));
		}
	}

}
