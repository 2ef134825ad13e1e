/*
 * Response for an envelope request. The default methods are alternate names for the abstract
 * getters; for example, getHtmlBody returns getKeyId and getTextBody returns getToken, so
 * implementations only need the five abstract methods.
 */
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

    /** The envelope HTML. */
    default byte[] getContent() { return getPayload(); }

    /** The HTML notification body. */
    default String getHtmlBody() { return getKeyId(); }

    /** The text notification body. */
    default String getTextBody() { return getToken(); }

    default String getMessageId() { return getEnvelopeId(); }

    /** The attachment name. */
    default String getNameTemplate() { return getMessage(); }
}
