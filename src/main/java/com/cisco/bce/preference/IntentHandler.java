package com.cisco.bce.preference;

import android.content.Intent;

import com.cisco.bce.ui.ActivityHost;

/**
 * The IntentHandler interface extends the ActivityHost interface.
 */
public interface IntentHandler extends ActivityHost {

  /**
   * Launches the given intent.
   */
  @Override
  public void launchIntent(Intent intent);
}
