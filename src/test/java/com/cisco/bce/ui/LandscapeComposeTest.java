package com.cisco.bce.ui;

import com.cisco.bce.BoundServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.fragment.FragmentType;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.service.EncryptionService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.mail.BodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;

import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.uri.UriBuilder;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.norsarix.envelope.impl.EnvelopeOpener;
import standin.keyserver.KeyServerStandIn;
import org.junit.After;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LandscapeComposeTest {

    private static final String ADDRESS = "ann@mail.example";
    private static final String PASSWORD = "ann-pass";

    private KeyServerStandIn keyServer;
    private Account account;
    private String configPath;
    private GreenMail mail;

    @Before
    public void startServers() throws Exception {
        keyServer = KeyServerStandIn.startHttp();
        keyServer.addUser(ADDRESS, PASSWORD);
        keyServer.addUser("bob@mail.example", "bob-pass");
        mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort()});
        mail.start();
        mail.setUser(ADDRESS, ADDRESS, "secret");
    }

    @After
    public void stopServers() {
        mail.stop();
        keyServer.stop();
    }

    @Before
    public void bindEncryptionService() {
        BoundServices.bindEncryptionService();
    }

    /** Opens a new message as the landing screen does: the cover lists the accounts that may send. */
    private LandscapeCompose openCompose() {
        account = (Account) DatabaseManager.getDatabase().getAccountDao().save(
                new Account(0, ADDRESS, "ann", "ann_settings", ADDRESS), new EmptyLabel());
        // the secure account and its key-server settings as applying its configuration stores them
        Uri config = UriBuilder.configUri(ADDRESS + "_" + keyServer.getHostPort());
        configPath = config.getAuthority() + "/" + config.getPath();
        SecureAccount secure = (SecureAccount) DatabaseManager.getDatabase().getContactDao().save(
                new SecureAccount(0, account.getId(), keyServer.getHostPort(), configPath, "", ""), new EmptyLabel());
        RuntimeEnvironment.getApplication().getSharedPreferences(configPath, 0).edit()
                .putString("encryption.external.secure.url", "http://" + keyServer.getHostPort())
                .putString("encryption.keyserver.externalurl", "http://" + keyServer.getHostPort())
                .putString("encryption.date.readby@display", "hidden").putLong("encryption.date.readby", 0L)
                .putString("encryption.feature.supportreadby", "0").commit();
        // the mail server settings as the add-account form stores them
        EmailServerSettings settings = new EmailServerSettings();
        settings.setAccountType("OTHER");
        settings.setAccountId(account.getId());
        settings.setIncomingHost("127.0.0.1");
        settings.setIncomingUsername("127.0.0.1");
        settings.setOutgoingHost("127.0.0.1");
        settings.setOutgoingUsername(ADDRESS);
        settings.setOutgoingPort(mail.getSmtp().getPort());
        DatabaseManager.getDatabase().getSettingDao().save(settings, new EmptyLabel());
        MailAccountUtils.setSmtpPassword(account.getId(), "secret");
        MailAccountUtils.setImapPassword(account.getId(), "secret");
        ArrayList<SingleRecipient> senders = new ArrayList<SingleRecipient>();
        senders.add(new SingleRecipient(null, String.valueOf(secure.getId())));
        AndroidEnvelopeCover cover = new AndroidEnvelopeCover();
        cover.setAttachments(senders);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LandscapeCompose.class)
                .putExtra(AndroidEnvelopeCover.class.getName(), (android.os.Parcelable) cover)
                .putExtra(FragmentType.class.getName(), FragmentType.NEW);
        LandscapeCompose screen = Robolectric.buildActivity(LandscapeCompose.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String send(LandscapeCompose screen, String to) {
        TextView field = (TextView) screen.findViewById(R.id.landing_to);
        field.setText(to);
        ((TextView) screen.findViewById(R.id.landing_subject)).setText("Hello");
        screen.findViewById(R.id.sendWrapper).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment alert = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.ALERT_CHECK_FIELDS_FAILURE.name());
        String message = ((TextView) alert.getDialog().findViewById(R.id.message)).getText().toString();
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Writes to two recipients, sends, and logs in at the key server with the password given. */
    private static void sendAs(LandscapeCompose screen, String password) {
        ((TextView) screen.findViewById(R.id.landing_to)).setText("bob@mail.example, cy@mail.example,");
        ((TextView) screen.findViewById(R.id.landing_subject)).setText("Plan");
        ((TextView) screen.findViewById(R.id.landing_message_content)).setText("See the plan.");
        screen.findViewById(R.id.sendWrapper).performClick();
        idle();
        DialogFragment login = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.LOGIN_FRAGMENT.name());
        ((TextView) login.getDialog().findViewById(R.id.landing_etxtDecryptPwdLogin)).setText(password);
        login.getDialog().findViewById(R.id.landing_btnSubmit).performClick();
    }

    @Test
    public void aWrongKeyServerPasswordShowsTheLoginErrorAndSendsNothing() throws Exception {
        LandscapeCompose screen = openCompose();
        sendAs(screen, "wrong");
        DialogFragment alert = null;
        for (int i = 0; i < 300 && alert == null; i++) {
            Thread.sleep(100);
            idle();
            alert = (DialogFragment) screen.getFragmentManager()
                    .findFragmentByTag(ScreenId.ALERT_INVALID_CREDENTIALS.name());
        }
        assertEquals("Incorrect password. Try again.",
                ((TextView) alert.getDialog().findViewById(R.id.message)).getText().toString());
        assertEquals(0, mail.getReceivedMessages().length);
        assertTrue(!screen.isFinishing());
    }

    @Test
    public void aMessageToTwoRecipientsWithAnAttachmentArrivesAsTheNoticeAndTheSecureEnvelope() throws Exception {
        LandscapeCompose screen = openCompose();
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "plan.txt");
        FileOutputStream out = new FileOutputStream(file);
        out.write("the plan".getBytes("UTF-8"));
        out.close();
        // the file manager hands its pick back to the compose form (request 2, its file picker)
        Fragment compose = screen.getFragmentManager().findFragmentByTag(ScreenId.COMPOSE_FRAGMENT.name());
        compose.onActivityResult(2, Activity.RESULT_OK, new Intent().putExtra("file_path", file.getPath()));
        idle();

        sendAs(screen, PASSWORD);
        for (int i = 0; i < 300 && !screen.isFinishing(); i++) {
            Thread.sleep(100);
            idle();
        }
        mail.waitForIncomingEmail(5000, 2);
        MimeMessage[] received = mail.getReceivedMessages();
        assertEquals(2, received.length);
        MimeMessage sent = received[0];
        assertEquals("Plan", sent.getSubject());
        assertEquals(2, sent.getRecipients(javax.mail.Message.RecipientType.TO).length);
        MimeMultipart parts = (MimeMultipart) sent.getContent();
        String notice = null;
        String envelope = null;
        byte[] payload = null;
        for (int i = 0; i < parts.getCount(); i++) {
            BodyPart part = parts.getBodyPart(i);
            if (part.getFileName() != null) {
                envelope = part.getFileName();
                payload = part.getInputStream().readAllBytes();
            } else if (notice == null) {
                notice = String.valueOf(part.getContent());
            }
        }
        assertTrue(envelope, envelope.matches("securedoc_.*\\.html"));
        assertTrue(notice != null && notice.length() > 0);
        assertTrue(screen.isFinishing());

        // the envelope opens for a recipient with the key registered at the key server
        EnvelopeOpener opener = new EnvelopeOpener();
        opener.start();
        opener.setSessionUser("bob@mail.example");
        opener.setPassword("bob-pass");
        Map<String, String> config = new HashMap<String, String>();
        config.put("external.secure.url", "http://" + keyServer.getHostPort());
        config.put("keyserver.externalurl", "http://" + keyServer.getHostPort());
        opener.addEnvelopeConfig(config);
        opener.setPayload(payload);
        assertEquals(0, opener.open().getStatus());
    }

    @Test
    public void aSendWithoutRecipientOrWithABadAddressIsRefusedBeforeAnyRequest() {
        LandscapeCompose screen = openCompose();
        assertEquals("Add at least one recipient.", send(screen, ""));
        assertEquals("bob@ is not a valid recipient.", send(screen, "bob@,"));
        // neither the login nor the progress of a request was shown
        assertNull(screen.getFragmentManager().findFragmentByTag(ScreenId.LOGIN_FRAGMENT.name()));
        assertNull(screen.getFragmentManager().findFragmentByTag(ScreenId.PROGRESS_FRAGMENT_ENCRYPT.name()));
    }

    @Test
    public void theDefaultExpirySetInTheSecureSettingsIsWhatANewComposeStartsWith() {
        LandscapeCompose first = openCompose();
        RuntimeEnvironment.getApplication().getSharedPreferences(configPath, 0).edit()
                .putString("encryption.date.expiration@display", "editable").commit();
        // the user sets three days in the secure account's settings
        Intent settingsIntent = new Intent(RuntimeEnvironment.getApplication(), SettingsPhone.class)
                .putExtra("accountId", account.getId());
        SettingsPhone settings = Robolectric.buildActivity(SettingsPhone.class, settingsIntent).setup().get();
        idle();
        android.preference.PreferenceFragment accountSettings = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentByTag("ACCOUNT_PREFERENCE_FRAGMENT_TAG");
        android.preference.Preference secure = accountSettings.findPreference("SECURE_ACCOUNT_0");
        secure.getOnPreferenceClickListener().onPreferenceClick(secure);
        idle();
        android.preference.PreferenceFragment secureSettings = (android.preference.PreferenceFragment)
                settings.getFragmentManager().findFragmentById(R.id.landingScreen);
        long threeDays = 3L * 24 * 60 * 60 * 1000;
        ((com.cisco.bce.preference.DurationPreference) secureSettings.findPreference(
                settings.getString(R.string.prefkey_default_expiration))).onPickerChanged(null, threeDays, 0, 3, 0);

        long before = System.currentTimeMillis();
        LandscapeCompose screen = Robolectric.buildActivity(LandscapeCompose.class, first.getIntent()).setup().get();
        idle();
        android.preference.PreferenceFragment envelope = (android.preference.PreferenceFragment)
                screen.getFragmentManager().findFragmentByTag(ScreenId.SETTINGS_FRAGMENT.name());
        long expiry = envelope.getPreferenceScreen().getSharedPreferences()
                .getLong(screen.getString(R.string.prefkey_default_expiration), 0);
        assertTrue(expiry >= before + threeDays && expiry <= System.currentTimeMillis() + threeDays);
        assertEquals(com.cisco.bce.utils.DateUtils.formatDateShort(expiry), envelope.findPreference(
                screen.getString(R.string.prefkey_expiration)).getSummary().toString());
    }
}
