/*
 * Disables the duration picker while the checkbox is checked and enables it when unchecked,
 * finding the picker by id in the checkbox's parent layout.
 */
package com.cisco.bce.picker;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.cisco.bce.R;

class DurationCacheCheckListener implements CompoundButton.OnCheckedChangeListener {
	final DurationDialog dialog;

	DurationCacheCheckListener(DurationDialog dialog) {

		this.dialog = dialog;

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {

		if (checked) {
			// The parent must be a LinearLayout that contains the picker; the dialog field is
			// never read here.
			LinearLayout linearLayout = (LinearLayout) compoundButton
					.getParent();
			View dPicker = linearLayout
					.findViewById(R.id.durationPicker);
			dPicker.setEnabled(false);

		} else {
			LinearLayout linearLayout = (LinearLayout) compoundButton
					.getParent();
			View dPicker = linearLayout
					.findViewById(R.id.durationPicker);
			dPicker.setEnabled(true);
		}

	}

}
