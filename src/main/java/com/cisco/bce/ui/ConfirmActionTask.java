/*
 * Shows a dialog on the SimpleLandingScreen. The ScreenId and five ints go to FragmentTask, and
 * compute passes the values read back from FragmentTask's getters, plus the arguments, to
 * showDialog and returns null.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.FragmentTask;
import com.cisco.bce.fragment.ScreenId;
import com.cisco.bce.ui.exception.StateSavedException;

class ConfirmActionTask extends FragmentTask
{
	ConfirmActionTask(SimpleLandingScreen landingScreen, ScreenId replaceKey, int replaceString, int messageFormat, int okFormat, int cancelFormat, int bundledData)
	{
		super(replaceKey, replaceString, messageFormat, okFormat, cancelFormat, bundledData);
		this.landingScreen = landingScreen;
	}

	@Override
	public Object compute() throws StateSavedException
	{
		landingScreen.showDialog(getFragment(), getStartPosition(), getEndPosition(), getOffset(),
				getLimit(), getArguments());
		return null;
	}

	final SimpleLandingScreen landingScreen;
}
