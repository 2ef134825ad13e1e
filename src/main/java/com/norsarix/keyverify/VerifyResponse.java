/*
 * Carries the outcome of a key verification check: BaseResponse's status and message handling plus
 * the properties parsed from the envelope configuration file. Each constructor delegates to the
 * matching BaseResponse constructor and then stores the map, which is null when the file was never
 * read.
 */
package com.norsarix.keyverify;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.envelope.config.ClientInfo;

import java.util.Map;

public class VerifyResponse
    extends BaseResponse
    implements ClientInfo {

    /**
     * Stored as given, without copying.
     */
    private Map properties = null;

    /**
     * Constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param error    The exception object representing the error
     * @param props    The properties read from the envelope configuration file
     */
    public VerifyResponse (LocalRequest request, HttpConnectionException error, Map props) {
        // The base class turns the connection error code into a status of 401 through 407, or 400.
        super(request, error);
        properties = props;
    } /* VerifyResponse(LocalRequest, HttpConnectionException, Map) */

    /**
     * Constructor to initialize the data in the response objects.
     *
     * @param request  The request object
     * @param status   The status code (0 for success)
     * @param message  The error message.  This will be stored in the error
     *                 field based on the status value specified.
     * @param props    The properties read from the envelope configuration file
     */
    public VerifyResponse (LocalRequest request, short status, String message, Map props) {
        super(request, status, message);
        properties = props;
    } /* VerifyResponse(LocalRequest, short, String, Map) */

} /* VerifyResponse() */
