/*
 * Drives the landing screen against a GreenMail IMAP server on a free local port and a key server
 * started over HTTP, with the account and its server settings written straight into the app
 * database. Each test puts messages into the IMAP inbox with deliver and opens the screen through
 * AppMade. Robolectric only records the services the screen starts, so runStartedSyncs runs the
 * mailbox syncs by hand. The main looper is then idled, and waitForRows polls until the list shows
 * the expected count. Assertions read the list adapter, the IMAP inbox, started intents, toasts
 * and the database.
 */
package com.cisco.bce.ui;

import com.cisco.bce.AppMade;
import com.cisco.bce.BoundServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.EmailServerSettings;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.service.EncryptionService;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.LoadImapFolderService;
import com.icegreen.greenmail.store.MailFolder;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.mail.Flags;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.keyserver.KeyServerStandIn;

/**
 * The landing screen as the launch check starts it, for an account whose mail server is a local
 * IMAP server.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleLandingScreenTest {

    /**
     * ADDRESS owns the IMAP mailbox and the account; SENDER and SENDER_PW are the key-server login
     * that builds the envelopes for the three-argument deliver.
     */
    private static final String ADDRESS = "ann@mail.example", SENDER = "bob@sender.example", SENDER_PW = "bob-pw";

    /**
     * formAccount replaces this, so tearDown always stops the server that is current at the end of
     * the test.
     */
    private GreenMail mail;
    private KeyServerStandIn server;
    /**
     * The inbox that deliver appends to and that the delete tests count; formAccount points it at
     * the new user's inbox.
     */
    private MailFolder inbox;
    /**
     * The account the landing screen opens; formAccount swaps it for the one the add-account form
     * saved.
     */
    private Account account;
    private Application app;

    /**
     * Addresses for the tests that rebuild the account with formAccount; CY and DEE also get
     * key-server users in their tests.
     */
    private static final String CY = "cy@mail.example", CY_PW = "cy-pw", DEE = "dee@sender.example", DEE_PW = "dee-pw",
            EVE = "eve@mail.example";
    /**
     * The folder handed to applySenderConfig; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        // Port 0 with dynamicPort lets the system pick a free port, so tests never clash on a
        // fixed one; the port is read back below for the stored settings.
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort());
        mail.start();
        // The login and password set here must match the IMAP password stored for the account
        // below, or the sync cannot log in.
        GreenMailUser user = mail.setUser(ADDRESS, ADDRESS, "secret");
        inbox = mail.getManagers().getImapHostManager().getInbox(user);
        app = RuntimeEnvironment.getApplication();
        // SENDER is registered so that deliver can have envelopes built in that name.
        server = KeyServerStandIn.startHttp();
        server.addUser(SENDER, SENDER_PW);

        // The account as the add-account form stores it: the server settings' incoming host, the
        // outgoing host (user) and outgoing port are those of the IMAP server.
        DatabaseProvider db = DatabaseManager.getDatabase();
        // Saved first because the settings, the stored IMAP password and the folder mappings are
        // all keyed by the account's id.
        account = (Account) db.getAccountDao().save(new Account(ADDRESS, ADDRESS), new EmptyLabel());
        EmailServerSettings settings = new EmailServerSettings();
        settings.setAccountType("OTHER");
        settings.setAccountId(account.getId());
        settings.setIncomingHost("127.0.0.1");
        settings.setIncomingUsername("127.0.0.1");
        settings.setOutgoingHost(ADDRESS);
        settings.setOutgoingUsername(ADDRESS);
        // The dynamically chosen IMAP port; without it the sync would look for a server that is
        // not there.
        settings.setOutgoingPort(mail.getImap().getPort());
        settings = (EmailServerSettings) db.getSettingDao().save(settings, new EmptyLabel());
        // The same password that setUser gave the mailbox above.
        MailAccountUtils.setImapPassword(account.getId(), "secret");
        MailAccountUtils.setMappedFolderName(account.getId(), Folder.INBOX, "Inbox");
        MailAccountUtils.setMappedFolderName(account.getId(), Folder.SENT, "");
        BoundServices.bindEncryptionService();
    }

    @After
    public void tearDown() {
        // Stops whichever mail server is current, including one that formAccount started.
        mail.stop();
        server.stop();
    }

    @Test
    public void syncedSecureMessagesAreListedNewestFirst() throws Exception {
        // Dates are now minus 10000 ms plus the age, so ages 1000, 2000 and 3000 fall 9, 8 and 7
        // seconds back, and the largest age is the newest; the message with no attachment gets no
        // envelope.
        deliver("Quarterly report", "securedoc_20260105T101500.html", 1000);
        deliver("Lunch on Friday", null, 2000);
        deliver("Contract draft", "securedoc_20260107T093000.html", 3000);

        SimpleLandingScreen screen = AppMade.landingScreen(account);
        runStartedSyncs();

        // Only the two messages with an envelope become rows, and the newest, age 3000, comes
        // first.
        assertEquals(2, waitForRows(screen, 2).getCount());
        assertEquals(Arrays.asList("Contract draft", "Quarterly report"), subjects(screen));
    }

    @Test
    public void openingAMessageLeadsToItsPasswordScreen() throws Exception {
        deliver("Contract draft", "securedoc_20260107T093000.html", 3000);
        SimpleLandingScreen screen = AppMade.landingScreen(account);
        runStartedSyncs();
        ListAdapter rows = waitForRows(screen, 1);

        // getView builds the first row's view, and clicking it runs the row's click handler as a
        // tap would.
        rows.getView(0, null, listView(screen)).performClick();
        idle();

        // Instead of showing the message, the screen starts the login screen and passes the
        // message as a parcelable extra.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleLandingScreenLogin.class.getName(), next.getComponent().getClassName());
        Message message = next.getParcelableExtra(Message.class.getName());
        // The key server knows the message id carried in the extra, which ties the row to the
        // envelope that deliver registered.
        assertEquals("Contract draft", server.getMessage(message.getRfcMessageId()).subject);
        assertEquals("Contract draft", message.getSubject());
    }

    @Test
    public void deleteRemovesTheMessageFromTheListAndTheServer() throws Exception {
        deliver("Quarterly report", "securedoc_20260105T101500.html", 1000);
        deliver("Contract draft", "securedoc_20260107T093000.html", 3000);
        SimpleLandingScreen screen = AppMade.landingScreen(account);
        runStartedSyncs();
        Message newest = (Message) waitForRows(screen, 2).getItem(0);

        // Builds the arguments that a row's delete action gives confirmDelete: the account id, the
        // INBOX folder code, and the message under the Message class name.
        Bundle args = new Bundle();
        ExtrasBundle extras = new ExtrasBundle(args);
        extras.setAccountId(account.getId());
        extras.setFolderId(Folder.INBOX.getCode());
        args.putParcelable(Message.class.getName(), newest);
        screen.confirmDelete(args);
        idle();
        // confirmDelete shows its dialog under the ALERT_DELETE tag, and button1 is its confirming
        // button.
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.ALERT_DELETE.name());
        dialog.getDialog().findViewById(R.id.button1).performClick();
        // The click does not wait for the deletion on the IMAP server, so this polls up to 200
        // times at 50 ms, about ten seconds, idling the looper between tries.
        for (int i = 0; i < 200 && inbox.getMessageCount() > 1; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, inbox.getMessageCount());
        assertEquals("Quarterly report", inbox.getMessages().get(0).getMimeMessage().getSubject());

        // The list only drops the row after a new sync, so the sync that the deletion started is
        // run before the list is read.
        runStartedSyncs();
        waitForRows(screen, 1);
        assertEquals(Arrays.asList("Quarterly report"), subjects(screen));
    }

    @Test
    public void withoutNetworkTheScreenSaysSoInsteadOfSyncing() throws Exception {
        deliver("Contract draft", "securedoc_20260107T093000.html", 3000);
        ConnectivityManager connectivity =
                (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen's connectivity check report no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        SimpleLandingScreen screen = AppMade.landingScreen(account);
        runStartedSyncs();

        // No sync reaches the server: the toast shows the no-connection text, the list stays empty
        // and no INBOX message is stored.
        assertEquals(app.getString(R.string.msg_no_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(0, listView(screen).getAdapter().getCount());
        assertEquals(0, DatabaseManager.getDatabase().getMessageDao()
                .countMessagesOfType(account.getId(), Folder.INBOX.getCode()));
    }

    @Test
    public void newMessageLeadsThroughTheDraftLoginToComposeWithTheSecureAccountAsSender() throws Exception {
        // Replaces the server and the account with ones the add-account form saved for CY.
        formAccount(CY);
        server.addUser(CY, CY_PW);
        AppMade.consentGiven();
        // Applies the ENCRYPT sender configuration with SENDER's key-server login and CY as the
        // secure account; newMessage then passes the draft login with CY_PW.
        AppMade.applySenderConfig(server, tmp.getRoot(), SENDER, SENDER_PW, CY, CY_PW, "ENCRYPT");
        LandscapeCompose compose = AppMade.newMessage(account, CY_PW);
        Spinner sender = (Spinner) compose.findViewById(R.id.landing_spinnerEncryptionMail);
        // The sender drop-down holds exactly one entry, and it is CY.
        assertEquals(1, sender.getCount());
        assertEquals(CY, sender.getSelectedItem());
    }

    @Test
    public void checkedMessagesAreDeletedAfterTheConfirmation() throws Exception {
        deliver("Quarterly report", "securedoc_20260105T101500.html", 1000);
        // All three carry an envelope, so all three become rows.
        deliver("Lunch on Friday", "securedoc_20260105T101500.html", 2000);
        deliver("Contract draft", "securedoc_20260105T101500.html", 3000);
        SimpleLandingScreen screen = AppMade.landingScreen(account);
        runStartedSyncs();
        assertEquals(3, waitForRows(screen, 3).getCount());

        // Rows are newest first, so the first two children are the messages of age 3000 and 2000,
        // which leaves the one of age 1000.
        ListView list = listView(screen);
        // Taps each row's selector check box, which marks that message for the menu's delete.
        list.getChildAt(0).findViewById(R.id.selector).performClick();
        list.getChildAt(1).findViewById(R.id.selector).performClick();
        idle();
        // The delete item is found through the window's decor view because it lives in the action
        // bar, not in the content view.
        screen.getWindow().getDecorView().findViewById(R.id.menu_delete_messages).performClick();
        idle();
        DialogFragment dialog = (DialogFragment) screen.getFragmentManager()
                .findFragmentByTag(ScreenId.ALERT_DELETE.name());
        assertEquals("Delete this message?", ((TextView) dialog.getDialog().findViewById(R.id.message)).getText().toString());
        dialog.getDialog().findViewById(R.id.button1).performClick();
        // Waits until the server holds only the message that was left unchecked.
        AppMade.waitFor(() -> inbox.getMessageCount() == 1);
        assertEquals("Quarterly report", inbox.getMessages().get(0).getMimeMessage().getSubject());

        runStartedSyncs();
        waitForRows(screen, 1);
        assertEquals(Arrays.asList("Quarterly report"), subjects(screen));
        // The selection must not carry over to the rows that remain after the refresh.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertFalse(((CheckBox) list.getChildAt(i).findViewById(R.id.selector)).isChecked());
        }
    }

    @Test
    public void searchShowsTheMatchingMessagesAndClosingItShowsAllAgain() throws Exception {
        // The account is rebuilt through the form for EVE; deliver still puts each message into
        // the current inbox even though its To header is ADDRESS.
        formAccount(EVE);
        // DEE needs a key-server user so that envelopes can be built in DEE's name.
        server.addUser(DEE, DEE_PW);
        deliver(SENDER, SENDER_PW, "Quarterly report", "securedoc_20260105T101500.html", 1000);
        deliver(DEE, DEE_PW, "Lunch on Friday", "securedoc_20260105T101500.html", 2000);
        deliver(SENDER, SENDER_PW, "Contract draft", "securedoc_20260105T101500.html", 3000);
        deliver(DEE, DEE_PW, "Board minutes", "securedoc_20260105T101500.html", 4000);
        // This message has no attachment, so of the five messages only four become rows.
        deliver(DEE, DEE_PW, "Plain note", null, 5000);
        // the form's first sync, then the landing screen's
        runStartedSyncs();
        // Waits until the form's sync has stored the four secure messages before the landing
        // screen opens.
        AppMade.waitFor(() -> DatabaseManager.getDatabase().getMessageDao().countMessagesOfType(account.getId(), Folder.INBOX.getCode()) == 4);
        SimpleLandingScreen screen = AppMade.landingScreen(account);
        runStartedSyncs();
        assertEquals(4, waitForRows(screen, 4).getCount());

        // The search view is the action view of the options menu's search item.
        SearchView search = (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
        // search_button is the platform's own id for the magnifier inside SearchView, so it is
        // looked up by name; clicking it expands the search.
        search.findViewById(app.getResources().getIdentifier("search_button", "id", "android")).performClick();
        // Submits DEE as the query; only DEE's two secure messages match, newest first, so age
        // 4000 comes before age 2000.
        search.setQuery(DEE, true);
        idle();
        assertEquals(Arrays.asList("Board minutes", "Lunch on Friday"), subjects(screen));

        // the close button first empties the query, then closes the search
        View close = search.findViewById(app.getResources().getIdentifier("search_close_btn", "id", "android"));
        close.performClick();
        close.performClick();
        idle();
        // All four rows are back once the search is closed.
        assertEquals(4, subjects(screen).size());
    }

    /** The mail server again with SMTP too, and the address's account saved through the add-account form against it. */
    private void formAccount(String address) throws Exception {
        // The setUp server is stopped before AppMade starts another one, and the new one becomes
        // the server that tearDown stops.
        mail.stop();
        mail = AppMade.mailServer();
        // The new user's login and password match what addAccount is given next.
        inbox = mail.getManagers().getImapHostManager().getInbox(mail.setUser(address, address, "secret"));
        account = AppMade.addAccount(mail, address, address, "secret");
    }

    /** A mail whose attachment, when named, is the envelope that the app's builder made for the message. */
    private void deliver(String subject, String attachment, long age) throws Exception {
        deliver(SENDER, SENDER_PW, subject, attachment, age);
    }

    private void deliver(String from, String password, String subject, String attachment, long age) throws Exception {
        // Every message is addressed to ADDRESS, and appendMessage puts it into whichever inbox is
        // current.
        String[] to = {ADDRESS};
        MimeBodyPart[] parts = {};
        if (attachment != null) {
            // The envelope is built on the key server for an inner message with the same subject,
            // then attached as text/html under the given file name.
            byte[] envelope = AppMade.envelope(server, from, password, AppMade.message(from, subject, "The figures.", to));
            parts = new MimeBodyPart[] {AppMade.attachment(attachment, "text/html", envelope)};
        }
        MimeMessage message = AppMade.message(from, subject, "You have received a secure message.", to, parts);
        // Back-dated by 10000 ms and shifted forward by age, so the age sets the order; any age
        // below 10000 keeps the date in the past.
        inbox.appendMessage(message, new Flags(), new Date(System.currentTimeMillis() - 10000 + age));
    }

    /** Runs the mailbox syncs the screen asked for, as the system would run the started service. */
    private void runStartedSyncs() {
        Intent started;
        // Robolectric records the services the screen starts without running them, and this loop
        // drains that queue.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            // Only the IMAP folder sync is run; any other started service is taken off the queue
            // and dropped.
            if (LoadImapFolderService.class.getName().equals(started.getComponent().getClassName())) {
                // handleIntent runs the sync on this thread, and the idle then lets the results
                // posted to the main looper reach the screen.
                Robolectric.buildIntentService(LoadImapFolderService.class, started).create().handleIntent();
                idle();
            }
        }
    }

    private ListAdapter waitForRows(SimpleLandingScreen screen, int count) throws InterruptedException {
        // Polls up to 200 times at 50 ms, about ten seconds, idling between tries; the adapter is
        // returned even if the count never matched, so callers check it themselves.
        for (int i = 0; i < 200 && listView(screen).getAdapter().getCount() != count; i++) {
            Thread.sleep(50);
            idle();
        }
        return listView(screen).getAdapter();
    }

    private static ListView listView(SimpleLandingScreen screen) {
        ListView view = (ListView) screen.findViewById(R.id.messageList);
        // Fails the test at once if the screen's layout has no message list.
        assertNotNull(view);
        return view;
    }

    private static List<String> subjects(SimpleLandingScreen screen) {
        List<String> result = new ArrayList<String>();
        ListAdapter rows = listView(screen).getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // The rows are Message objects, so their subjects show the order of the list.
            result.add(((Message) rows.getItem(i)).getSubject());
        }
        return result;
    }

    private static void idle() {
        // Runs every task queued on the main looper, where the screen posts its UI updates.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
