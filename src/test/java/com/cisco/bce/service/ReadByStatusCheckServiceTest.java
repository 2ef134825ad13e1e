/*
 * Checks that ReadByStatusCheckService picks up a feature change on the key server. The recipient
 * first logs in while feature.readByEnabled is false, which stores read-by settings in the
 * preferences for bob's config URI. The feature is then turned on, and one service start must
 * change the stored support flag from "0" to "1". The test polls those preferences while pumping
 * the main looper. The server is stopped in finally even when an assertion fails.
 */
package com.cisco.bce.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.cisco.bce.AppMade;
import com.cisco.bce.BoundServices;
import com.cisco.bce.R;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.uri.UriBuilder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import standin.keyserver.KeyServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class ReadByStatusCheckServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void readByIsTurnedOnForANewRecipientWhenTheKeyServerReportsIt() throws Exception {
        KeyServerStandIn server = KeyServerStandIn.startHttp();
        try {
            server.addUser("alice@example.org", "alice-pw");
            server.addUser("bob@example.org", "bob-pw");
            server.setFeature("feature.readByEnabled", "false");
            AppMade.consentGiven();
            BoundServices.bindEncryptionService();
            byte[] envelope = AppMade.envelope(server, "alice@example.org", "alice-pw", AppMade.message(
                    "alice@example.org", "Hello", "Hi Bob.", new String[] {"bob@example.org"}));
            // The envelope is written to a file, opened as a screen and logged into as bob; that
            // login is what creates bob's settings.
            AppMade.logIn(AppMade.open(AppMade.envelopeFile(tmp.getRoot(), envelope)), "bob@example.org", "bob-pw");

            ServiceController<ReadByStatusCheckService> service =
                    Robolectric.buildService(ReadByStatusCheckService.class).create();
            // The config key joins the address and the server host with "_", and the preference
            // file name is built from its authority and path.
            Uri config = UriBuilder.configUri("bob@example.org_127.0.0.1");
            SharedPreferences domain = service.get().getSharedPreferences(
                    config.getAuthority() + "/" + config.getPath(), Context.MODE_PRIVATE);
            String supportReadBy = service.get().getString(R.string.prefkey_support_readby);
            // After a login with the feature off, the display default is "editable" and support is
            // "0".
            assertEquals("editable", domain.getString(service.get().getString(R.string.prefkey_default_readby_display), null));
            assertEquals("0", domain.getString(supportReadBy, null));
            // a mere recipient, with no sender config applied, is no secure account that may send
            assertTrue(MailAccountUtils.getEncryptedAccounts(service.get()).isEmpty());
            // The feature is turned on only after the starting state is checked, so only the
            // service run can pick it up.
            server.setFeature("feature.readByEnabled", "true");

            // startCommand runs onStartCommand with flags 0 and start id 1.
            service.startCommand(0, 1);
            // Up to 200 rounds of 50 ms, about 10 seconds, ending as soon as the flag leaves "0".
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
