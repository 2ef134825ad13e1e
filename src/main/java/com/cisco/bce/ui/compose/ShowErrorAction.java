/*
 * When run, calls the presenter's onInvalidSession with the task arguments, as SetRecipientTask's
 * compute does, but without letting exceptions out.
 */
package com.cisco.bce.ui.compose;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.ui.exception.StateSavedException;

class ShowErrorAction extends BaseTask {

    final ComposePresenter owner;

    ShowErrorAction(ComposePresenter owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // run has no throws clause, so a StateSavedException from the presenter is swallowed here.
        try {
            owner.onInvalidSession(getArguments());
        } catch (StateSavedException e) {
            // ignore exception
        }
    }

}
