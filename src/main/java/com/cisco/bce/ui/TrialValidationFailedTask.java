/*
 * Shows a VALIDATION_FAILED warning whose body is the no-connection text, with OK only and an
 * empty bundle. It then clears the same three value-object values as the folder setup tasks.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.fragment.ScreenId;

class TrialValidationFailedTask extends BaseTask {

    final SimpleLandingScreenLogin login;

    TrialValidationFailedTask(final SimpleLandingScreenLogin login) {
        this.login = login;
    }

    @Override
    public Object compute() {
        this.login.showAlertDialog(ScreenId.VALIDATION_FAILED, R.drawable.icon_warning,
        		R.string.cannot_delete_message, this.login.getString(R.string.msg_no_connection), R.string.reply_ok, 0, new Bundle());
        // compute declares no checked exception, so showAlertDialog cannot throw
        // StateSavedException, and this reset follows every dialog call that returns normally.
        this.login.updateVo(this.login.vo.getAccount(), this.login.vo.getFolder(), this.login.vo.getAuth(), this.login.vo.getRequest(), this.login.vo.getMessage(), this.login.vo.getEnvelopeCover(), null, null, false);
        
        return null;
    }
}
