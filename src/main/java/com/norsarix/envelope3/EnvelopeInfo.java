package com.norsarix.envelope3;

public interface EnvelopeInfo extends com.norsarix.envelope.config.ResponseInfo
{
    String getEnvelopeId();

    /** optional status message
     */
    String getMessage();

    byte[] getPayload();

    String getKeyId();

    String getToken();
}
