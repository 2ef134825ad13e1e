/*
 * Serves as a common base for preference screens and implements IntentHandler, so preferences can
 * build intents, launch screens and show toasts through the activity. Forward launches slide in
 * one direction, and both closing and Back slide the other way. Each does this by calling
 * overridePendingTransition right after startActivity, finish or the superclass back handling.
 * onCreate fetches the notification service, sets the list selector and logs startup through the
 * app component. onDestroy logs shutdown before the superclass tears the activity down.
 */
package com.cisco.bce.preference;

import android.app.Fragment;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.fragment.AlertDialogFragment;
import com.cisco.bce.fragment.ScreenId;

public abstract class BaseBCEPreferenceActivity extends PreferenceActivity implements IntentHandler {
  private NotificationManager notificationManager;

  @Override
  public Intent createIntent(Class<?> componentClass) {
    return new Intent(this, componentClass);
  }

  public void closeWithTransition() {
    this.finish();
    // The override has to follow finish so that it applies to this exit; it uses the same
    // right-slide pair as onBackPressed.
    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }

  public void addFragment(int frameID, Fragment fragment, String tag) {
    getFragmentManager().beginTransaction().add(frameID, fragment, tag).commit();
  }

  @Override
  public void launchIntent(Intent intent) {
    startActivity(intent);
    // Called after startActivity so the left-slide pair replaces the default animation for this
    // launch.
    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
  }

  public void addFragmentOfType(final ScreenId type, final int msgResId, final int titleResId, String iconName, int postAction, int triggerAction, Bundle data) {
    // Container id 0 places the fragment in no view, and the tag is the screen id's enum name, so
    // the fragment can be looked up by that name.
    addFragment(0, AlertDialogFragment.newInstanceWithIcon(titleResId, msgResId, iconName, postAction, triggerAction, data), type.name());
  }

  @Override
  public void showToast(String message, int toastLength) {
    Toast.makeText(this, message, toastLength).show();
  }

  @Override
  public Intent newIntent() {
    // Returns the intent that started this activity, not a fresh one.
    return getIntent();
  }

  @Override
  public Context getContext() {
    return this;
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
    overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    getListView().setSelector(R.drawable.list_selector_cisco);
    ApplicationContext.getAppComponent().onMessage(getClass().getName() + ": component logging startup");
  }

  @Override
  protected void onDestroy() {
    ApplicationContext.getAppComponent().onMessage(getClass().getName() + ": component logging shutdown");
    super.onDestroy();
  }

  @Override
  public boolean onPreferenceStartFragment(final PreferenceFragment preferenceFragment, final Preference preference) {
    // Returning false reports the fragment request as not handled here.
    return false;
  }
}
