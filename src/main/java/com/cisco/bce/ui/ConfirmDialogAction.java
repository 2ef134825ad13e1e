/*
 * Shows a dialog on the SimpleLandingScreen. The constructor forwards the ScreenId and five ints
 * to FragmentTask, and compute hands the values from FragmentTask's getters, with the arguments,
 * to showDialog.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ConfirmDialogAction extends FragmentTask {
    ConfirmDialogAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int replaceString, int messageFormat, int okFormat, int cancelFormat,
            int languageFormat) {
        super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat,
                languageFormat);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        // Any StateSavedException thrown by showDialog propagates to the caller, since compute
        // declares it; otherwise the result is null.
        landingScreen.showDialog(getFragment(), getStartPosition(), getEndPosition(),
                getOffset(), getLimit(), getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
