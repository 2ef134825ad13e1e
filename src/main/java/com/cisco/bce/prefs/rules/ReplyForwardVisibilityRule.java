/*
 * Sets the reply, reply-all and forward entries of a preferences map to "hidden" when the message
 * bar entry is absent or "false". Each key is built from a string resource with the encryption
 * prefix stripped.
 */
package com.cisco.bce.prefs.rules;

import com.cisco.bce.R;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.resources.StringResources;

import java.util.Map;

public class ReplyForwardVisibilityRule implements PrefsRule {

	@Override
	public void apply(StringResources stringResources, Map origPrefs) {

		/*
		 * If the message bar setting is missing or "false", reply, reply-all and forward are hidden.
		 */

		String pea = (String) origPrefs.get(new EncryptionPrefs(stringResources).stripEncryptionPrefix(stringResources
				.getString(R.string.prefkey_add_message_bar)));
		// Only the exact text "false" counts, so "FALSE" or " false" leaves the entries unchanged.
		if (pea == null || pea.equals("false")) {

			origPrefs.put(new EncryptionPrefs(stringResources).stripEncryptionPrefix(stringResources
					.getString(R.string.prefkey_allow_reply_display)), "hidden");

			origPrefs.put(new EncryptionPrefs(stringResources).stripEncryptionPrefix(stringResources
					.getString(R.string.prefkey_allow_reply_all_display)), "hidden");

			origPrefs.put(new EncryptionPrefs(stringResources).stripEncryptionPrefix(stringResources
					.getString(R.string.prefkey_allow_forward_display)), "hidden");
		}

	}

}
