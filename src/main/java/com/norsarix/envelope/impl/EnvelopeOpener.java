/*
 * Turns a payload stream into a SecureMessage result. The stream is parsed once into a cached
 * envelope. open then either stops after parsing, polls the key server when neither a password nor
 * a login session is available, or decodes the envelope with the password or session credentials.
 * Call start first, because it clears requestParams and every setting, then the setters, then
 * open. requestParams is shared by every step: setSessionUser, the login session or the envelope
 * recipients fill su, and open adds the step number s and session values. Failures come back as
 * SecureMessage status results rather than thrown exceptions.
 */
package com.norsarix.envelope.impl;

import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.envelope2.MessageEnvelope;
import com.norsarix.keyverify.LocalLoginSessionRequest;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeErrors;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.envelope3.EnvelopeOpenerInput;
import com.norsarix.util.ProcessingException;
import com.norsarix.util.StatusException;
import com.norsarix.util.StringConversion;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * opens an envelope payload, asking the key server where needed
 */
public class EnvelopeOpener extends LocalLoginSessionRequest implements EnvelopeOpenerInput
{

    /**
     * the logger instance
     */
    private static final Logger log = Logger.getLogger(EnvelopeOpener.class);

    /** raw payload
     */
    InputStream inputStream = null;

    /** encoding of the raw payload
     */
    private String encoding = "UTF-8";

    /** password used to decrypt the envelope
     */
    private String password = null;

    /**
     * Reset to false by setPassword and start; in the shown code it is only passed through to
     * decodeEnvelope.
     */
    private boolean passwordEncoded = false;

    /** request parameters
     */
    private Map requestParams = new HashMap();

    /** parsed payload
     */
    private MessageEnvelope parsedEnvelope = null;


    /** do not open - only parse the payload
     */
    private boolean parsedOnly = false;


