/*
 * Row view for one recipient that inflates landing_lock_person afresh on each bindView. In
 * expiration mode it shows an expiration icon plus either a date or an override text. In any other
 * mode it shows the lock icon and the lock reason. Callers set the model with setModel and the
 * mode with setType before calling bindView, and call updateContentDescription only after bindView
 * has inflated the layout.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.ManageInfo;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.fragment.ManageMode;
import com.cisco.bce.utils.DateUtils;

/**
 * List item that shows lock state and reason, or expiration, for a recipient
 * 
 * 
 */
public class PersonHolder extends LinearLayout {
	/**
	 * Held as a new ManageInfo built from the caller's object, so later reassignment of the
	 * caller's reference does not change this row.
	 */
	private ManageInfo manageInfo;

	/**
	 * When non-empty, shown instead of the formatted expiration date.
	 */
	private String override;
	private ManageMode type;

	public PersonHolder(final Context context) {
		this(context, null);
	}

	public PersonHolder(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void bindView() {
		try {
			// Clearing first keeps repeated bindView calls from stacking several copies of the
			// inflated layout.
			removeAllViews();
			inflate(getContext(), R.layout.landing_lock_person, this);
			ImageButton imageButton = (ImageButton) findViewById(R.id.landing_lock_state_image);
			TextView person = (TextView) findViewById(R.id.landing_lock_person);
			TextView reason = (TextView) findViewById(R.id.landing_lock_reason);
			// Set name of recipient
			person.setText(manageInfo.getName());

			// A null type fails this check, so the row falls through to the lock display.
			if (type == ManageMode.EXPIRATION) {
				// A value of zero is treated as no expiration, so the no-expiration icon and empty
				// text are shown.
				if (manageInfo.getLastUpdated() == 0) {
					imageButton.setImageResource(R.drawable.icon_msg_noexpiration);
					reason.setText("");
				} else {
					// show icon and text for expiration
					imageButton.setImageResource(R.drawable.icon_msg_expirationsoon);
					if (TextUtils.isEmpty(override)) {
						reason.setText(DateUtils.formatDateShort(manageInfo.getLastUpdated()));
					} else {
						reason.setText(override);
					}
				}
				reason.setHint(R.string.hint_set_expiration);
			} else {
				// show icon and text for lock state;

				reason.setText(manageInfo.getToken());
				if (manageInfo.isEnabled()) {
					imageButton.setImageResource(R.drawable.icon_msg_locked);
				} else {
					imageButton.setImageResource(R.drawable.icon_msg_unlocked);
				}

				reason.setHint(R.string.hint_set_lock_reason);

			}
		} catch (Exception e) {
			// Any failure, including a null model, is printed to standard error and leaves the row
			// partly bound instead of propagating.
			System.err.println(e.toString());
		}
	}

	/**
	 * Example: number 2, recipientType 1 and a locked model give the description "2_1_Locked". It
	 * needs the inflated image button and a non-null model.
	 */
	public void updateContentDescription(int number, int recipientType) {
		ImageButton imageButton = (ImageButton) findViewById(R.id.landing_lock_state_image);
		if (manageInfo.isEnabled()) {
			imageButton.setContentDescription(number + "_" + recipientType + "_Locked");
		} else {
			imageButton.setContentDescription(number + "_" + recipientType + "_Unlocked");
		}
	}

	public ManageInfo getManageInfo() {
		// Returns a new ManageInfo built from the held one rather than the held instance itself.
		ManageInfo clone = new ManageInfo(manageInfo);
		return clone;
	}

	public String getOverride() {
		return override;
	}

	public void setModel(ManageInfo model) {
		this.manageInfo = new ManageInfo(model);
	}

	/**
	 * Maps recipient details onto ManageInfo fields: email to name, locked flag to enabled, lock
	 * comment to token, and expiration time to lastUpdated, which bindView reads as the
	 * expiration.
	 */
	public void setModel(RecipientDetails detail) {
		ManageInfo info = new ManageInfo();
		info.setName(detail.getRecipientEmail());
		info.setEnabled(detail.isLocked());
		info.setToken(detail.getLockComment());
		info.setLastUpdated(detail.getExpirationTime());

		setModel(info);
	}

	public void setOverride(String override) {
		this.override = override;
	}

	public void setType(ManageMode mode) {
		this.type = mode;
	}
}
