/*
 * Shows a dialog whose third showDialog argument is the token of the Request stored in the task's
 * arguments, where most dialog actions pass the end position; the other values come from
 * FragmentTask's getters.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

class RequestDialogAction extends FragmentTask {
    RequestDialogAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int okFormat, int messageFormat, int cancelFormat, int irrelevant,
            int languageFormat) {
        super(replaceKey, okFormat, messageFormat, cancelFormat, irrelevant,
                languageFormat);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        Bundle arguments = getArguments();
        // The arguments must hold a Request parcel keyed by Request's class name, since getToken
        // is called on the result.
        Request request = arguments.getParcelable(Request.class.getName());

            landingScreen.showDialog(getFragment(), getStartPosition(),
                    request.getToken(), getOffset(),
                    getLimit(), getArguments());

        return null;
    }

    final SimpleLandingScreen landingScreen;
}
