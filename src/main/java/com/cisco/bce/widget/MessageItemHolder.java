/*
 * Plain holder for the checkbox, text and icon views of one message row. MessageItemHolderBinder
 * fills the package-private fields directly; the recipient view is private and reached only
 * through getTo and setTo.
 */
package com.cisco.bce.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds UI/View objects displayed in a message row.
 * 
 */
public class MessageItemHolder {
    CheckBox checkBox;
    TextView sent;
    TextView subject;
    TextView opened;
    TextView expires;
    TextView locked;

    ImageView openIcon;
    ImageView lockIcon;
    ImageView expirationIcon;

    ImageView expirationIconTablet;
    ImageView lockIconTablet;

    private TextView to;
    
    public TextView getTo() {
        return to;
    }

    public void setTo(TextView to) {
        this.to = to;
    }
}
