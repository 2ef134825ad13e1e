package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cisco.bce.BoundServices;
import com.cisco.bce.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

    @Before
    public void bindService() {
        BoundServices.bindEncryptionService();
    }

    @Test
    public void pagesForwardAndEndsAtTheLaunchScreen() {
        TutorialScreen screen = Robolectric.buildActivity(TutorialScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) screen.findViewById(R.id.pager);
        View done = screen.findViewById(R.id.actionLabel);
        assertEquals(5, pager.getAdapter().getCount());

        for (int page = 1; page < 5; page++) {
            assertEquals(View.INVISIBLE, done.getVisibility());
            pager.setCurrentItem(page);
        }
        assertEquals(View.VISIBLE, done.getVisibility());

        done.performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(SimpleLaunchScreen.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
