/*
 * Builds the starting state for screen tests by driving the app's own code, and paces the
 * Robolectric main looper while background requests finish. An envelope comes from a key-server
 * login and the app's envelope builder, is written to a file and is opened through a VIEW intent,
 * where logIn submits twice. Mail accounts come from a GreenMail server and the add-account form,
 * and landingScreen and newMessage walk from an account to compose. Screens post their results
 * from other threads, so each step that starts a request is followed by settle or waitFor.
 */
package com.cisco.bce;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.emailclient.model.AccountType;
import com.cisco.bce.envelope.AndroidEnvelopeBuilder;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.ui.AddAccountScreen;
import com.cisco.bce.ui.LandscapeCompose;
import com.cisco.bce.ui.SimpleLandingScreen;
import com.cisco.bce.ui.SimpleLandingScreenLogin;
import com.cisco.bce.ui.SimpleLoginActivity;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.envelope.impl.EnvelopeOpener;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.keyserver.response.impl.LoginServiceImpl;
import com.norsarix.keyverify.LocalEnvelopeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import standin.keyserver.KeyServerStandIn;

/**
 * What the screen tests start from, made the way the app makes it: envelopes from the app's own
 * builder, mail accounts from the add-account form, secure accounts from a sender config applied
 * when an envelope that carries it is opened.
 */
public final class AppMade {

    private AppMade() {
    }

    /** The engine's templates, as the application installs them. */
    public static void engineConfig() {
        try {
            // Setting the path again throws ConfigException, which is ignored here, so every
            // helper can safely call this first.
            LocalEnvelopeBuilder.setConfigPath(new File("src/main/assets/config").getAbsolutePath());
        } catch (ConfigException alreadySet) {
            // set by an earlier test in this JVM
        }
    }

    /** The consent answer, stored as the launch screen stores it. */
    public static void consentGiven() {
        Context app = RuntimeEnvironment.getApplication();
        // Mode 0 is Context.MODE_PRIVATE; commit, unlike apply, has written the value before it
        // returns, so a screen built right after already sees the consent.
        app.getSharedPreferences(ApplicationContext.class.getName(), 0).edit()
                .putBoolean(app.getString(R.string.prefkey_call_home_requested), true).commit();
    }

    public static Map keyServerConfig(KeyServerStandIn server) {
        // A new map is made on each call, so envelope can add session entries without changing
        // another caller's map; both URLs are plain http to the server's host:port.
        Map config = new HashMap();
        config.put("external.secure.url", "http://" + server.getHostPort());
        config.put("keyserver.externalurl", "http://" + server.getHostPort());
        return config;
    }

