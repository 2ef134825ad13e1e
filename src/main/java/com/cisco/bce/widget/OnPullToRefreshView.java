/*
 * Pull header whose height follows the pull distance and whose single TextView shows the last sync
 * time relative to now. Height changes go through the view's layout params, so they take effect
 * only once a parent has supplied params. The pull flag and sync time survive recreation through
 * SavedState, and restoring the time also rebuilds its text.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Pull-to-refresh header above the manage list: it grows with the pull distance while pulling is
 * enabled, shrinks back on reset, and shows when the list was last synced.
 */
public class OnPullToRefreshView extends LinearLayout {

	private final TextView lastUpdate;
	private boolean pullEnabled = true;
	private long lastUpdateMillis;

	public OnPullToRefreshView(Context context) {
		this(context, null);
	}

	public OnPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		lastUpdate = new TextView(context);
		addView(lastUpdate, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void setPullEnabled(boolean enabled) {
		pullEnabled = enabled;
	}

	public void setPullDistance(int dist) {
		if (pullEnabled) {
			// Negative distances clamp to 0. While pulling is disabled the height is left as it
			// is.
			setHeaderHeight(Math.max(0, dist));
		}
	}

	public void setLastUpdateMillis(long millis) {
		lastUpdateMillis = millis;
		// 0 means never synced and shows empty text; otherwise DateUtils gives a relative phrase
		// such as "5 minutes ago".
		lastUpdate.setText(millis == 0 ? "" : DateUtils.getRelativeTimeSpanString(millis));
	}

	public void reset() {
		// Collapses the header whether or not pulling is enabled.
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams params = getLayoutParams();
		// Until a parent sets layout params this is null and the call does nothing.
		if (params != null) {
			params.height = height;
			setLayoutParams(params);
		}
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.pullEnabled = pullEnabled;
		state.lastUpdateMillis = lastUpdateMillis;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// A state not written by this class goes to the superclass untouched.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		pullEnabled = saved.pullEnabled;
		setLastUpdateMillis(saved.lastUpdateMillis);
	}

	public static class SavedState extends View.BaseSavedState {
		boolean pullEnabled;
		long lastUpdateMillis;

		public static final Parcelable.Creator<SavedState> CREATOR = new PullToRefreshSavedStateCreator();

		SavedState(Parcelable superState) {
			super(superState);
		}

		public SavedState(Parcel source) {
			super(source);
			// The boolean travels as int 1 or 0, and fields are read back in the order they were
			// written.
			pullEnabled = source.readInt() == 1;
			lastUpdateMillis = source.readLong();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(pullEnabled ? 1 : 0);
			out.writeLong(lastUpdateMillis);
		}
	}
}
