/*
 * Makes the same resetCacheSetting call as the duration and delete-content tasks; only the
 * arguments set on the task tell them apart.
 */
package com.cisco.bce.ui;

import com.cisco.bce.applicationController.task.BaseTask;

/**
 * OK on the cache size alert: the cache size goes back to its default and the cache is trimmed.
 */
class DeleteCacheBySizeTask extends BaseTask {
	final SettingsPhone activity;

	DeleteCacheBySizeTask(SettingsPhone activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.settingsPreferences.resetCacheSetting(getArguments());
	}
}
