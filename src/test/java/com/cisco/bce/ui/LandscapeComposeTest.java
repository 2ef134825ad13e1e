/*
 * Runs the compose screen end to end against a GreenMail mail server and an HTTP key server. Each
 * test starts with a reset database, four key server users, a Sent mailbox for the sender, and an
 * account made secure by an applied sender config. send fills To and subject and returns the text
 * of the validation alert. sendAs answers the key server login that a send opens. sent waits for
 * compose to finish, checks the toast and the single Sent copy, and returns the securedoc HTML
 * attachment that went out. The tests cover replies from a decrypted message, a refused login,
 * attachments, an AES config, recreation, address checks and the default expiry.
 */
package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.cisco.bce.AppMade;
import com.cisco.bce.BoundServices;
import com.cisco.bce.FreshDatabase;
import com.cisco.bce.R;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.ScreenId;
import com.icegreen.greenmail.util.GreenMail;
import com.norsarix.envelope2.EnvelopeDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import standin.keyserver.KeyServerStandIn;

/**
 * Compose as the app starts it, for an account saved by the add-account form against GreenMail
 * and made a secure account by applying a sender config.
 */
@RunWith(RobolectricTestRunner.class)
public class LandscapeComposeTest {

    /**
     * Each address and its password are registered at the key server in setUp. The account's mail
     * login uses a different password.
     */
    private static final String ADDRESS = "ann@mail.example", PASSWORD = "ann-pass";
    private static final String ADMIN = "admin@mail.example", ADMIN_PW = "admin-pass";
    private static final String BOB = "bob@mail.example", BOB_PW = "bob-pass";
    private static final String CY = "cy@mail.example", CY_PW = "cy-pass";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both servers are created in every setUp and stopped in stopServers, so no users, mail or
     * configs carry over between tests.
     */
    private KeyServerStandIn keyServer;
    private GreenMail mail;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // Cleared first so accounts saved by earlier tests are gone.
        FreshDatabase.reset();
        keyServer = KeyServerStandIn.startHttp();
        keyServer.addUser(ADDRESS, PASSWORD);
        keyServer.addUser(ADMIN, ADMIN_PW);
        keyServer.addUser(BOB, BOB_PW);
        keyServer.addUser(CY, CY_PW);
        mail = AppMade.mailServer();
        // the mailbox has the Sent folder that mail servers keep
        mail.getManagers().getImapHostManager().createMailbox(mail.setUser(ADDRESS, ADDRESS, "secret"), "Sent");
        AppMade.consentGiven();
        BoundServices.bindEncryptionService();
        // The account has to exist before applySenderConfig makes it a secure account for the same
        // address.
        account = AppMade.addAccount(mail, "Ann", ADDRESS, "secret");
        AppMade.applySenderConfig(keyServer, tmp.newFolder(), ADMIN, ADMIN_PW, ADDRESS, PASSWORD, "ENCRYPT");
    }

    @After
    public void stopServers() {
        // Runs after every test, including failing ones, so the next setUp can start both servers
        // again.
        mail.stop();
        keyServer.stop();
    }

    /** "New message" on the landing screen, through the draft login, as the app opens compose. */
    private LandscapeCompose openCompose() {
        return AppMade.newMessage(account, PASSWORD);
    }

    /**
     * Expects validation to refuse the send. If the check-fields alert is missing, the lookup
     * returns null and the next dereference throws.
     */
    private static String send(LandscapeCompose screen, String to) {
        ((TextView) screen.findViewById(R.id.landing_to)).setText(to);
        ((TextView) screen.findViewById(R.id.landing_subject)).setText("Hello");
        screen.findViewById(R.id.sendWrapper).performClick();
        // Clicks and fragment transactions are posted to the main looper, so they are run before
        // the alert is looked up.
        idle();
        DialogFragment alert = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.ALERT_CHECK_FIELDS_FAILURE.name());
        String message = ((TextView) alert.getDialog().findViewById(R.id.message)).getText().toString();
        // Dismissed before returning, so a second call in the same test finds its own alert under
        // the same tag.
        alert.dismiss();
        idle();
        return message;
    }

    private static void idle() {
        // Runs every task queued on the main looper now, since Robolectric's paused looper does
        // not run them by itself.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** Writes to two recipients, sends, and logs in at the key server with the password given. */
    private static void sendAs(LandscapeCompose screen, String password) {
        ((TextView) screen.findViewById(R.id.landing_to)).setText(BOB + ", " + CY + ",");
        ((TextView) screen.findViewById(R.id.landing_subject)).setText("Plan");
        ((TextView) screen.findViewById(R.id.landing_message_content)).setText("See the plan.");
        // The To text puts a comma after each address, the same form the reply assertions read
        // back from the field.
        screen.findViewById(R.id.sendWrapper).performClick();
        idle();
        // Send first shows the key server login dialog. The password typed into it decides whether
        // the message goes out.
        DialogFragment login = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.LOGIN_FRAGMENT.name());
        ((TextView) login.getDialog().findViewById(R.id.landing_etxtDecryptPwdLogin)).setText(password);
        // Submit only starts the request. Callers poll for the outcome afterwards.
        login.getDialog().findViewById(R.id.landing_btnSubmit).performClick();
    }

    /** The send ends compose with the sent toast and a Sent copy; the envelope page that went out is returned. */
    private byte[] sent(LandscapeCompose screen) throws Exception {
        // Polls at most 300 times at 100 ms, about 30 seconds, and idles the looper each round so
        // results posted from background work can finish the screen.
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        // Fails here if the loop ran out before compose finished.
        assertTrue(screen.isFinishing());
        assertEquals("Message sent with " + ADDRESS + ".", ShadowToast.getTextOfLatestToast());
        // Exactly one copy in the sender's Sent folder, even with two recipients.
        assertEquals(1, mail.getManagers().getImapHostManager().getFolder(
                mail.getManagers().getUserManager().getUser(ADDRESS), "Sent").getMessageCount());
        // Stays null if no part carries a file name, and callers then get null.
        byte[] payload = null;
        // Every received message is scanned, and the last named attachment found is the one
        // returned.
        for (MimeMessage sent : mail.getReceivedMessages()) {
            MimeMultipart parts = (MimeMultipart) sent.getContent();
            for (int i = 0; i < parts.getCount(); i++) {
                BodyPart part = parts.getBodyPart(i);
                if (part.getFileName() != null) {
                    // Every named part must be an HTML file whose name starts with securedoc_. The
                    // name itself is the failure message.
                    assertTrue(part.getFileName(), part.getFileName().matches("securedoc_.*\\.html"));
                    payload = part.getInputStream().readAllBytes();
                }
            }
        }
        return payload;
    }

    /** The compose screen that the read message's button opens. */
    private static LandscapeCompose pressed(Activity read, int button) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Cleared first so the intent read below comes from this click and not from an earlier
        // button on the same read screen.
        app.clearNextStartedActivities();
        read.findViewById(button).performClick();
        idle();
        // Robolectric only records the started intent, so the compose activity is built from it
        // and set up here.
        LandscapeCompose compose = Robolectric.buildActivity(LandscapeCompose.class, app.getNextStartedActivity()).setup().get();
        idle();
        return compose;
    }

    @Test
    public void replyFromADecryptedMessageAddressesItsSender() throws Exception {
        // The message is addressed to the account and one other recipient, so reply-all has two
        // addresses to gather.
        MimeMessage message = AppMade.message(BOB, "Budget", "Numbers inside.", new String[] {ADDRESS, CY});
        // These entries turn on the message bar and its reply and reply-all buttons. A raw Map is
        // built because the envelope helper takes one.
        Map config = new HashMap();
        config.put("addmessagebar", "true");
        config.put("accountid", "1");
        config.put("messagebar.replyenabled", "true");
        config.put("messagebar.replyallenabled", "true");
        Activity read = AppMade.open(AppMade.envelopeFile(tmp.newFolder(),
                AppMade.envelope(keyServer, BOB, BOB_PW, message, config)));
        AppMade.logIn(read, ADDRESS, PASSWORD);
        LandscapeCompose reply = pressed(read, R.id.landscape_reply);
        // Reply fills To with the sender alone, followed by a comma, and puts "RE: " before the
        // original subject.
        assertEquals(BOB + ",", ((TextView) reply.findViewById(R.id.landing_to)).getText().toString());
        assertEquals("RE: Budget", ((TextView) reply.findViewById(R.id.landing_subject)).getText().toString());

        LandscapeCompose replyAll = pressed(read, R.id.landscape_reply_all);
        // Reply-all lists the sender and then the other recipient, and leaves out the account's
        // own address.
        assertEquals(BOB + "," + CY + ",", ((TextView) replyAll.findViewById(R.id.landing_to)).getText().toString());
    }

    @Test
    public void aWrongKeyServerPasswordShowsTheLoginErrorAndSendsNothing() throws Exception {
        LandscapeCompose screen = openCompose();
        sendAs(screen, "wrong");
        DialogFragment alert = null;
        // The same 30-second polling as sent, ending when the invalid-credentials alert appears.
        // If it never does, alert stays null and the next assertion throws.
        for (int i = 0; i < 300 && alert == null; i++) {
            Thread.sleep(100);
            idle();
            alert = (DialogFragment) screen.getFragmentManager()
                    .findFragmentByTag(ScreenId.ALERT_INVALID_CREDENTIALS.name());
        }
        assertEquals("Incorrect password. Try again.",
                ((TextView) alert.getDialog().findViewById(R.id.message)).getText().toString());
        // The wrong password stops the send before anything reaches the mail server, and compose
        // stays open.
        assertEquals(0, mail.getReceivedMessages().length);
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aMessageToTwoRecipientsWithAnAttachmentGoesOutOverTheAccountsServerWithASentCopy() throws Exception {
        LandscapeCompose screen = openCompose();
        // The attachment is written to the app's files directory. Recipients later see it under
        // its name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("the plan".getBytes("UTF-8"));
        out.close();
        // the file manager hands its pick back to the compose form (request 2, its file picker)
        Fragment compose = screen.getFragmentManager().findFragmentByTag(ScreenId.COMPOSE_FRAGMENT.name());
        // Calls the compose fragment's result handler directly with request code 2 and a file_path
        // extra, the extra the file manager's pick returns.
        compose.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
        idle();

        sendAs(screen, PASSWORD);
        byte[] payload = sent(screen);
        List<String> delivered = new ArrayList<String>();
        for (MimeMessage sent : mail.getReceivedMessages()) {
            // Recipients are gathered across every received message, so the check holds however
            // delivery is split into copies.
            for (javax.mail.Address to : sent.getAllRecipients()) delivered.add(to.toString());
            assertEquals("Plan", sent.getSubject());
        }
        assertTrue(delivered.toString(), delivered.contains(BOB) && delivered.contains(CY));

        // the envelope opens for each recipient at the key server stand-in
        for (String[] recipient : new String[][] {{BOB, BOB_PW}, {CY, CY_PW}}) {
            Activity opened = AppMade.open(AppMade.envelopeFile(tmp.newFolder(), payload));
            AppMade.logIn(opened, recipient[0], recipient[1]);
            String shown = AppMade.shown(opened);
            assertTrue(shown, shown.contains("Plan") && shown.contains("plan.txt"));
        }
    }

    /** A later config from the admin asks for AES-256, as the app's baseline does. */
    @Test
    public void aConfigAskingForAes256SendsAnAesEnvelopeThatTheRecipientReads() throws Exception {
        // The extra argument is an algorithms block asking for AES-256 payload encryption and
        // SHA-256 for payload verification and key hashing. It is applied on top of the config
        // from setUp.
        AppMade.applySenderConfig(keyServer, tmp.newFolder(), ADMIN, ADMIN_PW, ADDRESS, PASSWORD, "ENCRYPT", "<algorithms>"
                + "<PayloadEnc>AES-256</PayloadEnc><PayloadVer>SHA-256</PayloadVer><KeyServerKeyHash>SHA-256</KeyServerKeyHash></algorithms>");
        LandscapeCompose screen = openCompose();
        sendAs(screen, PASSWORD);
        byte[] payload = sent(screen);
        // The raw payload is parsed with a null second argument, and only the data algorithm's
        // name is checked.
        assertEquals("AES", EnvelopeDecoder.parseBytes(payload, null).getDataAlgorithm());

        Activity opened = AppMade.open(AppMade.envelopeFile(tmp.newFolder(), payload));
        AppMade.logIn(opened, BOB, BOB_PW);
        WebView body = (WebView) opened.findViewById(R.id.my_webView_messagebody);
        // The sent body text has to reach the recipient's web view through its last
        // loadDataWithBaseURL call.
        assertTrue(AppMade.shown(opened), shadowOf(body).getLastLoadDataWithBaseURL().data.contains("See the plan."));
    }

    @Test
    public void anAddressTypedIntoToOutlivesTheScreenBeingRecreated() {
        // A second compose is built from the intent of the app's own flow, under a controller so
        // it can be recreated.
        ActivityController<LandscapeCompose> compose = Robolectric.buildActivity(LandscapeCompose.class, openCompose().getIntent()).setup();
        idle();
        ((TextView) compose.get().findViewById(R.id.landing_to)).setText(BOB);
        // recreate destroys and rebuilds the activity through saved state. The address was typed
        // without a comma and comes back followed by one.
        compose.recreate();
        idle();
        assertEquals(BOB + ",", ((TextView) compose.get().findViewById(R.id.landing_to)).getText().toString());
    }

    @Test
    public void aSendWithoutRecipientOrWithABadAddressIsRefusedBeforeAnyRequest() {
        LandscapeCompose screen = openCompose();
        // An empty To gives the at-least-one alert. A bad address gives the invalid alert, naming
        // the address without its trailing comma.
        assertEquals("Add at least one recipient.", send(screen, ""));
        assertEquals("bob@ is not a valid recipient.", send(screen, "bob@,"));
        // neither the login nor the progress of a request was shown
        assertNull(screen.getFragmentManager().findFragmentByTag(ScreenId.LOGIN_FRAGMENT.name()));
        assertNull(screen.getFragmentManager().findFragmentByTag(ScreenId.PROGRESS_FRAGMENT_ENCRYPT.name()));
    }

    @Test
    public void theDefaultExpirySetInTheSecureSettingsIsWhatANewComposeStartsWith() {
        // This compose is opened only for its intent, which is reused below after the setting has
        // changed.
        LandscapeCompose first = openCompose();
        // the user sets three days in the secure account's settings
        Intent settingsIntent = new Intent(RuntimeEnvironment.getApplication(), SettingsPhone.class)
                .putExtra("accountId", account.getId());
        SettingsPhone settings = Robolectric.buildActivity(SettingsPhone.class, settingsIntent).setup().get();
        idle();
        android.preference.PreferenceFragment accountSettings = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentByTag("ACCOUNT_PREFERENCE_FRAGMENT_TAG");
        // The secure account's row is found by its key and clicked through its own listener. That
        // puts the secure settings into the landingScreen container, where the next lookup finds
        // them.
        android.preference.Preference secure = accountSettings.findPreference("SECURE_ACCOUNT_0");
        secure.getOnPreferenceClickListener().onPreferenceClick(secure);
        idle();
        android.preference.PreferenceFragment secureSettings = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.landingScreen);
        // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms. The picker handler gets it with a null picker
        // and the parts 0, 3, 0.
        long threeDays = 3L * 24 * 60 * 60 * 1000;
        ((com.cisco.bce.preference.DurationPreference) secureSettings.findPreference(
                settings.getString(R.string.prefkey_default_expiration))).onPickerChanged(null, threeDays, 0, 3, 0);

        // The stored expiry must fall between before + threeDays and now + threeDays. So the
        // setting is kept as a duration, and a new compose turns it into a time counted from its
        // start.
        long before = System.currentTimeMillis();
        LandscapeCompose screen = Robolectric.buildActivity(LandscapeCompose.class, first.getIntent()).setup().get();
        idle();
        android.preference.PreferenceFragment envelope = (android.preference.PreferenceFragment)
                screen.getFragmentManager().findFragmentByTag(ScreenId.SETTINGS_FRAGMENT.name());
        long expiry = envelope.getPreferenceScreen().getSharedPreferences()
                .getLong(screen.getString(R.string.prefkey_default_expiration), 0);
        assertTrue(expiry >= before + threeDays && expiry <= System.currentTimeMillis() + threeDays);
        // The expiry row's summary shows that same time, formatted by DateUtils.formatDateShort.
        assertEquals(com.cisco.bce.utils.DateUtils.formatDateShort(expiry), envelope.findPreference(
                screen.getString(R.string.prefkey_expiration)).getSummary().toString());
    }
}
