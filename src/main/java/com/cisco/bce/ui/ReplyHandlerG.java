/*
 * Fragment task that shows a message alert whose third value comes from
 * CommonMethods.getPostXErrorMessage(5) instead of getEndPosition(). The constructor passes its
 * six values to FragmentTask. compute fills the other slots from the getters and the task's
 * arguments, and returns null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.g.CommonMethods;

class ReplyHandlerG extends FragmentTask {
    final SimpleLandingScreenLogin screen;
    
    ReplyHandlerG(SimpleLandingScreenLogin screen, ScreenId id, int header, int body, int statusFooter, int recipientFieldsOffset,
            int optionsOffset) {
        super(id, header, body, statusFooter, recipientFieldsOffset, optionsOffset);
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        
        screen.showMessageAlert(getFragment(), getStartPosition(),
            CommonMethods.getPostXErrorMessage(5), getOffset(), getLimit(), getArguments());
        
        return null;
    }
}
