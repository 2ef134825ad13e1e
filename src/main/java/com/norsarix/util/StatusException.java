/*
 * Turns a key server's response map into a CodedException. The status entry is parsed into the
 * code, the url entry becomes the name, and messageOf picks a message by falling back through the
 * entries.
 */
package com.norsarix.util;

import com.norsarix.envelope3.EnvelopeErrors;

import java.util.Map;

/**
 * A failure reported by the key server: the code is its "status", the message its "statusMsg"
 * (else "message", else the standard text for the code) and the name its "url".
 */
public class StatusException extends CodedException {

    public StatusException(String message, int code) {
        super(message, code);
    }

    public StatusException(Map response) {
        // response must not be null, and a url value that is not a String throws
        // ClassCastException.
        super(messageOf(response), codeOf(response), (String) response.get("url"));
    }

    private static int codeOf(Map response) {
        try {
            // A missing status becomes "null", which fails to parse and gives -1; " 12 " parses as
            // 12.
            return Integer.parseInt(String.valueOf(response.get("status")).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String messageOf(Map response) {
        // statusMsg and message must be Strings or absent, or the casts throw.
        String msg = (String) response.get("statusMsg");
        if (!StringConversion.hasContents(msg)) msg = (String) response.get("message");
        int code = codeOf(response);
        // The table is used only for a code inside its bounds. -1, or a code past the end, leaves
        // msg as it was, possibly null.
        if (!StringConversion.hasContents(msg) && code >= 0 && code < EnvelopeErrors.ERROR_MESSAGES.length)
            msg = EnvelopeErrors.ERROR_MESSAGES[code];
        return msg;
    }
}
