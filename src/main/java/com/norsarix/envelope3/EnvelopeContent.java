/*
 * Exposes segments, headers, parameters, content type and the To and Cc recipient lists, along
 * with the inherited account status.
 */
package com.norsarix.envelope3;

import java.util.Map;

/** result of opening an envelope
 */
public interface EnvelopeContent extends com.norsarix.keyserver.response.AccountStatus
{
    EnvelopeSegment[] getSegments();

    Map getHeaders();


    Map getParameters();

    String getContentType();

    /** intended recipients
     */
    String[] getRecipients();
    
    String[] getCcRecipients();

}
