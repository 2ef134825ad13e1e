package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingsPhoneTest {

    @Test
    public void savedAccountIsListedAndRemovingItReturnsToTheLaunchScreen() {
        Context app = RuntimeEnvironment.getApplication();
        Account account = (Account) DatabaseManager.getDatabase().getAccountDao()
                .save(new Account("User", "user@localhost"), new EmptyLabel());
        app.getSharedPreferences(ApplicationContext.class.getName(), 0).edit().putBoolean("hasAccounts", true).commit();

        SettingsPhone list = Robolectric.buildActivity(SettingsPhone.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView accounts = (ListView) list.findViewById(R.id.listView);
        assertEquals("User", accounts.getAdapter().getItem(1));

        Intent intent = new Intent(app, SettingsPhone.class).putExtra("accountId", account.getId());
        SettingsPhone screen = Robolectric.buildActivity(SettingsPhone.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragment settings = (PreferenceFragment) screen.getFragmentManager()
                .findFragmentByTag("ACCOUNT_PREFERENCE_FRAGMENT_TAG");
        Preference remove = settings.findPreference(screen.getString(R.string.prefkey_remove_account));
        ReflectionHelpers.callInstanceMethod(remove, "onClick");
        shadowOf(Looper.getMainLooper()).idle();
        Fragment confirm = screen.getFragmentManager().findFragmentByTag("ALERT_DELETE");
        ((android.app.DialogFragment) confirm).getDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(DatabaseManager.getDatabase().getAccountDao().findById(account.getId()));
        assertFalse(app.getSharedPreferences(ApplicationContext.class.getName(), 0).getBoolean("hasAccounts", true));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SimpleLaunchScreen.class.getName(), next.getComponent().getClassName());
    }
}
