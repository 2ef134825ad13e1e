/*
 * Shows a dialog on the SimpleLandingScreen whose third argument is the token of the Request held
 * in the arguments. The ScreenId and five ints pass to FragmentTask unchanged.
 */
package com.cisco.bce.ui;

import android.os.Bundle;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.model.Request;
import com.cisco.bce.ui.exception.StateSavedException;

class RequestDialogAltAction extends FragmentTask
{
	RequestDialogAltAction(SimpleLandingScreen landingScreen, ScreenId replaceKey, int replaceString, int messageFormat, int okFormat, int cancelFormat, int bundledData)
	{
		super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat, bundledData);
		this.landingScreen = landingScreen;
	}

	@Override
	public Object compute() throws StateSavedException
	{
		Bundle arguments = getArguments();
		// The Request is looked up under its class name and must be present for getToken to be
		// called.
		Request request = arguments.getParcelable(Request.class.getName());

    		landingScreen.showDialog(getFragment(), getStartPosition(), request.getToken(), getOffset(),
    				getLimit(), getArguments());

		return null;
	}

	final SimpleLandingScreen landingScreen;
}
