/*
 * Builds the manage screen's page for one account. loadInBackground reads a page of recipient
 * rows, filtered by local and term, groups them per message, and then fetches the messages. Next
 * it keeps only the groups whose message was found, in group order, and adds the total count of
 * matching recipients. The loaders's own deliverResult, onStartLoading, onStopLoading and onReset
 * callbacks cache the last result, replay it on start, and reload only when there is none or the
 * content has changed.
 */
package com.cisco.bce.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.RecipientDetailsDao;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.model.ManageStateContent;
import com.cisco.bce.session.ClientSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of the sent messages of an account from the database: the messages, their
 * recipients grouped per message in the same order, and the number of recipients of all pages.
 * The account's flags hold the id of the secure server it manages.
 */
public class ManageLoader extends AsyncTaskLoader<ManageStateContent> {
    private final ClientSession session;
    private final Account account;
    private final int pageNumber;
    private final int pageSize;
    private final boolean local;
    private final String term;
    /**
     * Last loaded page, kept across stop and start so the screen can be refilled without a new
     * query.
     */
    private ManageStateContent content;

    public ManageLoader(Context context, ClientSession session, Account account, int pageNumber,
            int pageSize, boolean local, String term) {
        super(context);
        this.session = session;
        this.account = account;
        this.pageNumber = pageNumber;
        this.pageSize = pageSize;
        this.local = local;
        this.term = term;
    }

    @Override
    public ManageStateContent loadInBackground() {
        DatabaseProvider database = session.getDatabase();
        RecipientDetailsDao recipients = database.getServerDao();
        // The flags field carries the server id, which scopes both the recipient and the message
        // queries.
        long serverId = account.getFlags();
        List page = recipients.listRecipients(account.getId(), pageNumber, pageSize, local, term, serverId);
        List groups = recipients.groupByMessage(page);
        List<RecipientDetails> ids = new ArrayList<RecipientDetails>();
        // Each group's first row stands for its message; for example, three groups give three rows
        // to look up.
        for (Object group : groups) {
            ids.add((RecipientDetails) ((List) group).get(0));
        }
        // Messages may come back in any order and may lack some groups, so they are matched by id
        // below.
        List<Message> found = database.getMessageDao().getMessagesForRecipients(account, ids, serverId);
        // The list pairs the n-th message with the n-th group, so the messages follow the groups.
        ArrayList messages = new ArrayList();
        ArrayList<List<RecipientDetails>> kept = new ArrayList<List<RecipientDetails>>();
        // Walking the groups in the outer loop keeps their order. A group whose message is missing
        // is dropped along with it, so messages and groups stay the same length.
        for (Object group : groups) {
            long messageId = ((RecipientDetails) ((List) group).get(0)).getMessageId();
            for (Message message : found) {
                if (message.getId() == messageId) {
                    messages.add(message);
                    kept.add((List<RecipientDetails>) group);
                    break;
                }
            }
        }
        ManageStateContent result = new ManageStateContent();
        result.setMessages(messages);
        result.setRecipientGroups(kept);
        // The count covers every page under the same filters, not only the rows loaded above.
        result.setPosition(recipients.countRecipients(account.getId(), local, term, serverId));
        return result;
    }

    @Override
    public void deliverResult(ManageStateContent data) {
        // The result is cached even while the loader is stopped, but it is only handed on while it
        // is started.
        content = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // Any cached page is shown at once; a fresh load follows only when none exists or a change
        // was flagged.
        if (content != null) {
            deliverResult(content);
        }
        if (takeContentChanged() || content == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Stopping cancels a running load, and onReset then also drops the cached page.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        content = null;
    }
}
