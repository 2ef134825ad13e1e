/*
 * Builds 20-byte identifiers: 4 random bytes, an 8-byte big-endian millisecond timestamp and the
 * shared HostInfo's 8 address bytes, printed as 40 lowercase hex digits. An instance fixes its
 * creation time and bytes at construction, and equality compares those bytes. tokenFor wraps a
 * fresh hex id as "|1", a two-character locality (default "__"), the hex, "@" and the host name,
 * cut to 128 characters.
 */
package com.norsarix.util;

import com.norsarix.sec.CryptoUtils;

import java.util.Arrays;

public final class UniqueId {
    private static final String LOCAL_DOMAIN = "__";

    private long creationTime = System.currentTimeMillis();

    private String locality = null;

    private byte[] idBytes = null;

    /**
     * Shared by all ids; local host lookup happens once, when the class initialises.
     */
    private static HostInfo hostInfo = new HostInfo(true);

    public UniqueId() {
        this(null);
    }

    public UniqueId(String locality) {
        // A null locality is accepted; only a non-null value must be exactly 2 characters.
        if (locality != null && (locality.length() != 2)) {
            throw new IllegalArgumentException("locality must be 2 characters"
                    + " long");
        }
        this.locality = locality;
        // The id bytes embed this instance's creationTime rather than a fresh clock reading.
        this.idBytes = UniqueId.idBytesAt(this.creationTime);
    }

    public static String tokenFor(String locality) {
        if (locality != null &&
                (locality.length() != UniqueId.LOCAL_DOMAIN.length())) {
            throw new IllegalArgumentException("locality must be " +
                    UniqueId.LOCAL_DOMAIN.length()
                    + " characters long");
        }
        return UniqueId.buildToken(locality, UniqueId.newIdHex());
    }

    private static String buildToken(String locality, String idHex) {
        String token = new StringBuffer()
            .append('|')
            .append('1')
            .append(locality == null ? UniqueId.LOCAL_DOMAIN : locality)
            .append(idHex)
            .append('@')
            .append(UniqueId.hostInfo.getHostName())
            .toString();
        // The prefix, locality, hex id and '@' take 45 characters, so host names longer than 83
        // characters are cut.
        int maxLen = 128;
        if (token.length() > maxLen) {
            token = token.substring(0, maxLen);
        }
        return token;
    }

    public static byte[] newIdBytes() {
        return UniqueId.idBytesAt(System.currentTimeMillis());
    }

    public static byte[] idBytesAt(long time) {
        final int rndBytes = 4;
        final int hostBytes = 8;

        byte[] haf = UniqueId.hostInfo.getAddressBytes();
        byte[] idBytes = new byte[rndBytes + hostBytes + haf.length];
        int disp = 0;
        byte[] rnd = new byte[rndBytes];
        CryptoUtils.randomBytes(rnd);
        System.arraycopy(rnd, 0, idBytes, disp, rnd.length);
        disp += rnd.length;
        // time stamp, big-endian
        for (int i = hostBytes; i > 0; i--) {
            int shift = i - 1;
            idBytes[disp + shift] = (byte) (time & 0xff);
            time = time >> 8;
        }
        disp += hostBytes;
        System.arraycopy(haf, 0, idBytes, disp, haf.length);
        return idBytes;
    }

    public static String newIdHex() {
        // Uses the current time and is unrelated to any instance's stored bytes.
        return StringConversion.bytesToHexString(
                UniqueId.idBytesAt(System.currentTimeMillis()))
            .toLowerCase();
    }

    public boolean equals(Object o) {
        return o instanceof UniqueId
                ? Arrays.equals(this.idBytes,
                ((UniqueId) o).idBytes)
                : false;
    }

    public int hashCode() {
        return this.idBytes.hashCode();
    }

    public String toString() {
        return StringConversion.bytesToHexString(this.idBytes).toLowerCase();
    }
}
