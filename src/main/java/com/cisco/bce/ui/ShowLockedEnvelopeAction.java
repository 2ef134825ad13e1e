/*
 * Shows a locked envelope dialog whose text is built from the token of the Request stored in the
 * arguments. The message string resource is chosen by whether that token is empty, and the
 * remaining values come from FragmentTask's getters.
 */
package com.cisco.bce.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowLockedEnvelopeAction extends FragmentTask {
    ShowLockedEnvelopeAction(SimpleLandingScreen landingScreen, ScreenId replaceKey,
            int okFormat, int cancelFormat, int messageFormat, int irrelevant,
            int languageFormat) {
        // The ints are forwarded in the order received, whatever their parameter names.
        super(replaceKey, okFormat, cancelFormat, messageFormat, irrelevant,
                languageFormat);
        this.landingScreen = landingScreen;
    }

    @Override
    public Object compute() throws StateSavedException {
        Bundle arguments = getArguments();
        Request request = arguments.getParcelable(Request.class.getName());

        // TextUtils.isEmpty is true for a null or zero-length token. A token "A1" picks
        // msgtempl_locked_envelope formatted with "A1"; an empty token picks msg_locked_envelope.
        if (!TextUtils.isEmpty(request.getToken())) {
            landingScreen.showDialog(getFragment(), getStartPosition(),
                    landingScreen.getString(R.string.msgtempl_locked_envelope, request.getToken()),
                    getOffset(), getLimit(), getArguments());
        } else {
            landingScreen.showDialog(getFragment(), getStartPosition(),
                    landingScreen.getString(R.string.msg_locked_envelope, request.getToken()),
                    getOffset(), getLimit(), getArguments());
        }
        return null;
    }

    final SimpleLandingScreen landingScreen;
}
