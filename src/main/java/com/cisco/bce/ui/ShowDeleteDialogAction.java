/*
 * Shows a dialog through the landing screen's showRequestDialog rather than showDialog. The
 * ScreenId and five ints go to FragmentTask, and compute passes FragmentTask's getter values and
 * the arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowDeleteDialogAction extends FragmentTask {
    ShowDeleteDialogAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int replaceString, int messageFormat, int okFormat, int cancelFormat,
            int bundledData) {
        super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat,
                bundledData);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
            // A StateSavedException from showRequestDialog propagates; otherwise the result is
            // null.
            landingScreen.showRequestDialog(getFragment(), getStartPosition(),
                    getEndPosition(), getOffset(), getLimit(), getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
