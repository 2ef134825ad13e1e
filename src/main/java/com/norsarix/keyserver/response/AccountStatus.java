/*
 * Declares account status accessors, a URL and a suspension expiry, on top of EnvelopeInfo.
 */
package com.norsarix.keyserver.response;

import com.norsarix.envelope.config.EnvelopeInfo;

public interface AccountStatus extends EnvelopeInfo
{
    public String getUrl();

    /**
     * @return the suspension expiry, or -1 if none is set
     */
    public long getSuspensionExpiry();
}
