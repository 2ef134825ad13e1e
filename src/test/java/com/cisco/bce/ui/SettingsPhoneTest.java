/*
 * Tests the settings screen under Robolectric, with the database reset before every test. A shadow
 * of Instrumentation sends multi-activity starts made for a user through Robolectric's recording,
 * so the removal test can see the launch screen being started. secureSettings saves an account, a
 * secure account and a preferences file named cfg, then opens that account's secure settings. The
 * diagnostics and diagnostic-address tests use that helper. detailedLoggingSwitch opens the
 * general settings and reads the switch as it is drawn.
 */
package com.cisco.bce.ui;

import com.cisco.bce.FreshDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.Bundle;
import android.os.IBinder;
import android.app.Fragment;
import android.content.DialogInterface;
import android.net.Uri;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;
import android.widget.Switch;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInstrumentation;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsPhoneTest.TaskStackInstrumentation.class)
public class SettingsPhoneTest {

    /** Robolectric records activities started one by one; a task stack starts them as a user. */
    @Implements(Instrumentation.class)
    public static class TaskStackInstrumentation extends ShadowInstrumentation {
        @Implementation
        protected int execStartActivitiesAsUser(Context who, IBinder thread, IBinder token, Activity target,
                Intent[] intents, Bundle options, int userId) {
            // Forwarding to execStartActivities puts every intent of the stack on Robolectric's
            // started list, where getNextStartedActivity reads them. 0 is returned as the start
            // result.
            execStartActivities(who, thread, token, target, intents, options);
            return 0;
        }
    }

    @Before
    public void freshDatabase() throws Exception {
        // Each test starts from an empty database, so accounts saved in one test are absent in the
        // next.
        FreshDatabase.reset();
    }

    @Test
    public void savedAccountIsListedAndRemovingItReturnsToTheLaunchScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = (Account) DatabaseManager.getDatabase().getAccountDao()
                .save(new Account("User", "user@localhost"), new EmptyLabel());
        // This flag, in the preferences named after ApplicationContext, marks that accounts exist.
        // Removing the last account must turn it to false.
        app.getSharedPreferences(ApplicationContext.class.getName(), 0).edit().putBoolean("hasAccounts", true).commit();

        SettingsPhone list = Robolectric.buildActivity(SettingsPhone.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView accounts = (ListView) list.findViewById(R.id.listView);
        // The account's name is item 1. Item 0 is the row that detailedLoggingSwitch clicks to
        // reach the general settings.
        assertEquals("User", accounts.getAdapter().getItem(1));

        Intent intent = new Intent(app, SettingsPhone.class).putExtra("accountId", account.getId());
        SettingsPhone screen = Robolectric.buildActivity(SettingsPhone.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentByTag("ACCOUNT_PREFERENCE_FRAGMENT_TAG");
        Preference remove = settings.findPreference(screen.getString(R.string.prefkey_remove_account));
        // Preference.onClick is not public, so ReflectionHelpers calls it the way a tap would.
        ReflectionHelpers.callInstanceMethod(remove, "onClick");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = screen.getFragmentManager().findFragmentByTag("ALERT_DELETE");
        ((android.app.DialogFragment) confirm).getDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DatabaseManager.getDatabase().getAccountDao().findById(account.getId()));
        // The default passed here is true, so a missing key fails the assertion instead of
        // passing.
        assertFalse(app.getSharedPreferences(ApplicationContext.class.getName(), 0).getBoolean("hasAccounts", true));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // After the removal the next started activity is the launch screen.
        assertEquals(SimpleLaunchScreen.class.getName(), next.getComponent().getClassName());
    }

    /** The settings of a saved secure account, opened from its row on the account's settings screen. */
    private static PreferenceFragment secureSettings() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = (Account) DatabaseManager.getDatabase().getAccountDao()
                .save(new Account("User", "user@localhost"), new EmptyLabel());
        DatabaseManager.getDatabase().getContactDao()
                .save(new SecureAccount(0, account.getId(), "server", "cfg", "", ""), new EmptyLabel());
        // Three entries: a key server token that diagnostics must leave out, a sender that must
        // appear, and the diagnostic address marked editable under its @display key.
        app.getSharedPreferences("cfg", 0).edit()
                .putString(app.getString(R.string.prefkey_keyserver_token), "token-secret")
                .putString("encryption.sender", "user@localhost")
                .putString(app.getString(R.string.prefkey_diagnostic_email) + "@display", "editable").commit();

