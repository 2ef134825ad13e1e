/*
 * Declares one callback that receives an Android Intent and returns a boolean.
 */
package com.cisco.bce.intents;

import android.content.Intent;

public interface IntentHandler {
	     boolean handleIntent(Intent intent);
}
