package com.cisco.bce.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.uri.UriBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.keyserver.KeyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReadByStatusCheckServiceTest {

    @Test
    public void readByIsTurnedOnWhenTheKeyServerReportsIt() throws Exception {
        KeyServerStandIn server = KeyServerStandIn.startHttp();
        try {
            Context context = RuntimeEnvironment.getApplication();
            Account account = (Account) DatabaseManager.getDatabase().getAccountDao().save(
                    new Account(0, "ann@mail.example", "ann", "ann_settings", "Ann"), new EmptyLabel());
            DatabaseManager.getDatabase().getContactDao().save(
                    new SecureAccount(0, account.getId(), "mail.example", "", "", ""), new EmptyLabel());

            ServiceController<ReadByStatusCheckService> service =
                    Robolectric.buildService(ReadByStatusCheckService.class).create();
            Uri config = UriBuilder.configUri("ann@mail.example_mail.example");
            SharedPreferences domain = service.get().getSharedPreferences(
                    config.getAuthority() + "/" + config.getPath(), Context.MODE_PRIVATE);
            String supportReadBy = context.getString(R.string.prefkey_support_readby);
            domain.edit()
                    .putString("encryption.keyserver.externalurl", "http://" + server.getHostPort())
                    .putString(supportReadBy, "0")
                    .putString(context.getString(R.string.prefkey_default_readby_display), "shown")
                    .putString(context.getString(R.string.prefkey_default_readby), "0")
                    .commit();
            server.setFeature("feature.readByEnabled", "true");

            service.startCommand(0, 1);
            for (int i = 0; i < 200 && "0".equals(domain.getString(supportReadBy, null)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("1", domain.getString(supportReadBy, null));
        } finally {
            server.stop();
        }
    }
}
