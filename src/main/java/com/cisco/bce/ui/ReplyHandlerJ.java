/*
 * Fragment task that passes the Request token from its arguments into showMessageAlert, where
 * ReplyHandlerA passes getEndPosition(). The constructor hands all six values to FragmentTask.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

class ReplyHandlerJ extends FragmentTask {
    final SimpleLandingScreenLogin screen;
    
    ReplyHandlerJ(SimpleLandingScreenLogin screen, ScreenId id, int header, int body, int statusFooter, int recipientFieldsOffset,
            int optionsOffset) {
        super(id, header, body, statusFooter, recipientFieldsOffset, optionsOffset);
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        
        // The Request is looked up by its class name. If it is not there, request is null and the
        // getToken call throws.
        Request request = getArguments().getParcelable(Request.class.getName());
        
        screen.showMessageAlert(getFragment(), getStartPosition(),
                request.getToken(), getOffset(), getLimit(), getArguments());
        
        return null;
    }
}
