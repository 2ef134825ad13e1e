/*
 * Lets a facade drive its screen without knowing the activity: it starts intents, runs a request
 * bundle, resets state, goes back and finishes.
 */
package com.cisco.bce.applicationController;

import android.content.Intent;
import android.os.Bundle;

/**
 * What a screen offers its facade: intents, requests, back navigation and its state.
 */
public interface BaseView {

	Intent createIntent(Class<?> intentClass);

	void startIntent(Intent intent);

	void startIntentForResult(Intent intent, int requestCode);

	void executeRequest(Bundle request);

	void resetScreenState();

	void navigateBack();

	int getDomainHash();

	void finish();
}
