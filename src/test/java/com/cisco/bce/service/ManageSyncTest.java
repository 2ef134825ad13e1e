/*
 * Drives the manage screen's data against a KeyServerStandIn over HTTP. Each test sends envelopes
 * from SENDER to RECIPIENT and may open one as the recipient. It then runs SimpleLoadManageService
 * so the sent messages and their recipient rows land in the database. sync and waitFor poll while
 * pumping the main looper, because the work finishes on other threads and posts back to the main
 * thread. The lock tests go through ManageActionsActivity and check two things: the key server, by
 * opening the envelope again, and the stored row.
 */
package com.cisco.bce.service;

import com.cisco.bce.AppMade;
import com.cisco.bce.FreshDatabase;
import com.cisco.bce.BoundServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cisco.bce.asyncRequests.SyncLastSentMessagesAsyncRequest;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.model.Auth;

import java.util.List;
import java.util.Map;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.keyserver.KeyServerStandIn;

/** The manage sync of sent messages from the key server stand-in into the database. */
@RunWith(RobolectricTestRunner.class)
public class ManageSyncTest {

    static final String SENDER = "alice@example.org", SENDER_PW = "alice-pw";
    static final String RECIPIENT = "bob@example.org", RECIPIENT_PW = "bob-pw";

    KeyServerStandIn server;
    SimpleLoadManageService service;

