/*
 * Fragment task that shows the locked-envelope alert and picks its text by whether the Request in
 * the arguments carries a token. The constructor values go straight to FragmentTask. compute reads
 * them back through the getters and passes them, with the text and the full arguments, to
 * showMessageAlert.
 */
package com.cisco.bce.ui;

import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

class LockedEnvelopeAlert extends FragmentTask {
    final SimpleLandingScreenLogin screen;
    
    LockedEnvelopeAlert(SimpleLandingScreenLogin screen, ScreenId id, int header, int body, int statusFooter, int recipientFieldsOffset,
            int optionsOffset) {
        super(id, header, body, statusFooter, recipientFieldsOffset, optionsOffset);
        this.screen = screen;
    }

    @Override
    public Object compute() throws StateSavedException {
        
        // The Request is stored under its class name. If it is absent, request is null and
        // getToken throws.
        Request request = getArguments().getParcelable(Request.class.getName());
        
        // TextUtils.isEmpty is true for both null and "". A token "abc" picks the template with
        // "abc" filled in, while a null or empty token picks the plain locked-envelope message.
        if (!TextUtils.isEmpty(request.getToken())) {
            screen.showMessageAlert(getFragment(), getStartPosition(),
                    screen.getString(R.string.msgtempl_locked_envelope, request.getToken()), getOffset(),
                    getLimit(), getArguments());
        } else {
            screen.showMessageAlert(getFragment(), getStartPosition(), screen.getString(R.string.msg_locked_envelope,
                    request.getToken()), getOffset(), getLimit(), getArguments());
        }
        
        return null;
    }
}
