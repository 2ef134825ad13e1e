package com.cisco.bce.activation;

/**
 * Creates an AndroidDataContentHandler for a MIME type.
 */
public interface AndroidDataContentHandlerFactory {

    /**
     * Implementations decide which MIME types they can supply a handler for.
     */
    public AndroidDataContentHandler createDataContentHandler(String mimeType);
}
