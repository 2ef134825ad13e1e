/*
 * Captures the local host name and an 8-byte address fingerprint once, at construction; UniqueId
 * reads both when building ids and tokens. Lookup of the local host is skipped when the system
 * property com.norsarix.skip_resolving_localhost is true or the caller passes false, and an
 * UnknownHostException is treated the same way. In those cases the name becomes "localhost" and
 * the address bytes stay random except bytes 0 and 3, which are set to 0xFF.
 */
package com.norsarix.util;

import com.norsarix.sec.CryptoUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class HostInfo {
    private String hostName = null;

    private byte[] addressBytes = null;

    HostInfo(boolean hasLocalNetwork) {
        final InetAddress ia;
        if (!Boolean.getBoolean("com.norsarix.skip_resolving_localhost") &&
                hasLocalNetwork) {
            InetAddress tia = null;
            try {
                tia = InetAddress.getLocalHost();
            } catch (UnknownHostException e) {
                // fall back to a random address below
            }
            ia = tia;
        } else {
            ia = null;
        }

        String hn = ia == null ? null : ia.getHostName();
        // An empty or missing host name is replaced so tokens always end in a non-empty host part.
        this.hostName = (hn == null || hn.length() == 0) ?
                "localhost" : hn;
        final int addrLength = 8;
        byte[] addrBytes = new byte[addrLength];
        // Pre-filled with random bytes so any tail the address does not cover stays random, e.g.
        // bytes 4-7 after a 4-byte IPv4 address.
        CryptoUtils.randomBytes(addrBytes);
        if (ia != null) {
            byte[] ma = ia.getAddress();
            // Copies at most 8 bytes: an IPv4 address fills bytes 0-3, and a 16-byte IPv6 address
            // is cut to its first 8.
            System.arraycopy(
                    ma, 0, addrBytes, 0,
                    ma.length > addrBytes.length ? addrBytes.length
                            : ma.length);
        } else {
            addrBytes[0] = (byte) 0xFF;
            addrBytes[3] = (byte) 0xFF;
        }
        this.addressBytes = addrBytes;
    }

    public String getHostName() {
        return this.hostName;
    }

    public byte[] getAddressBytes() {
        return this.addressBytes;
    }
}
