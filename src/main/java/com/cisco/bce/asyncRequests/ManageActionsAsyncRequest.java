/*
 * Applies a manage update to message recipients on the server, either an expiration time or a lock
 * state with a reason, and mirrors successful updates into the local recipient table. createBundle
 * packs the operation, folder and user into an instance, and execute later reads the updated ids
 * and a ManageWrapper from the response bundle. execute loads the matching rows, turns each into a
 * RecipientInfo, and sends them in batches that change whenever the RFC message id changes. The
 * server status and message are written into the Request's retries and token fields, and the
 * Request is put back into the response bundle. A final status of 0 also bumps a call-home counter
 * and stores the auth cache.
 */
package com.cisco.bce.asyncRequests;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ValidationException;
import com.cisco.bce.db.DatabaseManager;
import com.cisco.bce.dbObject.Account;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;
import com.cisco.bce.dbObject.RecipientDetailsCursor;
import com.cisco.bce.h.EncryptionPrefs;
import com.cisco.bce.holder.ValueHolder;
import com.cisco.bce.model.Auth;
import com.cisco.bce.model.MessageOps;
import com.cisco.bce.model.Request;
import com.cisco.bce.service.RequestStatus;
import com.cisco.bce.service.ManageWrapper;
import com.cisco.bce.service.ServiceBridge;
import com.cisco.bce.service.ServiceHolder;
import com.cisco.bce.service.ServiceHost2;
import com.cisco.bce.status.StatusMapFactory;
import com.cisco.bce.uri.UriBuilder;
import com.norsarix.keyserver.info.RecipientInfo;
import com.norsarix.keyserver.info.SetInfoResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.exception.ExceptionUtils;

public class ManageActionsAsyncRequest extends SdkAsyncRequest {

	private Auth auth;
	private Request request;
	private MessageOps messageOps;
	/**
	 * Holds the folder name when built by createBundle, and is returned as the session id.
	 */
	private String action;

	public ManageActionsAsyncRequest() {
	}

	/**
	 * Reads in the same order writeToParcel writes: auth, request, messageOps, action.
	 */
	public ManageActionsAsyncRequest(Parcel source) {
		this.auth = (Auth) source.readParcelable(Auth.class.getClassLoader());
		this.request = (Request) source.readParcelable(Request.class
				.getClassLoader());
		this.messageOps = (MessageOps) source.readParcelable(MessageOps.class
				.getClassLoader());
		this.action = source.readString();

	}

	/**
	 * Create bundled parcelable from parts for the appropriate requests
	 */
	public static Bundle createBundle(Bundle arguments, String username, String folder,
			String operation) {
		// The operation is stored as the host and the folder as the query; execute reads them back
		// as the server events URL and the folder name.
		Request request = new Request();
		request.setOperation(RequestStatus.MANAGE);
		request.setHost(operation);// operation
		request.setQuery(folder);// folder

		MessageOps messageOps = new MessageOps();

		Auth auth = new Auth();
		auth.setUsername(username);

		ManageActionsAsyncRequest action = new ManageActionsAsyncRequest();
		// The action is the folder name, so getSessionId returns the folder.
		action.setAction(request.getQuery());
		action.setAuth(auth);
		action.setRequest(request);
		action.setMessageOps(messageOps);

		return action.toBundle();
	}

