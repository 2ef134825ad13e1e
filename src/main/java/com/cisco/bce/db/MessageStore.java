/*
 * Stores message rows in per-account SQLite tables named "messages_" plus a label text, and
 * manages the cached body files that the rows point to through file_path. Calls that take a
 * LabelSource pick their table through getTableName, while several methods build the name
 * messages_<accountId> directly from a numeric id. Rows become Message objects through
 * MessageCursor, and a JSONException while reading or writing is logged and rethrown as
 * IllegalStateException. The cache cleanup methods first walk matching rows and delete their files
 * from ContentStorage. They then delete local-only rows (uid and uid_validity both 0) outside the
 * manage folder, clear file_path on server-synchronized ones, and leave manage-folder rows in
 * place.
 */
package com.cisco.bce.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ContentStorage;
import com.cisco.bce.db.label.AccountLabel;
import com.cisco.bce.db.label.EmptyLabel;
import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.MessageCursor;
import com.cisco.bce.dbObject.MessageValues;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientType;
import com.cisco.bce.dbObject.SecureAccount;
import com.cisco.bce.model.SingleRecipient;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.keyserver.info.RecipientInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.json.JSONException;

/**
 * A DAO over the message tables; the base class supplies the shared database handle and the
 * save/find/rawQuery/rawRows helpers that the methods here call.
 */
public class MessageStore extends BaseDao {

	public MessageStore(SQLiteDatabase db) {
		super(db);
	}

