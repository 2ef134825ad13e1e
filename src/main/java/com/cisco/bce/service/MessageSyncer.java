/*
 * Pulls recipient records from a remote report service through appController.fetchReport and
 * stores them in the local database, reporting each outcome through a Request parcelled into the
 * caller's Bundle. syncByLastModified is the entry point: with lastSync zero it delegates to
 * syncByCreateDate; otherwise it reads a first page of 200 and, if much remains, pages on through
 * syncBatch. Every fetch goes through fetchWithRetry, and pages are written by storeMessages
 * inside one transaction each. The synced and total fields are progress counters shared by these
 * methods, and the optional callback and listener must be set before a sync to receive failures
 * and progress.
 */
package com.cisco.bce.service;

import android.content.ContentValues;
import android.os.Bundle;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.applicationController.StorageException;
import com.cisco.bce.asyncRequests.SdkAsyncRequest;
import com.cisco.bce.db.DatabaseProvider;
import com.cisco.bce.db.Filter;
import com.cisco.bce.db.label.AccountIdLabel;
import com.cisco.bce.db.label.LabelSource;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetailsCursor;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.callback.ConnectionCallback;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.RecipientInfo;

import java.util.Arrays;
import java.util.Map;

/**
 * Statuses from getStatus are read the same way in every method: 0 is success, 2 a failed login,
 * 401 a disabled connection, and the other codes from 400 to 407 a connection failure.
 */
public class MessageSyncer {

    /**
     * Source of every report page; each call goes through fetchWithRetry.
     */
    private ApplicationControllerApi appController;

    /**
     * Supplies the DatabaseProvider that storeMessages writes to and that syncByLastModified
     * counts stored recipients in.
     */
    private ServiceComponents provider;
    /**
     * Optional; while null, no progress is reported.
     */
    private ProgressListener listener;
    /**
     * Records counted as done in the current run; reset to 0 by syncByCreateDate, set to 200 by
     * syncByLastModified before paging, then raised by each successful batch.
     */
    private int synced;
    /**
     * Expected record count, used for progress and for the stop test after a failed batch; set
     * from getRecipientCount or from the remote count minus the local count.
     */
    private int total;
    /**
     * Provides the Request whose retries and token fields carry each sync's outcome into the
     * Bundle.
     */
    private SdkAsyncRequest asyncRequest;
    /**
     * Optional; every failure notice checks it for null first.
     */
    private ConnectionCallback callback;

	/**
	 * Leaves listener and callback null; set them through setCallback and setListener before
	 * syncing.
	 */
	public MessageSyncer (ServiceComponents provider, ApplicationControllerApi appController, SdkAsyncRequest asyncRequest ) {
        this.provider = provider;
        this.appController = appController;
        this.asyncRequest = asyncRequest;
    }

