/*
 * Checks that an account's message and recipient tables exist only while the account does. The
 * test saves an account, writes a sent message under an AccountLabel and a recipient row under an
 * AccountIdLabel, then deletes the account and looks for both tables in sqlite_master. The id that
 * insertMessage returns ties the recipient row to its message. The table names are built from the
 * account id, so the account must be saved before anything else.
 */
package com.cisco.bce.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.database.Cursor;

import com.cisco.bce.db.label.AccountIdLabel;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An account stored the way the envelope service stores one gets its message and recipient
 * tables; deleting the account drops them.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountTablesTest {

    @Test
    public void accountTablesFollowTheAccount() {
        DatabaseProvider db = DatabaseManager.getDatabase();
        Account account = (Account) db.getAccountDao().save(new Account("", "owner@example.com"), new EmptyLabel());
        // Looking the account up again by address must reach the row that save just created.
        assertEquals(account.getId(), db.getAccountDao().findByEmail("owner@example.com").getId());

        Message message = new Message();
        message.setRfcMessageId("<id@example.com>");
        message.setFilePath("");
        message.setSenderEmail("owner@example.com");
        message.setSubject("Quarterly figures");
        message.setFolder(Folder.SENT);
        long messageId = db.getMessageDao().insertMessage(message, new AccountLabel(account));

        RecipientDetails recipient = new RecipientDetails();
        recipient.setMessageId(messageId);
        recipient.setRecipientEmail("reader@example.com");
        recipient.setRecipientType(RecipientType.TO);
        recipient.setLockComment("");
        db.getServerDao().save(recipient, new AccountIdLabel(account));
        // Reading back exactly one row through the account-id label shows the recipient table
        // holds the row before the account is deleted.
        assertEquals(1, db.getServerDao().queryList(null, null, new AccountIdLabel(account)).size());

        db.getAccountDao().deleteById(account.getId());
        // Both table names are bound as parameters, so moveToFirst returning false means neither
        // table is left.
        Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE name IN (?, ?)",
                new String[] {"messages_" + account.getId(), "recipient_details_" + account.getId()});
        try {
            assertFalse(tables.moveToFirst());
        } finally {
            // Closing in finally keeps the cursor from leaking when the assertion fails.
            tables.close();
        }
    }
}
