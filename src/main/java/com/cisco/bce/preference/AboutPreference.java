/*
 * Opens the About screen when this preference row is clicked. onClick builds an explicit Intent
 * for AboutScreen and passes it to the hosting context's own launchIntent when that context is an
 * ActivityHost or an IntentHandler. Any other context gets a plain startActivity.
 */
package com.cisco.bce.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.ui.AboutScreen;

public class AboutPreference extends Preference {
  public AboutPreference(Context context) {
    super(context);
  }

  public AboutPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AboutPreference(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected void onClick() {
    final Context context = getContext();
    final Intent intent = new Intent(context, AboutScreen.class);
    // ActivityHost is checked first, so a context that implements both interfaces uses the
    // ActivityHost launch path.
    if (context instanceof ActivityHost) {
      ((ActivityHost)context).launchIntent(intent);
    } else if (context instanceof IntentHandler) {
      ((IntentHandler)context).launchIntent(intent);
    } else {
      context.startActivity(intent);
    }
  }
}
