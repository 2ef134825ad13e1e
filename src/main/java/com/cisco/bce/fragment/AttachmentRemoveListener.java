/*
 * Removes an attachment row from the compose screen when its remove control is clicked, then hides
 * the attachments container once it holds no rows.
 */
package com.cisco.bce.fragment;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.cisco.bce.widget.AttachmentHolder;

class AttachmentRemoveListener extends com.cisco.bce.ui.touch.ClickDelayListener {

    final ComposeFragment fragment;


    AttachmentRemoveListener( final ComposeFragment fragment, final Handler handler ) {
        super( handler );
        this.fragment = fragment;
    }

    @Override
    public void onClick( final View view ) {
        super.onClick( view );
        // walk up to the enclosing attachment holder
        ViewGroup parent = (ViewGroup) view.getParent();
        // The click can come from a view nested several levels deep, so the loop climbs parents
        // until it reaches the AttachmentHolder row; it stops only there, so the clicked view is
        // expected to sit inside one.
        while(!( parent instanceof AttachmentHolder ) ) {
            parent = (ViewGroup) parent.getParent();
        }
        fragment.views.getAttachmentsLayout().removeView( parent );
        // Setting GONE when the last row is removed keeps an empty container from taking layout
        // space.
        if( fragment.views.getAttachmentsLayout().getChildCount() == 0 ) {
            fragment.views.getAttachmentsLayout().setVisibility( View.GONE );
        }
    }

}
