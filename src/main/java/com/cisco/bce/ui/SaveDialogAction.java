/*
 * Shows a dialog on the SimpleLandingScreen. The ScreenId and five ints go to FragmentTask, and
 * compute passes the values from FragmentTask's getters and the arguments on.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class SaveDialogAction extends FragmentTask {
    SaveDialogAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int replaceString, int messageFormat, int okFormat, int cancelFormat,
            int bundledData) {
        super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat,
                bundledData);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        // showDialogAndRetry is called here, where most dialog actions call showDialog; the result
        // is null.
        landingScreen.showDialogAndRetry(getFragment(), getStartPosition(),
                getEndPosition(), getOffset(), getLimit(), getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
