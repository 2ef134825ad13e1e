/*
 * Starts one screen under Robolectric while a local key server runs, and prints a readable dump of
 * the visible views to standard output. launch starts the server and adds its users from system
 * properties. It then chooses the screen and intent by whether a file was given, builds the
 * activity through full setup and drains the main looper. Finally it passes the window's decor
 * view to print, which walks the tree depth first.
 */
package com.cisco.bce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.keyserver.KeyServerStandIn;

/**
 * Starts the app as its host would and prints what the first screen shows. Not part of the test
 * run; README.md ("Start the app") gives the command. With -Dlaunch=FILE the file is opened with
 * a VIEW intent, else the launcher screen starts with MAIN/LAUNCHER. The key server stand-in
 * runs on 127.0.0.1 at -Dkeyserver.port (the key server host:port that the opened envelope names;
 * else the first free port of 18080, 19080, ...) with the users of -Dusers=email:password,...
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Integer port = Integer.getInteger("keyserver.port");
        // When keyserver.port is set, the server is made on exactly that port and not on the first
        // free one.
        KeyServerStandIn server = port == null ? KeyServerStandIn.startHttp() : new KeyServerStandIn(port, false);
        System.out.println("== key server stand-in on " + server.getHostPort());
        // Each entry is split at its first colon only, so "u@x:p:q" gives the password "p:q".
        // Entries with no colon are skipped, and so is the single empty entry that an unset
        // property gives.
        for (String user : System.getProperty("users", "").split(",")) {
            if (user.contains(":")) {
                server.addUser(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
            }
        }
        String file = System.getProperty("launch", "");
        Intent intent;
        String screen;
        if (file.isEmpty()) {
            screen = "com.cisco.bce.ui.SimpleLaunchScreen";
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        } else {
            screen = "com.cisco.bce.ui.SimpleLandingScreenLogin";
            intent = new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.fromFile(new File(file).getAbsoluteFile()), "text/html");
        }
        // The screen is looked up by name, and asSubclass throws ClassCastException if it is not
        // an Activity.
        Class<? extends Activity> type = Class.forName(screen).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Runs the work the screen posted during setup, so the dump shows its settled state.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== " + type.getSimpleName() + ": " + activity.getTitle());
        print(activity.getWindow().getDecorView());
        server.stop();
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is hidden, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // CheckBox is a Button subclass, so it is tested before Button to get "[x]" or "[ ]"
            // rather than "button".
            String kind = view instanceof EditText ? "field"
                    : view instanceof CheckBox ? (((CheckBox) view).isChecked() ? "[x]" : "[ ]")
                    : view instanceof Button ? "button" : "text";
            // An empty field shows its hint in parentheses; a field with no hint prints "(null)"
            // through string concatenation.
            String shown = view instanceof EditText && text.length() == 0
                    ? "(" + text.getHint() + ")" : text.getText().toString();
            // Only plain text views with no text are dropped; fields, checkboxes and buttons print
            // even when empty.
            if (!shown.isEmpty() || !"text".equals(kind)) {
                System.out.println(kind + ": " + shown);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
