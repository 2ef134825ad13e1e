/*
 * An ArrayList of preference rules that starts out holding one ReplyForwardVisibilityRule.
 */
package com.cisco.bce.prefs.rules;

import java.util.ArrayList;

public class RuleList extends ArrayList<PrefsRule> {

	public RuleList() {

		super();

		this.add(new ReplyForwardVisibilityRule());

	}
}
