/*
 * The fixed set of actions that a settings screen can raise.
 */
package com.cisco.bce.settings;

public enum SettingsAction {
	GOTO_SERVER_SETTINGS, CLEAR_PASSWORD_CACHE, REMOVE_ACCOUNT, RESET_IDENTIFIER, SEND_DIAGNOSTICS, REPORT_PROBLEM
}
