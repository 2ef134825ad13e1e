/*
 * Builds the status code and message for a reply to a LocalRequest, and copies the request's
 * client data. The input is either a plain status or one of several exception types. Each
 * constructor funnels into one of two paths. The status-and-message constructor adds logged
 * warning text for statuses 666 and 665, whose own messages mark them as memory errors.
 * applyConnectionError maps HTTP connection error codes to statuses 401 through 407. Status 0
 * means success; getStatus and getError expose the result, and toString adds JVM memory figures
 * for logging.
 */
package com.norsarix.keyverify;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.envelope.config.EnvelopeInfo;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.exception.PostxException;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.log4j.Logger;

/**
 * Base class for response objects.
 *
 */
public class BaseResponse
    implements EnvelopeInfo {

    private static final Logger LOG = Logger.getLogger(BaseResponse.class);

    /**
     * Taken from the request's getClientData; stays null when no request is given.
     */
    private byte[] clientData = null;
    /**
     * Starts at -1 until a constructor sets it; 0 means success and any other value is an error
     * code.
     */
    protected short status = -1;
    protected String message = null;

    /**
     * Protected constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     */
    protected BaseResponse (LocalRequest request) {

        // A success reply with no message.
        clientData = (request != null) ? request.getClientData() : null;
        status = 0;
    } /* BaseResponse (LocalRequest) */


    /**
     * Protected constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param error    The exception object representing the error
     */
    protected BaseResponse (LocalRequest request, HttpConnectionException error) {

        // applyConnectionError sets the client data as well as the status and message.
        applyConnectionError(request, error);
    } /* BaseResponse (LocalRequest, HttpConnectionException) */


    /**
     * Protected constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param error    The exception object representing the error
     */
    protected BaseResponse (LocalRequest request, PostxException error) {

        // A non-negative code always becomes status 400 with the exception's message, so code 12
        // gives 400. A negative code is kept as the status unless the cause is an
        // HttpConnectionException, in which case that error's mapping replaces it.
        status = (short) error.getErrorCode();
        if (status < 0) {
            Throwable t = error.getCause();
            // A negative code with any other cause leaves the status negative and the message
            // null.
            if (t instanceof HttpConnectionException) {
                applyConnectionError(request, (HttpConnectionException) t);
            }
        }
        else {
            status = 400;
            message = error.getMessage();
        }
    } /* BaseResponse (LocalRequest, PostxException) */


    /**
     * Protected constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param error    The exception object representing the error
     */
    protected BaseResponse (LocalRequest request, EnvelopeException error) {

        // Status becomes the exception's error code and message its stack trace, through the
        // Throwable constructor below.
        this(request, error.getErrorCode(), error);
    } /* BaseResponse (LocalRequest, EnvelopeException) */


    /**
     * Protected constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param status   The status code (0 for success)
     * @param message  The error message.  This will be stored in the error
     *                 field based on the status value specified.
     */
    protected BaseResponse (LocalRequest request, short status, String message) {

        clientData = (request != null) ? request.getClientData() : null;
        this.status = status;
        // Only 666 and 665 get built-in text, logged at error level. The RESPONSE part comes from
        // toString while this.message is still null. For example, 665 with message "x" yields
        // "Maximum Memory Reached. REQUEST:... RESPONSE:...", then a newline, then "x".
        switch (status) {
          case 666:
            this.message = "Out Of Memory. REQUEST:" + request + " RESPONSE:" + this;
            LOG.error(this.message);
            break;

          case 665:
            this.message = "Maximum Memory Reached. REQUEST:" + request + " RESPONSE:" + this;
            LOG.error(this.message);
            break;
        }
        // For every other status the caller's message is stored unchanged, and null leaves it
        // null.
        if (message != null) {
            if (this.message != null) {
                this.message += ("\n" + message);
            }
            else {
                this.message = message;
            }
        }
    } /* BaseResponse (LocalRequest, short, String) */


    /**
     * Protected constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param status   The status code (0 for success)
     * @param error    The exception object representing the error.  The
     *                 associated stack trace will be stored in the error
     *                 field based on the status value specified.
     */
    protected BaseResponse (LocalRequest request, short status, Throwable error) {

        // A null error gives a null message, so only the status is kept.
        this(request, status, stackTraceOf(error));
    } /* BaseResponse (LocalRequest, short, Throwable) */


    /**
     * Renders the full stack trace, including chained causes, as one string; returns null for null
     * input.
     */
    private static String stackTraceOf (Throwable error) {

        String message = null;
        if (error != null) {
            StringWriter writer = new StringWriter();
            error.printStackTrace(new PrintWriter(writer, true));
            message = writer.toString();
        }
        return message;
    } /* stackTraceOf() */


    /**
     * Codes 1 through 7 map to 401 through 407 and anything else to 400, so code 4 becomes 404 and
     * code 0 becomes 400. The message falls back to the error description when getMessage is null,
     * and every call is logged.
     */
    private void applyConnectionError (LocalRequest request, HttpConnectionException error) {

        clientData = (request != null) ? request.getClientData() : null;

        switch (error.getErrorCode()) {
          case 1:
            status = 401;
            break;

          case 2:
            status = 402;
            break;

          case 3:
            status = 403;
            break;

          case 4:
            status = 404;
            break;

          case 5:
            status = 405;
            break;

          case 6:
            status = 406;
            break;

          case 7:
            status = 407;
            break;

          default:
            status = 400;
        }
        message = error.getMessage();
        if (message == null) {
            message = error.getErrorDescription();
        }
        LOG.error("HTTP Connection Error ("
                      + error.getErrorCode()
                      + "): "
                      + message);
    } /* applyConnectionError() */


    /**
     * <p>Returns the status code for the service.
     * </p>
     *
     * @return       The status code
     */
    @Override
    public final short getStatus ()
    {
    return status;

    } /* getStatus() */


    /**
     * <p>Gets the error message from the service.
     * </p>
     *
     * @return    The accompanying error message
     */
    @Override
    public final String getError ()
    {
    return message;

    } /* getError() */


    /**
     * <p>Returns a brief summary of the status and error code values.  This
     * is useful for logging response information quickly.
     * </p>
     *
     * @return   A brief summary of the response
     */
    @Override
    public String toString () {

        Runtime system = Runtime.getRuntime();
        // Memory figures are read when the string is built, which is why the memory-error messages
        // embed this summary.
        StringBuffer buffer = new StringBuffer(getClass().getName());
        buffer.append("[status=")
              .append(status)
              .append(", error=")
              .append(message)
              .append(", totalMemory=")
              .append(system.totalMemory())
              .append(", freeMemory=")
              .append(system.freeMemory())
              .append(", maxMemory=")
              .append(system.maxMemory())
              .append("]");

        return buffer.toString();
    } /* toString() */

} /* BaseResponse() */
