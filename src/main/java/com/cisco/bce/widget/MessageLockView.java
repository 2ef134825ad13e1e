/*
 * A compound view that shows a message's subject and short-format sent date above a container of
 * recipient rows. The constructor stores its inputs and then calls init. Each addRecipient call
 * then appends one PersonHolder. That holder gets the stored ManageMode and the shared click
 * listener, and a running index as its tag.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.fragment.ManageMode;
import com.cisco.bce.utils.DateUtils;

/**
 * Shows a message's subject and sent date, above a list of recipient views.
 */
public class MessageLockView extends LinearLayout {
	private ViewGroup personContainer;
	private int personCount;
	private View.OnClickListener clickListener;
	private ManageMode personType;
	private Message message;
	
	public MessageLockView(Context context, View.OnClickListener clickListener, Message message, ManageMode personType, int count) {
		super(context);
		this.message = message;
		this.clickListener = clickListener;
		this.personType = personType;
		this.personCount = count;
		// init has to run after the fields are assigned, because it reads message.
		init(context);
	}

    public void init(Context context) {
		try {
	        inflate(context, R.layout.landing_lock_message_and_date, this);
	        setVisibility(VISIBLE);

	        TextView subjectText = (TextView)findViewById(R.id.landing_lock_message_subject);
		    TextView dateText = (TextView)findViewById(R.id.landing_lock_message_date);

		    subjectText.setText(message.getSubject());
	        dateText.setText(DateUtils.formatDateShort(message.getSentTime()));

		    personContainer = (LinearLayout)findViewById(R.id.landing_lock_person_holder);
		    if (personContainer != null) {
		    	personContainer.removeAllViews();
		    	personContainer.setVisibility(VISIBLE);
		    }
		} catch (Exception e) {
			// Errors while inflating or binding are printed to standard error instead of being
			// thrown, so the view keeps whatever was built before the failure.
			System.err.println(e.toString());
		}
    }

    public void addRecipient(RecipientDetails recipient) {        
    	PersonHolder holder = new PersonHolder(getContext());
        holder.setModel(recipient);
    	holder.setType(personType);
    	// The post-increment tags the row with the current count and then advances it. For
    	// example, a starting count of 3 gives tags 3, 4 and 5 to three calls.
    	holder.setTag(personCount++);
    	holder.setOnClickListener(clickListener);
        holder.bindView();
        personContainer.addView(holder);
    }
}
