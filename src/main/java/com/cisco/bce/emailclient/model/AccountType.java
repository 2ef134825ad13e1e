/*
 * Enumerates the kinds of mail account the client tells apart, each carrying an Android string
 * resource id used as its display label.
 */
package com.cisco.bce.emailclient.model;

import com.cisco.bce.R;

public enum AccountType {
    GOOGLE(R.string.account_type_google),
    YAHOO(R.string.account_type_yahoo),
    AOL(R.string.account_type_aol),
    OUTLOOK(R.string.account_type_outlook),
    OFFICE365(R.string.account_type_office365),
    OTHER(R.string.account_type_other);

    int labelResId;

    AccountType(int labelResId) {
        this.labelResId = labelResId;
    }

    public int getLabelResId() {
        return labelResId;
    }
}
