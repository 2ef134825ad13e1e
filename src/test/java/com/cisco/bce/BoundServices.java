/*
 * Lets screens under Robolectric bind to EncryptionService. bindEncryptionService creates one
 * service instance and registers its binder, so a later bindService for that component receives
 * it. It has to be called before a screen that binds is built.
 */
package com.cisco.bce;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.cisco.bce.service.EncryptionService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Android hands a bound service's binder to each screen; Robolectric needs the binder named. */
public final class BoundServices {

    private BoundServices() {
    }

    public static void bindEncryptionService() {
        Application app = RuntimeEnvironment.getApplication();
        // create() runs the service's onCreate before onBind is asked for the binder.
        EncryptionService service = Robolectric.buildService(EncryptionService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, EncryptionService.class), service.onBind(new Intent()));
    }
}