	/**
	 * Does nothing for a null recipient. Otherwise it finds the account by email, the folder id
	 * for that account, and the message by the recipient's "msgId" parameter. It then updates rows
	 * matching recipient email, message id and recipient type. A missing "msgId" or
	 * "recipientType" throws on toString. A null message throws UnsupportedOperationException;
	 * inside execute, both end in the generic failure status 1003.
	 */
	private void updateRecipientRecord(String userName, String folderName,
			RecipientInfo recipient) {
		if (recipient != null) {

			Account currentAccount = DatabaseManager.getDatabase().getAccountDao()
					.findByEmail(userName);
			String messageId = recipient.getParameters().get("msgId")
					.toString();
			long folderId = DatabaseManager.getDatabase().getContactDao()
					.findByAccountAndServer(currentAccount.getId(), folderName).getId();
			Message msg = DatabaseManager.getDatabase().getMessageDao()
					.buildMessage(messageId, currentAccount, recipient, folderId);

			if (msg != null) {
				ContentValues values = RecipientDetailsCursor.toContentValues(
						recipient, msg, 1);
				// The message's local id, not its msgId string, fills the cres_id placeholder.
				String whereClause = "recipient_email = ? AND cres_id = ? AND recipient_type = ?";
				String[] whereArgs = { recipient.getTo(),
						String.valueOf(msg.getId()),
						recipient.getParameters().get("recipientType")
								.toString() };
				DatabaseManager
						.getDatabase()
						.getServerDao()
						.updateRecipients(currentAccount.getId(), values,
								whereClause, whereArgs);
			} else {
				throw new UnsupportedOperationException(
						"Message wasn't found or created");
			}
		}
	}

	@Override
	public Request getRequest() {
		return request;
	}

	public void setAuth(Auth auth) {
		this.auth = auth;
	}

	public void setMessageOps(MessageOps messageOps) {
		this.messageOps = messageOps;
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(this.auth, 0);
		dest.writeParcelable(this.request, 0);
		dest.writeParcelable(this.messageOps, 0);
		dest.writeString(this.action);

	}

	public static final Parcelable.Creator CREATOR = new ManageActionsAsyncRequestCreator();

