/*
 * Runnable that asks the login screen to retrieve metadata for the stored Uri and bundle. If an
 * IOException occurs, it reports the failure instead of letting it escape.
 */
package com.cisco.bce.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;

import java.io.IOException;

import org.apache.commons.lang.exception.ExceptionUtils;

/* package */class RetrieveMetaDataTask implements Runnable {
    final Uri uri;
    final Bundle bundle;
    final SimpleLandingScreenLogin screen;

    RetrieveMetaDataTask(SimpleLandingScreenLogin screen, Uri uri, Bundle bundle) {
        this.screen = screen;
        this.uri = uri;
        this.bundle = bundle;
    }

    @Override
    public void run() {
        try {
            this.screen.retrieveMetaData(this.uri, this.bundle);
        } catch (IOException e) {
            ApplicationContext.getAppComponent().onMessage(SimpleLandingScreenLogin.class.getName()
                    + ".retrieveMetaData: " + ExceptionUtils.getFullStackTrace(e));
            // The screen serves as the toast's Context. The generic failure text is shown for a
            // short time after logging.
            Toast.makeText(screen, R.string.msg_general_app_failure,
                Toast.LENGTH_SHORT).show();
        }
    }
}
