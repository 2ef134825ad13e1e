/*
 * View contract for the manage screen that extends BaseView with showing an account, posting a
 * runnable and restoring state from a bundle.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.BaseView;
import com.cisco.bce.dbObject.Account;

public interface ManageScreenView extends BaseView{
	void showAccount(Account account);

	void postRunnable(Runnable runnable);
	
	void restoreState(Bundle args);
}
