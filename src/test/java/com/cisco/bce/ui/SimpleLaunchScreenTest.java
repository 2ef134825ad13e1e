/*
 * Starts the launcher activity the way the system launcher does and checks which panel it shows. A
 * first start shows the consent panel. Continue hides that panel, shows the no-accounts message
 * with the add-account button, starts the tutorial and stores the consent answer in shared
 * preferences. A later start reads that answer and goes straight to the message.
 */
package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The launcher as Android starts it: consent first, then the no-accounts message. */
@RunWith(RobolectricTestRunner.class)
public class SimpleLaunchScreenTest {

    /**
     * setup takes the activity through create, start and resume, and the idle lets the work it
     * posted to the main looper finish before the views are checked.
     */
    private static Activity launch() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity activity = Robolectric.buildActivity(SimpleLaunchScreen.class, main).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startsToTheConsentPanel() {
        Activity activity = launch();

        assertTrue(activity.findViewById(R.id.allowUsageCheckBox).isShown());
        assertTrue(activity.findViewById(R.id.readMoreButton).isShown());
        assertTrue(activity.findViewById(R.id.continueButton).isShown());
        assertFalse(activity.findViewById(R.id.excuseLabel).isShown());
        assertFalse(activity.findViewById(R.id.addAccountButton).isShown());

        // Read more opens the details screen and leaves the consent panel in place.
        activity.findViewById(R.id.readMoreButton).performClick();
        assertEquals(SimpleCallHomeDetailsScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void continueWithNoAccountShowsTheNoAccountsMessageAndTheTutorial() {
        Activity activity = launch();
        // Continue is pressed with the usage check box left unchecked.
        activity.findViewById(R.id.continueButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TextView message = activity.findViewById(R.id.excuseLabel);
        assertTrue(message.isShown());
        assertEquals(activity.getString(R.string.msg_blocked_user), message.getText().toString());
        assertTrue(activity.findViewById(R.id.addAccountButton).isShown());
        assertFalse(activity.findViewById(R.id.allowUsageCheckBox).isShown());
        assertEquals(TutorialScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The preferences file is named after the ApplicationContext class.
        SharedPreferences prefs = activity.getSharedPreferences(ApplicationContext.class.getName(), 0);
        // Each default is the opposite of the expected value, so a missing key fails the test: the
        // request is marked as done, and reporting stays off because the box was never checked.
        assertTrue(prefs.getBoolean(activity.getString(R.string.prefkey_call_home_requested), false));
        assertFalse(prefs.getBoolean(activity.getString(R.string.prefkey_call_home_enabled), true));

        // Once consent is answered, the next start goes straight to the message.
        Activity again = launch();
        // Both starts in one test share the stored preferences, so this start sees the stored
        // answer and skips the consent panel.
        assertFalse(again.findViewById(R.id.allowUsageCheckBox).isShown());
        assertTrue(again.findViewById(R.id.excuseLabel).isShown());
    }
}
