package com.cisco.bce.db;

import com.cisco.bce.dbObject.Account;

/**
 * Keeps recipient tables in step with account changes. update creates the table, delete drops it,
 * and insert does nothing.
 */
public class RecipientDetailsLifecycle implements RecordWriter {

    private RecipientDetailsDao recipients;

    public RecipientDetailsLifecycle(RecipientDetailsDao recipients) {
        this.recipients = recipients;
    }

    public void createTable(Account account) {
        recipients.createTable(account);
    }

    public void onInitialize(Account account) {

    }

    public void dropTable(Account account) {
        recipients.dropTable(account);
    }

    @Override
    public void insert(Object object) {
        // insert runs only the empty onInitialize, so no table exists until update is called for
        // the account.
        onInitialize((Account) object);
    }

    @Override
    public void delete(Object object) {
        dropTable((Account) object);
    }

    @Override
    public void update(Object object) {
        createTable((Account) object);
    }
}
