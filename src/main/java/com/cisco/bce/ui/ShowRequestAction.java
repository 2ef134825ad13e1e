/*
 * Shows a dialog whose third showDialog argument is the token of the Request stored in the task's
 * arguments, not the end position. The ScreenId and five ints pass to FragmentTask unchanged.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowRequestAction extends FragmentTask {
    ShowRequestAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int replaceString, int messageFormat, int okFormat, int cancelFormat,
            int languageFormat) {
        super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat,
                languageFormat);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        Bundle arguments = getArguments();
        // The arguments must hold a Request parcel keyed by Request's class name, since getToken
        // is called on it.
        Request request = arguments.getParcelable(Request.class.getName());

        // The other values come from FragmentTask's getters; the result is null.
        landingScreen.showDialog(getFragment(), getStartPosition(),
                request.getToken(), getOffset(),
                getLimit(), getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
