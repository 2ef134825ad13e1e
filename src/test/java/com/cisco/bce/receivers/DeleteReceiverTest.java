/*
 * Follows a kept file from scheduling to deletion. AlarmScheduler.onFileKept registers an alarm,
 * and the test takes the saved intent from Robolectric's shadow AlarmManager. It then resolves the
 * intent against the manifest and calls the matching receiver directly. This shows that the
 * intent, the manifest filter and the receiver agree, without the test naming the receiver class.
 */
package com.cisco.bce.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.cisco.bce.applicationController.AlarmScheduler;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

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
        // An empty file is enough, since only its existence is checked before and after.
        new FileOutputStream(kept).close();
        assertTrue(kept.exists());

        // One minute ahead; only the next scheduled alarm is inspected, so the time just has to
        // lie in the future.
        new AlarmScheduler(context).onFileKept(null, kept, System.currentTimeMillis() + 60000);
        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();

        // Android delivers the alarm to the manifest receiver whose filter matches it; manifest
        // receivers get no implicit broadcast, so the alarm names the package.
        assertEquals(context.getPackageName(), alarm.getPackage());
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(alarm, 0);
        // Exactly one receiver must match, so the alarm cannot go to the wrong one.
        assertEquals(1, receivers.size());
        // The receiver is built by reflection from the resolved class name and its no-argument
        // constructor.
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name)
                .getDeclaredConstructor().newInstance();
        // onReceive runs synchronously on the test thread, so the deletion can be seen straight
        // away.
        receiver.onReceive(context, alarm);

        assertFalse(kept.exists());
    }
}
