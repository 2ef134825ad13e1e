/*
 * Binds a Message to a landing inbox row for LandingInboxAdapter. It finds or creates a
 * RowViewHolder and attaches new click listeners that carry the row position. It then fills in the
 * subject, date, sender or recipients, the attachment icon and a priority icon. bindMessage ends
 * by returning true, so the adapter's text1 fallback does not run for message rows.
 */
package com.cisco.bce.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.Priority;
import com.cisco.bce.utils.DateUtils;
import com.cisco.bce.widget.ModalBackgroundWrapper;

class MessageRowBinder implements RowBinder {

	final LandingInboxAdapter adapter;

	MessageRowBinder(LandingInboxAdapter adapter) {
		this.adapter = adapter;
	}

	public boolean bindMessage(View row, Message message, int position) {
		RowClickListener clickListener =
				new RowClickListener(this, position);
		RowViewHolder holder;
		// When the row is wrapped in a ModalBackgroundWrapper, the cached holder and the row click
		// live on its first child rather than on the wrapper.
		if (row instanceof ModalBackgroundWrapper) {
			holder = (RowViewHolder) ((ModalBackgroundWrapper) row).getChildAt(0).getTag();
			((ModalBackgroundWrapper) row).getChildAt(0).setOnClickListener(clickListener);
		} else {
			holder = (RowViewHolder) row.getTag();
			row.setOnClickListener(clickListener);
		}
		// View lookups run only when no holder is cached; the new holder is then saved in the
		// row's tag.
		if (holder == null) {
			holder = new RowViewHolder(this);
			holder.selectorWrapper = row.findViewById(R.id.selectorWrapper);
			holder.selector = (CheckBox) row.findViewById(R.id.selector);
			holder.emailLabel = (TextView) row.findViewById(R.id.emailLabel);
			holder.subjectLabel = (TextView) row.findViewById(R.id.subjectLabel);
			holder.dateLabel = (TextView) row.findViewById(R.id.dateLabel);
			holder.attachmentIcon = (ImageView) row.findViewById(R.id.attachmentIcon);
			holder.securityIcon = (ImageView) row.findViewById(R.id.securityIcon);
			row.setTag(holder);
		}
		// Listeners are replaced on every bind because a recycled row now stands for a different
		// position.
		holder.selectorWrapper.setOnClickListener(new SelectorWrapperClickListener(this,
				position));
		holder.selector.setOnClickListener(new SelectorClickListener(this, position));
		String subject = message.getSubject();
		if (subject.isEmpty()) {
			subject = adapter.getContext().getString(R.string.label_no_subject);
		}
		holder.subjectLabel.setText(subject);
		String shortDate = DateUtils.formatDateShort(message.getSentTime());
		holder.dateLabel.setText(shortDate);

		// The sent folder shows recipients and the inbox shows the sender; in any other folder the
		// label keeps its previous text.
		if (adapter.folderId == Folder.SENT.getCode()) {
			adapter.bindRecipientsLabel(message, holder.emailLabel);
		} else if (adapter.folderId == Folder.INBOX.getCode()) {
			holder.emailLabel.setText(message.getSenderEmail());
		}

		if (message.isRead()) {
			holder.attachmentIcon.setVisibility(View.VISIBLE);
		} else {
			holder.attachmentIcon.setVisibility(View.INVISIBLE);
		}
		// Priority values outside LOW, MEDIUM and HIGH leave the icon as it was.
		switch (Priority.fromValue(message.getPriority())) {
		case LOW:
			holder.securityIcon.setImageResource(R.drawable.icon_msg_low_security);
			break;
		case MEDIUM:
			holder.securityIcon.setImageResource(R.drawable.icon_msg_medium_security);
			break;
		case HIGH:
			holder.securityIcon.setImageResource(R.drawable.icon_msg_high_security);
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean bindItem(View row, Object item, int position) {
		return bindMessage(row, (Message) item, position);
	}
}
