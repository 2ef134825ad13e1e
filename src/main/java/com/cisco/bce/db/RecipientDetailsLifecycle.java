package com.cisco.bce.db;

import com.cisco.bce.dbObject.Account;

/**
 * Keeps recipient tables in step with account changes. BaseDao hands an inserted account to
 * delete, an updated one to insert and a deleted one to update (as AccountDaoAdapter takes them):
 * delete creates the table, update drops it, and insert does nothing.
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
        onInitialize((Account) object);
    }

    @Override
    public void delete(Object object) {
        createTable((Account) object);
    }

    @Override
    public void update(Object object) {
        dropTable((Account) object);
    }
}
