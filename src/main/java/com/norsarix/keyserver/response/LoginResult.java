/*
 * Adds a details map to account status, as a serializable result.
 */
package com.norsarix.keyserver.response;

import java.io.Serializable;
import java.util.Map;

public interface LoginResult extends AccountStatus, Serializable
{
    /**
     * @return details
     */
    public Map getDetails();
}
