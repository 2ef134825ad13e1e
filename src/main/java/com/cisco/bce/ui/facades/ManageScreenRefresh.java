/*
 * Runnable that applies a ScreenVo selection to the manage screen through the facade's activity,
 * views and fragments. With checkAccess set, it first stops if instance state was saved and then
 * handles account selections. After that it updates the action-bar header, optionally reloads the
 * navigation controller and search text, hands middleItem to the middle fragment, dispatches the
 * transition and sets the login fragment's loading flag from isEditable.
 */
package com.cisco.bce.ui.facades;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.callback.ServiceCallback;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.fragment.PaginatorFragment;
import com.cisco.bce.fragment.LoginFragment2;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.ui.NavigationController;
import com.cisco.bce.ui.SimpleLaunchScreen;
import com.cisco.bce.ui.exception.StateSavedException;
import com.cisco.bce.ui.transitions.Transition;
import com.cisco.bce.vos.ScreenVo;

class ManageScreenRefresh implements Runnable {
	final SimpleManageScreenFacade facade;
	final boolean refreshFragments;
	final RequestStatus middleItem;
	final Transition transition;
	final ScreenVo selection;
	final boolean checkAccess;
	
	ManageScreenRefresh(SimpleManageScreenFacade facade, boolean checkAccess,
		ScreenVo selection, boolean refreshFragments, RequestStatus middleItem, Transition transition) 
	{
		this.facade = facade;
		this.checkAccess = checkAccess;
		this.selection = selection;
		this.refreshFragments = refreshFragments;
		this.middleItem = middleItem;
		this.transition = transition;
	}

	@Override
	public void run() { 
		// Only the state check, the account handling and the facade call below depend on
		// checkAccess; the header, fragment and transition steps run either way.
		if (checkAccess) {
			boolean stateSaved = false;
			
			try {
				facade.checkStateNotSaved();
			} catch (StateSavedException e) {
				stateSaved = true;
			}
			
			// Nothing may be changed once the instance state has been saved
			if (stateSaved) return;
		
			if (selection.getAccount() != null) {
				// An account selection outside the MANAGE folder shows a general failure message,
				// finishes this activity and starts the launch screen with CLEAR_TOP; run then
				// goes on with the remaining steps.
				if (selection.getFolder() != Folder.MANAGE) {					
					facade.activity.showMessage(facade.resources.getString(R.string.msg_general_app_failure), 0);
					
					Intent i = facade.activity.createIntent(SimpleLaunchScreen.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					facade.activity.finish();
					facade.activity.startActivity(i);
					facade.activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
				}
				
				if (selection.isEditable()) facade.state.shown = true;
			}
			
			SimpleManageScreenFacade.access$3800(facade, this.selection);
		}
		
		// The header is looked up from the root view, and when it is absent the header update is
		// skipped.
		View v = facade.view.getRootView().findViewById(R.id.actionBarSpinnerSelection);
		
		if (v != null) {
			String label = selection.getTitle();

			// A title takes precedence, and the account header is shown only when there is no
			// title.
			if (label != null) {
				((TextView)v.findViewById(R.id.header)).setText(label);
			} else if (selection.getAccount() != null) {
				facade.activity.showAccountHeader(selection.getAccount());
			}
		}
		
		if (refreshFragments) {
			Bundle sel = new Bundle();
			Account a = selection.getAccount();
			Folder f = selection.getFolder();
			
			// The controller is restored and then reloaded only when account, folder and
			// controller are all present; the search text below is set either way.
			if (a != null && f != null && facade.navigationController != null) {
				sel.putLong("accountId", a.getId());
				sel.putLong("folderId", f.getCode());

				NavigationController con = facade.navigationController;
				con.restoreState(sel);
				con.reload(sel);
			}
			
			String tab = selection.getSubtitle();
			Fragment frg = facade.fragmentManager.findFragmentById(R.id.manageScreen);

			if (frg instanceof PaginatorFragment) {
				((PaginatorFragment)frg).setSearchText(tab);
			}
		}
		
		if (middleItem != null) {
			Fragment frg = facade.fragmentManager.findFragmentById(R.id.middleScreen);

			if (frg instanceof ServiceCallback) {
				((ServiceCallback)frg).onServiceReady(middleItem);
			}
		}
		
		if (transition != null) {
			transition.dispatch(facade);
		}
		
		boolean show = selection.isEditable();
		Fragment frg = facade.fragmentManager.findFragmentById(R.id.middleScreen);

		if (frg instanceof LoginFragment2) {
			((LoginFragment2)frg).setLoading(show);
		}
	}
}