    /** A message with a text body and the given attachment parts. */
    public static MimeMessage message(String from, String subject, String body, String[] to, MimeBodyPart... parts)
            throws Exception {
        // A session from empty Properties is enough, because the message is only built here and
        // not sent.
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(from));
        for (String address : to) message.addRecipient(MimeMessage.RecipientType.TO, new InternetAddress(address));
        message.setSubject(subject);
        MimeBodyPart text = new MimeBodyPart();
        text.setText(body);
        MimeMultipart multipart = new MimeMultipart();
        // The text body always comes first, so it is body part 0 and the attachments follow in the
        // order given.
        multipart.addBodyPart(text);
        for (MimeBodyPart part : parts) multipart.addBodyPart(part);
        message.setContent(multipart);
        // saveChanges fills in the headers derived from the content, such as Content-Type and
        // Message-ID, before the message goes to the builder.
        message.saveChanges();
        return message;
    }

    public static MimeBodyPart attachment(String name, String type, byte[] data) throws Exception {
        MimeBodyPart part = new MimeBodyPart();
        // The data source's MIME type becomes the part's Content-Type, and the part is marked as
        // an attachment under the given file name.
        part.setDataHandler(new DataHandler(new ByteArrayDataSource(data, type)));
        part.setFileName(name);
        part.setDisposition(MimeBodyPart.ATTACHMENT);
        return part;
    }

    /** The envelope page that the app's builder makes for the message, registered for the logged-in sender. */
    public static byte[] envelope(KeyServerStandIn server, String sender, String password, MimeMessage message)
            throws Exception {
        // An empty sender config adds no entries to the builder's config.
        return envelope(server, sender, password, message, new HashMap());
    }

    /** The same, built with the given entries of the sender's config (keys as the builder takes them). */
    public static byte[] envelope(KeyServerStandIn server, String sender, String password, MimeMessage message,
            Map senderConfig) throws Exception {
        engineConfig();
        LoginServiceImpl login = new LoginServiceImpl();
        login.start();
        login.setClientType("android");
        login.addEnvelopeConfig(keyServerConfig(server));
        login.setUserId(sender);
        login.setPassword(password);
        LoginResult session = login.login();
        // The sender logs in to the server named by keyServerConfig. Status 0 is the only outcome
        // accepted, and any other fails the test here.
        assertEquals(0, session.getStatus());
        // This is a second, separate map: SessionId and trafficKey from the login join the server
        // URLs, so the builder acts as the logged-in sender.
        Map config = keyServerConfig(server);
        config.put("SessionId", session.getDetails().get("SessionId"));
        config.put("trafficKey", session.getDetails().get("trafficKey"));
        // The sender config is added last and so wins on equal keys; for example, an
        // "external.secure.url" entry there replaces the URL set above.
        config.putAll(senderConfig);
        AndroidEnvelopeBuilder builder = new AndroidEnvelopeBuilder();
        builder.start();
        builder.setClientType("android");
        builder.setFrom(sender);
        builder.addEnvelopeConfig(config);
        builder.setMimeMessage(message);
        EnvelopeInfo info = builder.build();
        // If the status is not 0, the builder's error text becomes the assertion message; the
        // payload returned is the envelope page's bytes.
        assertEquals(info.getError(), 0, info.getStatus());
        return info.getPayload();
    }

    /** The envelope opened by a recipient with the engine's opener; its status is returned. */
    public static int opened(KeyServerStandIn server, String recipient, String password, byte[] envelope) {
        engineConfig();
        // No login is made here, unlike in envelope. The recipient's credentials go straight to
        // the opener, and the status is returned for the caller to judge instead of being
        // asserted.
        EnvelopeOpener opener = new EnvelopeOpener();
        opener.start();
        opener.setSessionUser(recipient);
        opener.setPassword(password);
        opener.addEnvelopeConfig(keyServerConfig(server));
        opener.setPayload(envelope);
        return opener.open().getStatus();
    }

    public static File envelopeFile(File dir, byte[] envelope) throws Exception {
        // The name is fixed, so a second envelope written to the same dir replaces the first.
        File file = new File(dir, "securedoc_20240101T120000.html");
        Files.write(file.toPath(), envelope);
        return file;
    }

    /** The envelope file opened as a file manager or mail app opens it. */
    public static Activity open(File envelope) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(envelope), "text/html");
        // setup takes the screen through create, start and resume with a VIEW intent, as if
        // another app had opened the file; settle then lets its background checks finish.
        Activity activity = Robolectric.buildActivity(SimpleLandingScreenLogin.class, intent).setup().get();
        settle();
        return activity;
    }

    /** The first submit checks the recipient's registration, the second opens the message. */
    public static void logIn(Activity activity, String address, String password) {
        ((TextView) activity.findViewById(R.id.loginField)).setText(address);
        ((TextView) activity.findViewById(R.id.passwordField)).setText(password);
        // First submit: the address and password are checked, and settle waits for the answer to
        // be posted back.
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        settle();
        ((TextView) activity.findViewById(R.id.passwordField)).setText(password);
        // The password is typed again before the second submit, so that submit reads it from the
        // field whatever the first pass left there.
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        settle();
    }

    /**
     * The sender's config as an envelope carries it, held by the key server and verified there.
     * Its key server URL is https, as a sender's is; on the stand-in's x080 port the app's
     * clients speak http to it.
     */
    public static String senderConfig(KeyServerStandIn server, String sender, String edition) throws Exception {
        return senderConfig(server, sender, edition, "");
    }

    /** The config with more sections (such as its algorithms) at the end of its encryption element. */
    public static String senderConfig(KeyServerStandIn server, String sender, String edition, String more) throws Exception {
        // The property name is taken from the verifier's source. The first System.getProperty call
        // there must be the one for the verify URL, and the assertion fails the test if there is
        // none.
        String src = new String(Files.readAllBytes(new File("src/main/java/com/norsarix/keyverify/KeyVerifier.java").toPath()));
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("System.getProperty\\(\"([^\"]+)\"\\)").matcher(src);
        assertTrue(name.find());
        // Points that property at the current server's verify action over plain http.
        System.setProperty(name.group(1), "http://" + server.getHostPort() + "/keyserver/verify.action");
        // the verifier reads that setting once a JVM; a later test's server is pointed at as well
        java.lang.reflect.Field verifyUrl = com.norsarix.keyverify.KeyVerifier.class.getDeclaredField("verifyUrl");
        // getDeclaredField throws NoSuchFieldException if the field is renamed; the value written
        // is the same URL the property now holds.
        verifyUrl.setAccessible(true);
        verifyUrl.set(null, new java.net.URL(System.getProperty(name.group(1))));
        // its dates say how compose shows them
        String xml = "<encryption><plugin><edition>" + edition + "</edition><cache><password><duration>30</duration><max>60</max><min>0</min></password></cache></plugin>"
                + "<external><secure><url>https://" + server.getHostPort() + "</url></secure></external><date><readby display=\"editable\">+7</readby><expiration display=\"editable\">+30</expiration></date>" + more + "</encryption>";
        // The server keeps the XML under the sender's address, and the same text is returned so
        // the caller can attach it.
        server.addConfig(sender, xml);
        return xml;
    }

    /**
     * The recipient opens an envelope from the sender that carries the sender's config, and
     * accepts it: the screen that shows "The configuration was applied." is returned.
     */
    public static Activity applySenderConfig(KeyServerStandIn server, File dir, String sender, String senderPassword,
            String recipient, String recipientPassword, String edition) throws Exception {
        // With an empty more, the config holds only its fixed sections.
        return applySenderConfig(server, dir, sender, senderPassword, recipient, recipientPassword, edition, "");
    }

    public static Activity applySenderConfig(KeyServerStandIn server, File dir, String sender, String senderPassword,
            String recipient, String recipientPassword, String edition, String more) throws Exception {
        // The config is registered with the server first, then attached as config.xml to a message
        // to the recipient, built into an envelope, written to dir and opened.
        String xml = senderConfig(server, sender, edition, more);
        byte[] envelope = envelope(server, sender, senderPassword, message(sender, "Config", "Settings attached.",
                new String[] {recipient}, attachment("config.xml", "text/xml", xml.getBytes())));
        Activity activity = open(envelopeFile(dir, envelope));
        logIn(activity, recipient, recipientPassword);
        // After login, a dialog offers the config and its button1 accepts it; if no dialog was
        // shown, getLatestAlertDialog gives null and this line throws NullPointerException.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1).performClick();
        settle();
        // The newest dialog is now the confirmation, and its message must equal
        // msg_config_applied.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_config_applied), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        return activity;
    }

    /** A started mail server on this machine, SMTP and IMAP on free ports. */
    public static GreenMail mailServer() {
        // Port 0 with dynamicPort lets GreenMail pick free ports, which are read back later
        // through getImap and getSmtp; both servers listen on loopback only.
        GreenMail mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort()});
        // The server is started here; stopping it is left to the caller.
        mail.start();
        return mail;
    }

    /** The account saved by the add-account form, with the mail server's ports typed into its server step. */
    public static Account addAccount(GreenMail mail, String name, String address, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountScreen.class)
                .putExtra("ACCOUNT_TYPE", AccountType.OTHER);
        // The form opens for account type OTHER and is built through setup, then the looper is
        // drained so its first step is ready for input.
        AddAccountScreen screen = Robolectric.buildActivity(AddAccountScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        serverStep(screen, name, address, password, mail.getImap().getPort(), mail.getSmtp().getPort());
        done(screen);
        // Done on the server step saves the account, and the form finishes afterwards; waitFor
        // polls for that for up to 30 s.
        waitFor(screen::isFinishing);
        // The saved row is read back by address; a null means the form did not save, and the test
        // fails.
        Account account = DatabaseManager.getDatabase().getAccountDao().findByEmail(address);
        assertNotNull(account);
        return account;
    }

    public static void firstStep(AddAccountScreen screen, String name, String address, String password) {
        field(screen, R.id.nameField).setText(name);
        field(screen, R.id.emailField).setText(address);
        field(screen, R.id.passwordField).setText(password);
    }

    /**
     * The first step guesses the servers from the address; when they can't be reached the server
     * form opens and the user points it at this machine.
     */
    public static void serverStep(AddAccountScreen screen, String name, String address, String password,
            int imapPort, int smtpPort) {
        firstStep(screen, name, address, password);
        // Done on the first step starts the server guess off the main thread. The server form
        // becomes visible only after that guess fails, so waitFor watches stepTwoContainer.
        done(screen);
        waitFor(() -> screen.findViewById(R.id.stepTwoContainer).getVisibility() == View.VISIBLE);
        field(screen, R.id.incomingServerHostField).setText("127.0.0.1");
        field(screen, R.id.incomingServerPortField).setText(String.valueOf(imapPort));
        ((Spinner) screen.findViewById(R.id.incomingServerConnectionType)).setSelection(0);
        field(screen, R.id.outgoingServerHostField).setText("127.0.0.1");
        field(screen, R.id.outgoingServerPortField).setText(String.valueOf(smtpPort));
        ((Spinner) screen.findViewById(R.id.outgoingServerConnectionType)).setSelection(0);
    }

    /** The landing screen as the launch check starts it for an account: its id, the inbox, the account. */
    public static SimpleLandingScreen landingScreen(Account account) {
        Bundle args = new Bundle();
        // ExtrasBundle wraps args; the Account parcel is added under its class name, and the whole
        // bundle goes into the intent.
        ExtrasBundle extras = new ExtrasBundle(args);
        extras.setAccountId(account.getId());
        extras.setFolderId(Folder.INBOX.getCode());
        args.putParcelable(Account.class.getName(), account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleLandingScreen.class).putExtras(args);
        SimpleLandingScreen screen = Robolectric.buildActivity(SimpleLandingScreen.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    /** "New message" on the account's landing screen, then the draft login with the key-server password. */
    public static LandscapeCompose newMessage(Account account, String keyServerPassword) {
        SimpleLandingScreen screen = landingScreen(account);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Queued start requests are cleared first, so getNextStartedActivity returns the one the
        // compose item starts.
        app.clearNextStartedActivities();
        shadowOf(screen).clickMenuItem(R.id.menuCompose);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric only records started activities and does not run them, so the recorded
        // intent must name SimpleLoginActivity and is then built by hand.
        Intent draftLogin = app.getNextStartedActivity();
        assertEquals(SimpleLoginActivity.class.getName(), draftLogin.getComponent().getClassName());
        SimpleLoginActivity login = Robolectric.buildActivity(SimpleLoginActivity.class, draftLogin).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) login.findViewById(R.id.passwordField)).setText(keyServerPassword);
        // Cleared again, so the next recorded start is the one caused by the login submit.
        app.clearNextStartedActivities();
        login.findViewById(R.id.submitButton).performClick();
        // The password check answers from another thread, so the test polls until some start is
        // recorded and then requires LandscapeCompose.
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent next = app.getNextStartedActivity();
        assertEquals(LandscapeCompose.class.getName(), next.getComponent().getClassName());
        LandscapeCompose compose = Robolectric.buildActivity(LandscapeCompose.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return compose;
    }

    public static EditText field(Activity screen, int id) {
        // The cast throws ClassCastException when the id belongs to a view that is not an
        // EditText.
        return (EditText) screen.findViewById(id);
    }

    public static void done(AddAccountScreen screen) {
        // One idle runs the main-thread work the click posts; results from background threads
        // still need waitFor afterwards.
        screen.findViewById(R.id.doneWrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the request threads answer and the main looper deliver their results. */
    public static void settle() {
        // All 100 rounds always run, with no early exit. Each round advances the looper clock 100
        // ms, running delayed posts, then sleeps 50 ms of real time for request threads. That is
        // about 5 s of real time and 10 s of looper time per call.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            sleep(50);
        }
    }

    /** The checks run off the main thread and post their result back to it. */
    public static void waitFor(BooleanSupplier condition) {
        // Gives up after 30 s of wall time. The looper is drained before each check, and there is
        // a 20 ms sleep between checks; fail throws AssertionError.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            sleep(20);
        }
        fail("timed out");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and returns early instead of throwing, so the polling
            // loops keep going.
            Thread.currentThread().interrupt();
        }
    }

    /** The texts that the screen shows, one view a line. */
    public static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) return;
        // Each shown TextView, buttons and fields included, gives a line such as "Button:Send";
        // unlike AppLauncher's print, empty texts still produce a line.
        if (view instanceof TextView) out.append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
    }
}
