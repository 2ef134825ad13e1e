/*
 * Maps known SMTP host names to the connection type testSmtpConnection uses when an account has
 * none set.
 */
package com.cisco.bce.emailclient.util;

import java.util.HashMap;

// Known SMTP hosts and the connection type to use for them (1: SSL, 3: STARTTLS)
final class ServerPortMap extends HashMap<String, Integer> {
    ServerPortMap() {
        put("smtp.gmail.com", 1);
        put("smtp.mail.yahoo.com", 1);
        put("smtp.aol.com", 3);
        put("smtp-mail.outlook.com", 3);
        put("smtp.office365.com", 3);
        put("smtp.example.com", 3);
    }
}