    /** parses the payload into <code>parsedEnvelope</code> if not done yet
     * and closes the input stream.
     */
    private MessageEnvelope parseEnvelope()
    {
        // The stream is closed after the first attempt even when parsing fails. A failed parse
        // therefore leaves parsedEnvelope null until setInputStream supplies a new stream, and
        // later calls return the cached result without reading.
        try
        {
            if (parsedEnvelope == null)
            {
                parsedEnvelope = com.norsarix.envelope2.EnvelopeDecoder.parseStream(inputStream, encoding);
            }
        }
        catch (IOException e)
        {
            // The IOException is logged and swallowed; the null return makes open report status
            // 202.
            log.error("Unable to parse payload", e);
        }
        finally {
            // if not already closed - do it now
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                    // Nulling the field keeps later calls from closing the stream a second time.
                    inputStream = null;
                }
                catch (IOException e)
                {
                    log.debug(e);
                }
            }
        }

        return parsedEnvelope;
    }


    @Override
    public EnvelopeContent open()
    {
        // This check runs before parsing, so no memory is spent on the payload; status 665 is
        // returned with a null envelope.
        if (maxMemoryReached()) {
            return new SecureMessage(this, null,
                (short) 665, "Maximum Memory Reached");
        }

        SecureMessage result = null;

        MessageEnvelope envelope = parseEnvelope();

        if (envelope == null)
        {
            result = new SecureMessage(this, envelope, (short) 202,
                                       "Invalid Envelope Format");
        }

        else if (parsedOnly)
        {
            // Status 0 carrying only the parsed envelope; no key-server request is made and
            // requestParams is not touched.
            result = new SecureMessage(this, envelope, (short) 0
                                       , "Parse successful");
        }
        
        else
        {
            // su is chosen in priority order: a value already set through setSessionUser, then the
            // login-session user, then the first address in the envelope's To list. If all three
            // are absent, su stays unset.
            try
            {
                // no 'su' param?
                if (!requestParams.containsKey("su"))
                {
                    String sessionUser = getLoginSessionUser();
                    // signed in?
                    if (sessionUser != null)
                    {
                        // use as 'su'
                        requestParams.put("su", sessionUser);
                    }

                    else
                    {
                        Collection recipients = envelope.getTo();
                        if (recipients != null)
                        {
                            Iterator recipientIter = recipients.iterator();
                            if (recipientIter.hasNext())
                            {
                                requestParams.put("su", recipientIter.next());
                            }
                        }
                    }
                }


                Map keyServerParams = null;

                // Without a password or a login session the envelope cannot be decrypted, so only
                // a poll with step s=1 is sent to the key server named in the envelope. Every path
                // through this branch returns early, which skips the credential-expiry handling
                // below.
                if (password == null && !hasLoginSession())
                {
                    String keyServerUrl = envelope.getKeyServerHost();
                    if (keyServerUrl != null)
                    {
                        // The envelope's opener scheme is prefixed to its key-server host, and
                        // /keyserver/keyserver is appended in the call below.
                        keyServerUrl = envelope.getOpenerScheme() + "://" + keyServerUrl;
                        requestParams.put("s", Integer.toString(1));
                        KeyServerClient request =
                        com.norsarix.envelope2.EnvelopeDecoder.openKeyServerClientNoFile(keyServerUrl + "/keyserver/keyserver"
                                                      , envelope.getMsgId(), "", requestParams
                                                      , getProxy()
                                                      , getHttpParameters()
                        );

                        try
                        {
                            // The reply is attached to the envelope as extras before its status is
                            // checked, so a failure result built later still carries it.
                            keyServerParams = updateKeyServerResponse(request.sendRequest());
                            envelope.setExtras(keyServerParams);
                        }

                        catch (HttpConnectionException e)
                        {
                            // A connection failure returns at once with the exception, before any
                            // status is parsed.
                            return new SecureMessage(this, envelope, e);
                        }

                        short pollStatus = Short.parseShort((String) keyServerParams.get("status"));
                        // Any poll status other than 1 becomes a StatusException built from the
                        // reply, which the catch block further down handles.
                        if (pollStatus != 1)
                        {
                            throw new StatusException(keyServerParams);
                        }

                        // The message falls back in order: statusMsg, then message, then the
                        // EnvelopeErrors entry for the status.
                        String pollMessage = (String)keyServerParams.get("statusMsg");
                        if (StringConversion.isEmpty(pollMessage))
                        {
                            pollMessage = (String)keyServerParams.get("message");
                        }

                        if (StringConversion.isEmpty(pollMessage))
                        {
                            pollMessage = EnvelopeErrors.ERROR_MESSAGES[pollStatus];
                        }

                        return new SecureMessage(this, envelope, pollStatus, pollMessage);

                    }

                    else
                    {
                        // With no key-server host in the envelope a poll is impossible, so status
                        // 200 asks the caller for credentials.
                        return new SecureMessage(this, envelope, (short) 200
                             , "Authentication Required");
                    }

                }

                else
                {
                    // A password alone skips this block. With a login session, the login status
                    // must be 0 and su must be the session's user; otherwise that status or status
                    // 31 is returned.
                    if (hasLoginSession())
                    {
                        short status = getLoginStatus();
                        // no errors?
                        if (status != 0)
                        {
                            result = new SecureMessage(this, envelope, status, getLoginStatusMessage());
                            return result;
                        }
                        
                        if (!isSessionUser((String) requestParams.get("su")))
                        {
                            return new SecureMessage(this, envelope,
                                                     (short) 31,
                                                     EnvelopeErrors.ERROR_MESSAGES[31]);
                        }

                        // Session credentials stand in for the password in the decode request.
                        requestParams.put("aus", "postx");
                        requestParams.put("SessionId", getSessionData("SessionId"));
                    }


                    // Step 2 marks the decode request, as opposed to the poll's step 1.
                    requestParams.put("s", Integer.toString(2));

                    // The envelope returned here replaces the parsed one for the result.
                    envelope = com.norsarix.envelope2.EnvelopeDecoder.decodeEnvelope(envelope
                                               , password, passwordEncoded
                                               , requestParams
                                               , null
                                               , getProxy()
                                               , getHttpParameters()
                    );
                }

                result = new SecureMessage(this, envelope);


                Map msgParams = null;
                try {
                    // If reading the result's parameters throws, the error is logged and msgParams
                    // stays null, which skips the expiry block.
                    msgParams = result.getParameters();
                }
                catch (Exception e)
                {
                    log.error("localPayload.getKeyServerResponse", e);
                }

                if (msgParams != null
                    && msgParams.get("credentialsExpiredWarning") != null
                    && msgParams.get("credentialsExpiredDays") != null)
                {
                    // Both keys must be present. If a value fails to parse, whatever was parsed so
                    // far is still written to the result. For example, "true" with "5" gives true
                    // and 5 days, while "true" with "x" gives true and -1.
                    boolean warning = false;
                    int expireDays = -1;
                    try {
                         warning = Boolean.parseBoolean(msgParams.get("credentialsExpiredWarning").toString());
                         expireDays = Integer.parseInt(msgParams.get("credentialsExpiredDays").toString());
                    }
                    catch (NullPointerException e)
                    {
                         log.error("Unable to load credentials expired info", e);
                    }
                    catch (NumberFormatException e)
                    {
                         log.error("Unable to parse credentials expired days left", e);
                    }
                    result.setExpiredWarning(warning);
                    result.setExpiredDays(expireDays);
                    // pswdExpLink is stored through setName, the same field the StatusException
                    // handler uses for the forgot-password URL.
                    if (msgParams.get("pswdExpLink") != null) {
                        result.setName(msgParams.get("pswdExpLink").toString());
                    }

                }

            }

            catch (ProcessingException pe)
            {
                // Any ProcessingException maps to status 200 with the exception attached.
                result = new SecureMessage(this, envelope, (short) 200
                                     , pe);
            }

            catch (StatusException e)
            {
                Throwable t = e.getCause();
                // A connection failure wrapped in the StatusException is unwrapped, so the result
                // reflects the connection error.
                if (t instanceof HttpConnectionException)
                {
                    result = new SecureMessage(this, envelope, (HttpConnectionException) t);
                }
                else
                {
                    result = new SecureMessage(this, envelope, e);
                }


                // This applies only when the result has no URL. Statuses 2 and 25 get a
                // password-reset link, taken from the parsed envelope's pswdForgotURL parameter if
                // present and from getForgotPasswordURL otherwise.
                if (result.getUrl() == null)
                {
                    String dsplUrl = null;
                    switch (result.getStatus()) {
                        case 2:  // fall-through
                        case 25:
                        {
                            String envelopePasswordForgotURL = null;
                            if (parsedEnvelope != null)
                                envelopePasswordForgotURL = parsedEnvelope.getParam("pswdForgotURL");
                            String url = (envelopePasswordForgotURL != null) ? envelopePasswordForgotURL : getForgotPasswordURL();
                            dsplUrl = url;
                        } break;
                    }

                    if (dsplUrl != null) {
                        result.setName(dsplUrl);
                    }
                }
            }

            catch (OutOfMemoryError e)
            {
                // Status 666 is used for memory exhaustion during processing; the result keeps the
                // envelope as it stood at that point.
                result = new SecureMessage(this, envelope, (short) 666, e);
            }

            catch(EnvelopeException ee)
            {
                // The EnvelopeException's own error code carries into the result.
                result = new SecureMessage(this, envelope, ee);
            }
        }

        return result;
    }

    /**
     * sets the payload stream; the previously parsed envelope is discarded
     *
     * @param inputStream    the payload
     */
    public void setInputStream(InputStream inputStream)
    {
        this.inputStream = inputStream;

        // fresh payload
        this.parsedEnvelope = null;
    }

    @Override
    public void setSessionUser(String user)
    {
        // Call this after start, since start clears requestParams. open keeps an su set here over
        // the session and recipient values.
        requestParams.put("su", user);
    }

    /**
     * if <code>true</code> - do not download the payload but return only envelope info
     */
    @Override
    public void setParsedOnly(boolean parsedOnly)
    {
        this.parsedOnly = parsedOnly;
    }

    @Override
    public void setPayload(byte[] payload)
    {
        // The bytes go through setInputStream, so any cached parse is discarded.
        setInputStream(new ByteArrayInputStream(payload));
    }


    /**
     * set password for decoding
     */
    @Override
    public void setPassword(String password)
    {
        this.password = password;
        // A password set here is always marked as not encoded.
        this.passwordEncoded = false;
    }


    @Override
    public void start()
    {
        // Resets all opener state so the instance can be reused. v=2 and action=open become the
        // base parameters of every key-server request open makes.
        super.start();

        this.inputStream = null;
        this.encoding = "UTF-8";
        this.password = null;
        this.passwordEncoded = false;

        this.parsedEnvelope = null;
        this.parsedOnly = false;

        requestParams.clear();
        requestParams.put("v", "2");
        requestParams.put("action", "open");
    }        
}
