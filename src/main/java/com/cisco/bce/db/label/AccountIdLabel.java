/*
 * Supplies label text made of an account's numeric id followed by a fixed suffix; for example, id
 * 42 with suffix "-a" gives "42-a".
 */
package com.cisco.bce.db.label;

import com.cisco.bce.dbObject.Account;

public class AccountIdLabel implements LabelSource {
    private Account account;
    private String suffix;

    public AccountIdLabel(Account account) {
        this(account, "");
    }

    public AccountIdLabel(Account account, String suffix) {
        this.account = account;
        this.suffix = suffix;
    }

    @Override
    public String getText() {
        return account.getId() + suffix;
    }
}
