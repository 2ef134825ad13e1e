/*
 * Builds envelope responses on BaseResponse, with one constructor per outcome: a connection
 * failure, an EnvelopeException, a single- or multi-recipient success, a status error, or a
 * throwable with a status. The success constructors pass status 0 with no status message. Fields
 * left unset by a constructor stay null.
 */
package com.norsarix.envelope.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.keyverify.BaseResponse;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.envelope3.EnvelopeData;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.envelope3.EnvelopeInfo;

public class EnvelopeInfoImpl extends BaseResponse implements EnvelopeInfo
{
    private String sessionId = null;
    private String envelopeId;
    private byte[] payload;
    private String message2;
    private String senderId;
    private String keyId;
    private String token;
    private EnvelopeData[] recipientData;


    public EnvelopeInfoImpl(LocalRequest request, HttpConnectionException cause)
    {
        super(request, cause);
    }


    public EnvelopeInfoImpl(LocalRequest request, EnvelopeException cause)
    {
        // The exception's details string becomes the envelope id.
        super(request, cause.getErrorCode(), cause.getMessage());
        this.envelopeId = cause.getDetails();
    }


    /** successful response for a single recipient
     */
    public EnvelopeInfoImpl(LocalRequest request, String sessionId, EnvelopeData recipientData, String message)
    {
        // The recipient's envelope id is kept as senderId. envelopeId takes the sessionId
        // argument, while sessionId takes the recipient's own session id.
        super(request, (short) 0, (String) null);
        this.envelopeId = sessionId;
        this.payload = recipientData.getPayload();
        this.message2 = message;

        this.sessionId = recipientData.getSessionId();
        this.senderId = recipientData.getEnvelopeId();
        this.keyId = recipientData.getKeyId();
        this.token = recipientData.getToken();
    }


    /** error - status + status message
     */
    public EnvelopeInfoImpl(LocalRequest request, String sessionId, short status, String message, String statusMessage)
    {
        super(request, status, statusMessage);
        this.envelopeId = sessionId;
        this.message2 = message;
    }


    /** successful response for several recipients
     */
    public EnvelopeInfoImpl(LocalRequest request, String sessionId, EnvelopeData[] recipientData, String message)
    {
        // The array is kept as given, and no per-recipient fields are copied, so getPayload,
        // getKeyId and getToken return null and sessionId stays null.
        super(request, (short) 0, (String) null);
        this.envelopeId = sessionId;
        this.recipientData = recipientData;
        this.sessionId = null;
        this.message2 = message;
    }


    public EnvelopeInfoImpl(LocalRequest request, Throwable cause, short status, String sessionId)
    {
        super(request, status, cause);
        this.envelopeId = sessionId;
    }


    @Override
    public String getEnvelopeId()
    {
        return envelopeId;
    }


    @Override
    public String getMessage()
    {
        return message2;
    }


    @Override
    public byte[] getPayload()
    {
        return payload;
    }


    @Override
    public String getKeyId()
    {
        return keyId;
    }


    @Override
    public String getToken()
    {
        return token;
    }
}
