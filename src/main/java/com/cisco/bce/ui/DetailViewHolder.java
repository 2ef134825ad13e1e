/*
 * On compute, the task first lets ManageActionsActivity.onRequestFailed handle the failed
 * request's arguments. It then opens a LoginDialogFragment for the single Account parcelled in the
 * screen's intent, passing the same arguments and tagging the dialog with the login screen id.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.fragment.LoginDialogFragment;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.fragment.model.LoginDialogFragmentModel;

/**
 * Bad key-server password on a manage action: the progress is hidden and the login dialog asks
 * again; its result carries the failed request back to the screen to be retried.
 */
class DetailViewHolder extends BaseTask {

    final ManageActionsActivity activity;

    DetailViewHolder(ManageActionsActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object compute() {
        activity.onRequestFailed(getArguments());
        LoginDialogFragmentModel model = new LoginDialogFragmentModel();
        model.setAccounts(new Account[] {
                (Account) activity.getIntent().getExtras().getParcelable(Account.class.getName()) });
        LoginDialogFragment.newInstance(model, getArguments())
                .show(activity.getFragmentManager(), ScreenId.LOGIN_FRAGMENT.name());
        return null;
    }
}
