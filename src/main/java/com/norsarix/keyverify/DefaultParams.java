/*
 * Parameter map preset with accept_untrusted_certificates set to the string false.
 */
package com.norsarix.keyverify;

import java.util.HashMap;

final class DefaultParams
    extends HashMap {

    /**
     * Creates an instance.
     */
    DefaultParams () {
        super();
        put("accept_untrusted_certificates", Boolean.FALSE.toString());
    }
}
