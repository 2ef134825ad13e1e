/*
 * Opens SimpleLandingScreenLogin on an HTML file that holds no envelope and waits until the
 * general engine failure text appears. That text appearing shows the metadata request completed
 * its round trip and its reply reached the screen.
 */
package com.cisco.bce.service;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.ui.SimpleLandingScreenLogin;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A screen's request goes to the bound EncryptionService, runs on its executor and comes back by
 * local broadcast to the task the screen registered for the reply.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestPipelineTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Walks the view tree depth first. It matches only a shown TextView whose whole text equals
     * the target, so text inside a hidden parent does not count.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    @Test
    public void metadataRequestOfAFileThatIsNoEnvelopeComesBackAsTheEngineFailure() throws Exception {
        File file = tmp.newFile("securedoc_1.html");
        Files.write(file.toPath(), "<html><body>no envelope</body></html>".getBytes("UTF-8"));
        // A VIEW intent for a file URI with type text/html is how the screen receives the file.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "text/html");
        Activity screen = Robolectric.buildActivity(SimpleLandingScreenLogin.class, view).setup().get();

        String failure = screen.getString(R.string.msg_general_sdk_failure);
        // Each round sleeps 20 ms of real time and moves the main looper's clock ahead 100 ms, so
        // delayed posts also run. There are at most 100 rounds.
        for (int i = 0; i < 100 && !shows(screen.getWindow().getDecorView(), failure); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // Asserting again after the loop turns a timeout into a failure.
        assertTrue(shows(screen.getWindow().getDecorView(), failure));
    }
}
