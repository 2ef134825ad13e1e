/*
 * Typed wrapper over an Android Bundle that reads and writes folder, account and message ids under
 * fixed string keys and passes other strings straight through. getBundle returns the same wrapped
 * instance, so every setter writes into the caller's bundle.
 */
package com.cisco.bce.service;

import android.os.Bundle;

public class ExtrasBundle {
	private Bundle bundle;

	public ExtrasBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	public long getFolderId() {
		// A missing key yields 0, the Bundle default for longs; the other id getters behave the
		// same way.
		return bundle.getLong("folderId");
	}

	public void setFolderId(long value) {
		bundle.putLong("folderId", value);
	}

	public void putString(String key, String value) {
		bundle.putString(key, value);
	}

	public long getAccountId() {
		return bundle.getLong("accountId");
	}

	public void setAccountId(long accountId) {
		bundle.putLong("accountId", accountId);
	}

	public long getMessageDbId() {
		return bundle.getLong("messageDbId");
	}

	public void setMessageDbId(long messageDbId) {
		bundle.putLong("messageDbId", messageDbId);
	}

	public Bundle getBundle() {
		return bundle;
	}
}
