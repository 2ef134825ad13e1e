/*
 * Implements StringResources by forwarding each lookup to the application's Resources, so code
 * holding only that interface can read booleans, string arrays and plural strings.
 */
package com.cisco.bce.applicationController;

import android.app.Application;

import com.cisco.bce.resources.StringResources;

public abstract class ResourcesApplication extends Application
        implements StringResources {

    @Override
    public boolean getBoolean2(int booleanId) {
        return getResources().getBoolean(booleanId);
    }

    @Override
    public String formatString(int quantityId, int quantityCount, Object ... objects) {
        // The count picks the plural form, and the objects fill its format arguments.
        return getResources().getQuantityString(quantityId, quantityCount, objects);
    }

    @Override
    public String[] getStringArray2(int arrayId) {
        return getResources().getStringArray(arrayId);
    }

}
