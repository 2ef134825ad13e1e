/*
 * Passes bundles on to a wrapped listener when the bundle's UUID-keyed string equals the current
 * token, or when the listener accepts it. generateToken sets a new token and releaseToken clears
 * it, optionally keeping a copy that restoreToken can bring back. If the listener throws
 * StateSavedException, the bundle is resent as an ACTION_SEND intent through the intent handler.
 */
package com.cisco.bce.applicationController;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.cisco.bce.intents.IntentHandler;
import com.cisco.bce.receivers.BundleListener;
import com.cisco.bce.receivers.ReceiverConstants;
import com.cisco.bce.ui.exception.StateSavedException;

import java.util.UUID;

public class RequestTokenReceiver implements BundleListener {

	private String token = "";
	private String savedToken = "";
	
	private BundleListener listener;
	private IntentHandler intentSender;

	public RequestTokenReceiver(BundleListener listener,
			IntentHandler intentSender) {
		this.listener = listener;
		this.intentSender = intentSender;
	}
	
	private boolean matchesToken(String token) {
		return getToken().equals(token);
	}

	public synchronized String generateToken() {
		token = UUID.randomUUID().toString();
		return token;
	}

	public synchronized void setToken(String token) {
		this.token = token;
	}

	/**
	 * With false, the current token is copied to savedToken before clearing. With true, savedToken
	 * is left unchanged rather than erased.
	 */
	public synchronized void releaseToken(boolean resetSavedToken) {
		
		if(!resetSavedToken) {
			savedToken = token;
		}
		
		token = "";
	}
	
	/**
	 * Always false, so this receiver never accepts a bundle by its content.
	 */
	@Override
	public boolean accepts(Bundle bundle) {
		// Does not apply.
		return false;
	}

	public synchronized void resetToken() {
		releaseToken(false);
	}
	
	public synchronized String getToken() {
		return token;
	}
	
	/**
	 * An empty saved copy leaves the current token untouched.
	 */
	public synchronized void restoreToken(){
		if(!TextUtils.isEmpty(savedToken)){
			token = savedToken;
		}
	}
	
	@Override
	public void deliver(Bundle bundle) {
		/*
		 * Deliver to the listener if the token matches or the listener
		 * accepts the bundle.
		 */
		if (matchesToken(bundle.getString(UUID.class.getName()))
				|| listener.accepts(bundle)) {
			try {
				listener.deliver(bundle);
			} catch (StateSavedException e) {
				/*
				 * If deliver could not take place because of the lifecycle has
				 * saved the state, send it through the intent handler.
				 */
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setData(ReceiverConstants.COMM_URI);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtras(bundle);
				intentSender.handleIntent(intent);
			}
		}
	}
}
