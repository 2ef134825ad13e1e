/*
 * Tests opening a secure envelope file, as Android starts the screen for it, under Robolectric
 * against an HTTP key server. setUp registers the sender and the recipient and binds the
 * encryption service. open encrypts a message with one CSV attachment, using the sender's login
 * and an optional sender config, and opens the file. Each test then logs in, or fails to, and
 * checks what is shown: the decrypted message, the error and validation alerts, a sender config
 * being verified and applied, the forgot-password and enrollment links, the message bar and the
 * overwrite prompt.
 */
package com.cisco.bce.ui;

import com.cisco.bce.AppMade;
import com.cisco.bce.BoundServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.cisco.bce.R;


import java.io.File;
import java.util.HashMap;
import java.util.Map;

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
        // A new key server for every test, with only the sender and the recipient registered. The
        // third address used later is not added.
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
        // An empty config gives an envelope without any sender settings.
        return open(new HashMap());
    }

    /** The envelope built with these entries of the sender's config. */
    private Activity open(Map senderConfig) throws Exception {
        // One CSV attachment is included so tests can check that its name is shown and can save
        // it.
        MimeMessage message = AppMade.message(SENDER, "Figures", BODY, new String[] {RECIPIENT},
                AppMade.attachment("figures.csv", "text/csv", "a,b\n1,2\n".getBytes()));
        // The envelope is built at the key server with the sender's login and written under the
        // temporary root before it is opened.
        return AppMade.open(AppMade.envelopeFile(tmp.getRoot(), AppMade.envelope(server, SENDER, SENDER_PW, message, senderConfig)));
    }

    private static void logIn(Activity activity, String password) {
        // Always logs in as the recipient, so only the password changes between tests.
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
        // The decrypted body reaches the web view through its last loadDataWithBaseURL call.
        // Subject, sender and attachment name are checked in the shown text.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains(BODY));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndKeepsThePasswordScreen() throws Exception {
        Activity activity = open();
        logIn(activity, "not-bobs");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The failure appears as the latest alert dialog, with the PostX_ErrorMessage_2 text.
        assertEquals(activity.getString(R.string.PostX_ErrorMessage_2), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        TextView password = (TextView) activity.findViewById(R.id.passwordField);
        // After the failure the password screen stays visible with the field cleared, and no
        // message body view exists yet.
        assertTrue(password.isShown());
        assertEquals("", password.getText().toString());
        assertNull(activity.findViewById(R.id.my_webView_messagebody));
    }

    @Test
    public void emptyPasswordIsRefusedBeforeAnyRequest() throws Exception {
        Activity activity = open();
        ((TextView) activity.findViewById(R.id.loginField)).setText(RECIPIENT);
        // Only the recipient is filled in, and the password is left empty.
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        AppMade.settle();
        // The empty password is refused with the msg_validation_failed toast.
        assertEquals(activity.getString(R.string.msg_validation_failed), ShadowToast.getTextOfLatestToast());
        // a registration check, had it been sent, would have locked the recipient field
        assertTrue(activity.findViewById(R.id.loginField).isEnabled());
    }

    /** An envelope carrying its sender's config: verified at the key server and applied to the account. */
    @Test
    public void senderConfigIsVerifiedAndAppliedToTheAccount() throws Exception {
        // applySenderConfig returns the screen that opened the config message, here in DECRYPT
        // mode.
        Activity activity = AppMade.applySenderConfig(server, tmp.getRoot(), SENDER, SENDER_PW, RECIPIENT, RECIPIENT_PW, "DECRYPT");
        // OK on "The configuration was applied." leaves the user at the message that carried it
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView body = (WebView) activity.findViewById(R.id.my_webView_messagebody);
        assertTrue(AppMade.shown(activity), body != null && body.isShown());
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Settings attached."));
        String host = Uri.parse("http://" + server.getHostPort()).getHost();
        // The preferences file is named from the recipient, an underscore, the key server's host
        // and //config. Parsing host:port as an http URL drops the port.
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(RECIPIENT + "_" + host + "//config", 0);
        // readby must be 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms. Both sides go through
        // String.valueOf, so the stored number's type does not matter, and the whole preferences
        // map is the failure message.
        assertEquals(prefs.getAll().toString(), String.valueOf(7L * 24 * 60 * 60 * 1000), String.valueOf(prefs.getAll().get("encryption.date.readby")));
    }

    /** The sender's config names a forgot-password page: the password screen's link opens it. */
    @Test
    public void forgotPasswordOpensThePageTheSendersConfigNames() throws Exception {
        Map config = new HashMap();
        config.put("passwordexpired.url", "https://help.example.org/reset?user=bob&lang=en");
        // The config entry names the page the forgot-password link must open.
        Activity activity = open(config);
        activity.findViewById(R.id.forgotPasswordButton).performClick();
        AppMade.settle();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL from the config is passed to ACTION_VIEW unchanged, query string included.
        assertEquals("https://help.example.org/reset?user=bob&lang=en", view.getDataString());
    }

    /** The message bar of the sender's config: the read message offers the actions it enables, and no other. */
    @Test
    public void readMessageOffersTheRepliesTheSenderEnabled() throws Exception {
        Map config = new HashMap();
        config.put("addmessagebar", "true");
        config.put("accountid", "1");
        config.put("messagebar.replyenabled", "true");
        config.put("messagebar.replyallenabled", "true");
        // Forward is turned off explicitly, so its button must be hidden while the other two show.
        config.put("messagebar.forwardenabled", "false");
        Activity activity = open(config);
        logIn(activity, RECIPIENT_PW);
        assertTrue(activity.findViewById(R.id.landscape_reply).isShown());
        assertTrue(activity.findViewById(R.id.landscape_reply_all).isShown());
        assertFalse(activity.findViewById(R.id.landscape_forward).isShown());
    }

    /** A config that the key server does not hold for its sender is refused with the verification alert. */
    @Test
    public void senderConfigTheKeyServerDoesNotHoldIsRefused() throws Exception {
        // Takes the config the key server holds for the sender and changes one element's value, so
        // the envelope carries a config that no longer matches it.
        String altered = AppMade.senderConfig(server, SENDER, "DECRYPT").replace(">+7<", ">+1<");
        Activity activity = AppMade.open(AppMade.envelopeFile(tmp.getRoot(), AppMade.envelope(server, SENDER, SENDER_PW,
                AppMade.message(SENDER, "Config", "Settings attached.", new String[] {RECIPIENT}, AppMade.attachment("config.xml", "text/xml", altered.getBytes())))));
        logIn(activity, RECIPIENT_PW);
        // The first alert after login is confirmed with button1, and only then does the
        // verification result appear.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1).performClick();
        AppMade.settle();
        // The latest alert must now carry the msg_verification_not_passed text.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_verification_not_passed), ((TextView) alert.findViewById(R.id.message)).getText().toString());
    }

    /** Register on the "not registered" alert opens the key server's enrollment page for that address. */
    @Test
    public void unregisteredRecipientIsSentToTheEnrollmentPage() throws Exception {
        // This address was never registered at the key server.
        String stranger = "carol@example.org";
        Activity activity = AppMade.open(AppMade.envelopeFile(tmp.getRoot(), AppMade.envelope(server, SENDER, SENDER_PW,
                AppMade.message(SENDER, "Figures", BODY, new String[] {stranger}))));
        ((TextView) activity.findViewById(R.id.loginField)).setText(stranger);
        ((TextView) activity.findViewById(R.id.passwordField)).setText("any");
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        // The registration check fails, and the msg_not_registered alert appears.
        AppMade.settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_not_registered), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        alert.findViewById(R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Enrollment opens at /keyserver/enroll on the key server, with the @ of the address
        // encoded as %40 in the email parameter.
        assertEquals("http://" + server.getHostPort() + "/keyserver/enroll?email=carol%40example.org", browser.getDataString());
    }

    /** Saving an attachment over a file of that name asks first, under the prompt's own title. */
    @Test
    public void savingOverAnExistingFileAsksUnderTheOverwriteTitle() throws Exception {
        Activity activity = open();
        logIn(activity, RECIPIENT_PW);
        // The read-storage permission is granted so the save button goes on to the file manager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        activity.findViewById(R.id.attachment_save).performClick();
        // getNextStartedActivityForResult returns the intent and its request code, and
        // receiveResult needs both to send the result back.
        Intent fileManager = shadowOf(activity).getNextStartedActivityForResult().intent;
        File dir = tmp.newFolder("downloads");
        new File(dir, "figures.csv").createNewFile();
        // The result copies the request's extras and sets targetDir to a folder that already holds
        // figures.csv, so the save would overwrite it.
        shadowOf(activity).receiveResult(fileManager, Activity.RESULT_OK, new Intent().putExtras(fileManager).putExtra("targetDir", dir.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        // The overwrite prompt's title must be title_overwrite.
        assertEquals(activity.getString(R.string.title_overwrite), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }
}
