/*
 * Drives the app's first screen, which offers a usage-consent panel, a launch panel with
 * navigation buttons and an excuse panel for blocked users. After inflation, onActivityCreated
 * wires the buttons and picks a panel from two stored preference flags, then restores any saved
 * panel id. The continue button saves the consent choice. It then hands an account to the hosting
 * SimpleLaunchScreen to sync or shows the blocked message, and starts call-home if usage was
 * allowed. shownView carries the visible panel across recreation.
 */
package com.cisco.bce.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ActivityHost;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.ui.AboutScreen;
import com.cisco.bce.ui.AddAccountPickServiceScreen;
import com.cisco.bce.ui.SimpleCallHomeDetailsScreen;
import com.cisco.bce.ui.SimpleLandingScreenLogin;
import com.cisco.bce.ui.SimpleLaunchScreen;
import com.cisco.bce.ui.TutorialScreen;

import java.util.List;

public class LaunchFragment extends Fragment
{
  private Button addAccountButton;
  private Button tutorialButton;
  private Button aboutButton;

  /**
   * Id of the wrapper last shown: launchWrapper, excuseLabelWrapper or allowUsageWrapper. It is
   * saved under "shownView" and read back by restoreShownView.
   */
  private int shownView;

  public static LaunchFragment newInstance()
  {
    return new LaunchFragment();
  }

  /**
   * Re-applies the saved panel after setupLaunchScreen has already chosen one; each branch hides
   * the other two wrappers. A missing key yields 0, which matches no branch and leaves setup's
   * choice in place.
   */
  private void restoreShownView(Bundle savedInstanceState)
  {
    shownView = savedInstanceState.getInt("shownView");
    if (shownView == R.id.launchWrapper)
    {
      hideExcuseLabel();
      hideAllowUsageWrapper();
    } else if (shownView == R.id.excuseLabelWrapper)
    {
      hideLaunchWrapper();
      hideAllowUsageWrapper();
      showExcuseLabel();
    } else if (shownView == R.id.allowUsageWrapper)
    {
      hideLaunchWrapper();
      hideExcuseLabel();
      showAllowUsageLabel();
    }
  }

  /**
   * Marks the launch panel as shown, then wires the five buttons and picks a panel. If consent was
   * never asked, the consent panel is shown. Otherwise, when hasAccounts is set, the intent's
   * account, or else the first stored one, goes to syncAccount; failing both, the blocked message
   * appears. Returns unwired when there is no activity or launch intent.
   */
  private void setupLaunchScreen()
  {
    shownView = R.id.launchWrapper;
    final Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    Intent launchIntent = activity.getIntent();
    if (launchIntent == null) {
      return;
    }

    // getView is non-null here because onActivityCreated runs after onCreateView has returned the
    // layout.
    addAccountButton = (Button) getView().findViewById(R.id.addAccountButton);
    addAccountButton.setOnClickListener(new AddAccountClickListener(this));
    aboutButton = (Button) getView().findViewById(R.id.aboutButton);
    aboutButton.setOnClickListener(new AboutClickListener(this));
    tutorialButton = (Button) getView().findViewById(R.id.tutorialButton);
    tutorialButton.setOnClickListener(new TutorialClickListener(this));
    getView().findViewById(R.id.continueButton).setOnClickListener(new ContinueClickListener(this));
    getView().findViewById(R.id.readMoreButton).setOnClickListener(new ReadMoreClickListener(this));

    Account account = null;
    Bundle extras = launchIntent.getExtras();
    if (extras != null) {
      // An account may arrive as a parcelable extra keyed by the Account class name.
      account = extras.getParcelable(Account.class.getName());
    }

    SharedPreferences prefs = activity.getSharedPreferences(ApplicationContext.class.getName(), 0);

    // Until continue has been pressed once, the consent panel wins regardless of accounts.
    if (!prefs.getBoolean(getString(R.string.prefkey_call_home_requested), false)) {
      hideExcuseLabel();
      showAllowUsageLabel();
    } else if (prefs.getBoolean("hasAccounts", false)) {
      // Stays null when the database holds no accounts, and syncAccount then receives null.
      if (account == null) {
        List<Account> accounts = DatabaseManager.getDatabase().getAccountDao().getAll();
        if (accounts != null  &&  accounts.size() > 0) {
          account = accounts.get(0);
        }
      }

      // Requires the host activity to be a SimpleLaunchScreen; any other host throws
      // ClassCastException.
      SimpleLaunchScreen launch = (SimpleLaunchScreen) activity;
      launch.syncAccount(account);
    } else {
      showBlockedUserMessage();
    }
  }