	@Override
	public void execute(ServiceBridge SDK, ServiceHost2 service, ValueHolder encryption, byte[] crypto,
			Bundle response) {
		
		// Defaults keep the code below from dereferencing null, but an empty Auth gives whatever
		// its getters return.
		Auth auth = this.auth != null ? this.auth : new Auth();
		Request request = this.request != null ? this.request : new Request();

		String userName = auth.getUsername();
		String password = auth.getPassword();

		// A missing or empty array fails at index 0 below, and the outer catch turns that into
		// status 1003.
		String[] updatedIds = response
				.getStringArray("updatedIds");
		// The wrapper's bundle must hold "ResponseMillis" or "ResponseReason"; any other case
		// throws ValidationException for the whole run.
		ManageWrapper wrapper = response
				.getParcelable(ManageWrapper.class
						.getName());

		String serverEventsUrl = request.getHost();
		String folderName = request.getQuery();
		// The configuration is built like the per-account config: "user_folder" turned into a Uri,
		// then authority + "/" + path.
		Uri uri = UriBuilder.configUri(new StringBuilder(userName)
				.append("_").append(folderName).toString());
		String configuration = new StringBuilder(uri.getAuthority())
				.append("/").append(uri.getPath()).toString();
		try {

			EncryptionPrefs encryptionPreferences = new EncryptionPrefs(
					service.getServices().getStorage());
			Map requestParams = encryptionPreferences.buildRequestParams(service
					.getServices().getPreferences(configuration));

			Cursor cursor = null;
			List<RecipientInfo> recipientsList;

			String messageId;

			// Convert message list to query format
			StringBuilder builder = new StringBuilder(
					String.valueOf(updatedIds[0]));
			// Joins the ids with ", " for queryByIds. For example, ["7","9","12"] becomes "7, 9,
			// 12".
			for (int i = 1; i < updatedIds.length; i++) {
				String uid = updatedIds[i];
				builder.append(", ").append(uid);
			}
			String msgIdList = builder.toString();
			int updatedListSize = 0;
			try {
				Account account = DatabaseManager
						.getDatabase().getAccountDao()
						.findByEmail(userName);
				cursor = DatabaseManager.getDatabase().getServerDao()
						.queryByIds(account.getId(), msgIdList);

				// The row count, not the number of recipients actually sent, is later added to the
				// call-home counter.
				updatedListSize = cursor.getCount();

				recipientsList = new ArrayList<RecipientInfo>();
				// An empty messageId means no batch has been started yet.
				messageId = "";

				if (cursor.moveToFirst()) {
					do {
						// Create recipient object for the upload
						RecipientDetailsCursor recipientCursor = new RecipientDetailsCursor(
								cursor);
						RecipientDetails recipientDetails = recipientCursor
								.toRecipientDetails();
						// setting the info to be sent to the server
						if (wrapper.getBundle().containsKey(
								"ResponseMillis")) {
							// When both keys are present, ResponseMillis wins and only the
							// expiration is set. Otherwise the lock flag and comment are set.
							recipientDetails.setExpirationTime(wrapper
									.getResponseMillis());
						} else if (wrapper
								.getBundle()
								.containsKey(
										"ResponseReason")) {
							recipientDetails.setLocked(wrapper.isLocked());
							recipientDetails.setLockComment(wrapper
									.getResponseReason());
						} else {
							throw new ValidationException(
									"Incorrect message update variant");
						}
						// find the message the recipient belongs to
						Message message =

						DatabaseManager.getDatabase().getMessageDao()
								.getMessage(account,
										recipientDetails.getMessageId());
						if (message == null) {
							throw new ValidationException(
									"Recipient is linked to inexisting message");
						}

						// Batches follow cursor order, so rows of one message form a single batch
						// only when they are adjacent.
						if (recipientDetails.getRfcMessageId().equals(
								messageId)) {
							recipientsList.add(StatusMapFactory
									.createStatus(message,
											recipientDetails));
						} else {
							if (TextUtils.isEmpty(messageId)) {
								recipientsList.add(StatusMapFactory
										.createStatus(message,
												recipientDetails));
								messageId = recipientDetails
										.getRfcMessageId();
							} else {
								// The RFC id changed, so the previous message's batch is sent
								// before this row starts a new one. For example, rows A, A, B send
								// [A, A] here, and [B] is sent after the loop.
								SetInfoResult setInfo = null;
								if (wrapper
										.getBundle()
										.containsKey(
												"ResponseMillis")) {
									setInfo = service
											.getController()
											.fetchReportList(wrapper.getResponseMillis(),
													userName,
													password,
													folderName,
													recipientsList,
													serverEventsUrl,
													requestParams);
									// Local records are updated only for a batch the server
									// accepted with status 0.
									if (setInfo.getStatus() == 0) {
										for (int i = 0; i < recipientsList
												.size(); i++) {
											RecipientInfo recipient = recipientsList
													.get(i);
											updateRecipientRecord(
													userName,
													folderName,
													recipient);
										}
									}
								} else if (wrapper
										.getBundle()
										.containsKey(
												"ResponseReason")) {
									setInfo = service
											.getController()
											.fetchReportListFiltered(wrapper.isLocked(),
													userName,
													password,
													folderName,
													recipientsList,
													wrapper.getResponseReason(),
													serverEventsUrl,
													requestParams);
									if (setInfo.getStatus() == 0) {
										for (int i = 0; i < recipientsList
												.size(); i++) {
											RecipientInfo recipient = recipientsList
													.get(i);
											updateRecipientRecord(
													userName,
													folderName,
													recipient);
										}
									}
								} else {
									throw new ValidationException(
											"Incorrect message update variant");
								}

								// Status 2 is logged as a failed login and clears the cached auth
								// for "user_folder".
								if (setInfo.getStatus() == 2) {
									ApplicationContext.getAppComponent().info(
											"Failed login attempt - "
													+ userName + " ("
													+ folderName + ")");
									this.clearAuthCache(service
											.getServices(), userName + "_"
											+ folderName);
								}
								// Each batch overwrites these fields, so they hold the status of
								// the last batch sent.
								request.setRetries(setInfo.getStatus());
								request.setToken(setInfo.getStatusMessage());
								if (setInfo.getStatus() == 0) {
									recipientsList.clear();
									recipientsList.add(StatusMapFactory
											.createStatus(message,
													recipientDetails));
									messageId = recipientDetails
											.getRfcMessageId();
								} else {
									recipientsList.clear();
									// On any non-zero status the remaining rows are not sent and
									// the failing status stays on the request.
									break;
								}

							}
						}
					} while (cursor.moveToNext());
				}

				// Sends the last batch, which the loop never flushes itself. After a failure break
				// the list is empty, so nothing is sent again.
				if (!recipientsList.isEmpty()) {

					// Uses the same two variants and the same status handling as the in-loop send.
					SetInfoResult setInfo = null;
					if (wrapper.getBundle().containsKey(
							"ResponseMillis")) {
						setInfo = service.getController()
								.fetchReportList(wrapper.getResponseMillis(),
										userName, password, folderName,
										recipientsList, serverEventsUrl,
										requestParams);
						if (setInfo.getStatus() == 0) {
							for (int i = 0; i < recipientsList.size(); i++) {
								RecipientInfo recipient = recipientsList
										.get(i);
								updateRecipientRecord(userName,
										folderName, recipient);
							}
						}
					} else if (wrapper
							.getBundle()
							.containsKey(
									"ResponseReason")) {
						setInfo = service
								.getController()
								.fetchReportListFiltered(wrapper.isLocked(),
										userName,
										password,
										folderName,
										recipientsList,
										wrapper.getResponseReason(),
										serverEventsUrl,
										requestParams);
						if (setInfo.getStatus() == 0) {
							for (int i = 0; i < recipientsList.size(); i++) {
								RecipientInfo recipient = recipientsList
										.get(i);
								updateRecipientRecord(userName,
										folderName, recipient);
							}
						}
					} else {
						throw new ValidationException(
								"Incorrect message update variant");
					}

					if (setInfo.getStatus() == 2) {
						ApplicationContext.getAppComponent().info(
								"Failed login attempt - " + userName
										+ " (" + folderName + ")");
						this.clearAuthCache(service
								.getServices(), userName + "_"
								+ folderName);
					}
					request.setRetries(setInfo.getStatus());
					request.setToken(setInfo.getStatusMessage());
				}

				// Placed in the response here and again at the end of execute, so every path
				// returns the request.
				response.putParcelable(Request.class.getName(),
						request);
			} finally {
				// Runs on success and on exceptions, so the cursor is always closed.
				if (cursor != null) {
					cursor.close();
				}
			}
			// Retries is set only by the server calls, so with no rows it keeps the value the
			// request arrived with.
			if (request.getRetries() == 0) {
				String prefKeyCallHomeManageMessagesUsageCount = service
						.getServices()
						.getContext()
						.getString(
								R.string.prefkey_call_home_manage_messages_usage_count);
				increaseCallHomeCounterBy(
						service.getServices(),
						new EncryptionPrefs(service.getServices().getStorage()),
						configuration,
						prefKeyCallHomeManageMessagesUsageCount,
						updatedListSize);
				storeAuthCache(service.getServices(), auth, userName
						+ "_" + folderName, configuration);
			}
		} catch (Exception e) {
			ApplicationContext.getAppComponent().onMessage(
					new StringBuilder(ServiceHolder.class.getName())
							.append(".syncSentMessages: ")
							.append(ExceptionUtils.getFullStackTrace(e))
							.toString());
			// Any exception in the run, including validation failures, ends with the fixed code
			// 1003 and the general failure message.
			request.setRetries(1003);
			request.setToken(service.getServices().getContext()
					.getString(R.string.msg_general_app_failure));
			response.putParcelable(Request.class.getName(), request);
		}

		response.putParcelable(Request.class.getName(), request);
	}

	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public String getSessionId() {
		return action;
	}

	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		// Stored under BaseRequest's class name rather than this class's name.
		bundle.putParcelable(BaseRequest.class.getName(), this);
		return bundle;
	}

}
