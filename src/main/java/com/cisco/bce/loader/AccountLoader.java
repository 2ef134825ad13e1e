/*
 * Base for account-setup checks that run once and keep their outcome. onStartLoading replays a
 * finished outcome or starts the background check, deliverResult records it, and onReset clears it
 * so the next start runs the check again.
 */
package com.cisco.bce.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cisco.bce.emailclient.model.EmailAccount;

/**
 * One check of an account being set up, run off the main thread. The result is the exception that
 * made the check fail, or null when it passed.
 */
public abstract class AccountLoader extends AsyncTaskLoader<Exception> {

	protected final EmailAccount account;
	/**
	 * A flag is needed because a null result means the check passed, so result alone can't tell a
	 * finished check from one not yet run.
	 */
	private boolean done;
	private Exception result;

	public AccountLoader(Context context, EmailAccount account) {
		super(context);
		this.account = account;
	}

	@Override
	protected void onStartLoading() {
		if (done) {
			deliverResult(result);
		} else {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(Exception data) {
		done = true;
		result = data;
		super.deliverResult(data);
	}

	@Override
	protected void onReset() {
		done = false;
		result = null;
	}
}
