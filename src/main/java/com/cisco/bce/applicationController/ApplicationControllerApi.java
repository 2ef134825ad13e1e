/*
 * Declares the controller contract: opening a session, authorizing a client with its key, scopes
 * and certificate, uploading or sending data envelopes, fetching status, login results and
 * reports, and verifying data, on top of the inherited AppCallback. Each method returns a library
 * response type. The checked exceptions differ per method, so callers handle ServiceException,
 * NetworkException, StorageException, KeyServerException or AuthException according to the call.
 */
package com.cisco.bce.applicationController;

import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.keyserver.response.MapResponse;
import com.norsarix.envelope.config.ClientInfo;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeInfo;
import com.norsarix.keyserver.info.KeyServerException;
import com.norsarix.keyserver.info.MessageInformation;
import com.norsarix.keyserver.info.SetInfoResult;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

/**
 * ApplicationController interface.
 */
public interface ApplicationControllerApi extends AppCallback {

	ClientInfo createSession(String endpoint, String clientId, String userId) throws ServiceException;

    /**
     * The List and Map parameters are raw types, so element and key types are not checked at
     * compile time here or in the other methods.
     */
    EnvelopeInfo authorize(String clientId,
                           String userId,
                           String sessionToken,
                           List enabledScopes,
                           List availableRoles,
                           List availableGroups,
                           List availableFlags,
                           String publicKeyStr,
                           String deviceName,
                           Map certificate,
                           String certDigest) throws NetworkException;

    EnvelopeContent uploadData(String clientId, String userId, byte[] manifest, Map data) throws ServiceException ;

    /**
     * sendData, sendRawData, fetchResult, fetchReportDetails and fetchReportList declare no
     * checked exceptions, unlike uploadData and fetchStatus.
     */
    EnvelopeContent sendData(String clientId, byte[] manifest, Map data);

    EnvelopeContent sendRawData(byte[] dataSource, Map alternates);

    MapResponse fetchStatus(String clientId, Map data) throws ServiceException;

    LoginResult fetchResult(String clientId, String ownerId, String password, Map data);

    MessageInformation fetchReport(String clientId, String ownerId, int batch, int perPage,
            String digest, Map data, String refined, boolean compressReport) throws StorageException;

    MessageInformation fetchReportDetails(String clientId, String ownerId, String digest, String side,
            String encoding, Map data);

    SetInfoResult fetchReportList(long since, String clientId, String ownerId,
            String preferences, List endTime, String digest, Map data);

    /**
     * Differs from fetchReportList by taking an ascending flag instead of a since timestamp, plus
     * a refined string.
     */
    SetInfoResult fetchReportListFiltered(boolean isAsc, String clientId, String ownerId,
            String preferences, List endTime, String digest, String refined, Map data)
            throws KeyServerException, UnsupportedEncodingException;

    boolean verifyData(byte[] sender, Map rules) throws AuthException, IOException;
}