    @Before
    public void startServer() throws Exception {
        // Resetting before each test keeps rows from earlier tests out of the recipient counts.
        FreshDatabase.reset();
        // Each test gets a fresh server holding both users; @After stops it.
        server = KeyServerStandIn.startHttp();
        server.addUser(SENDER, SENDER_PW);
        server.addUser(RECIPIENT, RECIPIENT_PW);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    Map config() {
        return AppMade.keyServerConfig(server);
    }

    /** A registered envelope from the sender to the recipient, built as the app builds it. */
    byte[] send(String subject) throws Exception {
        // Each call registers a new envelope with the server under the sender's credentials.
        return AppMade.envelope(server, SENDER, SENDER_PW, AppMade.message(SENDER, subject, "Body of " + subject, new String[] {RECIPIENT}));
    }

    int open(byte[] envelope) {
        // Returns the opener's status for the recipient; the tests expect 0 before a lock and 7
        // after one.
        return com.cisco.bce.AppMade.opened(server, RECIPIENT, RECIPIENT_PW, envelope);
    }

    /** Runs the sync the way the manage screen starts it; returns the sender's account. */
    Account sync(String password) throws Exception {
        service = Robolectric.buildService(SimpleLoadManageService.class).create().get();
        // The account is tied to the server's host and port, with the secure and forgot-password
        // URLs derived from them.
        Account account = ((MailEnvelopeService) service.getWorker()).getOrCreateAccount(SENDER, server.getHostPort(),
                "https://" + server.getHostPort(), "https://" + server.getHostPort() + "/forgot");
        // the key server settings of the account, as applying its configuration leaves them
        android.net.Uri uri = com.cisco.bce.uri.UriBuilder.configUri(SENDER + "_" + server.getHostPort());
        // The two URL settings go into the preferences file named after the account's config URI,
        // pointing at the server's plain http address; commit writes them synchronously.
        service.getWorker().getPreferences(uri.getAuthority() + "/" + uri.getPath()).edit()
                .putString("encryption.external.secure.url", "http://" + server.getHostPort())
                .putString("encryption.keyserver.externalurl", "http://" + server.getHostPort()).commit();
        Auth auth = new Auth();
        auth.setUsername(SENDER);
        auth.setPassword(password);
        // The password placed in Auth is the one the sync uses, so callers can vary it.
        Intent intent = new Intent(service, SimpleLoadManageService.class)
                .putExtras(SyncLastSentMessagesAsyncRequest.createSyncBundle(account, "android"))
                .putExtra(Account.class.getName(), account)
                .putExtra(Auth.class.getName(), (android.os.Parcelable) auth);
        // Calling onHandleIntent directly starts the work from the test thread instead of through
        // startService.
        service.onHandleIntent(intent);
        // Up to 300 rounds of 100 ms, about 30 seconds. On timeout the method still returns and
        // the later assertions report the failure.
        for (int i = 0; i < 300 && SimpleLoadManageService.isLoading(account); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return account;
    }

    List recipients(Account account) {
        // Page 1 with up to 50 rows is more than any test here creates.
        return DatabaseManager.getDatabase().getServerDao().listRecipients(account.getId(), 1, 50, false, null, account.getFlags());
    }

    @Test
    public void syncShowsOpenedMessageReadAndTheOtherUnread() throws Exception {
        byte[] first = send("First");
        send("Second");
        // Only the first envelope is opened before the sync, so only its recipient row should
        // carry a read time.
        assertEquals(0, open(first));

        Account account = sync(SENDER_PW);

        List rows = recipients(account);
        assertEquals(2, rows.size());
        int read = 0;
        for (Object row : rows) {
            RecipientDetails r = (RecipientDetails) row;
            assertEquals(RECIPIENT, r.getRecipientEmail());
            // A read time above 0 counts as read; exactly one of the two rows must have one.
            if (r.getReadTime() > 0) read++;
        }
        assertEquals(1, read);
    }

    /** Opens the lock actions of a recipient row as the manage screen does and submits a lock with a reason. */
    com.cisco.bce.ui.ManageActionsActivity lock(Account account, RecipientDetails row, String password) {
        Auth auth = new Auth();
        auth.setUsername(account.getLabel());
        auth.setPassword(password);
        Bundle data = new Bundle();
        // The row to lock is named by its id in a one-element recipientIds array, next to the
        // account.
        data.putLongArray("recipientIds", new long[] {row.getId()});
        data.putParcelable(Account.class.getName(), account);
        Intent intent = new Intent().putExtra(Account.class.getName(), account)
                .putExtra(Auth.class.getName(), (android.os.Parcelable) auth)
                .putExtra("mode", "LOCK").putExtra("data", data);
        // The encryption service is bound before the activity is built, so the activity's requests
        // have a service to reach.
        BoundServices.bindEncryptionService();
        com.cisco.bce.ui.ManageActionsActivity screen =
                Robolectric.buildActivity(com.cisco.bce.ui.ManageActionsActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Bundle reason = new Bundle();
        reason.putString("FragmentAction", "OK");
        reason.putInt("ViewTag", 1);
        reason.putBoolean("isLock", true);
        reason.putString("ResponseReason", "Sent to the wrong team");
        // Feeds in the reason dialog's OK result as a bundle with the action, tag, lock flag and
        // reason text. This submits the lock without driving the dialog itself.
        screen.onFragmentResult(null, "ALERT_LOCK_REASON", reason);
        return screen;
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Uses the same bound as sync and returns quietly on timeout, so callers assert
        // afterwards.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void lockWithReasonRefusesTheRecipientAndShowsLocked() throws Exception {
        byte[] envelope = send("First");
        Account account = sync(SENDER_PW);
        RecipientDetails row = (RecipientDetails) recipients(account).get(0);

        lock(account, row, SENDER_PW);
        waitFor(() -> ((RecipientDetails) recipients(account).get(0)).isLocked());

        // After the lock the recipient's open returns 7 instead of 0, and the row keeps the reason
        // that was given.
        assertEquals(7, open(envelope));
        RecipientDetails shown = (RecipientDetails) recipients(account).get(0);
        assertTrue(shown.isLocked());
        assertEquals("Sent to the wrong team", shown.getLockComment());
    }

    @Test
    public void lockWithWrongPasswordAsksForLoginAgainAndChangesNothing() throws Exception {
        byte[] envelope = send("First");
        Account account = sync(SENDER_PW);
        RecipientDetails row = (RecipientDetails) recipients(account).get(0);

        com.cisco.bce.ui.ManageActionsActivity screen = lock(account, row, "not-alices");
        // A wrong sender password must bring up LOGIN_FRAGMENT rather than lock anything.
        waitFor(() -> screen.getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT") != null);

        assertTrue(screen.getFragmentManager().findFragmentByTag("LOGIN_FRAGMENT") != null);
        // The envelope still opens with 0 and the row stays unlocked, so the refused login changed
        // neither the server nor the database.
        assertEquals(0, open(envelope));
        assertFalse(((RecipientDetails) recipients(account).get(0)).isLocked());
    }
}
