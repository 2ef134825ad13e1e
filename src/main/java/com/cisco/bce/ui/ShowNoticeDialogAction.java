/*
 * Shows a dialog on the SimpleLandingScreen. The constructor forwards the ScreenId and five ints
 * to FragmentTask, and compute reads them back through FragmentTask's getters and passes them,
 * with the arguments, to showDialog.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowNoticeDialogAction extends FragmentTask {
    ShowNoticeDialogAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int replaceString, int messageFormat, int okFormat, int cancelFormat,
            int bundledData) {
        super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat,
                bundledData);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        // Returns null afterwards; a StateSavedException from showDialog propagates.
        landingScreen.showDialog(getFragment(), getStartPosition(), getEndPosition(),
                getOffset(), getLimit(), getArguments());
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
