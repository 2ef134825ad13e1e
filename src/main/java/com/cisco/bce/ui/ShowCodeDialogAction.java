/*
 * Shows a dialog whose third showDialog argument is the message CommonMethods.getPostXErrorMessage
 * returns for 5, not the end position. The other values come from FragmentTask's getters and the
 * task's arguments.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.g.CommonMethods;

class ShowCodeDialogAction extends FragmentTask {
    ShowCodeDialogAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int replaceString, int messageFormat, int okFormat, int cancelFormat,
            int bundledData) {
        // The ScreenId and five ints go to FragmentTask unchanged.
        super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat,
                bundledData);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        landingScreen.showDialog(getFragment(), getStartPosition(),
                CommonMethods.getPostXErrorMessage(5),
				getOffset(), getLimit(), getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
