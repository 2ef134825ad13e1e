/*
 * Minimal host contract: receive a result bundle, post a runnable, and supply a Context.
 */
package com.cisco.bce.service;

import android.content.Context;
import android.os.Bundle;

public interface ServiceBridge {
	void dispatch(Bundle extras);
	void post2(Runnable operation);
	Context getContext();
}
