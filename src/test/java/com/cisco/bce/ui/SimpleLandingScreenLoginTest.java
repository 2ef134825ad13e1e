package com.cisco.bce.ui;

import com.cisco.bce.AppMade;
import com.cisco.bce.BoundServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.cisco.bce.R;


import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.keyserver.KeyServerStandIn;

/** Opening a secure envelope file, as Android starts the screen for it, down to the decrypted message. */
@RunWith(RobolectricTestRunner.class)
public class SimpleLandingScreenLoginTest {

    private static final String SENDER = "alice@example.org", SENDER_PW = "alice-pw";
    private static final String RECIPIENT = "bob@example.org", RECIPIENT_PW = "bob-pw";
    private static final String BODY = "The quarterly figures are attached.";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KeyServerStandIn server;

    @Before
    public void setUp() throws Exception {
        server = KeyServerStandIn.startHttp();
        server.addUser(SENDER, SENDER_PW);
        server.addUser(RECIPIENT, RECIPIENT_PW);
        AppMade.consentGiven();
        // The request service the screen binds, as Android would create it.
        BoundServices.bindEncryptionService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Activity open() throws Exception {
        MimeMessage message = AppMade.message(SENDER, "Figures", BODY, new String[] {RECIPIENT},
                AppMade.attachment("figures.csv", "text/csv", "a,b\n1,2\n".getBytes()));
        return AppMade.open(AppMade.envelopeFile(tmp.getRoot(), AppMade.envelope(server, SENDER, SENDER_PW, message)));
    }

    private static void logIn(Activity activity, String password) {
        AppMade.logIn(activity, RECIPIENT, password);
    }

    @Test
    public void rightPasswordShowsTheDecryptedMessage() throws Exception {
        Activity activity = open();
        logIn(activity, RECIPIENT_PW);
        String shown = AppMade.shown(activity);
        assertTrue(shown, shown.contains("Figures"));
        assertTrue(shown, shown.contains(SENDER));
        assertTrue(shown, shown.contains("figures.csv"));
        WebView body = (WebView) activity.findViewById(R.id.my_webView_messagebody);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(BODY));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsThePasswordScreen() throws Exception {
        Activity activity = open();
        logIn(activity, "not-bobs");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.PostX_ErrorMessage_2), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        TextView password = (TextView) activity.findViewById(R.id.passwordField);
        assertTrue(password.isShown());
        assertEquals("", password.getText().toString());
        assertNull(activity.findViewById(R.id.my_webView_messagebody));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Activity activity = open();
        ((TextView) activity.findViewById(R.id.loginField)).setText(RECIPIENT);
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        AppMade.settle();
        assertEquals(activity.getString(R.string.msg_validation_failed), ShadowToast.getTextOfLatestToast());
        // a registration check, had it been sent, would have locked the recipient field
        assertTrue(activity.findViewById(R.id.loginField).isEnabled());
    }

    /** An envelope carrying its sender's config: verified at the key server and applied to the account. */
    @Test
    public void senderConfigIsVerifiedAndAppliedToTheAccount() throws Exception {
        AppMade.verifyAt(server);
        AppMade.applySenderConfig(server, tmp.getRoot(), SENDER, SENDER_PW, RECIPIENT, RECIPIENT_PW, "DECRYPT");
        String host = Uri.parse("http://" + server.getHostPort()).getHost();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(RECIPIENT + "_" + host + "//config", 0);
        assertEquals(prefs.getAll().toString(), String.valueOf(7L * 24 * 60 * 60 * 1000), String.valueOf(prefs.getAll().get("encryption.date.readby")));
    }
}
