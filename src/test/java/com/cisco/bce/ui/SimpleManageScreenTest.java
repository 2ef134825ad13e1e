package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.cisco.bce.AppMade;
import com.cisco.bce.BoundServices;
import com.cisco.bce.FreshDatabase;
import com.cisco.bce.R;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.FolderMetrics;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.model.Auth;
import com.cisco.bce.service.ExtrasBundle;
import com.cisco.bce.service.SimpleLoadManageService;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.keyserver.KeyServerStandIn;

/** The Manage row of the landing screen, through the manage login, to the list of sent messages. */
@RunWith(RobolectricTestRunner.class)
public class SimpleManageScreenTest {

    private static final String ADDRESS = "ann@mail.example", KEY_PW = "ann-key-pw";
    private static final String ADMIN = "admin@corp.example", ADMIN_PW = "admin-pw";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KeyServerStandIn server;
    private GreenMail mail;
    private Account account;

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
        server = KeyServerStandIn.startHttp();
        server.addUser(ADDRESS, KEY_PW);
        server.addUser(ADMIN, ADMIN_PW);
        mail = new GreenMail(new ServerSetup[] {
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP).dynamicPort(),
                new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_IMAP).dynamicPort()});
        mail.start();
        mail.setUser(ADDRESS, ADDRESS, "secret");
        AppMade.consentGiven();
        BoundServices.bindEncryptionService();
        AppMade.addAccount(mail, "Ann", ADDRESS, "secret");
        AppMade.applySenderConfig(server, tmp.getRoot(), ADMIN, ADMIN_PW, ADDRESS, KEY_PW, "ENCRYPT");
        account = DatabaseManager.getDatabase().getAccountDao().findByEmail(ADDRESS);
    }

    @After
    public void tearDown() {
        mail.stop();
        server.stop();
    }

    /** The landing screen as the launch check starts it; Manage picked in its drop-down, the password entered. */
    private Intent manage(String password) {
        Bundle args = new Bundle();
        ExtrasBundle extras = new ExtrasBundle(args);
        extras.setAccountId(account.getId());
        extras.setFolderId(Folder.INBOX.getCode());
        args.putParcelable(Account.class.getName(), account);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleLandingScreen.class).putExtras(args);
        SimpleLandingScreen landing = Robolectric.buildActivity(SimpleLandingScreen.class, intent).setup().get();
        AppMade.settle();

        Spinner dropDown = spinner(landing.getWindow().getDecorView());
        SpinnerAdapter rows = dropDown.getAdapter();
        int manageRow = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof FolderMetrics && ((FolderMetrics) row).getFolder() == Folder.MANAGE) manageRow = i;
        }
        assertTrue("no Manage row", manageRow >= 0);
        dropDown.setSelection(manageRow);
        AppMade.settle();

        ((TextView) landing.findViewById(R.id.passwordField)).setText(password);
        landing.findViewById(R.id.submitButton).performClick();
        AppMade.settle();
        return shadowOf(landing).getNextStartedActivity();
    }

    private static Spinner spinner(View view) {
        if (view instanceof Spinner) return (Spinner) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = spinner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    @Test
    public void manageLoginOpensTheSentMessagesAndItsUpdateSyncsThemWithTheEnteredPassword() throws Exception {
        Intent next = manage(KEY_PW);

        assertEquals(SimpleManageScreen.class.getName(), next.getComponent().getClassName());
        Account shown = next.getParcelableExtra(Account.class.getName());
        SecureAccount secure = (SecureAccount) DatabaseManager.getDatabase().getContactDao().listByAccount(account.getId()).get(0);
        assertEquals(account.getId(), next.getLongExtra("accountId", 0));
        assertEquals(secure.getServer(), shown.getUserName());
        assertEquals(secure.getConfigPath(), shown.getPassword());
        assertEquals(KEY_PW, ((Auth) next.getParcelableExtra(Auth.class.getName())).getPassword());

        SimpleManageScreen screen = Robolectric.buildActivity(SimpleManageScreen.class, next).setup().get();
        AppMade.settle();
        screen.findViewById(R.id.emptyRefreshButton).performClick();
        Intent sync;
        do sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!SimpleLoadManageService.class.getName().equals(sync.getComponent().getClassName()));
        assertEquals(KEY_PW, ((Auth) sync.getParcelableExtra(Auth.class.getName())).getPassword());
        assertEquals(secure.getServer(), ((Account) sync.getParcelableExtra(Account.class.getName())).getUserName());
    }
}
