package com.cisco.bce.preference;

import android.content.Loader;
import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.BaseBCEActivity;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.loader.FolderListLoader;

import java.util.List;

import javax.mail.AuthenticationFailedException;

/**
 * Runnable to display loading folders error in the activity.
 */
class ShowLoadErrorRunnable implements Runnable {
  /**
   * Fragment for which the error displays.
   */
  final AdvancedAccountSettingsFragment fragment;
  
  /**
   * Loader for which the error displays.
   */
  final Loader<List<String>> loader;
  
  /**
   * Creates new ShowLoadErrorRunnable.
   * 
   * @param owningFragment Fragment for which the error displays.
   * @param eventLoader Loader for which the error displays.
   */
  ShowLoadErrorRunnable(AdvancedAccountSettingsFragment owningFragment, Loader<List<String>> eventLoader) {
    fragment = owningFragment;
    loader = eventLoader;
  }
  
  @Override
  public void run() {
    // An authentication failure asks for the password; any other error is shown as a connection
    // problem.
    if (((FolderListLoader) loader).getError() instanceof AuthenticationFailedException) {
      // The account label is put into the password prompt.
      Account account = DatabaseManager.getDatabase().getAccountDao().findById(fragment.accountId);
      ((BaseBCEActivity)fragment.getActivity()).showAlertDialog(ScreenId.ALERT_EMAIL_ACCOUNT_SETTINGS, 0,
          R.string.password_required_dialog_title, fragment.getString(R.string.password_required_dialog_message,
          account.getLabel()), R.string.password_required_dialog_ok, R.string.password_required_dialog_cancel, new Bundle());
    } else {
      ((BaseBCEActivity)fragment.getActivity()).showAlertDialog(ScreenId.ALERT_NO_CONNECTION, 
          R.drawable.icon_warning, R.string.cannot_load_folders, fragment.getString(R.string.msg_no_connection), R.string.reply_ok, 0, new Bundle());
    }
  }
}
