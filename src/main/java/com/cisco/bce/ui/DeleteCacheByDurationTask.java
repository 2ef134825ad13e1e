/*
 * Hands the task's arguments to resetCacheSetting on the settings screen; those arguments, not
 * this class, name the setting that is reset.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * OK on the cache duration alert: the duration goes back to its default and old envelopes are dropped.
 */
class DeleteCacheByDurationTask extends BaseTask {
	final SettingsPhone activity;

	DeleteCacheByDurationTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.resetCacheSetting(getArguments());
	}
}
