/*
 * Holds one recipient's envelope values, set once by the constructor and returned unchanged by the
 * getters. EnvelopeInfoImpl copies them into a single-recipient response.
 */
package com.norsarix.envelope.impl;

import com.norsarix.envelope3.EnvelopeData;

public class EnvelopeDataImpl implements EnvelopeData
{
    private String envelopeId;
    private String[] recipients;
    private byte[] payload;
    private String sessionId;
    private String keyId;
    private String token;


    /**
     * The arrays are stored as given, not copied, so later changes the caller makes to the payload
     * array show through getPayload.
     */
    public EnvelopeDataImpl(String envelopeId, String[] recipients, byte[] payload, String sessionId, String keyId, String token)
    {
        this.envelopeId = envelopeId;
        this.recipients = recipients;
        this.payload    = payload;
        this.sessionId  = sessionId;
        this.keyId      = keyId;
        this.token      = token;
    }


    @Override
    public byte[] getPayload()
    {
        return payload;
    }


    @Override
    public String getSessionId()
    {
        return sessionId;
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


    @Override
    public String getEnvelopeId()
    {
        return envelopeId;
    }
    
}
