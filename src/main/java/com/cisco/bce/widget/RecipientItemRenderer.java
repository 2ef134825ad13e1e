/*
 * Fills a recipient row from one RecipientDetails; the row's tag must be a MessageItemHolder. It
 * binds the checkbox, the lock state and comment, the read time, the expiry, the address and the
 * sent date. Most views are null-checked, so rows may omit them. getRevealRect returns the
 * checkbox bounds shifted down.
 */
package com.cisco.bce.widget;

import android.graphics.RectF;
import android.view.View;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.utils.DateUtils;

import java.util.Calendar;

public class RecipientItemRenderer {

	public RectF getRevealRect(View view, float translation) {
		MessageItemHolder holder = (MessageItemHolder)view.getTag();
		// For example, a checkbox from top 10 to bottom 40 with translation 5 gives 15 to 45; left
		// and right stay unchanged.
		return new RectF(holder.checkBox.getLeft(), holder.checkBox.getTop() + translation, holder.checkBox.getRight(), holder.checkBox.getBottom() + translation);
	}
	
	public void bindRecipient(View view, RecipientDetails details, int position, boolean selected) {
	    MessageItemHolder holder = (MessageItemHolder)view.getTag();
	    
	    holder.checkBox.setChecked(selected);
	    
	    // A locked row shows its lock comment as the subject. The tablet lock icon appears only
	    // when that comment is null or empty, and is cleared when the comment has text.
	    if (details.isLocked()) {
	    	if (holder.lockIcon != null)
	    		holder.lockIcon.setImageResource(R.drawable.icon_msg_locked);
	    	String comment = details.getLockComment();
            if (holder.subject != null)
	    	 holder.subject.setText(comment);
            if (comment != null) {
            	if (comment.isEmpty()) {
            		if (holder.lockIconTablet != null)
            			holder.lockIconTablet.setImageResource(R.drawable.icon_msg_locked);
            	} else {
            		if (holder.lockIconTablet != null)
            			holder.lockIconTablet.setImageResource(0);
            	}
            } else {
        		if (holder.lockIconTablet != null)
        			holder.lockIconTablet.setImageResource(R.drawable.icon_msg_locked);
	    	}
            
	    } else {	    	
            // An unlocked row shows the dash label as its subject and the unlocked icon, with no
            // tablet lock icon.
            if (holder.subject != null)
             holder.subject.setText(view.getContext().getString(R.string.label_dash));
	    	if (holder.lockIcon != null)
	    		holder.lockIcon.setImageResource(R.drawable.icon_msg_unlocked);
	    	if (holder.lockIconTablet != null)
	    		holder.lockIconTablet.setImageResource(0);
	    }
	    
        // A read time of 0 is shown as unread, with the dash label and the unread icon. Otherwise
        // the formatted read time and the read icon are shown.
        if (details.getReadTime() == 0) {            
        	if (holder.opened != null)
        		holder.opened.setText(view.getContext().getString(R.string.label_dash));
        	if (holder.openIcon != null)
        		holder.openIcon.setImageResource(R.drawable.icon_msg_unread);
        } else {
        	if (holder.opened != null)
        		holder.opened.setText(DateUtils.formatDateShort(details.getReadTime()));
    		if (holder.openIcon != null)
        		holder.openIcon.setImageResource(R.drawable.icon_msg_read);
        }
	    
	    Calendar now = Calendar.getInstance();
	    // There are three cases for expiry. A time of 0 shows a dash and the no-expiration icon. A
	    // time before now shows the expired icon on both icon views. A later time shows the
	    // expiring-soon icon and clears the tablet icon.
	    if (details.getExpirationTime() == 0) {
        	if (holder.expires != null)
        		holder.expires.setText(view.getContext().getString(R.string.label_dash));
	    	if (holder.expirationIcon != null)
	    		holder.expirationIcon.setImageResource(R.drawable.icon_msg_noexpiration);
	    	if (holder.expirationIconTablet != null)
	    		holder.expirationIconTablet.setImageResource(0);
	    } else if (details.getExpirationTime() < now.getTimeInMillis()) {
        	if (holder.expires != null)
        		holder.expires.setText(DateUtils.formatDateShort(details.getExpirationTime()));
	    	if (holder.expirationIcon != null)
	    		holder.expirationIcon.setImageResource(R.drawable.icon_msg_expired);
	    	if (holder.expirationIconTablet != null)
	    		holder.expirationIconTablet.setImageResource(R.drawable.icon_msg_expired);
	    } else {
        	if (holder.expires != null)
        		holder.expires.setText(DateUtils.formatDateShort(details.getExpirationTime()));
        	if (holder.expirationIcon != null)
        		holder.expirationIcon.setImageResource(R.drawable.icon_msg_expirationsoon);
	    	if (holder.expirationIconTablet != null)
	    		holder.expirationIconTablet.setImageResource(0);
	    }
	    
	    // The to and sent views are not null-checked, so every layout bound here must contain
	    // them.
	    holder.getTo().setText(details.getRecipientEmail());
	    holder.sent.setText(DateUtils.formatDateShort(details.getSentTime()));
	}
}