	/**
	 * CONFLICT_REPLACE makes a row that clashes on a uniqueness constraint such as the _id primary
	 * key overwrite the existing one instead of failing; SQLiteDatabase returns the new row id, or
	 * -1 on error.
	 */
	public long insertMessage(Message message, LabelSource labels) {
		return database.insertWithOnConflict(getTableName(labels), null, toContentValues(message), SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Counts rows whose message_type equals type in the account's table; the type is bound as an
	 * argument, and 0 comes back when the query yields no row.
	 */
	public int countMessagesOfType(long accountId, long type) {
		Cursor cursor = null;
        int count = 0;
		String where = "message_type = ?";
		String[] whereArgs = { String.valueOf(type) };
		
		StringBuilder query = new StringBuilder("SELECT COUNT(_id)");
        // The table name comes straight from the numeric account id here, not through
        // getTableName, so it is always the account-wide table and never a partition.
        query.append(" FROM messages_" + accountId);
        query.append(" WHERE " + where);

        try {
            cursor = database.rawQuery(query.toString(), whereArgs);
            if (cursor.moveToFirst()) {
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
		return count;
	}
	
    /**
     * Query for a list of messages.
     * @param filter An object indicating constraints for the query
     * @param sort An object indicating sorting order criteria for the query
     * @param labels the partitioning criteria selecting the table
     */
    @Override
	public List<Message> queryList(Filter filter, OrderBy sort, LabelSource labels) {
		// The where clause collects at most two parts joined by AND: the folder code as
		// message_type, then the filter's raw query text.
		SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(getTableName(labels));

        StringBuilder where = new StringBuilder();
        String orderBy = "";
        
        // Any filter that is not a MessageFilter, including null, adds no condition, so every row
        // of the labelled table is returned.
        if (filter instanceof MessageFilter) {
	        MessageFilter mf = (MessageFilter) filter;
	        if (mf != null && mf.getFolder() != null) {
	        	// The folder code is appended as a literal number, e.g. code 3 gives
	        	// "message_type=3".
	        	long myInteger = mf.getFolder().getCode();
	        	where.append("message_type=" + myInteger);
	        }
	
	        // The query text is inserted as raw SQL, so it must already be a valid expression over
	        // the message table's columns.
	        if (mf != null && mf.getQuery() != null) {
	            if (where.length() > 0) {
	                where.append(" AND ");
	            }
	            where.append(mf.getQuery());
	        }
        }
        
        // Without a sort object the newest inserted rows come first, because _id is AUTOINCREMENT
        // in the tables this class creates.
        if (sort != null) {
            orderBy = sort.getColumn() + (sort.isAscending() ? " ASC" : " DESC");
        } else {
            orderBy = "_id DESC";
        }

        // A null where, rather than an empty string, makes SQLiteQueryBuilder leave out the WHERE
        // keyword entirely.
        String query = sqlBuilder.buildQuery(null, where.length() > 0 ? where.toString() : null, null, null, null, orderBy, null);

        return rawQuery(query, labels);
    }

	/**
     * Query for messages in the table corresponding to a given account Id.
     * @param accountId the account selected
     * @param where the where clause mimicking that of a cursor query
     * @param whereArgs the where clause arguments mimicking that of a cursor query
     * @param orderBy the order by clause mimicking that of a cursor query
     * @return Cursor to an SQL query of the messages in the table corresponding to an account Id
     */
	public Cursor queryMessages(long accountId, String where, String[] whereArgs, String orderBy) {
		// Both WHERE and ORDER BY are always emitted, so where and orderBy must be non-empty SQL
		// fragments; the caller owns the returned cursor and must close it.
		StringBuilder query = new StringBuilder();
		
		// Only the where arguments are bound; where and orderBy are concatenated into the SQL text
		// as given.
		query.append("SELECT * FROM messages_" + accountId);
		query.append(" WHERE " + where);
		query.append(" ORDER BY " + orderBy);
        
        return database.rawQuery(query.toString(), whereArgs);
	}
	
	
	/**
     * Query for messages in an account, in a single partition.
     * This method should be used as a utility to query for data within a partition.
     * @param account the account selected
     * @param partition the partition extension, e.g. selected folder
     * @param where the where clause mimicking that of a cursor query
     * @param whereArgs the where clause arguments mimicking that of a cursor query
     * @return Cursor to an SQL query of all messages for an account in the specified partition table
     */
	public Cursor queryPartitionWhere(Account account, String partition, String where, String[] whereArgs) {
		// The returned cursor stays open and must be closed by the caller; newest sent messages
		// come first.
		StringBuilder query = new StringBuilder();
		
		// The table is chosen through getTableName with an AccountLabel built from the account and
		// the partition, so an empty partition gives the account-wide table.
		query.append("SELECT * FROM " + getTableName(new AccountLabel(account, partition)));
		query.append(" WHERE " + where);
		query.append(" ORDER BY sent_time_stamp DESC");
		
		return database.rawQuery(query.toString(), whereArgs);
		
	}
	
	/**
     * Query for messages in an account.
     * This method is used to query all messages within an account, i.e. partition for all folders. To query a specific folder please use queryPartitionWhere().
     * @param account the account selected
     * @param where the where clause mimicking that of a cursor query
     * @param whereArgs the where clause arguments mimicking that of a cursor query
     * @return Cursor to an SQL query of all messages in the account without regard to folder
     */
	public Cursor queryAccountMessages(Account account, String where, String[] whereArgs) {
		// An empty partition string selects the account's base table, which every account-level
		// lookup below relies on.
		return queryPartitionWhere(account, "", where, whereArgs);
	}

	/**
	 * Counts by folder only; unlike queryList, the filter's query text is ignored here.
	 */
	@Override
	public long count(Filter filter, LabelSource labels) {
		// Filters that are not a MessageFilter, including null, fall back to the base class count.
		if (!(filter instanceof MessageFilter)) {
            return super.count(filter, labels);
        }

		MessageFilter messageFilter = (MessageFilter) filter;
        StringBuilder where = new StringBuilder();
        Folder folder = messageFilter.getFolder();

        // Without a folder no where clause is built, so every row in the labelled table is
        // counted.
        if (folder != null) {
        	long myInteger = folder.getCode();
        	where.append("message_type=" + myInteger);
        }

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(getTableName(labels));
        String query = sqlBuilder.buildQuery(
                new String[]{"COUNT(_id)"},
                !TextUtils.isEmpty(where) ? where.toString() : null,
                null,
                null,
                null,
                null,
                null);
        
        // rawRows returns the result as string columns; the single cell holds the COUNT value.
        List<String[]> list = rawRows(query);
        long count = 0;
        if (list != null && !list.isEmpty()) {
            String value = list.get(0)[0];
            // A null cell is treated as zero.
            if (value == null) {
                return 0;
            }

            // Integer.parseInt limits the count to the int range; a larger value throws and the
            // count becomes 0.
            try {
            	count = Integer.parseInt(value);
            } catch (NumberFormatException ne) {
                count = 0;
            }
        }
        
        return count;
	
	}

	/**
	 * Same as buildMessageInPartition but stored in the account's base table (empty partition).
	 */
	public Message buildMessage(String summary, Account account, RecipientInfo recipient, long serverId) {
		return buildMessageInPartition(summary, account, "", recipient, serverId);
	}
	
	/**
     * This method builds a Message record given a recipient and saves it to the database.
     * @param summary the subject stored with the message
     * @param account the account selected
     * @param partition the partition for this new message
     * @param recipientInfo contains the secure file's server meta-data required to build and store its corresponding message record
     * @param serverId the id of the secure file generated by the server
     * @return message record with corresponding secure file metadata recorded
     */
	public Message buildMessageInPartition(String summary, Account account, String partition, RecipientInfo recipientInfo, long serverId) {
		// Only one of these three lists receives the recipient; the other two stay empty but are
		// still set on the message.
		List<SingleRecipient> toRecipients = new ArrayList<SingleRecipient>();
        List<SingleRecipient> ccRecipients = new ArrayList<SingleRecipient>();
        List<SingleRecipient> bccRecipients = new ArrayList<SingleRecipient>();
        String topic = null;
        int attachmentCount, priority;
        boolean isRead;
        
        // The recipientType parameter must be present and numeric: a missing key throws
        // NullPointerException on toString and a non-number throws NumberFormatException, both
        // before anything is saved.
        int type = Integer.parseInt(recipientInfo.getParameters().get("recipientType").toString());

		SingleRecipient singleRecipient = new SingleRecipient(null, recipientInfo.getTo());
		
        // The numeric type is matched against the RecipientType values, e.g. a type equal to
        // RecipientType.CC.getValue() puts the recipient into the cc list.
        if (type == RecipientType.TO.getValue()) {
            toRecipients.add(singleRecipient);
        } else if (type == RecipientType.CC.getValue()) {
            ccRecipients.add(singleRecipient);
        } else if (type == RecipientType.BCC.getValue()) {
        	bccRecipients.add(singleRecipient);
        } else {
            // Any other type value aborts the build with a bare RuntimeException and nothing is
            // stored.
            throw new RuntimeException();
        }
        
        topic = (String) recipientInfo.getParameters().get("subject");
        
        Message message = new Message();
        message.setRfcMessageId(summary);
        message.setAccount(account);
        message.setFilePath("");
        message.setSenderEmail(recipientInfo.getParameters().get("from").toString());
        // A missing subject parameter is stored as an empty string, which the NOT NULL subject
        // column requires.
        if (topic == null) topic = "";
        message.setSubject(topic);
        // Sent and received time both come from the same createDate parameter, which must parse as
        // a long.
        message.setSentTime(Long.parseLong(recipientInfo.getParameters().get("createDate").toString()));
        message.setReceivedTime(Long.parseLong(recipientInfo.getParameters().get("createDate").toString()));
        message.setRfcMessageId((String) recipientInfo.getParameters().get("msgId"));

        attachmentCount = Integer.parseInt(recipientInfo.getParameters().get("attachmentCount").toString());
        // The read flag is derived from the attachment count, e.g. attachmentCount 2 gives read
        // true and 0 gives read false.
        isRead = (attachmentCount > 0);
        message.setRead(isRead);
        message.setRecipients(toRecipients);
        message.setCcRecipients(ccRecipients);
        message.setBccRecipients(bccRecipients);
        // Every built message gets type 0 and the MANAGE folder; buildWhereClause matches rows on
        // this folder's code, not on the type field.
        message.setMessageType(0);
        // The sensitivity parameter becomes the priority and must parse as an int.
        priority = Integer.parseInt(recipientInfo.getParameters().get("sensitivity").toString());
        message.setPriority(priority);
        message.setEncrypted(false);
        message.setFolder(Folder.MANAGE);
        // The delete and trim routines below read getModifiedTime back as this server id and use
        // it to look up the contact whose server name forms the cache directory label.
        message.setModifiedTime(serverId);	// This is updated with the secure server's ID of the file
        // save returns the stored record, which is cast back to Message and may carry the row id
        // assigned by the database.
        message = (Message) save(message, new AccountLabel(account, partition));
        
        return message;
	}
	

    @Override
	public ContentValues toContentValues(IdData idData) {
        // The cast assumes every IdData reaching this DAO is a Message; anything else throws
        // ClassCastException.
        return toContentValues((Message) idData);
    }

    public ContentValues toContentValues(Message data) {
        ContentValues values = new ContentValues();
        try {
            // MessageValues fills the columns from the Message; a JSONException, for example while
            // serializing recipient lists, is logged with its full stack trace and then turned
            // into IllegalStateException.
            MessageValues.fillMessageValues(values, data);
        } catch (JSONException e) {
            ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".toValues: " + ExceptionUtils.getFullStackTrace(e));
            throw new IllegalStateException("Message model is invalid");
        }

        return values;
    }

    @Override
    public String buildIdWhere(IdData data) {
        // The base class gets this as the row identity, so a message is matched by message_id plus
        // folder code rather than by _id.
        return buildWhereClause((Message) data);
    }

    public String buildWhereClause(Message message) {
        // message_id is escaped and quoted with sqlEscapeString, and the folder code is written as
        // a quoted literal, which SQLite compares numerically because of the column's INTEGER
        // affinity.
        return "message_id=" + DatabaseUtils.sqlEscapeString(message.getRfcMessageId()) + " AND "
                + "message_type='" + String.valueOf(message.getFolder().getCode()) + "'";
    }

    /**
     * This method queries for the message with the given row id in an account.
     * @param account the account selected
     * @param id row id of the message
     * @return Message object with the given id, or null if there is none
     */
	public Message getMessage(Account account, long id) {
		// Looks up by _id in the account-wide table; only the first row is read, and null comes
		// back when none matches.
		Cursor cursor = null;
        Message message = null;
        try {
            cursor = queryAccountMessages(account, "_id=?", new String[] {String.valueOf(id)});
            if (cursor.moveToFirst()) {
                try {
                    // MessageCursor reads the current row, which is why moveToFirst must succeed
                    // before this call.
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (JSONException e) {
                    ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".getMessage: " + ExceptionUtils.getFullStackTrace(e));
                    throw new IllegalStateException("Message db content is invalid");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
	}

    /**
     * This method queries for one message with the specified parameters.
     * @param account the account selected    
     * @param partition the partition extension, e.g. selected folder
     * @param messageId Id of the file
     * @param messageType type of message related to the folder
     * @return Message object corresponding to the parameters provided 
     */
	public Message findMessageInPartition(Account account, String partition, String messageId, long messageType) {
		Cursor cursor = null;
        Message message = null;
        try {
        	// Both values are bound as arguments; messageType is passed as its decimal string.
        	String where = "message_id = ? AND message_type = ?";
            // queryPartitionWhere orders by sent_time_stamp DESC, so with several matches the most
            // recently sent one is returned.
            cursor = queryPartitionWhere(account, partition, where, new String[] {messageId, String.valueOf(messageType)});
            if (cursor.moveToFirst()) {
                try {
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (JSONException e) {
                    ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".getMessage: " + ExceptionUtils.getFullStackTrace(e));
                    throw new IllegalStateException("Message db content is invalid");
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return message;
	}
	
	
	/**
     * This method queries for one message with the specified parameters.
     * @param account the account selected    
     * @param messageId Id of the file
     * @param messageType type of message related to the folder
     * @param uid id of the email in the server
     * @param uidValidity id of the session in the server
     * @return Message object corresponding to the parameters provided 
     */
	public Message findMessage(Account account, String messageId, long messageType, long uid, long uidValidity) {
		Cursor cursor = null;
    	Message message = null;
    	// A row whose uid or uid_validity is 0 matches any requested value, e.g. a row with uid 0
    	// and uid_validity 0 matches a lookup for uid 42 and validity 7, while a row with uid 41
    	// does not.
    	String where = "message_id=? AND message_type = ? AND (uid = ? OR uid = 0) AND (uid_validity = ? OR uid_validity = 0)";
		try {
			cursor = queryAccountMessages(account, where, new String[] {String.valueOf(messageId), String.valueOf(messageType), String.valueOf(uid), String.valueOf(uidValidity)});
			if (cursor.moveToFirst()) {
				try {
					message = new MessageCursor(account, cursor).readMessage();
				} catch (JSONException e) {
					ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".getMessage: " + ExceptionUtils.getFullStackTrace(e));
					throw new IllegalStateException("Message db content is invalid");
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return message;
	}

    /**
     * This method queries for the earliest sent time stamp of a server-synchronized message of the given type.
     * @param tableId id of the partition table wherein to search
     * @param messageType type of message related to the folder
     * @return earliest sent time stamp, or 0 if there is none
     */
	public long getOldestSentTimeStamp(long tableId, long messageType) {
		// Only rows with uid_validity above 0 are considered, so local-only rows never affect the
		// result.
		Cursor cursor = null;
        long timeStamp = 0;
        String where = "message_type = ? AND uid_validity > 0";
        String[] whereArgs = {String.valueOf(messageType)};
        StringBuilder query = new StringBuilder("SELECT sent_time_stamp");
        
        query.append(" FROM messages_" + tableId);
        query.append(" WHERE " + where);
        // Ascending order with LIMIT 1 yields the smallest sent time; a stored value of 0 cannot
        // be told apart from an empty result.
        query.append(" ORDER BY sent_time_stamp");
        query.append(" LIMIT 1");

        try {
            cursor = database.rawQuery(query.toString(), whereArgs);
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
		return timeStamp;
	}
	
	/**
     * This method queries for the latest sent time stamp of a server-synchronized message of the given type.
     * @param tableId id of the partition table wherein to search
     * @param messageType type of message related to the folder
     * @return latest sent time stamp, or 0 if there is none
     */
	public long getNewestSentTimeStamp(long tableId, long messageType) {
		// Mirrors getOldestSentTimeStamp with descending order, so the single row returned holds
		// the largest sent time.
		Cursor cursor = null;
        long timeStamp = 0;
        String where = "message_type = ? AND uid_validity > 0";
        String[] whereArgs = {String.valueOf(messageType)};
        StringBuilder query = new StringBuilder("SELECT sent_time_stamp");
        
        query.append(" FROM messages_" + tableId);
        query.append(" WHERE " + where);
        query.append(" ORDER BY sent_time_stamp DESC");
        query.append(" LIMIT 1");

        try {
            cursor = database.rawQuery(query.toString(), whereArgs);
            if (cursor.moveToFirst()) {
                timeStamp = cursor.getLong(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        
		return timeStamp;
	}

    @Override
    public String getTableName(LabelSource labels) {
        // Every labelled access needs real partitioning text; a null or EmptyLabel throws
        // IllegalArgumentException before any SQL runs.
        if (labels == null || labels instanceof EmptyLabel) {
            throw new IllegalArgumentException("Requires partitioning criteria");
        }
        // The label text is appended unchanged, e.g. text "5" gives table messages_5.
        String tableName = "messages_" + labels.getText();
        return tableName;
    }

    @Override
	public List<Message> parseCursor(Cursor cursor, LabelSource labels) {
    	// An AccountLabel is required because MessageCursor needs the owning account to rebuild
    	// each message.
    	if (labels == null || !(labels instanceof AccountLabel)) {
            throw new IllegalArgumentException("Requires partitioning criteria");
        }
        Account account = ((AccountLabel) labels).getAccount();
        List<Message> list = new ArrayList<Message>();
        // moveToNext reads from the cursor's current position, so a freshly opened cursor yields
        // all rows, while one already advanced skips the rows it passed.
        while (cursor.moveToNext()) {
            try {
                // A single unreadable row aborts the whole list with IllegalStateException rather
                // than being skipped.
                Message message = new MessageCursor(account, cursor).readMessage();
                list.add(message);
            } catch (JSONException e) {
                ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".convert: " + ExceptionUtils.getFullStackTrace(e));
                throw new IllegalStateException("Message db content is invalid");
            }
        }
        return list;
    }

    /**
     * This method returns the messages whose IDs are referenced by the given recipient records.
     * @param account the account selected
     * @param idList recipient records holding the message IDs
     * @param secureServerId ID of the secure server the messages must belong to
     * @return a list of existing messages in the database with the given IDs and secure server ID
     */
    public List<Message> getMessagesForRecipients(Account account, List<RecipientDetails> idList, long secureServerId) {
		// A null or empty id list returns an empty list without running a query.
		List<Message> list = new ArrayList<Message>();
		if (idList == null || idList.isEmpty()) return list;
		
		List<String> subqueryIdList = new ArrayList<String>();

		// Consecutive duplicate message IDs are skipped
		for (int i = 0; i < idList.size(); ++i) {
			// Only adjacent repeats are dropped, so message ids 5, 5, 7, 5 give the placeholders
			// for 5, 7 and 5; the IN list tolerates the remaining duplicate.
			if ((i == 0) || (idList.get(i-1).getMessageId() != idList.get(i).getMessageId())) {
				// Ids are passed as strings and bound to the placeholders built below.
				subqueryIdList.add(String.valueOf(idList.get(i).getMessageId()));
			}
		}
		
		// Columns are qualified with messages_ plus the account id, so the query only resolves
		// when the table chosen by queryAccountMessages has that name.
		StringBuilder where = new StringBuilder();
		where.append("messages_" + account.getId() + ".secure_server_id=" + secureServerId + " AND ");
        where.append("messages_" + account.getId() + "._id IN (");
        // One "?" is written per collected id, e.g. three ids give "(?,?,?)", keeping the
        // placeholder count equal to the argument array length.
        for (int i = 0; i < subqueryIdList.size(); ++i) {
            if (i > 0) {
                where.append(',');
            }
            where.append('?');
        }
        where.append(')');
        
		// The secure server id is written into the SQL text as a number, while the ids go through
		// bound arguments.
		Cursor cursor = null;
		try {
			cursor = queryAccountMessages(account, where.toString(), subqueryIdList.toArray(new String[0]));
			// An AccountLabel without a partition is passed so that parseCursor has the account
			// needed to build each message.
			list.addAll(this.parseCursor(cursor, new AccountLabel(account)));
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return list;
	}

    /**
     * This method deletes cached files of messages opened before the keep duration and removes or clears their records.
     * @param contentStorage file system component pointing to available storage
     * @param account the account selected
     * @param keepHours time to keep cached files, -1 to keep them
     */
    public void deleteAccountMessagesForDuration(ContentStorage contentStorage, Account account, long keepHours) {
        // keepHours of -1 disables cleanup entirely; other negative values put the cutoff in the
        // future, which matches every row.
        if (keepHours == -1) {
            return;
        }

        // The cutoff is now minus keepHours in milliseconds, e.g. keepHours 24 gives now minus
        // 86,400,000; rows opened before it qualify.
        String openTime = String.valueOf(System.currentTimeMillis() - keepHours * 60L * 60L * 1000L);
        
        // Only rows that still point at a cached file are considered.
        String where = "open_time_stamp < ?" + " AND file_path <> ''";
        // When ApplicationContext.getLastStartTime() equals this account's id, the row whose _id
        // equals getFirstStartTime() is excluded; the value is concatenated, not bound, so the
        // single bound argument still lines up.
        if (ApplicationContext.getLastStartTime() == account.getId()) {
	        where = where + " AND _id <> '" + ApplicationContext.getFirstStartTime() + "' ";
        }
        
        Cursor cursor = null;
        try {
            // This first pass only deletes files; the rows are changed in the two statements after
            // the loop.
            cursor = queryAccountMessages(account, where, new String[] { openTime });
            while (cursor.moveToNext()) {
                Message message;
                try {
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (JSONException e) {
                    ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".deleteAccountMessagesForDuration: " + ExceptionUtils.getFullStackTrace(e));
                    throw new IllegalStateException("Message db content is invalid");
                }

                if (!TextUtils.isEmpty(message.getFilePath())) {
                	String contactLabel = "";
                	// The modified time holds the secure server id written by
                	// buildMessageInPartition.
                	long secureServerId = message.getModifiedTime();
                	
                	// With no server id the summary names the directory; otherwise the contact's
                	// server name does, and an unknown contact leaves the label empty.
                	if (secureServerId == 0) {
                		contactLabel = message.getSummary();
                	} else {
                		//Use the secure server ID of the message to retrieve contact details
                		SecureAccount contact = DatabaseManager.getDatabase().getContactDao().findById(secureServerId);
                		if (contact != null) {
                			contactLabel = contact.getServer();
                		}
                	}
                	// The cache path combines the account label, an underscore and the contact
                	// label, then the folder and file path.
                	Uri messageBodyPath = UriBuilder.folderUri(account.getLabel() + "_" + contactLabel, message.getFolder(), message.getFilePath());
                	
                    try {
                        // A failed file deletion is only logged as a warning, so the loop
                        // continues and the row changes below still run.
                        contentStorage.deleteValue(messageBodyPath);
                    } catch (IOException e) {
                        ApplicationContext.getAppComponent().warn(MessageStore.class.getName() + ".deleteAccountMessagesForDuration: " + ExceptionUtils.getFullStackTrace(e));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // The argument order matches the placeholders: the manage folder code for message_type,
        // then the cutoff for open_time_stamp.
        String[] whereArgs = { String.valueOf(Folder.MANAGE.getCode()), openTime };
        // Rows outside the manage folder that were never synchronized (uid_validity and uid both
        // 0) are removed outright after their files were deleted.
        String where1 = "message_type <> ?" + " AND open_time_stamp < ?" + " AND file_path <> ''"
        		+ " AND uid_validity = 0" + " AND uid = 0";

        if (ApplicationContext.getLastStartTime() == account.getId()) {
	        where1 = where1 + " AND _id <> '" + ApplicationContext.getFirstStartTime() + "' ";
        }
        
        // Manage-folder rows match neither this delete nor the update below, so their rows and
        // file_path values stay even though their files were removed above.
        database.delete("messages_" + account.getId(), where1, whereArgs);

        //This part clears the cached file path of messages corresponding to folders other than manage
        String whereUpdate = "message_type <> ?" + " AND open_time_stamp < ?" + " AND file_path <> ''";

        if (ApplicationContext.getLastStartTime() == account.getId()) {
	        whereUpdate = whereUpdate + " AND _id <> '" + ApplicationContext.getFirstStartTime() + "' ";
        }
        
        // Synchronized rows (both uid fields non-zero) keep their record and only lose the file
        // path; a row with exactly one of the two at zero is neither deleted nor cleared.
        whereUpdate = whereUpdate + " AND uid_validity <> 0" + " AND uid <> 0";
        
        ContentValues values = new ContentValues();
        values.put("file_path", "");
        // The same whereArgs array fits because this clause has the same two placeholders in the
        // same order.
        database.update("messages_" + account.getId(), values, whereUpdate, whereArgs);

    }

    /**
     * This method deletes the matching messages of an account, also deleting physical files from the filesystem.
     * @param contentStorage file system component pointing to available storage
     * @param account the account selected
     * @param where the where clause mimicking that of a cursor query
     * @param whereArgs the where clause arguments mimicking that of a cursor query
     * @param deleteRows true to delete the rows, false to only clear their file path
     * @return number of rows deleted or updated
     */
    public int deleteMessages(ContentStorage contentStorage, Account account, String where, String[] whereArgs, boolean deleteRows) {
    	
    	// Collects the total size of the files deleted so that the cached size kept in the
    	// account's preferences can be reduced by it.
    	long fileSize = 0;
        ApplicationContext.getAppComponent().debug(MessageStore.class.getName() + ".deleteMessage: Delete Message by" + account.getLabel());
        Cursor cursor = null;
        try {
            // The where clause and arguments from the caller are used three times: for this scan
            // and for the final delete or update, so the same rows are affected each time.
            cursor = queryMessages(account.getId(), where, whereArgs, "open_time_stamp");
            while (cursor.moveToNext()) {
                Message message;
                try {
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (JSONException e) {
                    ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".deleteMessages: " + ExceptionUtils.getFullStackTrace(e));
                    throw new IllegalStateException("Message db content is invalid");
                }

                if (!TextUtils.isEmpty(message.getFilePath())) {
                	// The cache directory label here comes from the account user name, unlike the
                	// contact-based label used by the duration, size and trim routines.
                	Uri messageBodyPath = UriBuilder.folderUri(account.getLabel() + "_" + account.getUserName(), message.getFolder(), message.getFilePath());
                	
                    try {
                    	// The size is read before deletion because the file cannot be measured
                    	// afterwards.
                    	fileSize += contentStorage.getFileSize(messageBodyPath);
                        contentStorage.deleteValue(messageBodyPath);
                    } catch (IOException e) {
                        ApplicationContext.getAppComponent().warn(MessageStore.class.getName() + ".deleteMessage: " + ExceptionUtils.getFullStackTrace(e));
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

            // The preference update sits in finally, so the size freed so far is subtracted even
            // when reading a row throws.
            SharedPreferences prefs = ApplicationContext.getInstance()
                 .getSharedPreferences(account.getConfigPath(), Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            // A missing preference starts from 0, which can make the stored size negative after
            // subtraction.
            long currentSize = prefs.getLong(ApplicationContext.getInstance().getResources().getString(R.string.prefkey_current_cache_envelope_size), 0);
            
            currentSize -= fileSize;
            // commit writes the new size to the preferences synchronously before the rows are
            // touched.
            editor.putLong(ApplicationContext.getInstance().getResources()
                     .getString(R.string.prefkey_current_cache_envelope_size), currentSize).commit();
        }
        
        // true removes the matching rows and returns the delete count; false keeps them with an
        // empty file_path and returns the update count.
        if (deleteRows) {
        	return database.delete("messages_" + account.getId(), where, whereArgs);
        }
        else {
        	ContentValues values = new ContentValues();
        	values.put("file_path", "");
        	return database.update("messages_" + account.getId(), values, where, whereArgs);
        }
    }
    
    /**
     * This method deletes the oldest messages in an account until the latter's cache file size is within range.
     * @param contentStorage file system component pointing to available storage
     * @param account the account selected
     * @param currentSize the corresponding account's latest locally cache file size
     * @param targetSize the target size required by the corresponding account for local storage
     * @return resulting cached file size of the corresponding account 
     */
    public long deleteAccountMessagesForSize(ContentStorage contentStorage, Account account, long currentSize, long targetSize) {
    	
		// Candidates are all rows with a cached file in any folder, oldest opened first.
		String where1 = "file_path <> ''";
		ArrayList<String> idList = new ArrayList<String>();
		
		// The same start-time exclusion as in deleteAccountMessagesForDuration keeps one row out
		// of the scan for this account.
		if (ApplicationContext.getLastStartTime() == account.getId()) {
			where1 = where1 + " AND _id <> '" + ApplicationContext.getFirstStartTime() + "' ";
		}
		
		// The first idList entry is the manage folder code bound to message_type in both
		// statements below; message ids are appended after it.
		idList.add(String.valueOf(Folder.MANAGE.getCode()));
		
        Cursor cursor = null;
        long deletedFileSize = 0;
        // rowCount starts at the number of candidate rows and is reduced by one per row visited.
        int rowCount = -1;
        
        try {
        	
        	StringBuilder query = new StringBuilder("SELECT *");

        	query.append(" FROM messages_" + account.getId());
            query.append(" WHERE " + where1);
            query.append(" ORDER BY open_time_stamp");
            
            // No arguments are bound because the clause only holds literal values.
            cursor = database.rawQuery(query.toString(), null);
            // Stops the scan before the final row: with 3 candidates, rows 1 and 2 are visited,
            // rowCount reaches 1, and the most recently opened file is kept.
            rowCount = cursor.getCount();
        	
            // The last remaining row is never deleted
            while (cursor.moveToNext() && (rowCount != 1)) {
            	
                Message message;
                try {
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (JSONException e) {
                    ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".deleteAccountMessagesForSize: " + ExceptionUtils.getFullStackTrace(e));
                    throw new IllegalStateException("Message db content is invalid");
                }

                if (!TextUtils.isEmpty(message.getFilePath())) {
                	
                	String contactLabel = "";
                	long secureServerId = message.getModifiedTime();
                	
                	if (secureServerId == 0) {
                		contactLabel = message.getSummary();
                	} else {
                		//Use the secure server ID of the message to retrieve contact details
                		SecureAccount contact = DatabaseManager.getDatabase().getContactDao().findById(secureServerId);
                		if (contact != null) {
                			contactLabel = contact.getServer();
                		}
                	}
                	Uri messageBodyPath = UriBuilder.folderUri(account.getLabel() + "_" + contactLabel, message.getFolder(), message.getFilePath());
                	
                    try {
                    	// The file size is measured before deletion so it can be subtracted from
                    	// currentSize afterwards.
                    	deletedFileSize = contentStorage.getFileSize(messageBodyPath);
                    	// The id is recorded before deleteValue runs, so an exception there leaves
                    	// the id in the list while currentSize is not reduced.
                    	idList.add(String.valueOf(message.getId()));
                    	contentStorage.deleteValue(messageBodyPath);
                    	currentSize -= deletedFileSize;
                    	// Deletion stops as soon as the size drops below the target, e.g. current
                    	// 120, target 100, files of 15 and 10 give 105 then 95 and the loop ends.
                    	if (currentSize < targetSize) break;
                    } catch (Exception e) {
                        ApplicationContext.getAppComponent().warn(MessageStore.class.getName() + ".deleteAccountMessagesForSize: " + ExceptionUtils.getFullStackTrace(e));
                    }
                }
                --rowCount;
            }
        } finally {

            if (cursor != null) {
                cursor.close();
            }
        }
        
        // From here on only rows whose ids were collected are deleted or cleared.
        String where = "";
        
        // Local-only messages outside the manage folder are deleted
        where = "message_type <> ?" + " AND uid_validity = 0";
        where = where + " AND uid = 0";
		where = where + " AND file_path <> ''";
		
		// The first id list entry is the manage folder code bound to message_type
		String subselect = "_id IN (";
		// One placeholder per collected message id, starting at index 1 to skip the folder code;
		// with no ids the list is "()", which SQLite accepts and matches nothing.
		for (int i = 1; i < idList.size(); ++i) {
			if (i > 1) {
				subselect += ',';
			}
			subselect += '?';
		}
		subselect += ")";

		where = where + " AND " + subselect;
        
        // Local-only rows outside the manage folder whose files were removed are deleted outright.
        database.delete("messages_" + account.getId(), where, idList.toArray(new String[0]));
        
        //This part clears the cached file path of messages corresponding to folders other than manage
        where = "message_type <> ?" + " AND uid_validity <> 0";
        where = where + " AND uid <> 0";
        where = where + " AND file_path <> ''";
        where = where + " AND " + subselect;

        ContentValues values = new ContentValues();
        values.put("file_path", "");
        // Manage-folder rows are excluded by message_type <> ?, so their rows and file_path values
        // stay unchanged even when their files were removed.
        database.update("messages_" + account.getId(), values, where, idList.toArray(new String[0]));
        
        // The returned size reflects only files whose size was read and which were deleted without
        // an exception.
        return currentSize;
    } 

    /**
     * This method keeps the most recently opened cached files of an account within the given total size and deletes the older ones.
     * @param contentStorage file system component pointing to available storage
     * @param account the account selected
     * @param maxSize the total size of cached files to keep
     */
    public void trimAccountMessagesToSize(ContentStorage contentStorage, Account account, long maxSize) {

		// Only rows that still reference a cached file take part, minus the start-time row
		// excluded for this account.
		String where1 = "file_path <> ''";
		if (ApplicationContext.getLastStartTime() == account.getId()) {
			where1 = where1 + " AND _id <> '" + ApplicationContext.getFirstStartTime() + "' ";
		}

		ArrayList<String> idList = new ArrayList<String>();
		// Index 0 of idList is the manage code for message_type; collected message ids follow it.
		idList.add(String.valueOf(Folder.MANAGE.getCode()));

        Cursor cursor = null;
        try {
            // Newest opened first, so the most recently opened files get the size budget before
            // older ones.
            cursor = queryMessages(account.getId(), where1, null, "open_time_stamp DESC");
            long keptSize = 0;

            while (cursor.moveToNext()) {
                Message message;
                try {
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (JSONException e) {
                    ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".deleteAccountMessagesForSize: " + ExceptionUtils.getFullStackTrace(e));
                    throw new IllegalStateException("Message db content is invalid");
                }

                if (!TextUtils.isEmpty(message.getFilePath())) {

                	String contactLabel = "";
                	long secureServerId = message.getModifiedTime();

                	if (secureServerId == 0) {
                		contactLabel = message.getSummary();
                	} else {
                		//Use the secure server ID of the message to retrieve contact details
                		SecureAccount contact = DatabaseManager.getDatabase().getContactDao().findById(secureServerId);
                		if (contact != null) {
                			contactLabel = contact.getServer();
                		}
                	}
                	Uri messageBodyPath = UriBuilder.folderUri(account.getLabel() + "_" + contactLabel, message.getFolder(), message.getFilePath());

                    try {
                    	long fileSize = contentStorage.getFileSize(messageBodyPath);
                    	// Files are kept while the running total fits, and a too-large file does
                    	// not end the scan, e.g. maxSize 100 with sizes 60, 50, 30 keeps 60,
                    	// deletes 50, then keeps 30 for a total of 90.
                    	if (keptSize + fileSize > maxSize) {
                    		idList.add(String.valueOf(message.getId()));
                    		contentStorage.deleteValue(messageBodyPath);
                    		// continue skips adding the size, so a deleted file does not count
                    		// against the budget.
                    		continue;
                    	}
                    	// Only kept files add to the running total.
                    	keptSize += fileSize;
                    } catch (IOException e) {
                    	// Files that cannot be measured or deleted are skipped
                    }
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Local-only messages outside the manage folder are deleted
        String where = "message_type <> ?" + " AND file_path <> ''";
        where = where + " AND uid_validity = 0";
        where = where + " AND uid = 0";

		// The first id list entry is the manage folder code bound to message_type
		String subselect = "_id IN (";
		// Builds one placeholder per deleted file's id; with no deletions the list is "()" and
		// neither statement below changes anything.
		for (int i = 1; i < idList.size(); ++i) {
			if (i > 1) {
				subselect += ',';
			}
			subselect += '?';
		}
		subselect += ")";

		where = where + " AND " + subselect;

        // The delete and update mirror deleteAccountMessagesForSize: local-only non-manage rows go
        // away, synchronized ones lose their file path, and manage rows stay.
        database.delete("messages_" + account.getId(), where, idList.toArray(new String[0]));

        //This part clears the cached file path of messages corresponding to folders other than manage
        where = "message_type <> ?" + " AND file_path <> ''";
        where = where + " AND uid_validity <> 0";
        where = where + " AND uid <> 0";
        where = where + " AND " + subselect;

        ContentValues values = new ContentValues();
        values.put("file_path", "");
        database.update("messages_" + account.getId(), values, where, idList.toArray(new String[0]));
    }
    
    /**
     * This method retrieves the server uids of the messages of a given type and uid validity.
     * @param accountId id of the table corresponding to an account
     * @param messageType type of message related to the folder
     * @param uidValidity uid validity the messages must have
     * @return list of uids corresponding to the parameters provided
     */
	public List<Long> listUids(long accountId, long messageType, long uidValidity) {
		// Returns the uid of every row with the given type and uid validity, in table order;
		// repeated uids are kept.
		Cursor cursor = null;
		String where = "message_type = ?" + " AND uid_validity = ?";
        String[] whereArgs = {String.valueOf(messageType), String.valueOf(uidValidity)};
        StringBuilder query = new StringBuilder("SELECT uid");

        query.append(" FROM messages_" + accountId);
        query.append(" WHERE " + where);
        List<Long> idList = new ArrayList<Long>();
        
		try {
						
			cursor = database.rawQuery(query.toString(), whereArgs);
            while (cursor.moveToNext()) {
            	// uid is read as a long from the first and only selected column.
            	long uid = cursor.getLong(0);
                idList.add(uid);
            }
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return idList;
	}
    
	/**
     * Number of rows in the account's table that carry this message_id.
     */
	public long countMessages(ContentStorage contentStorage, Account account, String messageId) {
		// The count is the number of cursor rows; contentStorage takes no part in it.
		Cursor cursor = queryAccountMessages(account, "message_id=?", new String[]{messageId});
		try {
			return cursor.getCount();
		} finally {
			// queryAccountMessages returns the cursor from rawQuery directly, so it is closed here
			// without a null check.
			cursor.close();
		}
	}

    /**
     * This method returns the size of the cached file of a message.
     * @param contentStorage file system component pointing to available storage
     * @param account the account selected
     * @param messageId message_id of the message in the account table
     * @return size of the cached file, or 0 if it is missing or cannot be checked
     */
	public long getMessageSize(ContentStorage contentStorage, Account account, String messageId) {
		// Only the first row carrying the message_id is measured.
		Cursor cursor = null;
        Message message = null;
        long fileSize = 0;
        
        try {
        	cursor = queryAccountMessages(account, "message_id=?", new String[]{messageId});
            if (cursor.moveToFirst()) {
                try {
                    // A failure to read the row is only logged, leaving message null, so the size
                    // stays 0.
                    message = new MessageCursor(account, cursor).readMessage();
                } catch (Exception e) {
                	ApplicationContext.getAppComponent().onMessage(MessageStore.class.getName() + ".getMessageSize: " + ExceptionUtils.getFullStackTrace(e));
                }
                if (message != null && !TextUtils.isEmpty(message.getFilePath())) {
                	// The path uses the account user name as directory label, as deleteMessages
                	// does.
                	Uri messageBodyPath = UriBuilder.folderUri(account.getLabel() + "_" + account.getUserName(), message.getFolder(), message.getFilePath());
                	
                	try {
                		fileSize = contentStorage.getFileSize(messageBodyPath);
                	} catch (Exception ioe) {
                		// Any failure while measuring returns 0, so a missing file and an empty
                		// one look the same.
                		return (long) 0;	//Return empty file size if we fail to check for file in location
                	}
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return fileSize;
	}
	
    /**
     * This method counts the messages of a folder that also match the filter's query.
     * @param filter An object indicating constraints for the query. May include folder source and a query
     * @param labels the partitioning criteria selecting the table
     * @return number of matching messages
     */
	public long countFilteredMessages(Filter filter, LabelSource labels) {
        // Falls back to the base count for filters that are not a MessageFilter, including null.
        if (!(filter instanceof MessageFilter)) {
            return super.count(filter, labels);
        }

        MessageFilter messageFilter = (MessageFilter) filter;
        StringBuilder where = new StringBuilder();
        Folder folder = messageFilter.getFolder();

        // The filter's query text is appended only together with a folder; without a folder the
        // whole table is counted and the query text is ignored.
        if (folder != null) {
        	long myInteger = folder.getCode();
        	where.append("message_type=" + myInteger + " AND " + messageFilter.getQuery());
        }

        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();
        sqlBuilder.setTables(getTableName(labels));
        
        String query = sqlBuilder.buildQuery(
                new String[]{"COUNT(_id)"},
                !TextUtils.isEmpty(where) ? where.toString() : null,
                null,
                null,
                null,
                null,
                null);        

        // Parsing mirrors count(): a null cell or a value outside the int range gives 0.
        List<String[]> list = rawRows(query);
        long count = 0;
        if (list != null && !list.isEmpty()) {
            String value = list.get(0)[0];
            if (value == null) {
                return 0;
            }

            try {
            	count = Integer.parseInt(value);
            } catch (NumberFormatException ne) {
                count = 0;
            }
        }

        return count;
    
	}

	/**
	 * A null filter and null sort read every row of the source table, newest _id first; the source
	 * rows stay where they are and copies are saved into the target table.
	 */
	public void moveAllMessages(Account account, String from, String to, boolean clearId) {
		List<Message> messageList = queryList(null, null, new AccountLabel(account, from));
        
        for (Message message: messageList) {
            // With clearId the copies lose their source _id before being saved into the target
            // table.
            if (clearId) {
                message.setId(0);
            }

            save(message, new AccountLabel(account, to));
        }
    }

    /**
     * Only manage-folder rows are considered, and find in the target table decides whether each
     * one is missing.
     */
    public void copyMissingMessages(Account account, String from, String to, boolean clearId) {
    	MessageFilter filter = new MessageFilter();
    	filter.setFolder(Folder.MANAGE);
    	List<Message> messageList = queryList(filter, null, new AccountLabel(account, from));

        for (Message m : messageList) {
            // find runs against the target partition, so a message already present there is left
            // as it is.
            Message existing = (Message) find(m, new AccountLabel(account, to));
            if (existing == null) {
                if (clearId) {
                    m.setId(0);
                }
                save(m, new AccountLabel(account, to));
            }
        }
    }

    public void createPartitionTable(Account account, String partition) {
        // IF NOT EXISTS makes repeat calls harmless; the schema holds the columns this class
        // filters on, such as message_id, message_type, file_path, open_time_stamp,
        // secure_server_id, uid and uid_validity.
        String sql = "CREATE TABLE IF NOT EXISTS " + getTableName(new AccountLabel(account, partition)) + " (_id"
                + " INTEGER PRIMARY KEY AUTOINCREMENT, message_id TEXT NOT NULL, "
                + "file_path TEXT NOT NULL, " 
                + "from_email TEXT NOT NULL, " 
                + "subject TEXT NOT NULL, "
                + "sent_time_stamp INTEGER NOT NULL, " 
                + "open_time_stamp INTEGER NOT NULL, "
                + "last_access_time_stamp INTEGER NOT NULL DEFAULT CURRENT_TIMESTAMP, " 
                + "has_attachment INTEGER NOT NULL DEFAULT '0', "
                + "to_recipients TEXT NOT NULL DEFAULT '', "
                + "cc_recipients TEXT NOT NULL DEFAULT '', " 
                + "bcc_recipients TEXT NOT NULL DEFAULT '', "
                + "attachment_size INTEGER NOT NULL DEFAULT '0', " 
                + "message_security INTEGER NOT NULL DEFAULT '0', "
                + "is_offline INTEGER NOT NULL DEFAULT '0', " 
                + "message_type INTEGER NOT NULL, "
                + "secure_server_id INTEGER NOT NULL, "
                + "secure_server TEXT, "
        		+ "secure_server_forgot TEXT, "
                + "uid_validity INTEGER NOT NULL, "
                + "uid INTEGER NOT NULL,"
        		+ "send_direct INTEGER NOT NULL"
        		+ ")";
        database.execSQL(sql);
    }
    
    public void createAccountTable(Account account) {
        // The account-wide table is the partition with an empty suffix, the same table
        // queryAccountMessages reads.
        createPartitionTable(account, "");
    }
    
    public void dropAccountTable(Account account) {
        dropPartitionTable(account, "");
    }
    
    public void dropPartitionTable(Account account, String partition) {
        // IF EXISTS lets the drop run even when the partition table was never created.
        String sql = "DROP TABLE IF EXISTS " + getTableName(new AccountLabel(account, partition));
        database.execSQL(sql);
    }


    /**
     * Returns true if there are any cached files of the manage folder in local storage.
     * @param accountId the account selected
     * @return the corresponding table has cached messages
     */
    public boolean hasCachedFiles(long accountId) {
		Cursor c = null;
        int count = 0;
		// The empty-string argument makes file_path <> ? exclude rows without a cached file.
		String where = "message_type = ?" + " AND file_path <> ?";
		String whereArgs[] = {String.valueOf(Folder.MANAGE.getCode()), ""};
		StringBuilder query = new StringBuilder("SELECT COUNT(_id)");

        query.append(" FROM messages_" + accountId);
        query.append(" WHERE " + where);

        try {
            c = database.rawQuery(query.toString(), whereArgs);
            if (c.moveToFirst()) {
                count = c.getInt(0);
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        
		// Any matching manage row with a file path gives true, and zero rows give false.
		if (count > 0) return true;
		return false;
	}
    
}
