/*
 * Walks from the landing screen's drop-down through the manage login to the manage screen, and
 * checks the list of sent messages against what the key server records about who opened them.
 * setUp gives a fresh database, key-server users, a form-made account and a sender configuration.
 * sentThree has envelopes built and one of them opened. manage picks the Manage row and submits
 * the password; synced opens the screen, presses Update and runs the started sync by hand.
 * drawnRows reads the list by drawing it and turning the recorded text calls into row strings.
 */
package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SearchView;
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
import com.cisco.bce.service.SimpleLoadManageService;
import com.icegreen.greenmail.util.GreenMail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import standin.keyserver.KeyServerStandIn;

/** The Manage row of the landing screen, through the manage login, to the list of sent messages. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class SimpleManageScreenTest {

    /**
     * KEY_PW is the key-server password of ADDRESS and is what the manage login takes, while
     * "secret" is the mail password.
     */
    private static final String ADDRESS = "ann@mail.example", KEY_PW = "ann-key-pw";
    private static final String ADMIN = "admin@corp.example", ADMIN_PW = "admin-pw";
    private static final String BOB = "bob@corp.example", BOB_PW = "bob-pw", CAROL = "carol@corp.example", CAROL_PW = "carol-pw";
    /**
     * Listed in the order sentThree sends them; the screen shows them newest first, so in reverse.
     */
    private static final String[] SUBJECTS = {"Quarterly figures", "Board minutes", "Salary review"};

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private KeyServerStandIn server;
    private GreenMail mail;
    private Account account;

    @Before
    public void setUp() throws Exception {
        // Clears the app database so that accounts and metrics from other tests do not leak into
        // this one.
        FreshDatabase.reset();
        server = KeyServerStandIn.startHttp();
        server.addUser(ADDRESS, KEY_PW);
        server.addUser(ADMIN, ADMIN_PW);
        server.addUser(BOB, BOB_PW);
        server.addUser(CAROL, CAROL_PW);
        mail = AppMade.mailServer();
        mail.setUser(ADDRESS, ADDRESS, "secret");
        AppMade.consentGiven();
        BoundServices.bindEncryptionService();
        // The first argument is the account's label, which the compose test later expects as the
        // selected sender.
        AppMade.addAccount(mail, "Ann", ADDRESS, "secret");
        // Sets up ADDRESS as the secure sender in ENCRYPT mode, with ADMIN's login as the other
        // key-server user.
        AppMade.applySenderConfig(server, tmp.getRoot(), ADMIN, ADMIN_PW, ADDRESS, KEY_PW, "ENCRYPT");
        // The account is read back by its email because the return value of addAccount is not
        // kept.
        account = DatabaseManager.getDatabase().getAccountDao().findByEmail(ADDRESS);
    }

    /** Ann's three messages to Bob and Carol, the second opened by Bob; the envelopes are returned. */
    private byte[][] sentThree() throws Exception {
        // Each envelope is built on the key server in the name of ADDRESS for a message to BOB and
        // CAROL, so each message has two recipients to report on.
        byte[][] sent = new byte[SUBJECTS.length][];
        for (int i = 0; i < SUBJECTS.length; i++)
            sent[i] = AppMade.envelope(server, ADDRESS, KEY_PW, AppMade.message(ADDRESS, SUBJECTS[i], "Body of " + SUBJECTS[i],
                    new String[] {BOB, CAROL}));
        // Only the second message, SUBJECTS[1], is recorded as opened, and only by BOB.
        AppMade.opened(server, BOB, BOB_PW, sent[1]);
        return sent;
    }

    @After
    public void tearDown() {
        mail.stop();
        server.stop();
    }

    /** The landing screen as the launch check starts it; Manage picked in its drop-down, the password entered. */
    private Intent manage(String password) {
        // settle lets the screen finish loading its drop-down before it is searched.
        SimpleLandingScreen landing = AppMade.landingScreen(account);
        AppMade.settle();

        // The drop-down is found by walking the decor view rather than by an id.
        Spinner dropDown = spinner(landing.getWindow().getDecorView());
        SpinnerAdapter rows = dropDown.getAdapter();
        int manageRow = -1;
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            // The loop has no break, so if several rows were Manage the last one would be picked.
            if (row instanceof FolderMetrics && ((FolderMetrics) row).getFolder() == Folder.MANAGE) manageRow = i;
        }
        assertTrue("no Manage row", manageRow >= 0);
        // Selecting the row brings up the password field and the submit button that the next lines
        // use.
        dropDown.setSelection(manageRow);
        AppMade.settle();

        ((TextView) landing.findViewById(R.id.passwordField)).setText(password);
        landing.findViewById(R.id.submitButton).performClick();
        AppMade.settle();
        // The screen the login started, or null if it started none; synced requires it to be the
        // manage screen.
        return shadowOf(landing).getNextStartedActivity();
    }

    /**
     * Depth-first search that returns the first Spinner in child order, or null when the tree has
     * none.
     */
    private static Spinner spinner(View view) {
        if (view instanceof Spinner) return (Spinner) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Spinner found = spinner(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    /** The manage screen that the login opened; Update pressed, the sync it starts run as the system runs it. */
    private SimpleManageScreen synced(Intent next) {
        assertEquals(SimpleManageScreen.class.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume with the login's intent, so the screen receives the
        // extras that the login put into it.
        SimpleManageScreen screen = Robolectric.buildActivity(SimpleManageScreen.class, next).setup().get();
        AppMade.settle();
        // Update starts the sync service, which Robolectric only records.
        screen.findViewById(R.id.emptyRefreshButton).performClick();
        Intent sync;
        // Skips the other started services until it reaches the manage sync, so that sync must be
        // on the queue.
        do sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (!SimpleLoadManageService.class.getName().equals(sync.getComponent().getClassName()));
        // Runs the service's start command on this thread with flags 0 and start id 1, then
        // settles so its results reach the screen.
        Robolectric.buildService(SimpleLoadManageService.class, sync).create().startCommand(0, 1);
        AppMade.settle();
        return screen;
    }

    /** The item of the screen's options menu picked, as a tap on it picks it. */
    private static void pick(SimpleManageScreen screen, int item) {
        // Calls the handler directly with the menu's item, the same entry point that a tap on the
        // item reaches.
        screen.onOptionsItemSelected(shadowOf(screen).getOptionsMenu().findItem(item));
        AppMade.settle();
    }

    private static SearchView searchView(SimpleManageScreen screen) {
        // Read from the current options menu on every call, since the menu can be rebuilt once
        // search starts.
        return (SearchView) shadowOf(screen).getOptionsMenu().findItem(R.id.menuSearch).getActionView();
    }

    /**
     * The rows that the list draws: "subject", then "subject: recipient read|unread" for each
     * recipient of an opened message.
     */
    private static List<String> drawnRows(SimpleManageScreen screen) {
        View list = screen.findViewById(android.R.id.list);
        // The bitmap is at least 1 by 1 pixel because createBitmap rejects a zero size, which the
        // list has before layout.
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, list.getWidth()), Math.max(1, list.getHeight()), Bitmap.Config.ARGB_8888));
        list.draw(canvas);
        // The shadow canvas records every drawText call in order, which is how the rows are read
        // back.
        ShadowCanvas drawn = shadowOf(canvas);
        List<String> rows = new ArrayList<>();
        String subject = null;
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            String text = drawn.getDrawnTextEvent(i).text;
            // A subject row is known by its text and kept as the prefix for the recipient rows
            // drawn after it; for example, Board minutes followed by BOB, a lock comment, a sent
            // date and an opened date gives "Board minutes" and "Board minutes: BOB read", while a
            // dash in that fourth place gives unread.
            if (Arrays.asList(SUBJECTS).contains(text)) rows.add(subject = text);
            // a recipient row draws its address, lock comment, sent date, then its opened date or a dash
            if (text.equals(BOB) || text.equals(CAROL))
                rows.add(subject + ": " + text + (drawn.getDrawnTextEvent(i + 3).text.equals("-") ? " unread" : " read"));
        }
        return rows;
    }

    @Test
    public void manageLoginShowsTheSentMessagesWithTheirRecipientsAndWhoReadThem() throws Exception {
        sentThree();
        SimpleManageScreen screen = synced(manage(KEY_PW));
        // Before any message is expanded, only the subjects are drawn, newest first.
        assertEquals(Arrays.asList(SUBJECTS[2], SUBJECTS[1], SUBJECTS[0]), drawnRows(screen));

        // Expand all opens every message, so each subject is followed by its two recipients; only
        // BOB on Board minutes is read, as sentThree recorded.
        pick(screen, R.id.menuExpandAll);
        assertEquals(Arrays.asList(
                "Salary review", "Salary review: " + BOB + " unread", "Salary review: " + CAROL + " unread",
                "Board minutes", "Board minutes: " + BOB + " read", "Board minutes: " + CAROL + " unread",
                "Quarterly figures", "Quarterly figures: " + BOB + " unread", "Quarterly figures: " + CAROL + " unread"),
                drawnRows(screen));
        // A successful sync reports that the recipients were updated.
        assertEquals(screen.getString(R.string.msg_recipients_updated), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void openingAMessageShowsWhoReadItSinceTheSync() throws Exception {
        byte[][] sent = sentThree();
        SimpleManageScreen screen = synced(manage(KEY_PW));
        // CAROL opens the newest message after the sync, so only opening that message on the
        // screen can show it.
        AppMade.opened(server, CAROL, CAROL_PW, sent[2]);

        // a tap on the newest message's arrow, at the right end of the first row, opens it
        View list = screen.findViewById(android.R.id.list);
        drawnRows(screen);
        // A DOWN and an UP 10 ms apart at the same point, 10 pixels from the right edge and 5 from
        // the top, form a tap on the first row's arrow.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 10, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, list.getWidth() - 10, 5, 0));
        AppMade.settle();

        // Only the opened message is expanded, and CAROL now shows as read, so opening a message
        // fetches its recipients' status again; the other messages stay collapsed.
        assertEquals(Arrays.asList(
                "Salary review", "Salary review: " + BOB + " unread", "Salary review: " + CAROL + " read",
                "Board minutes", "Quarterly figures"), drawnRows(screen));
    }

    @Test
    public void wrongKeyServerPasswordGetsTheBadPasswordAnswerAndNoListButUpdateAgain() throws Exception {
        sentThree();
        // A password the key server does not accept for ADDRESS.
        SimpleManageScreen screen = synced(manage("not-anns"));

        // The bad-password answer appears as the error toast, and the success toast never appears.
        assertEquals(screen.getString(R.string.PostX_ErrorMessage_2), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowToast.showedToast(screen.getString(R.string.msg_recipients_updated)));
        endedWithoutList(screen, true);
    }

    /** The sync ended with no list and no loading text; a failed one offers Update again, an empty one the empty list. */
    private static void endedWithoutList(SimpleManageScreen screen, boolean failed) {
        // No row text is drawn at all.
        assertEquals(Arrays.asList(), drawnRows(screen));
        // The whole shown text serves as the failure message, so a failing check prints what the
        // screen showed.
        String shown = AppMade.shown(screen);
        assertFalse(shown, shown.contains(screen.getString(R.string.msg_loading_account_data)));
        // Update stays visible only after a failed sync; after an empty one it is hidden.
        assertEquals(failed, screen.findViewById(R.id.emptyRefreshButton).isShown());
    }

    @Test
    public void anAccountWithNoSentMessagesEndsItsSyncWithTheEmptyList() {
        // sentThree is not called, so the key server has no messages from ADDRESS.
        SimpleManageScreen screen = synced(manage(KEY_PW));

        endedWithoutList(screen, false);
    }

    @Test
    public void theMenuComposesFromTheSecureAccountAndOpensTheSettings() {
        SimpleManageScreen screen = synced(manage(KEY_PW));
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // The application's queue still holds the activities started earlier in the test, so it is
        // cleared to make the next entry the compose screen.
        app.clearNextStartedActivities();
        pick(screen, R.id.menuCompose);
        Intent compose = app.getNextStartedActivity();
        assertEquals(LandscapeCompose.class.getName(), compose.getComponent().getClassName());
        LandscapeCompose composer = Robolectric.buildActivity(LandscapeCompose.class, compose).setup().get();
        AppMade.settle();
        // The composer preselects the account's label as the sender.
        assertEquals(account.getLabel(), ((Spinner) composer.findViewById(R.id.landing_spinnerEncryptionMail)).getSelectedItem());

        pick(screen, R.id.landing_settings_page);
        assertEquals(SettingsPhone.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchNarrowsTheListAndClosingItShowsAllAgain() throws Exception {
        sentThree();
        SimpleManageScreen screen = synced(manage(KEY_PW));
        // setIconified(false) opens the search as the search button would.
        searchView(screen).setIconified(false);
        AppMade.settle();
        // typed into the search view that the menu shows once the search started
        SearchView search = searchView(screen);
        assertFalse(search.isIconified());
        // false sets the query without submitting it; the list still filters as typed and keeps
        // only the subject that contains Board.
        search.setQuery("Board", false);
        AppMade.settle();
        assertEquals(Arrays.asList(SUBJECTS[1]), drawnRows(screen));

        // The query is emptied before the search closes, the same two steps that the close button
        // takes.
        search.setQuery("", false);
        search.setIconified(true);
        AppMade.settle();
        // All three subjects are back, newest first.
        assertEquals(Arrays.asList(SUBJECTS[2], SUBJECTS[1], SUBJECTS[0]), drawnRows(screen));
    }
}
