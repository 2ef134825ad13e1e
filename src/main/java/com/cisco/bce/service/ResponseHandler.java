package com.cisco.bce.service;

import android.os.Bundle;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.g.CommonMethods;
import com.cisco.bce.model.AndroidEnvelopeContent;
import com.cisco.bce.model.Request;

/**
 * Maps status codes of a response to request statuses.
 */
@SuppressWarnings({"unused", "SwitchStatementWithTooFewBranches"})
public class ResponseHandler {

    // Reads the Request from the bundle, maps its error code to a status, stores it back and
    // returns the same bundle. A missing Request causes a NullPointerException.
    public static Bundle handleResponse(Bundle requestBundle) {


        // The error code travels in the Request's retries field, not in a dedicated one.
        Request responseRequest = requestBundle.getParcelable(Request.class.getName());

        // Check response code and react accordingly
        int errorCode = responseRequest.getRetries();
        ApplicationContext.getAppComponent().onMessage("Decryption Status is: " + String.valueOf(errorCode));
        // Saved before the switch so the log at the end shows the original operation, not the
        // mapped one.
        RequestStatus operation = responseRequest.getOperation();
        boolean isFallback;
        switch (errorCode) {

            case 0:
                // Seems everything is ok, no error code set.
                // Only for DECRYPT we must check whether successfully decrypted content is encryption
                // configuration and not message content. Check for envelope content in bundle.
                if (operation == RequestStatus.DECRYPT && hasEnvelopeContent(requestBundle)) {
                    // Only a successful DECRYPT is rewritten; other successful operations keep
                    // their status.
                    responseRequest.setOperation(RequestStatus.CONFIG_DETECTED);
                }
                break;

            case 2:
            // Codes 2, 99 and 200 all map to BAD_PASSWORD.
            case 99:
                // Bad password
                responseRequest.setOperation(RequestStatus.BAD_PASSWORD);
                break;

            case 5:
                // Envelope expired
                responseRequest.setOperation(RequestStatus.ENVELOPE_EXPIRED);
                break;

            // Same code, different meaning: for a sent-message sync it means an empty account,
            // otherwise a missing message.
            case 8:
                // Not found
                if (responseRequest.getOperation() == RequestStatus.SYNC_SENT_MESSAGES) {
                    // No messages are available for the user.
                    responseRequest.setOperation(RequestStatus.EMPTY_ACCOUNT);
                    break;
                }
                // otherwise the requested message is missing
                responseRequest.setOperation(RequestStatus.GENERAL_SDK_FAILURE);
                break;

            case 11:
                // Recipient has not been registered yet
                responseRequest.setOperation(RequestStatus.NOT_REGISTERED);
                break;

            case 17:
                // Invalid recipient
                responseRequest.setOperation(RequestStatus.INVALID_RECIPIENT);
                // Replaces any existing token with the message looked up for this code.
                responseRequest.setToken(CommonMethods.getPostXErrorMessage(errorCode));
                break;

            case 18:
                // Recipient suspended
                responseRequest.setOperation(RequestStatus.RECIPIENT_SUSPENDED);
                // Overwrite message with custom one if not set explicitly
                if (TextUtils.isEmpty(responseRequest.getToken())) {
                    // A server-supplied token is kept; the default text is used only when it is
                    // empty.
                    responseRequest.setToken(ApplicationContext.getInstance().getString(R.string.msg_recipient_suspended_persistent));
                }
                break;

            case 19:
                // Recipient not activated
                responseRequest.setOperation(RequestStatus.RECIPIENT_NOT_ACTIVATED);
                break;

            case 20:
                // Envelope is locked
                responseRequest.setOperation(RequestStatus.ENVELOPE_LOCKED);
                break;

            case 21:
                // Recipient not identified
                responseRequest.setOperation(RequestStatus.RECIPIENT_NOT_IDENTIFIED);
                break;

            case 22:
                // Invalid session
                responseRequest.setOperation(RequestStatus.INVALID_SESSION);
                break;

            case 25:
                // Recipient blocked
                responseRequest.setOperation(RequestStatus.RECIPIENT_BLOCKED);
                responseRequest.setToken(CommonMethods.getPostXErrorMessage(errorCode));
                break;

            case 26:
                // Recipient locked
                responseRequest.setOperation(RequestStatus.RECIPIENT_LOCKED);
                responseRequest.setToken(CommonMethods.getPostXErrorMessage(errorCode));
                break;

            case 27:
                // Password expired
                responseRequest.setOperation(RequestStatus.PASSWORD_EXPIRED);
                break;

            case 38:
                // Wrong login credentials
                responseRequest.setOperation(RequestStatus.INVALID_CREDENTIALS);
                break;

            case 41:
                responseRequest.setOperation(RequestStatus.VERIFY_INVALID_SIGNATURE);
                break;

            case 42:
                responseRequest.setOperation(RequestStatus.VERIFY_INVALID_PARAMETERS);
                break;

            case 43:
                responseRequest.setOperation(RequestStatus.VERIFY_REQUEST_FAILED);
                break;

            case 45:
                // Original message is locked
                responseRequest.setOperation(RequestStatus.ORIGINAL_MESSAGE_LOCKED);
                break;

            case 46:
                // Original message was expired
                responseRequest.setOperation(RequestStatus.ORIGINAL_MESSAGE_EXPIRED);
                break;

            case 106:
                // Bad Envelope Config
                responseRequest.setOperation(RequestStatus.BAD_ENVELOPE_CONFIG);
                break;

            case 200:
                responseRequest.setOperation(RequestStatus.BAD_PASSWORD);
                break;

            case 401: // Server is unavailable
                responseRequest.setOperation(RequestStatus.SERVER_IS_UNAVAILABLE);
                break;

            case 402: // Problem with backend server or storage.
                responseRequest.setOperation(RequestStatus.BACKEND_FAILURE);
                break;

            // For 1001, 1002, 1004 and unknown codes, RETRIEVE_META_DATA gets a _FALLBACK status
            // so callers can tell a metadata fetch apart.
            case 1001:
                // Connection failure
                isFallback = responseRequest.getOperation() == RequestStatus.RETRIEVE_META_DATA;
                responseRequest.setOperation(isFallback ? RequestStatus.CONNECTION_FAILURE_FALLBACK : RequestStatus.CONNECTION_FAILURE);
                break;

            case 1002:
                // Memory failure
                isFallback = responseRequest.getOperation() == RequestStatus.RETRIEVE_META_DATA;
                responseRequest.setOperation(isFallback ? RequestStatus.MEMORY_FAILURE_FALLBACK : RequestStatus.MEMORY_FAILURE);
                break;

            case 1004: // 1004 indicates problem with backend server or storage.
                isFallback = responseRequest.getOperation() == RequestStatus.RETRIEVE_META_DATA;
                responseRequest.setOperation(isFallback ? RequestStatus.BACKEND_FAILURE_FALLBACK : RequestStatus.BACKEND_FAILURE);
                break;

            // Always mapped to the fallback variant, whatever the original operation.
            case 1005:
                // Access denied
                responseRequest.setOperation(RequestStatus.ACCESS_DENIED_FALLBACK);
                break;

            case 2001:
                // Email get info failed
                responseRequest.setOperation(RequestStatus.EMAIL_GET_INFO_FAILURE);
                break;

            case 2002:
                // Email get info failed, message deleted
                responseRequest.setOperation(RequestStatus.EMAIL_GET_INFO_MESSAGE_DELETED);
                break;

            case 2003:
                // Email get info failed, bad password
                responseRequest.setOperation(RequestStatus.EMAIL_GET_INFO_BAD_PASSWORD);
                break;

            case 2004:
                // Email get info failed, no sent folder
                responseRequest.setOperation(RequestStatus.EMAIL_GET_INFO_NO_SENT);
                break;

            case 2005:
                // Email get info failed, server unavailable
                responseRequest.setOperation(RequestStatus.EMAIL_GET_INFO_SERVER_UNAVAILABLE);
                break;

            case 3001:
                // Delete sent message failed
                responseRequest.setOperation(RequestStatus.DELETE_MESSAGE_FAILURE);
                break;

            case 3002:
                // Delete sent message failed because of wrong password to account
                responseRequest.setOperation(RequestStatus.DELETE_MESSAGE_BAD_PASSWORD);
                break;

            case 3003:
                // Delete sent message failed because there is no trash folder
                responseRequest.setOperation(RequestStatus.DELETE_MESSAGE_NO_TRASH);
                break;

            case 3004:
                // Delete sent message failed because there is no sent folder
                responseRequest.setOperation(RequestStatus.DELETE_MESSAGE_NO_SENT);
                break;
            case 4001:
                // Native send failed
                responseRequest.setOperation(RequestStatus.NATIVE_SEND_FAILURE);
                break;

            case 4002:
                // Native send failed because of wrong password to account
                responseRequest.setOperation(RequestStatus.NATIVE_SEND_BAD_PASSWORD);
                break;

            case 4003:
                // Native send failed because there is no sent folder
                responseRequest.setOperation(RequestStatus.NATIVE_SEND_NO_SENT);
                break;

            // Any code not listed above, including new server codes, ends up as a general SDK
            // failure.
            default:
                // Fatal error - something is not ok internally
                isFallback = responseRequest.getOperation() == RequestStatus.RETRIEVE_META_DATA;
                responseRequest.setOperation(isFallback ? RequestStatus.GENERAL_SDK_FAILURE_FALLBACK : RequestStatus.GENERAL_SDK_FAILURE);
                break;
        }

        // Save the response code and send back to calling activity
        requestBundle.putParcelable(Request.class.getName(), responseRequest);
        CommonMethods.logMessage(operation.name());
        return requestBundle;
    }

    private static boolean hasEnvelopeContent(Bundle requestBundle) {

        AndroidEnvelopeContent envelopeContent = AndroidEnvelopeContent.fromBundle(requestBundle);
        // A flags value of -1 means the bundle holds no envelope content.
        return envelopeContent.getFlags() != -1;
    }
}
