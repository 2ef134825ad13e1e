/*
 * Runs Robolectric UI tests that add an "other" mail account against a GreenMail IMAP and SMTP
 * server on loopback. Before each test the database is reset and a new server starts on two fresh
 * ports with one user whose password is "secret"; after each test the server stops. The helpers
 * open the add-account screen, fill its steps through AppMade with the ports of this server, and
 * read the message from the validation-failure dialog fragment.
 */
package com.cisco.bce.ui;

import com.cisco.bce.AppMade;
import com.cisco.bce.FreshDatabase;
import static com.cisco.bce.AppMade.done;
import static com.cisco.bce.AppMade.field;
import static com.cisco.bce.AppMade.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.emailclient.model.AccountType;
import com.cisco.bce.emailclient.util.MailAccountUtils;
import com.cisco.bce.service.LoadImapFolderService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Adding a mail account against a mail server on this machine, as the service picker opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class AddAccountScreenTest {

    /**
     * Serves as both the email and the login of the server user, and as the lookup key for saved
     * accounts.
     */
    private static final String ADDRESS = "user@example.test";
    private GreenMail mail;
    private int imapPort;
    private int smtpPort;

    @Before
    public void startMailServer() throws Exception {
        // Runs before each test, so a findByEmail result there reflects only that test's own
        // saves.
        FreshDatabase.reset();
        // Each port comes from a socket that is closed again before GreenMail binds to it.
        imapPort = freePort();
        smtpPort = freePort();
        mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(imapPort, "127.0.0.1", ServerSetup.PROTOCOL_IMAP),
                new ServerSetup(smtpPort, "127.0.0.1", ServerSetup.PROTOCOL_SMTP) });
        mail.start();
        // Only this password is accepted for the user, which the wrong-password case depends on.
        mail.setUser(ADDRESS, ADDRESS, "secret");
    }

    @After
    public void stopMailServer() {
        mail.stop();
    }

    @Test
    public void savesTheAccountAndStartsItsSync() {
        AddAccountScreen screen = open();
        serverStep(screen, "secret");
        done(screen);
        // The screen finishes only after it has validated and saved the account, so the database
        // check below has to wait for it.
        waitFor(screen::isFinishing);

        Account account = DatabaseManager.getDatabase().getAccountDao().findByEmail(ADDRESS);
        assertNotNull(account);
        Intent sync;
        // Started services are drained one by one until the first one aimed at
        // LoadImapFolderService, skipping any other services started earlier.
        do {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!LoadImapFolderService.class.getName().equals(sync.getComponent().getClassName()));
        // A default of -1 makes a missing accountId extra fail this comparison.
        assertEquals(account.getId(), sync.getLongExtra("accountId", -1));
        Intent landing = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleLandingScreen.class.getName(), landing.getComponent().getClassName());
    }

    @Test
    public void refusesAWrongPasswordAnInvalidAddressAndADuplicate() {
        AddAccountScreen wrongPassword = open();
        serverStep(wrongPassword, "wrong");
        done(wrongPassword);
        // The dialog appears only after validation against the server completes, so it is polled
        // rather than checked at once.
        waitFor(() -> dialog(wrongPassword) != null);
        assertEquals(wrongPassword.getString(R.string.incorrect_incoming_email_address_or_password, ""),
                message(wrongPassword));
        // A failed validation must leave no account saved.
        assertNull(DatabaseManager.getDatabase().getAccountDao().findByEmail(ADDRESS));

        AddAccountScreen invalid = open();
        field(invalid, R.id.emailField).setText("no address");
        field(invalid, R.id.passwordField).setText("secret");
        done(invalid);
        // No wait is needed here, because the address check fails before the server is ever
        // contacted.
        assertEquals(invalid.getString(R.string.msg_invalid_email), message(invalid));

        // Saving the account directly makes the third screen hit the already-exists path after
        // only the first step.
        DatabaseManager.getDatabase().getAccountDao().save(new Account("User", ADDRESS), new EmptyLabel());
        AddAccountScreen duplicate = open();
        firstStep(duplicate, "secret");
        done(duplicate);
        waitFor(() -> dialog(duplicate) != null);
        assertEquals(duplicate.getString(R.string.account_already_exists_message), message(duplicate));
    }

    @Test
    public void theServerSettingsScreenComesBackWhenTheSystemRestoresIt() {
        Account account = AppMade.addAccount(mail, "User", ADDRESS, "secret");
        Intent intent = MailAccountUtils.createAccountSettingsIntent(RuntimeEnvironment.getApplication(), account);
        ActivityController<MailAccountSettingsScreen> first =
                Robolectric.buildActivity(MailAccountSettingsScreen.class, intent).setup();
        String host = field(first.get(), R.id.incomingServerHostField).getText().toString();
        Bundle state = new Bundle();
        // The state is saved before the activity is torn down in lifecycle order, and the same
        // bundle is then handed to a new instance.
        first.saveInstanceState(state).pause().stop().destroy();

        MailAccountSettingsScreen restored =
                Robolectric.buildActivity(MailAccountSettingsScreen.class, intent).setup(state).get();
        assertEquals(host, field(restored, R.id.incomingServerHostField).getText().toString());
        // Confirms the host came from the account pointing at loopback, not from an empty field on
        // both sides.
        assertEquals("127.0.0.1", host);
    }

    private AddAccountScreen open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddAccountScreen.class)
                .putExtra("ACCOUNT_TYPE", AccountType.OTHER);
        AddAccountScreen screen = Robolectric.buildActivity(AddAccountScreen.class, intent).setup().get();
        // Idles the main looper so work the screen posted during setup runs before the test fills
        // fields.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private void firstStep(AddAccountScreen screen, String password) {
        AppMade.firstStep(screen, "User", ADDRESS, password);
    }

    private void serverStep(AddAccountScreen screen, String password) {
        AppMade.serverStep(screen, "User", ADDRESS, password, imapPort, smtpPort);
    }

    private static Fragment dialog(AddAccountScreen screen) {
        return screen.getFragmentManager().findFragmentByTag("VALIDATION_FAILED");
    }

    private static String message(AddAccountScreen screen) {
        // String.valueOf turns a missing message into "null", so the assertion fails with a
        // comparison instead of throwing.
        return String.valueOf(dialog(screen).getArguments().getCharSequence("MessageStringPlain"));
    }

    private static int freePort() throws IOException {
        // Port 0 lets the system choose an unused port, and try-with-resources closes the socket
        // on return.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
