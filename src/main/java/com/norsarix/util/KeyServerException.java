/*
 * Adds to StatusException a slot for the envelope being opened. The code, message and name come
 * either from the key server's response map or from explicit arguments.
 */
package com.norsarix.util;

import com.norsarix.envelope2.MessageEnvelope;

import java.util.Map;

/**
 * An unchecked key-server failure met while opening an envelope; carries the envelope concerned.
 */
public class KeyServerException extends StatusException {

    /**
     * Null until setEnvelope is called; no constructor sets it, so code that catches this
     * exception may find null here.
     */
    private MessageEnvelope envelope;

    public KeyServerException(String message, int code) {
        super(message, code);
    }

    public KeyServerException(Map keyServerResponse) {
        super(keyServerResponse);
    }

    public void setEnvelope(MessageEnvelope envelope) {
        this.envelope = envelope;
    }

    public MessageEnvelope getEnvelope() {
        return envelope;
    }
}
