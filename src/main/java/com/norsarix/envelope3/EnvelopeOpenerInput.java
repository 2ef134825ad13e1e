/*
 * Contract EnvelopeOpener fulfils: set the payload, password, session user and parse-only flag,
 * then call open to get the content and status.
 */
package com.norsarix.envelope3;

public interface EnvelopeOpenerInput extends com.norsarix.envelope.config.ProfileConfigurer
{
    EnvelopeContent open();

    /** user as whom to perform the URL request
     */
    void setSessionUser(String user);

    /** if <code>true</code> - do not download the payload but return only envelope info
     */
    void setParsedOnly(boolean b);

    void setPayload(byte[] bytes);
    
    void setPassword(String password);
}
