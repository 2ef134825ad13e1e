/*
 * Fragment task that calls the screen's showAlert, not showMessageAlert. The six constructor
 * values go to FragmentTask. compute reads back the fragment, start and end positions, offset and
 * limit through getters, forwards them with the task's arguments, and returns null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ReplyHandlerF extends FragmentTask {
    final SimpleLandingScreenLogin screen;
    
    ReplyHandlerF(SimpleLandingScreenLogin screen, ScreenId id, int header, int body, int statusFooter, int recipientFieldsOffset,
            int optionsOffset) {
        super(id, header, body, statusFooter, recipientFieldsOffset, optionsOffset);
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        screen.showAlert(getFragment(), getStartPosition(),
            getEndPosition(), getOffset(), getLimit(), getArguments());
        return null;
    }
    
}
