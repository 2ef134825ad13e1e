/*
 * Worker-thread Runnable that prepares one parcelled request, passes it to RequestDispatcher, then
 * dispatches the bundle back to the host. For crypto operations that carry a cursor URI, it reads
 * key bytes from that URI and checks their size. It then verifies them with the encryption
 * controller and stores the session id and verification flag on the request's envelope cover. The
 * outcome is recorded as a retries code on the Request in the bundle: 1002, 1003, 1005, or
 * whatever processRequest leaves there.
 */
package com.cisco.bce.service;

import android.net.Uri;
import android.os.Bundle;

import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.applicationController.ApplicationControllerApi;
import com.cisco.bce.applicationController.AuthException;
import com.cisco.bce.applicationController.ControllerType;
import com.cisco.bce.asyncRequests.BaseRequest;
import com.cisco.bce.asyncRequests.CheckRegistrationRequest;
import com.cisco.bce.asyncRequests.DecryptAsyncRequest;
import com.cisco.bce.asyncRequests.EncryptAsyncRequest;
import com.cisco.bce.asyncRequests.RetrieveMetaDataAsyncRequest;
import com.cisco.bce.model.AndroidEnvelopeCover;
import com.cisco.bce.model.Request;
import com.cisco.bce.utils.DeviceInfo;

import java.io.IOException;

import org.apache.commons.lang.exception.ExceptionUtils;

class RequestTask implements Runnable {
	final RequestDispatcher dispatcher;
	private Bundle bundle;

	public RequestTask(RequestDispatcher dispatcher, Bundle bundle) {
		this.dispatcher = dispatcher;
		this.bundle = bundle;
	}

	@Override
	public void run() {
		Request request = null;
		// Holds the key length once a key is read and 0 otherwise; both DeviceInfo status checks
		// receive this value.
		long memoryAvailable = 0;
		boolean success = true;

		try {
			BaseRequest base = bundle.getParcelable(BaseRequest.class.getName());
			request = base.getRequest();

			byte[] key = null;
			String sessionId = base.getSessionId();
			RequestStatus operation = request.getOperation();
			String serverCursor = request.getCursor();
			AndroidEnvelopeCover cover;

			// Each of the four known request types carries its own cover; any other type gets a
			// fresh cover that is not set back on the request.
			if (base instanceof RetrieveMetaDataAsyncRequest) {
				RetrieveMetaDataAsyncRequest metadata = (RetrieveMetaDataAsyncRequest)base;
				cover = metadata.getEnvelopeCover();
			} else if (base instanceof DecryptAsyncRequest) {
				DecryptAsyncRequest decrypt = (DecryptAsyncRequest)base;
				cover = decrypt.getEnvelopeCover();
			} else if (base instanceof EncryptAsyncRequest) {
				EncryptAsyncRequest encrypt = (EncryptAsyncRequest)base;
				cover = encrypt.getEnvelopeCover();
			} else if (base instanceof CheckRegistrationRequest) {
				CheckRegistrationRequest check = (CheckRegistrationRequest)base;
				cover = check.getEnvelopeCover();
			} else {
				cover = new AndroidEnvelopeCover();
			}

			// A key is read only when there is a cursor URI and the operation is ENCRYPT, DECRYPT,
			// RETRIEVE_META_DATA or CHECK_REGISTRATION_STATUS; otherwise key stays null and
			// memoryAvailable stays 0.
			if (serverCursor != null && dispatcher.requiresCrypto(operation)) {
				try {
					ApplicationContext context = ApplicationContext.getInstance();
					key = context.readUriBytes(Uri.parse(serverCursor));

					// An empty read ends the task early with 1005; the bundle is dispatched here
					// because return skips the final dispatch.
					if (key.length == 0) {
						request.setRetries(1005);

						bundle.putParcelable(Request.class.getName(), request);
						dispatcher.host.dispatch(bundle);
						return;
					}

					ApplicationControllerApi crypto = (ApplicationControllerApi)ApplicationContext.getStorage(ControllerType.ENCRYPTION);
					memoryAvailable = key.length;
					int freeMemoryCode = DeviceInfo.getMemoryStatusCode(memoryAvailable);
					// Any non-zero status for the key length stops here with 1002, again
					// dispatching before returning.
					if (freeMemoryCode != 0) {
						request.setRetries(1002);

						bundle.putParcelable(Request.class.getName(), request);
						dispatcher.host.dispatch(bundle);
						return;
					}

					// The boolean result becomes the cover's flag, which later decides which
					// status check processRequest receives.
					boolean flagged = crypto.verifyData(key, null);

					cover.setThreadTopic(sessionId);
					cover.setFlagged(flagged);

					// The cover is set back on the matching request type, and both are re-stored
					// under their class-name keys so later readers of the bundle see the session
					// id and flag.
					if (base instanceof RetrieveMetaDataAsyncRequest) {
						RetrieveMetaDataAsyncRequest metadata = (RetrieveMetaDataAsyncRequest)base;
						metadata.setEnvelopeCover(cover);
					} else if (base instanceof DecryptAsyncRequest) {
						DecryptAsyncRequest decrypt = (DecryptAsyncRequest)base;
						decrypt.setEnvelopeCover(cover);
					} else if (base instanceof EncryptAsyncRequest) {
						EncryptAsyncRequest encrypt = (EncryptAsyncRequest)base;
						encrypt.setEnvelopeCover(cover);
					} else if (base instanceof CheckRegistrationRequest) {
						CheckRegistrationRequest check = (CheckRegistrationRequest)base;
						check.setEnvelopeCover(cover);
					}

					bundle.putParcelable(BaseRequest.class.getName(), base);
					bundle.putParcelable(AndroidEnvelopeCover.class.getName(), cover);
				} catch (IOException ioe) {
					ApplicationContext
						.getAppComponent()
						.onMessage(RequestTask.class.getName() + ".run" + ": " + ExceptionUtils.getFullStackTrace(ioe));
					success = false;
				} catch (AuthException ae) {
					ApplicationContext
						.getAppComponent()
						.onMessage(RequestTask.class.getName() + ".run" + ": " + ExceptionUtils.getFullStackTrace(ae));
					success = false;
				}
			}

			// the status check applied depends on the cover's flag
			if (success) {
				// Worked case: an unflagged cover with no key passes checkConnectivityStatus(0),
				// while a flagged cover with a 512-byte key passes getMemoryStatusCode(512).
				if (!cover.isFlagged())
					dispatcher.processRequest(bundle, key, DeviceInfo.checkConnectivityStatus(memoryAvailable));
				else
					dispatcher.processRequest(bundle, key, DeviceInfo.getMemoryStatusCode(memoryAvailable));
			} else {
				request.setRetries(1003);
				bundle.putParcelable(Request.class.getName(), request);
			}
		} catch (Throwable t) {
			ApplicationContext
				.getAppComponent()
				.onMessage(RequestDispatcher.class.getName() + ".run" + ": " + ExceptionUtils.getFullStackTrace(t));

			request.setRetries(1003);
			bundle.putParcelable(Request.class.getName(), request);
		}

		// Reached on the normal path and after either catch; the host receives the bundle carrying
		// the final retries code.
		dispatcher.host.dispatch(bundle);
	}
}
