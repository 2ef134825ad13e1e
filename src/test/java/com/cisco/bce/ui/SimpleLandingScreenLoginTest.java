package com.cisco.bce.ui;

import com.cisco.bce.BoundServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.envelope.AndroidEnvelopeBuilder;
import com.cisco.bce.service.EncryptionService;
import com.norsarix.envelope.config.ConfigException;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.keyserver.response.impl.LoginServiceImpl;
import com.norsarix.keyverify.LocalEnvelopeBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private MimeBodyPart extra;

    @Before
    public void setUp() throws Exception {
        server = KeyServerStandIn.startHttp();
        server.addUser(SENDER, SENDER_PW);
        server.addUser(RECIPIENT, RECIPIENT_PW);
        try {
            LocalEnvelopeBuilder.setConfigPath(new File("src/main/assets/config").getAbsolutePath());
        } catch (ConfigException alreadySet) {
            // set by an earlier test in this JVM
        }
        // The consent answer, stored as the launch screen stores it.
        android.content.Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(ApplicationContext.class.getName(), 0).edit()
                .putBoolean(app.getString(R.string.prefkey_call_home_requested), true).commit();
        // The request service the screen binds, as Android would create it.
        BoundServices.bindEncryptionService();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private Map config() {
        Map config = new HashMap();
        config.put("external.secure.url", "http://" + server.getHostPort());
        config.put("keyserver.externalurl", "http://" + server.getHostPort());
        return config;
    }

    private File envelopeFile() throws Exception {
        LoginServiceImpl login = new LoginServiceImpl();
        login.start();
        login.setClientType("android");
        login.addEnvelopeConfig(config());
        login.setUserId(SENDER);
        login.setPassword(SENDER_PW);
        LoginResult session = login.login();
        assertEquals(0, session.getStatus());
        Map config = config();
        config.put("SessionId", session.getDetails().get("SessionId"));
        config.put("trafficKey", session.getDetails().get("trafficKey"));
        MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
        message.setFrom(new InternetAddress(SENDER));
        message.setRecipient(MimeMessage.RecipientType.TO, new InternetAddress(RECIPIENT));
        message.setSubject("Figures");
        MimeBodyPart text = new MimeBodyPart();
        text.setText(BODY);
        MimeBodyPart csv = new MimeBodyPart();
        csv.setDataHandler(new DataHandler(new ByteArrayDataSource("a,b\n1,2\n".getBytes(), "text/csv")));
        csv.setFileName("figures.csv");
        csv.setDisposition(MimeBodyPart.ATTACHMENT);
        MimeMultipart parts = new MimeMultipart();
        parts.addBodyPart(text);
        parts.addBodyPart(csv);
        if (extra != null) parts.addBodyPart(extra);
        message.setContent(parts);
        message.saveChanges();
        AndroidEnvelopeBuilder builder = new AndroidEnvelopeBuilder();
        builder.start();
        builder.setClientType("android");
        builder.setFrom(SENDER);
        builder.addEnvelopeConfig(config);
        builder.setMimeMessage(message);
        EnvelopeInfo info = builder.build();
        assertEquals(info.getError(), 0, info.getStatus());
        File file = tmp.newFile("securedoc_20240101T120000.html");
        Files.write(file.toPath(), info.getPayload());
        return file;
    }

    private Activity open() throws Exception {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(envelopeFile()), "text/html");
        Activity activity = Robolectric.buildActivity(SimpleLandingScreenLogin.class, intent).setup().get();
        settle();
        return activity;
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void print(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof TextView) out.append(view.getClass().getSimpleName()).append(':').append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
    }

    private static String shown(Activity activity) {
        StringBuilder out = new StringBuilder();
        print(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    /** The first submit checks the recipient's registration, the second opens the message. */
    private static void logIn(Activity activity, String password) throws Exception {
        ((TextView) activity.findViewById(R.id.loginField)).setText(RECIPIENT);
        ((TextView) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        settle();
        ((TextView) activity.findViewById(R.id.passwordField)).setText(password);
        activity.findViewById(R.id.landing_btnSubmit).performClick();
        settle();
    }

    @Test
    public void rightPasswordShowsTheDecryptedMessage() throws Exception {
        Activity activity = open();
        logIn(activity, RECIPIENT_PW);
        String shown = shown(activity);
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
        settle();
        assertEquals(activity.getString(R.string.msg_validation_failed), ShadowToast.getTextOfLatestToast());
        // a registration check, had it been sent, would have locked the recipient field
        assertTrue(activity.findViewById(R.id.loginField).isEnabled());
    }

    /** An envelope carrying its sender's config: verified at the key server and applied to the account. */
    @Test
    public void senderConfigIsVerifiedAndAppliedToTheAccount() throws Exception {
        String src = new String(Files.readAllBytes(new File("src/main/java/com/norsarix/keyverify/KeyVerifier.java").toPath()));
        java.util.regex.Matcher name = java.util.regex.Pattern.compile("System.getProperty\\(\"([^\"]+)\"\\)").matcher(src);
        assertTrue(name.find());
        System.setProperty(name.group(1), "http://" + server.getHostPort() + "/keyserver/verify.action");
        String xml = "<encryption><plugin><edition>DECRYPT</edition><cache><password><duration>30</duration><max>60</max><min>0</min></password></cache></plugin>"
                + "<external><secure><url>http://" + server.getHostPort() + "</url></secure></external><date><readby>+7</readby><expiration>+30</expiration></date></encryption>";
        server.addConfig(SENDER, xml);
        extra = new MimeBodyPart();
        extra.setDataHandler(new DataHandler(new ByteArrayDataSource(xml.getBytes(), "text/xml")));
        extra.setFileName("config.xml");
        extra.setDisposition(MimeBodyPart.ATTACHMENT);
        Activity activity = open();
        logIn(activity, RECIPIENT_PW);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button1).performClick();
        settle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_config_applied), ((TextView) alert.findViewById(R.id.message)).getText().toString());
        String host = Uri.parse("http://" + server.getHostPort()).getHost();
        android.content.SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(RECIPIENT + "_" + host + "//config", 0);
        assertEquals(prefs.getAll().toString(), String.valueOf(7L * 24 * 60 * 60 * 1000), String.valueOf(prefs.getAll().get("encryption.date.readby")));
    }
}