  /**
   * Changes only the label's text, not which panel is visible.
   */
  public void showExcuseText(String text)
  {
    View v = getView();
    if (v == null) {
      return;
    }

    TextView excuseLabel = (TextView) v.findViewById(R.id.excuseLabel);
    if (excuseLabel != null)
    {
      excuseLabel.setText(text);
    }
  }

  /**
   * Leaves shownView at excuseLabelWrapper and does not touch the launch panel's visibility.
   */
  public void showBlockedUserMessage()
  {
    hideAllowUsageWrapper();
    showExcuseLabel();
    showExcuseText(getString(R.string.msg_blocked_user));
  }

  /**
   * Records that consent was asked and saves the checkbox state, then routes by how the activity
   * was started. A MAIN launch syncs the first stored account, or shows the blocked message and
   * opens the tutorial. Otherwise, a data URI goes to the login screen and this activity finishes.
   * An account extra is synced, and lacking both, the first stored account is used when
   * hasAccounts is set.
   */
  public void onContinueClicked()
  {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }
    Intent intent = activity.getIntent();
    if (intent == null) {
      return;
    }

    View v = getView();
    if (v == null) {
      return;
    }

    CheckBox usageCheckbox = (CheckBox) v.findViewById(R.id.allowUsageCheckBox);
    if (usageCheckbox == null) {
      return;
    }

    String action = intent.getAction();

    SharedPreferences prefs = activity.getSharedPreferences(ApplicationContext.class.getName(), 0);
    boolean hasAccounts = prefs.getBoolean("hasAccounts", false);

    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean(getString(R.string.prefkey_call_home_requested), true);
    editor.putBoolean(getString(R.string.prefkey_call_home_enabled), usageCheckbox.isChecked());
    // commit writes synchronously, so both flags are stored before any navigation below.
    editor.commit();

    // A launcher start carries ACTION_MAIN; any other or null action falls through to the URI and
    // extras checks.
    if (action != null && action.equals(Intent.ACTION_MAIN))  {
      if (hasAccounts) {
        Account account = null;
        List<Account> accounts = DatabaseManager.getDatabase().getAccountDao().getAll();
        if (accounts != null  &&  accounts.size() > 0)
          account = accounts.get(0);

        SimpleLaunchScreen launch = (SimpleLaunchScreen) activity;
        launch.syncAccount(account);
      } else {
        showBlockedUserMessage();
        openTutorial();
      }
    } else {
      Bundle extras = intent.getExtras();

      Uri data = intent.getData();
      if (data != null)
      {
        Intent loginIntent = new Intent(activity, SimpleLandingScreenLogin.class);
        loginIntent.setData(data);
        SimpleLaunchScreen launch = (SimpleLaunchScreen) activity;
        launch.launchIntent(loginIntent);
        // Finishing removes the launch screen once the login screen has been started.
        activity.finish();
      } else if (extras != null) {
        Account account = extras.getParcelable(Account.class.getName());
        if (account != null) {
          SimpleLaunchScreen launch = (SimpleLaunchScreen) activity;
          launch.syncAccount(account);
        } else {
          if (hasAccounts) {
            // account is always null in this branch, so the first stored account is looked up.
            if (account == null) {
              List<Account> accounts = DatabaseManager.getDatabase().getAccountDao().getAll();
              if (accounts != null  &&  accounts.size() > 0) {
                account = accounts.get(0);
              }
            }

            SimpleLaunchScreen launch = (SimpleLaunchScreen) activity;
            launch.syncAccount(account);
          } else {
            showBlockedUserMessage();
          }
        }
      } else {
        if (hasAccounts) {
          Account account = null;
          List<Account> accounts = DatabaseManager.getDatabase().getAccountDao().getAll();
          if (accounts != null  &&  accounts.size() > 0)
            account = accounts.get(0);

          SimpleLaunchScreen launch = (SimpleLaunchScreen) activity;
          launch.syncAccount(account);
        } else {
          showBlockedUserMessage();
        }
      }
    }