    /**
     * Sorts details in place by ascending last-modified date, so a caller reading details[0]
     * afterwards gets the oldest record, then stores each record modified at or after lastSync in
     * the "_temp" partition. Returns the last-modified date of the last sorted element, the newest
     * in the page even if it was skipped, or 0 for null or empty input.
     */
    private long storeMessages(Account account, RecipientInfo[] details, long lastSync, long timestamp) {
        long maxTime = 0;
        if (details != null){
            ContentValues[] values = new ContentValues[details.length];

            DatabaseProvider database = provider.getDatabase();
            database.beginTransaction();
            try {
                // Sorting first makes maxTime end as the largest date; for example, dates 300,
                // 100, 200 sort to 100, 200, 300 and the method returns 300.
                Arrays.sort(details, new MessageComparator());
                for (int i = 0; i < details.length; i++) {
                    maxTime = details[i].getLastModifiedDate();
                    // Records older than lastSync are skipped and their values slot stays null;
                    // with lastSync 0 every record passes.
                    if ((maxTime >= lastSync)) {
                        // Each record must carry a "msgId" parameter naming the message to find or
                        // build.
                        String msgId = details[i].getParameters().get("msgId").toString();
                        Message message = database.getMessageDao().buildMessageInPartition(msgId, account, "_temp", details[i], timestamp);
                        if (message!=null) {
                        	values[i] = RecipientDetailsCursor.toContentValues(details[i], message, 1);
                            database.getServerDao().insertRecipients(account, "_temp", values[i]);
                        } else {
                            // Throwing skips setTransactionSuccessful, so the finally block ends
                            // the transaction without marking it successful and the exception
                            // reaches the sync caller.
                            throw new UnsupportedOperationException("Message wasn't found or created");
                        }
                    }
                }
                // Success is marked only after every record in the page is stored; endTransaction
                // in the finally block runs on both paths.
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
		}
        return maxTime;
	}
	
    /**
     * Calls fetchReport once and, while the status is one of the codes 400 to 407, calls itself
     * with one fewer resend; with nTimesToResend 5 that is up to six calls. Other statuses,
     * including 0 and 2, return at once, and the last response is returned even if it still
     * failed. Callers pass the start position as j and the page size as additionalPagingInfo.
     */
    private MessageInformation fetchWithRetry(String userAccount, String password,
            int j, int additionalPagingInfo, String area, Map<String, Object> requestParameters, String sortBy, boolean sortAscending, int nTimesToResend) throws StorageException {

		MessageInformation client = appController.fetchReport(userAccount, password, j,
				additionalPagingInfo, area, requestParameters, sortBy,
				sortAscending);

		// Unlike the failure branches in the sync methods, this list includes 401, so a disabled
		// connection is also retried before it is reported.
		if (	(client.getStatus() == 400)
				|| (client.getStatus() == 407)
				|| (client.getStatus() == 403)
				|| (client.getStatus() == 402)
				|| (client.getStatus() == 404)
				|| (client.getStatus() == 405)
				|| (client.getStatus() == 406)
				|| (client.getStatus() == 401) ) {
            if (nTimesToResend > 0)
                return fetchWithRetry(userAccount, password, j,
                    additionalPagingInfo, area, requestParameters, sortBy, sortAscending,
                    nTimesToResend - 1);
		}

		return client;

	}

	/**
	 * Fetches one page of pageSize records from startPosition in descending order of sortBy,
	 * reports any failure, and stores the page. Returns -1 on any non-zero status or when the page
	 * reaches more than a minute before lastSync, otherwise the number of records received, 0 for
	 * an empty page; callers treat a count below pageSize as the end of the data.
	 */
	public int syncBatch(Bundle bundle, Account account, String rdcServer, double pageSize, int startPosition, String area, Map<String, Object> requestParameters, String sortBy, long lastSync, long timestamp)
			throws StorageException {

        Request request = asyncRequest.getRequest();

        // Up to five resends after the first call, each only for the codes 400 to 407.
        int nTimesToResend = 5;

        // pageSize is truncated to int, so 50.0 requests 50 records.
        MessageInformation client = fetchWithRetry(account.getLabel(), rdcServer, startPosition, (int)pageSize, area, requestParameters, sortBy, false, nTimesToResend);

        // The raw status goes into retries, so 0 there means the last fetch succeeded.
        request.setRetries(client.getStatus());
		if (client.getStatus() == 2) {
			ApplicationContext.getAppComponent().onMessage("Failed login attempt - " + account.getLabel() + " ("	+ account.getUserName() + ")");
			if (callback != null)
			    callback.onLoginFailed(asyncRequest);
		}
		else if (client.getStatus() == 401) {
			ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
			if (callback != null)
				callback.onConnectionDisabled(asyncRequest);
		}
		else if (			(client.getStatus() == 400)
								|| (client.getStatus() == 407)
								|| (client.getStatus() == 403)
								|| (client.getStatus() == 402)
								|| (client.getStatus() == 404)
								|| (client.getStatus() == 405)
								|| (client.getStatus() == 406) ) {
			ApplicationContext.getAppComponent().onMessage("Couldn't connect "+account.getUserName());
			if (callback != null)
				callback.onConnectionFailed(asyncRequest);
		}

        int result;

        // Any non-zero status, including codes not listed above, ends this batch with the
        // service's error message as token.
        if (client.getStatus() != 0){
            request.setToken(client.getErrorMessage());
            bundle.putParcelable(Request.class.getName(), request);

            result = -1;
        }
        else {
            bundle.putParcelable(Request.class.getName(), request);

            //  Sync details
            RecipientInfo[] details = client.getRecipients();

            if (details.length > 0){
                // storeMessages sorts details ascending, so the test below reads the oldest record
                // of the page.
                storeMessages(account, details, lastSync, timestamp);
            }

            // With lastSync 0 the age test is off. Example: lastSync 1,000,000 and an oldest
            // record at 930,000, below 940,000, give -1 even though the page was stored.
            if ((lastSync!=0)&&(details.length > 0)&&(details[0].getLastModifiedDate() < (lastSync - 60000)))
                result = -1;
            else    result = details.length;
        }
        return result;
    }

    /**
     * Full sync ordered by createDate: a one-record probe gives the expected total and the newest
     * create date, then syncBatch pages through all records until a page comes back short. After
     * that it polls: each round fetches the newest record and, if its create date is later than
     * the last one covered, pages from the top storing records until it reaches older data,
     * repeating until nothing newer arrives. All exits are returns from inside the loops, after
     * writing the Request to the bundle.
     */
    public void syncByCreateDate(Bundle bundle, Account account, String rdcServer, String area, Map<String, Object> requestParameters, int pageSize, long lastSync, long timestamp)
            throws StorageException {

        if (listener != null)
            listener.onProgress(this, 0, 0, 1);

        // Counters restart for each run; total stays 1 until the probe supplies a count.
        synced = 0;
        total = 1;

        Request request = asyncRequest.getRequest();

        int nTimesToResend = 5;

        // Probe of one record at position 1, newest create date first, used only for the count and
        // the starting dates.
        MessageInformation client = fetchWithRetry(account.getLabel(), rdcServer, 1, 1, area, requestParameters, "createDate", false, nTimesToResend);

        request.setRetries(client.getStatus());
        if (client.getStatus() == 2) {
            ApplicationContext.getAppComponent().onMessage("Failed login attempt - " + account.getLabel() + " ("	+ account.getUserName() + ")");
            if (callback != null)
                callback.onLoginFailed(asyncRequest);
        }
        else if (client.getStatus() == 401) {
            ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
            if (callback != null)
                callback.onConnectionDisabled(asyncRequest);
        }
        else if (			(client.getStatus() == 400)
                || (client.getStatus() == 407)
                || (client.getStatus() == 403)
                || (client.getStatus() == 402)
                || (client.getStatus() == 404)
                || (client.getStatus() == 405)
                || (client.getStatus() == 406) ) {
            ApplicationContext.getAppComponent().onMessage("Couldn't connect "+account.getUserName());
            if (callback != null)
                callback.onConnectionFailed(asyncRequest);
        }

        if (client.getStatus() != 0){
            request.setToken(client.getErrorMessage());
            bundle.putParcelable(Request.class.getName(), request);
        }
        else {

            bundle.putParcelable(Request.class.getName(), request);

            RecipientInfo[] details = client.getRecipients();

            // An empty probe skips paging and falls through to the retries 99 marking after this
            // block.
            if (details.length!=0) {

                //  Sync details
                long minTime = details[0].getLastModifiedDate();
                total = client.getRecipientCount();
                // Highest create date already covered; polling only pages while records are newer
                // than this.
                long maxTime = details[0].getCreateDate();

                int res = 0;
                int offset = 0;
                nTimesToResend = 5;
                // Ends only through the returns inside; a batch at offset o starts at position o +
                // 1, so with pageSize 50 batches start at 1, 51, 101.
                while (true) {
                    res = syncBatch(bundle, account, rdcServer, pageSize, offset + 1, area, requestParameters, "createDate", lastSync, timestamp);
                    if (res == -1) {
                        // Stops once synced reaches total; otherwise the countdown is tested and
                        // then decremented, so starting at 5, five consecutive -1 results retry
                        // and the sixth stops.
                        if ((synced >= total) || (nTimesToResend-- <=0 )) {
                            if (listener != null)
                                listener.onProgress(this, 1, total, total);
                            return;
                        }
                        // Retry the same page
                        res = pageSize;
                    } else {
                        // A successful batch resets the countdown, so the limit applies to
                        // consecutive failures only.
                        nTimesToResend = 5;
                        offset += res;
                        synced += res;
                        if (listener != null)
                            listener.onProgress(this, 1, synced, total);
                    }
                    // A page shorter than pageSize, including an empty one, means paging reached
                    // the end and polling starts.
                    if (res != pageSize) {
                        while (true) {
                            // Polls one record with at most one resend, unlike the five allowed
                            // for the probe.
                            client = fetchWithRetry(account.getLabel(), rdcServer, 1, 1, area, requestParameters, "createDate", false, 1);
                            request.setRetries(client.getStatus());
                            if (client.getStatus() == 2) {
                                ApplicationContext.getAppComponent().onMessage("Failed login attempt - "
                                        + account.getLabel() + " ("
                                        + account.getUserName() + ")");
                                if (callback != null)
                                    callback.onLoginFailed(asyncRequest);
                            } else if (client.getStatus() == 401) {
                                ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
                                if (callback != null)
                                    callback.onConnectionDisabled(asyncRequest);
                            } else if (client.getStatus() == 407
                                    || client.getStatus() == 402
                                    || client.getStatus() == 404
                                    || client.getStatus() == 405
                                    || client.getStatus() == 406
                                    || client.getStatus() == 403
                                    || client.getStatus() == 400) {
                                ApplicationContext.getAppComponent().onMessage("Couldn't connect "
                                        + account.getUserName());
                                if (callback != null)
                                    callback.onConnectionFailed(asyncRequest);
                            }

                            // Any failed poll ends the sync with the service's error message as
                            // token.
                            if (client.getStatus() != 0){
                                request.setToken(client.getErrorMessage());
                                bundle.putParcelable(Request.class.getName(), request);
                                return;
                            }

                            bundle.putParcelable(Request.class.getName(), request);

                            //  Sync details
                            details = client.getRecipients();

                            // An empty poll result is marked with retries 99 and ends the sync.
                            if (details.length == 0){
                                request.setRetries(99);
                                request.setToken(client.getErrorMessage());
                                bundle.putParcelable(Request.class.getName(), request);
                                return;
                            }

                            long newestTime = details[0].getCreateDate();

                            //  No new messages
                            if (newestTime <= maxTime) {
                                // minTime comes from the first probe, not from this poll.
                                bundle.putLong("updatedLastSyncMillis", minTime);
                                if (listener != null)
                                    listener.onProgress(this, 1, total, total);
                                return;
                            }

                            // Pages again from position 1, newest first, until a page's time is no
                            // later than maxTime; offset_next counts records already fetched in
                            // this round.
                            int offset_next = 0;
                            long pageTime = newestTime;
                            while (pageTime > maxTime) {

                                // Reloads the Request stored under the same key by the previous
                                // step before updating it.
                                request = bundle.<Request>getParcelable(Request.class.getName());
                                client = fetchWithRetry(account.getLabel(), rdcServer, 1 + offset_next, pageSize, area, requestParameters, "createDate", false, 1);
                                request.setRetries(client.getStatus());
                                if (client.getStatus() == 2) {
                                    ApplicationContext.getAppComponent().onMessage("Failed login attempt - "
                                            + account.getLabel() + " ("
                                            + account.getUserName() + ")");
                                    if (callback != null)
                                        callback.onLoginFailed(asyncRequest);
                                } else if (client.getStatus() == 401) {
                                    ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
                                    if (callback != null)
                                        callback.onConnectionDisabled(asyncRequest);
                                } else if (client.getStatus() == 407
                                        || client.getStatus() == 402
                                        || client.getStatus() == 404
                                        || client.getStatus() == 405
                                        || client.getStatus() == 406
                                        || client.getStatus() == 403
                                        || client.getStatus() == 400) {
                                    ApplicationContext.getAppComponent().onMessage("Couldn't connect "
                                            + account.getUserName());
                                    if (callback != null)
                                        callback.onConnectionFailed(asyncRequest);
                                }

                                if (client.getStatus() != 0){
                                    request.setToken(client.getErrorMessage());
                                    bundle.putParcelable(Request.class.getName(), request);
                                    return;
                                } else {
                                    bundle.putParcelable(Request.class.getName(), request);

                                    //  Sync details
                                    details = client.getRecipients();

                                    if (details.length <= 0) {
                                        request.setRetries(99);
                                        request.setToken(client.getErrorMessage());
                                        bundle.putParcelable(Request.class.getName(), request);
                                        return;
                                    }
                                    // storeMessages re-sorts details ascending by last-modified
                                    // date, so pageTime below is the create date of the page's
                                    // earliest-modified record.
                                    storeMessages(account, details, lastSync, timestamp);

                                    pageTime = details[0].getCreateDate();
                                    offset_next += details.length;
                                }
                            }
                            // The next poll compares against the newest create date this round
                            // covered.
                            maxTime = newestTime;
                        }
                    }
                }
            }

            // Reached only when the probe returned no records, since the paging loop ends only by
            // returning; retries 99 marks that empty result.
            request.setRetries(99);
            request.setToken(client.getErrorMessage());
            bundle.putParcelable(Request.class.getName(), request);
        }
    }

    /**
     * Optional receiver of login, disabled-connection and connection failures; may be replaced or
     * cleared between syncs.
     */
    public void setCallback(ConnectionCallback callback) {
        this.callback = callback;
    }

    /**
     * Optional progress receiver; onProgress gets this syncer, a first value of 0 before paging
     * and 1 during it, the done count and the total.
     */
    public void setListener(ProgressListener listener) {
        this.listener = listener;
    }

    /**
     * Incremental sync by lastModifiedDate; a lastSync of 0 means no earlier sync and runs the
     * full create-date sync instead. Otherwise the first page of 200 is stored and, when more than
     * 100 records remain by count, paging and polling follow the same pattern as syncByCreateDate
     * with last-modified dates in place of create dates.
     */
    public void syncByLastModified(Bundle bundle, Account account, String rdcServer, String area, Map<String, Object> requestParameters, int pageSize, long lastSync, long timestamp)
            throws StorageException {
        if (lastSync == 0){
            syncByCreateDate(bundle, account, rdcServer, area, requestParameters, pageSize, lastSync, timestamp);
        } else {
            // Clock time read before the first fetch; it becomes updatedLastSyncMillis on every
            // paging exit and on the final success path.
            long maxTime = System.currentTimeMillis();
            int nTimesToResend = 5;
            // Fixed first page of 200 newest-modified records, with up to five resends.
            MessageInformation client = fetchWithRetry(account.getLabel(), rdcServer, 1, 200, area, requestParameters, "lastModifiedDate", false, nTimesToResend);

            Request request = asyncRequest.getRequest();

            request.setRetries(client.getStatus());
            if (client.getStatus() == 2) {
                ApplicationContext.getAppComponent().onMessage("Failed login attempt - " + account.getLabel() + " ("	+ account.getUserName() + ")");
                if (callback != null)
                    callback.onLoginFailed(asyncRequest);
            }
            else if (client.getStatus() == 401) {
                ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
                if (callback != null)
                    callback.onConnectionDisabled(asyncRequest);
            }
            else if (			(client.getStatus() == 400)
                    || (client.getStatus() == 407)
                    || (client.getStatus() == 403)
                    || (client.getStatus() == 402)
                    || (client.getStatus() == 404)
                    || (client.getStatus() == 405)
                    || (client.getStatus() == 406) ) {
                ApplicationContext.getAppComponent().onMessage("Couldn't connect "+account.getUserName());
                if (callback != null)
                    callback.onConnectionFailed(asyncRequest);
            }

            if (client.getStatus() != 0){
                request.setToken(client.getErrorMessage());
                bundle.putParcelable(Request.class.getName(), request);
            }
            else {

                bundle.putParcelable(Request.class.getName(), request);

                //  Sync details
                RecipientInfo[] details = client.getRecipients();

                // No modified records: marked with retries 99, and no updatedLastSyncMillis is
                // written.
                if (details.length == 0){
                    request.setRetries(99);
                    request.setToken(client.getErrorMessage());
                    bundle.putParcelable(Request.class.getName(), request);
                } else {
                    // Newest last-modified date in the page, since storeMessages sorts details
                    // ascending and returns the last element's date.
                    long time = storeMessages(account, details, lastSync, timestamp);
                    // A page shorter than the fixed first page of 200 already holds every modified
                    // record, so this branch saves the newest stored date as the next lastSync.
                    // A full page goes on to batch paging below.
                    if ((time > 0) && (details.length < 200)){
                        bundle.putLong("updatedLastSyncMillis", time);
                        request.setRetries(0);
                        request.setToken(client.getErrorMessage());
                        bundle.putParcelable(Request.class.getName(), request);
                    } else {
                        // Remaining work is the service's total count minus the recipient rows
                        // already stored, counted with no filter and a label for this account.
                        int expected = client.getRecipientCount();
                        Filter filter = null;
                        LabelSource l = (LabelSource)(new AccountIdLabel(account, ""));
                        int received = (int)provider.getDatabase().getServerDao().count(filter, l);
                        total = expected - received;
                        // Example: expected 1000 and received 700 give total 300, raised to 400 by
                        // the step below; a total of 100 or less skips paging and goes straight to
                        // the success marking.
                        if (total > 100){
                            if (total > 200)
                                total += 100;

                            if (listener != null)
                                listener.onProgress(this, 0, 0, 1);

                            // The first 200-record page counts as done, so the first batch starts
                            // at position 201.
                            synced = 200;

                            int res = 0;

                            // After the sort in storeMessages, details[0] is the oldest record of
                            // the first page, so polling compares against that date.
                            time = details[0].getLastModifiedDate();

                            nTimesToResend = 5;
                            int offset = synced;
                            while (true) {
                                res = syncBatch(bundle, account, rdcServer, pageSize, offset+1, area, requestParameters, "lastModifiedDate", lastSync, timestamp);
                                if (res == -1) {
                                    // Same stop rule as in syncByCreateDate: five consecutive -1
                                    // results are retried and the sixth, or reaching total, ends
                                    // the sync with maxTime saved.
                                    if ((synced >= total) || (nTimesToResend-- <=0 )) {
                                        bundle.putLong("updatedLastSyncMillis", maxTime);
                                        if (listener != null)
                                            listener.onProgress(this, 1, total, total);
                                        return;
                                    }
                                    // Retry the same page
                                    res = pageSize;
                                } else {
                                    nTimesToResend = 5;
                                    offset += res;
                                    synced += res;
                                    if (listener != null)
                                        listener.onProgress(this, 1, synced, total);
                                }
                                // A short page ends paging and starts polling the newest record by
                                // last-modified date.
                                if (res != pageSize) {
                                    while (true) {
                                        client = fetchWithRetry(account.getLabel(), rdcServer, 1, 1, area, requestParameters, "lastModifiedDate", false, 1);
                                        request.setRetries(client.getStatus());
                                        if (client.getStatus() == 2) {
                                            ApplicationContext.getAppComponent().onMessage("Failed login attempt - "
                                                    + account.getLabel() + " ("
                                                    + account.getUserName() + ")");
                                            if (callback != null)
                                                callback.onLoginFailed(asyncRequest);
                                        } else if (client.getStatus() == 401) {
                                            ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
                                            if (callback != null)
                                                callback.onConnectionDisabled(asyncRequest);
                                        } else if (client.getStatus() == 407
                                                || client.getStatus() == 402
                                                || client.getStatus() == 404
                                                || client.getStatus() == 405
                                                || client.getStatus() == 406
                                                || client.getStatus() == 403
                                                || client.getStatus() == 400) {
                                            ApplicationContext.getAppComponent().onMessage("Couldn't connect "
                                                    + account.getUserName());
                                            if (callback != null)
                                                callback.onConnectionFailed(asyncRequest);
                                        }

                                        if (client.getStatus() != 0){
                                            request.setToken(client.getErrorMessage());
                                            bundle.putParcelable(Request.class.getName(), request);
                                            return;
                                        }

                                        bundle.putParcelable(Request.class.getName(), request);

                                        //  Sync details
                                        details = client.getRecipients();

                                        if (details.length == 0){
                                            request.setRetries(99);
                                            request.setToken(client.getErrorMessage());
                                            bundle.putParcelable(Request.class.getName(), request);
                                            return;
                                        }

                                        // Last-modified date of the newest record on the service.
                                        long newestTime = details[0].getLastModifiedDate();

                                        //  No new messages
                                        if (newestTime <= time) {
                                            // With nothing newer than time, the clock time from
                                            // the start becomes the next lastSync.
                                            bundle.putLong("updatedLastSyncMillis", maxTime);
                                            if (listener != null)
                                                listener.onProgress(this, 1, total, total);
                                            return;
                                        }

                                        // Pages from position 1 until a page's oldest record,
                                        // after the sort in storeMessages, is no later than time.
                                        int offset_next = 0;
                                        long maxTimeStage = newestTime;
                                        while (maxTimeStage > time) {

                                            request = bundle.<Request>getParcelable(Request.class.getName());
                                            client = fetchWithRetry(account.getLabel(), rdcServer, 1 + offset_next, pageSize, area, requestParameters, "lastModifiedDate", false, 1);
                                            request.setRetries(client.getStatus());
                                            if (client.getStatus() == 2) {
                                                ApplicationContext.getAppComponent().onMessage("Failed login attempt - "
                                                        + account.getLabel() + " ("
                                                        + account.getUserName()
                                                        + ")");
                                                if (callback != null)
                                                    callback.onLoginFailed(asyncRequest);
                                            } else if (client.getStatus() == 401) {
                                                ApplicationContext.getAppComponent().onMessage("Connection isn't enabled");
                                                if (callback != null)
                                                    callback.onConnectionDisabled(asyncRequest);
                                            } else if (client.getStatus() == 407
                                                    || client.getStatus() == 402
                                                    || client.getStatus() == 404
                                                    || client.getStatus() == 405
                                                    || client.getStatus() == 406
                                                    || client.getStatus() == 403
                                                    || client.getStatus() == 400) {
                                                ApplicationContext.getAppComponent().onMessage("Couldn't connect "
                                                        + account.getUserName());
                                                if (callback != null)
                                                    callback.onConnectionFailed(asyncRequest);
                                            }

                                            if (client.getStatus() != 0){
                                                request.setToken(client.getErrorMessage());
                                                bundle.putParcelable(Request.class.getName(), request);
                                                return;
                                            } else {
                                                bundle.putParcelable(Request.class.getName(), request);

                                                //  Sync details
                                                details = client.getRecipients();

                                                if (details.length <= 0) {
                                                    request.setRetries(99);
                                                    request.setToken(client.getErrorMessage());
                                                    bundle.putParcelable(Request.class.getName(), request);
                                                    return;
                                                }
                                                // Records older than lastSync are still skipped
                                                // inside storeMessages, even though the page was
                                                // fetched.
                                                storeMessages(account, details, lastSync, timestamp);

                                                maxTimeStage = details[0].getLastModifiedDate();
                                                offset_next += details.length;
                                            }
                                        }
                                        // Later polls only look for changes after the newest date
                                        // this round covered.
                                        time = newestTime;
                                    }
                                }
                            }

                        }
                        // Reached only when 100 or fewer records remain, because the paging loop
                        // above ends only by returning; retries 0 marks success.
                        bundle.putLong("updatedLastSyncMillis", maxTime);
                        request.setRetries(0);
                        request.setToken(client.getErrorMessage());
                        bundle.putParcelable(Request.class.getName(), request);

                    }
                }
            }

        }
    }
}
