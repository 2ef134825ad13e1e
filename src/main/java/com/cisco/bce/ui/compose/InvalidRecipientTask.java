/*
 * Builds a user message from a recipient string in the task arguments. It then asks the
 * presenter's controller to showComposeFragment, passing that message in the slot after the start
 * position.
 */
package com.cisco.bce.ui.compose;

import android.text.Html;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.SingleRecipient;

class InvalidRecipientTask extends FragmentTask {

    final ComposePresenter owner;

    InvalidRecipientTask(ComposePresenter owner, ScreenId fragment, int startPosition, int endPosition, int offset, int limit, int count) {
        super(fragment, startPosition, endPosition, offset, limit, count);
        this.owner = owner;
    }

    @Override
    public void run() {
        // The recipient is looked up with the SingleRecipient class name as the key.
        String recipient = getArguments().getString(SingleRecipient.class.getName());
        CharSequence message = null;
        // A non-empty recipient fills the HTML template. A null or empty one yields the plain
        // msg_add_one_recipient text instead.
        if (!TextUtils.isEmpty(recipient)) {
            // the recipient text is escaped so it is shown literally inside the HTML template
            message = Html.fromHtml(owner.activity.getString(R.string.template_invalid_recipient, TextUtils.htmlEncode(recipient)));
        } else {
            message = owner.activity.getString(R.string.msg_add_one_recipient);
            // Only the empty-recipient branch asks the activity to refreshCompose before the
            // fragment is shown.
            owner.activity.refreshCompose();
        }
        owner.controller.showComposeFragment(getFragment(), getStartPosition(), message, getOffset(), getLimit(), getArguments(), getCount());
    }

}
