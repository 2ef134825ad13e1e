package com.cisco.bce.receivers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.cisco.bce.applicationController.AlarmScheduler;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeleteReceiverTest {

    @Test
    public void theAlarmOfAKeptFileDeletesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File kept = new File(context.getCacheDir(), "kept.html");
        new FileOutputStream(kept).close();
        assertTrue(kept.exists());

        new AlarmScheduler(context).onFileKept(null, kept, System.currentTimeMillis() + 60000);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(kept.exists());
    }
}