    // Runs after every routing branch, including the finish above, so only the checkbox decides
    // call-home.
    if (usageCheckbox.isChecked()) {
      ApplicationContext.getInstance().startCallHome();
    }
  }

  /**
   * Shows the excuse wrapper and records it, leaving other wrappers as they are.
   */
  public void showExcuseLabel()
  {
    View v = getView();
    if (v == null) {
      return;
    }

    View wrapper = v.findViewById(R.id.excuseLabelWrapper);
    if (wrapper != null) {
      wrapper.setVisibility(View.VISIBLE);
      shownView = R.id.excuseLabelWrapper;
    }
  }

  public void showAllowUsageLabel()
  {
    View v = getView();
    if (v == null) {
      return;
    }

    View wrapper = v.findViewById(R.id.allowUsageWrapper);
    if (wrapper != null)
    {
      wrapper.setVisibility(View.VISIBLE);
      shownView = R.id.allowUsageWrapper;
    }
  }

  /**
   * Uses ActivityHost.launchIntent when the activity implements it, otherwise startActivity; the
   * three openers below follow the same pattern.
   */
  public void openTutorial()
  {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    final Intent intent = new Intent(activity, TutorialScreen.class);
    if ((activity instanceof ActivityHost)) {
      ActivityHost host = (ActivityHost) activity;
      host.launchIntent(intent);
    } else {
      activity.startActivity(intent);
    }
  }

  public void openAddAccount()
  {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    final Intent intent = new Intent(activity, AddAccountPickServiceScreen.class);
    if ((activity instanceof ActivityHost)) {
      ActivityHost host = (ActivityHost) activity;
      host.launchIntent(intent);
    } else {
      activity.startActivity(intent);
    }
  }

  public void openAbout()
  {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    final Intent intent = new Intent(activity, AboutScreen.class);
    if ((activity instanceof ActivityHost)) {
      ActivityHost host = (ActivityHost) activity;
      host.launchIntent(intent);
    } else {
      activity.startActivity(intent);
    }
  }

  public void openCallHomeDetails()
  {
    Activity activity = getActivity();
    if (activity == null) {
      return;
    }

    final Intent intent = new Intent(activity, SimpleCallHomeDetailsScreen.class);
    if ((activity instanceof ActivityHost)) {
      ActivityHost host = (ActivityHost) activity;
      host.launchIntent(intent);
    } else {
      activity.startActivity(intent);
    }
  }

  public void hideLaunchWrapper()
  {
    View v = getView();
    if (v == null) {
      return;
    }

    View wrapper = v.findViewById(R.id.launchWrapper);
    if (wrapper != null) {
      wrapper.setVisibility(View.GONE);
    }
  }

  /**
   * Hides the wrapper only when the label inside it is also found.
   */
  public void hideExcuseLabel()
  {
    View v = getView();
    if (v == null) {
      return;
    }

    View wrapper = v.findViewById(R.id.excuseLabelWrapper);
    TextView excuseLabel = (TextView) v.findViewById(R.id.excuseLabel);

    if ((wrapper != null) && (excuseLabel != null))
      wrapper.setVisibility(View.GONE);
  }

  /**
   * Unlike the other hide methods, this one also returns when the fragment has no activity.
   */
  public void hideAllowUsageWrapper()
  {
    View v = getView();
    if (v == null) {
      return;
    }
    if (getActivity() == null) {
      return;
    }

    View wrapper = v.findViewById(R.id.allowUsageWrapper);
    if (wrapper != null) {
      wrapper.setVisibility(View.GONE);
    }
  }

  /**
   * Setup runs before restore, so a saved panel id overrides the preference-based choice.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    setupLaunchScreen();
    if (savedInstanceState != null) {
      restoreShownView(savedInstanceState);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    return inflater.inflate(R.layout.fragm_launch, container, false);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState)
  {
    super.onSaveInstanceState(savedInstanceState);
    savedInstanceState.putInt("shownView", shownView);
  }
}
