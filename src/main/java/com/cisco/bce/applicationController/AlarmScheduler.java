/*
 * Turns storage events into alarms. When a file is kept or a value is stored, it builds a
 * broadcast intent limited to this package, with a URI naming the item, and schedules it with
 * AlarmManager at the given wall-clock time limit. When erase is set, it instead cancels the
 * pending broadcast for that value.
 */
package com.cisco.bce.applicationController;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cisco.bce.uri.UriBuilder;

import java.io.File;
import java.io.Serializable;

public class AlarmScheduler 
        implements StorageListener {

    private Context context;

    public AlarmScheduler(Context context) {
        this.context = context;
    }

    @Override
    public void onFileKept(ContentStorage caller, File file,long timeLimit) {

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The absolute path is placed under the cisco scheme. Readers of that scheme then load the
        // item from secure storage rather than from the file system.
        Uri uri = Uri.parse("cisco://" + file.getAbsolutePath());
        Intent intent = new Intent(Intent.ACTION_DELETE,uri);
        intent.setPackage(context.getPackageName());
        // Request code 0 with the same action and URI yields an equal PendingIntent, so a second
        // call for the same file replaces the earlier alarm instead of adding another.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, timeLimit, pendingIntent);
    }

    @Override
    public void onValueStored(ContentStorage storage, String key,
            Serializable value,long timeLimit, boolean erase) {

        AlarmManager am = (AlarmManager) context.getSystemService(
                Context.ALARM_SERVICE);

        Uri uri = UriBuilder.passwordUri(key);

        Intent intent = new Intent(Intent.ACTION_INSERT, uri);
        intent.setPackage(context.getPackageName());

        Bundle extras = new Bundle();
        // The value must be a String; any other Serializable fails this cast with a
        // ClassCastException.
        extras.putString("extraData", (String) value);
        intent.putExtras(extras);

        // FLAG_CANCEL_CURRENT cancels any earlier pending intent for this key's URI, so an older
        // alarm for the key can no longer fire.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        if(erase) {
            pendingIntent.cancel();
        }
        else {
            am.set(AlarmManager.RTC_WAKEUP, timeLimit, pendingIntent);            
        }
    }
}
