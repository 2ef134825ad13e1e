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
import com.cisco.bce.service.EncryptionService;

import android.content.ComponentName;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutScreenTest {

    /** Android hands a bound service's binder to the screen; Robolectric needs it named. */
    @Before
    public void bindEncryptionService() {
        EncryptionService service = Robolectric.buildService(EncryptionService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), EncryptionService.class),
                service.onBind(new Intent()));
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
