/*
 * Per-recipient values: payload, session id, key id, token and envelope id.
 */
package com.norsarix.envelope3;

public interface EnvelopeData
{
    byte[] getPayload();

    String getSessionId();

    String getKeyId();

    String getToken();

    String getEnvelopeId();
}
