package com.cisco.bce.preference;

import android.content.DialogInterface;

class DefaultAccountClickListener implements DialogInterface.OnClickListener {
	
	final DefaultAccountDialogPreference preference;
	
	DefaultAccountClickListener(DefaultAccountDialogPreference preference) {
		this.preference = preference;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		preference.selectedIndex = which;
		preference.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
		dialog.dismiss();
	}
}