        Intent intent = new Intent(app, SettingsPhone.class).putExtra("accountId", account.getId());
        SettingsPhone screen = Robolectric.buildActivity(SettingsPhone.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentByTag("ACCOUNT_PREFERENCE_FRAGMENT_TAG");
        Preference secure = settings.findPreference("SECURE_ACCOUNT_0");
        // Clicking the row through its listener puts the secure settings into the landingScreen
        // container, and that fragment is returned.
        secure.getOnPreferenceClickListener().onPreferenceClick(secure);
        shadowOf(Looper.getMainLooper()).idle();
        return (PreferenceFragment) screen.getFragmentManager().findFragmentById(R.id.landingScreen);
    }

    @Test
    public void diagnosticsCarryTheLogDeviceAndConfigWithoutTheToken() throws Exception {
        PreferenceFragment secureSettings = secureSettings();
        Activity screen = secureSettings.getActivity();
        // Taps the send-diagnostic row through its non-public onClick. The SEND_DIAGNOSTICS dialog
        // that follows is confirmed with its positive button.
        ReflectionHelpers.callInstanceMethod(secureSettings.findPreference(
                screen.getString(R.string.prefkey_send_diagnostic_message)), "onClick");
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment comment = (android.app.DialogFragment) screen.getFragmentManager()
                .findFragmentByTag("SEND_DIAGNOSTICS");
        ((AlertDialog) comment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent send = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The share intent carries exactly three files. The config is read from index 2, so this
        // check depends on their order.
        assertEquals(3, files.size());
        String config = new String(Files.readAllBytes(new File(files.get(2).getPath()).toPath()), "UTF-8");
        assertTrue(config.contains("encryption.sender: user@localhost"));
        // The token must be missing even though it sits in the same preferences file as the
        // sender.
        assertFalse(config.contains("token-secret"));
    }

    @Test
    public void theDiagnosticAddressTakesAnAddressOrNoneAndRefusesOtherText() {
        PreferenceFragment secureSettings = secureSettings();
        Preference email = secureSettings.findPreference(secureSettings.getString(R.string.prefkey_diagnostic_email));
        // The change listener is called directly, so only its accept or refuse answer is tested.
        Preference.OnPreferenceChangeListener check = email.getOnPreferenceChangeListener();
        assertTrue(check.onPreferenceChange(email, "help@localhost"));
        // An empty value is accepted as no address. Text that is not an address is refused.
        assertTrue(check.onPreferenceChange(email, ""));
        assertFalse(check.onPreferenceChange(email, "help"));
    }

    @Test
    public void detailedLoggingShowsOffOnAFreshInstallAndOnOnceTurnedOn() {
        // Order matters: the first call sees the default, off; the second taps the switch on; the
        // third opens a new screen without tapping and must still show it on.
        assertFalse(detailedLoggingSwitch(false).isChecked());
        assertTrue(detailedLoggingSwitch(true).isChecked());
        assertTrue(detailedLoggingSwitch(false).isChecked());
    }

    /** The general settings' detailed-logging switch as shown, after a tap on its row if asked. */
    private static Switch detailedLoggingSwitch(boolean tap) {
        // Built without an accountId extra, the screen shows its list. Row 0 opens the general
        // settings under ACCOUNT_PREFERENCE_FRAGMENT_TAG.
        SettingsPhone screen = Robolectric.buildActivity(SettingsPhone.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((ListView) screen.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((PreferenceFragment) screen.getFragmentManager()
                .findFragmentByTag("ACCOUNT_PREFERENCE_FRAGMENT_TAG")).getListView();
        String key = screen.getString(R.string.prefkey_detailed_logging);
        int row = 0;
        while (!key.equals(((Preference) list.getItemAtPosition(row)).getKey())) row++;
        if (tap) {
            // The row's own child view is passed so the click runs the same way as a tap on it.
            list.performItemClick(list.getChildAt(row), row, row);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getChildAt(row) matches the adapter position only while the list is scrolled to its top.
        return (Switch) list.getChildAt(row).findViewById(R.id.switchWidget);
    }
}
