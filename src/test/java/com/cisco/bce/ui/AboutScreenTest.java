/*
 * Drives AboutScreen through its three stacked panes and its links. firstScreen shows the version.
 * The third-party menu item swaps in the notices list in secondScreen, and choosing a list item
 * replaces that with the notice text in thirdScreen. Back steps through the panes in reverse. The
 * second test clicks each link and checks its label and what it starts.
 */
package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.BoundServices;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    @Before
    public void bindService() {
        // The encryption service is bound before each test, ahead of building the screen.
        BoundServices.bindEncryptionService();
    }

    @Test
    public void showsTheVersionAndOpensANoticeFromTheList() {
        AboutScreen screen = Robolectric.buildActivity(AboutScreen.class).setup().get();
        // Idling the main looper lets posted work finish before any view is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 3.0",
                ((TextView) screen.findViewById(R.id.versionLabel)).getText().toString());

        // clickMenuItem returns true only if the menu handled the item.
        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_third_party));
        assertEquals(View.GONE, screen.findViewById(R.id.firstScreen).getVisibility());

        ListView list = ((ListFragment) screen.getFragment(R.id.secondScreen)).getListView();
        // Clicks list position 6 with id 6 and no view; its notice text must begin with the JZlib
        // line.
        list.performItemClick(null, 6, 6);
        assertEquals(View.GONE, screen.findViewById(R.id.secondScreen).getVisibility());
        TextView text = (TextView) screen.findViewById(R.id.thirdScreen).findViewById(R.id.text);
        assertTrue(text.getText().toString().startsWith("JZlib\n"));

        // back returns to the list, then to the about page
        screen.onBackPressed();
        // The first back press shows the list again and the second shows the about page, so each
        // pane is undone in turn.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secondScreen).getVisibility());
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.firstScreen).getVisibility());
    }

    @Test
    public void eachLinkShowsItsLabelAndStartsItsPageOrScreen() {
        AboutScreen screen = Robolectric.buildActivity(AboutScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The three arrays line up by index: link id, expected label and expected end of what it
        // starts.
        int[] links = {R.id.registrationGuideLabel, R.id.onlineUserGuideLabel, R.id.termsOfServiceLabel,
                R.id.privacyStatementLabel, R.id.thirdPartyLicensesAndNoticesLabel, R.id.usageDataDetailsLabel,
                R.id.ciscoProductSecurityLabel};
        String[] labels = {"Registration guide", "User guide", "Terms of service", "Privacy statement",
                "Third-party notices", "Usage data details", "Product security"};
        String[] started = {"recipient_guide.pdf", "Android_User_Guide.pdf", "terms.html", "privacy.html",
                "open_source_documentation.pdf", SimpleCallHomeDetailsScreen.class.getName(),
                SimpleCiscoProductSecurityScreen.class.getName()};
        for (int i = 0; i < links.length; i++) {
            TextView link = (TextView) screen.findViewById(links[i]);
            assertEquals(labels[i], link.getText().toString());
            link.performClick();
            // getNextStartedActivity consumes the intent, so each round sees only the one its own
            // click started.
            Intent intent = shadowOf(screen).getNextStartedActivity();
            // A component means a screen was started and is checked by class name. Otherwise the
            // data string must end with the document's file name. The label serves as the failure
            // message.
            assertTrue(labels[i], (intent.getComponent() != null ? intent.getComponent().getClassName()
                    : intent.getDataString()).endsWith(started[i]));
        }
    }
}
