package com.cisco.bce.ui;

import com.cisco.bce.FreshDatabase;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;

import com.cisco.bce.BoundServices;
import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseHelper;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.service.SimpleMigrateService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SimpleMigrateScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void bindService() throws Exception {
        FreshDatabase.reset();
        BoundServices.bindEncryptionService();
    }

    /** An account of the previous version: its settings file is named by the config column. */
    private void addOldAccount(DatabaseHelper old, String email, String user, String alias) {
        old.getAccountDao().save(new Account(0, email, user, user + "_settings", alias), new EmptyLabel());
        context.getSharedPreferences(user + "_settings", 0).edit()
                .putString(context.getString(R.string.prefkey_account_alias_name), alias).commit();
    }

    @Test
    public void twoOldAccountsMoveToTheNewDatabaseAndTheOldOneIsDeleted() {
        DatabaseHelper old = new DatabaseHelper(context, "ciscobce2_0_0.sqlite", 1);
        addOldAccount(old, "ann@mail.example", "ann", "Ann");
        addOldAccount(old, "bob@mail.example", "bob", "Bob");
        old.close();

        SimpleLaunchScreen launch = Robolectric.buildActivity(SimpleLaunchScreen.class,
                new Intent(Intent.ACTION_MAIN)).setup().get();
        Intent migrate = shadowOf(launch).getNextStartedActivity();
        assertEquals(SimpleMigrateScreen.class.getName(), migrate.getComponent().getClassName());

        SimpleMigrateScreen screen = Robolectric.buildActivity(SimpleMigrateScreen.class, migrate).setup().get();
        screen.findViewById(R.id.migrateButton).performClick();
        Intent start = shadowOf(screen).getNextStartedService();
        // the application starts its status check first
        while (start != null && !start.getComponent().getClassName().equals(SimpleMigrateService.class.getName())) {
            start = shadowOf(screen).getNextStartedService();
        }
        assertEquals(SimpleMigrateService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildIntentService(SimpleMigrateService.class, start).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, DatabaseManager.getDatabase().getAccountDao().getAll().size());
        assertFalse(context.getDatabasePath("ciscobce2_0_0.sqlite").exists());
        // the cache defaults written for each account outlive the clean-up of old settings files
        File prefs = new File(context.getFilesDir().getParent(), "shared_prefs");
        assertTrue(new File(prefs, "ann@mail.example.xml").exists());
        assertTrue(new File(prefs, "bob@mail.example.xml").exists());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleLaunchScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
