/*
 * Contract the hosting activity offers its fragments: reload or rebuild the view, show a fragment
 * request, restore saved state, start an intent for a result, and start an action mode.
 */
package com.cisco.bce.applicationController;

import android.content.Intent;
import android.os.Bundle;
import android.view.ActionMode;

import com.cisco.bce.ui.fragments.requests.FragmentRequest;
import com.cisco.bce.ui.ScreenIdentifiable;
import com.cisco.bce.ui.exception.StateSavedException;

/**
 * Navigation methods of the hosting activity.
 * The usage is:
 *
 *  ActivityHost activity = (ActivityHost) getActivity();
 */
public interface ActivityHost extends ScreenIdentifiable {

     void reload();

     void showRequest(FragmentRequest request);

     /**
      * May throw StateSavedException, so callers must handle restore attempts the activity
      * refuses.
      */
     void restoreState(Bundle savedInstanceState) throws StateSavedException;

     void recreateView();

     void startIntentForResult(Intent intent, int requestCode);

     ActionMode startActionMode(ActionMode.Callback mode);
}
