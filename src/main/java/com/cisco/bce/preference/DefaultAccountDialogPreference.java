/*
 * Settings entry that picks the default account. setAccounts must be called before the dialog
 * opens. The dialog lists each account as its label plus its user name, preselecting the one whose
 * id matches the stored string, and the chosen id is saved only when the dialog closes with a
 * positive result.
 */
package com.cisco.bce.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import com.cisco.bce.dbObject.Account;

import java.util.List;

/**
 * Picks the default sending account among the accounts that can encrypt; the id of the chosen one
 * is stored under the preference key as a string.
 */
public class DefaultAccountDialogPreference extends android.preference.DialogPreference {

	int selectedIndex = -1;
	private List<Account> accounts;

	public DefaultAccountDialogPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAccounts(List accounts) {
		this.accounts = accounts;
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		// With nothing stored the default "-1" is used, which no listed account id is expected to
		// match.
		String current = getPersistedString("-1");
		String[] labels = new String[accounts.size()];
		for (int i = 0; i < labels.length; i++) {
			Account account = accounts.get(i);
			labels[i] = account.getLabel() + " (" + account.getUserName() + ")";
			// Ids are compared as strings because they are stored as strings: account id 7 matches
			// a stored "7".
			if (String.valueOf(account.getId()).equals(current)) {
				selectedIndex = i;
			}
		}
		builder.setSingleChoiceItems(labels, selectedIndex, new DefaultAccountClickListener(this));
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// A negative index means nothing was chosen, so nothing is saved.
		if (positiveResult && selectedIndex >= 0) {
			String id = String.valueOf(accounts.get(selectedIndex).getId());
			// A change listener can veto the new id, in which case the stored value stays as it
			// was.
			if (callChangeListener(id)) {
				persistString(id);
			}
		}
	}
}
