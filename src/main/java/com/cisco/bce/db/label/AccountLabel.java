/*
 * Builds label text from an account's id plus a suffix, the same way AccountIdLabel does, and also
 * returns the wrapped account through getAccount.
 */
package com.cisco.bce.db.label;

import com.cisco.bce.dbObject.Account;

public class AccountLabel implements LabelSource {
    private Account account;
    private String suffix;

    public AccountLabel(Account account) {
        // With the empty suffix the text is just the id, for example "42".
        this(account, "");
    }

    public AccountLabel(Account account, String suffix) {
        this.account = account;
        this.suffix = suffix;
    }

    @Override
    public String getText() {
        return account.getId() + suffix;
    }

    public Account getAccount() {
        return account;
    }
}
