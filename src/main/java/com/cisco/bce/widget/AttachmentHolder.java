/*
 * Shows one attachment as a row with its file name, formatted size, and view, save and delete
 * buttons. The constructor stores its arguments in fields, and initViews inflates the layout and
 * tags the buttons. The fields are bound to the views only when the row is attached to a window.
 * Flag bits decide which buttons become visible, and the name, size, flags and URI string survive
 * instance-state saving through AttachmentHolder$SavedState.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcelable;
import android.text.format.Formatter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cisco.bce.R;

import java.util.UUID;

/**
 * Represents a single row of our attachment view list.
 */
public class AttachmentHolder extends LinearLayout {
    private TextView nameView;
    private TextView sizeView;
    private ImageButton viewButton;
    private ImageButton saveButton;
    private ImageButton deleteButton;

    private String fileName;
    private long fileSize;
    private int flags;
    /**
     * Checked only inside bindAttachment, so it must be set before the row is attached to have an
     * effect.
     */
    private boolean viewButtonVisible = true;
    private String attachmentUri;

    public AttachmentHolder(Context context, String fileName, long fileSize, int flags) {
        this(context, fileName, fileSize, flags,null);
    }

    public AttachmentHolder(Context context, String fileName, long fileSize, int flags, Uri uri) {

        super(context);

        // Kept as a string so it can go into the saved state and the button tags; null when no URI
        // is given.
        this.attachmentUri = (uri != null) ? uri.toString() : null;
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.flags = flags;

        initViews();

        // Gives each row a random view id; Android saves and restores a view's instance state only
        // when it has an id.
        setId(UUID.randomUUID().hashCode());

    }

    private void initViews() {
        inflate(getContext(), R.layout.message_compose_attachment, this);

        nameView = (TextView) findViewById(R.id.attachment_name);
        sizeView = (TextView) findViewById(R.id.attachment_size);
        viewButton = (ImageButton) findViewById(R.id.attachment_view);
        saveButton = (ImageButton) findViewById(R.id.attachment_save);
        deleteButton = (ImageButton) findViewById(R.id.attachment_delete);

        //add uuid to the end of the content description
        CharSequence contentDescription = viewButton.getContentDescription();
        // One random number per row is appended to all three descriptions, so a row's buttons
        // share a suffix that differs from other rows'.
        int uuid = UUID.randomUUID().hashCode();
        contentDescription = contentDescription.toString() + uuid;
        viewButton.setContentDescription(contentDescription);

        //add uuid to the end of the content description
        contentDescription = saveButton.getContentDescription();
        contentDescription = contentDescription.toString()+ uuid;
        saveButton.setContentDescription(contentDescription);

        //add uuid to the end of the content description
        contentDescription = deleteButton.getContentDescription();
        contentDescription = contentDescription.toString() + uuid;
        deleteButton.setContentDescription(contentDescription);
    }

    // flags: 1 = can view, 2 = can save, 4 = can delete
    private void bindAttachment(String fileName, long fileSize, int flags) {
        sizeView.setText(Formatter.formatShortFileSize(getContext(), fileSize));
        nameView.setTextColor(Color.BLACK);
        nameView.setText(fileName);
        // Example: flags 3 (binary 011) shows view and save but not delete. Buttons are only made
        // visible here, never hidden, so their starting visibility comes from the layout.
        if ((flags & 1) == 1) {
            if(viewButtonVisible){
                viewButton.setVisibility(VISIBLE);
                // The URI string rides on the tag so a click handler given this button can read
                // it.
                viewButton.setTag(attachmentUri);
            }
        }
        if ((flags & 2) == 2) {
            saveButton.setVisibility(VISIBLE);
            saveButton.setTag(attachmentUri);
        }
        if ((flags & 4) == 4) {
            deleteButton.setVisibility(VISIBLE);
        }
    }

    public String getAttachmentUri() {
        return attachmentUri;
    }

    public ImageButton getViewAttachBtn() {
        return viewButton;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Binding waits for attachment, so it uses the field values current at that moment,
        // including any restored before attaching.
        bindAttachment(fileName, fileSize, flags);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state came from onSaveInstanceState below; any other Parcelable
        // type throws ClassCastException.
        AttachmentHolder$SavedState ss = (AttachmentHolder$SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        fileName = ss.fileName;
        fileSize = ss.fileSize;
        flags = ss.flags;
        attachmentUri = ss.uri;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return new AttachmentHolder$SavedState(super.onSaveInstanceState(), fileName, fileSize, flags, attachmentUri);
    }

    public void setOnDeleteClickListener(OnClickListener listener) {
        deleteButton.setOnClickListener(listener);
    }

    public void setOnSaveClickListener(OnClickListener listener) {
        saveButton.setOnClickListener(listener);
    }

    public void setOnViewClickListener(OnClickListener listener) {
        viewButton.setOnClickListener(listener);
    }

    /**
     * Only stores the choice; it takes effect at the next bindAttachment and does not hide a
     * button already shown.
     */
    public void setViewBtnVisibility(boolean visible) {
        viewButtonVisible = visible;
    }

}
