/*
 * Base for settings entries that open their own dialog. Each click asks the subclass for a fresh
 * dialog, keeps it for getDialog and shows it.
 */
package com.cisco.bce.preference;

import android.app.Dialog;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference that opens its own picker dialog when clicked; subclasses build the dialog and
 * store the picked value.
 */
public abstract class DialogPreference extends Preference {

	private Dialog dialog;

	public DialogPreference(Context context) {
		super(context);
	}

	public DialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	protected abstract Dialog createDialog(Context context);

	/**
	 * The dialog last shown, or null before the first click.
	 */
	public Dialog getDialog() {
		return dialog;
	}

	@Override
	protected void onClick() {
		// A new dialog is built on every click and replaces the previous reference; createDialog
		// must not return null.
		dialog = createDialog(getContext());
		dialog.show();
	}
}
