package com.cisco.bce.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListFragment;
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
        BoundServices.bindEncryptionService();
    }

    @Test
    public void showsTheVersionAndOpensANoticeFromTheList() {
        AboutScreen screen = Robolectric.buildActivity(AboutScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Version 3.0",
                ((TextView) screen.findViewById(R.id.versionLabel)).getText().toString());

        assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_third_party));
        assertEquals(View.GONE, screen.findViewById(R.id.firstScreen).getVisibility());

        ListView list = ((ListFragment) screen.getFragment(R.id.secondScreen)).getListView();
        list.performItemClick(null, 6, 6);
        assertEquals(View.GONE, screen.findViewById(R.id.secondScreen).getVisibility());
        TextView text = (TextView) screen.findViewById(R.id.thirdScreen).findViewById(R.id.text);
        assertTrue(text.getText().toString().startsWith("JZlib\n"));

        // back returns to the list, then to the about page
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.secondScreen).getVisibility());
        screen.onBackPressed();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.firstScreen).getVisibility());
    }
}
