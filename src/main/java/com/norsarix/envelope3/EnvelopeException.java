/*
 * Unchecked exception carrying a short error code and an optional details string alongside its
 * message or cause. EnvelopeInfoImpl turns the code and message into a response and takes the
 * details as the envelope id.
 */
package com.norsarix.envelope3;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Logger;

public class EnvelopeException extends RuntimeException
{
    private Logger log = Logger.getLogger(getClass().getName());

    private short errorCode = -1;
    private String details = null;


    public EnvelopeException(short errorCode, String message)
    {
        this(errorCode, message, null);
    }


    public EnvelopeException(short errorCode, String message, String details)
    {
        super(message);
        this.errorCode = errorCode;
        this.details = details;
    }


    public EnvelopeException(short errorCode, Throwable cause)
    {
        this(errorCode, cause, null);
    }


    public EnvelopeException(short errorCode, Throwable cause, String details)
    {
        super(cause);
        // Only the cause-based constructors log. The cause's full stack trace is written as a
        // warning at construction time, through a per-instance java.util.logging logger.
        logStackTrace(cause);
        this.errorCode = errorCode;
        this.details = details;
    }


    /**
     * writes the stack trace of the cause to the log as a warning
     */
    private void logStackTrace(Throwable ex)
    {
        StringWriter stackTrace = new StringWriter();
        ex.printStackTrace(new PrintWriter(stackTrace, true));
        log.warning(stackTrace.toString());
    }


    public short getErrorCode()
    {
        return errorCode;
    }


    public String getDetails()
    {
        return details;
    }

}
