package com.norsarix.mail.internet;

import com.norsarix.envelope.SettingKeys;
import com.norsarix.htmlres.CryptoConfig;
import com.norsarix.htmlres.Resource;
import com.norsarix.util.Base64Util;
import com.norsarix.util.StringConversion;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Base of a settings chain. Each resolveX method hands the request to the parent unchanged, and
 * the root returns the caller's default. Subclasses override a method to answer for their own
 * level, so the nearest level that overrides it wins.
 */
public abstract class ChainedSettings {
    protected Vector entries = null;
    protected boolean overridden = false;
    protected String value = null;
    protected int priority = 0;
    protected ChainedSettings parent;

    protected ChainedSettings(ChainedSettings parent) {
        this.parent = parent;
    }

    // Splits on whitespace, ',' and ';' and appends each token as an address.
    private static final List parseAddressList(String s, List initial) throws AddressException {
        int length = s.length();
        List list = initial;
        for(int start = 0; start < length;) {
            for(; start < length; start++) {
                char ch = s.charAt(start);
                if(!Character.isWhitespace(ch) && ch != 44 && ch != 59) {
                    break;
                }
            }
            if(start == length) {
                break;
            }
            int end = start;
            for(; end < length; end++) {
                char ch = s.charAt(end);
                if(Character.isWhitespace(ch) || ch == 44 || ch == 59) {
                    break;
                }
            }
            if(list == null) {
                list = new ArrayList(4);
            }
            list.add(new InternetAddress(s.substring(start, end)));
            // The +1 steps over the delimiter that ended the token; the next scan skips any
            // further delimiters.
            start = end + 1;
        }
        return list;
    }

    protected static final Address[] toAddresses(String[] values) throws AddressException {
        Address[] addresses = null;
        if(values != null) {
            List list = null;
            String[] items = values;
            int count = items.length;
            // One list collects the addresses from every element in order, so {"a@x;b@y", "c@z"}
            // gives three addresses.
            for(int j = 0; j < count; ++j) {
                String s = items[j];
                list = ChainedSettings.parseAddressList(s, list);
            }
            // Null rather than an empty array when no element held a token.
            if(list != null) {
                addresses = (Address[])list.toArray(new InternetAddress[list.size()]);
            }
        }
        return addresses;
    }

    public static final String joinSemicolon(String[] values) {
        return StringConversion.join(values, ";");
    }

    public static final String[] flattenPairs(String[][] pairs) {
        String[] result = new String[pairs.length];
        for(int i = 0; i < pairs.length; ++i) {
            result[i] = new StringBuffer().append(pairs[i][0]).append("=").append(pairs[i][1]).toString();
        }
        return result;
    }

    public static Locale toLocale(String s) {
        return StringConversion.stringToLocale(s);
    }

    /**
     * Each element may hold several ';'-separated "key=value" entries, and each is trimmed. Any
     * entry that does not split into exactly two parts aborts the whole parse.
     */
    protected static final String[][] parsePairs(String[] values) {
        Vector vector = new Vector(values.length);
        for(int i = 0; i < values.length; ++i) {
            String[] parts = ChainedSettings.splitSemicolon(values[i].trim());
            for(int j = 0; j < parts.length; ++j) {
                String[] pair = StringConversion.split(parts[j].trim(), "=");
                if(pair.length != 2) {
                    throw new IllegalArgumentException(parts[j]);
                }
                String s = pair[0].trim();
                // The key goes through CryptoConfig before the pair is stored. Any exception it
                // throws ends the parse, and the pair is not added.
                CryptoConfig.getOperationIndex(s);
                pair[0] = s;
                pair[1] = pair[1].trim();
                vector.add(pair);
            }
        }
        return (String[][])vector.toArray(new String[vector.size()][]);
    }

    protected static final Address[] parseAddresses(String s) throws AddressException {
        List list = ChainedSettings.parseAddressList(s, null);
        return list == null ? null : ((Address[])list.toArray(new InternetAddress[list.size()]));
    }

    /**
     * Accepts only two-character strings made of letters, digits or RFC 5322 atom specials, for
     * example "en". Every other length is rejected, even when all its characters are valid.
     */
    public static final String checkAtom(String s) {
        int length = s.length();
        if(length == 2) {
            int j;
            for(j = 0; j < length; ++j) {
                char ch = s.charAt(j);
                if(!('a' <= ch && ch <= 'z') && !('A' <= ch && ch <= 'Z') && !('0' <= ch && ch <= '9') && "!#$%&\'*+-/=?^_`{|}~.".indexOf(ch) == -1) {
                    break;
                }
            }
            if(j == length) {
                return s;
            }
        }
        throw new IllegalArgumentException(s);
    }

    /**
     * Matching ignores case. Anything outside the six accepted words throws, and the message
     * carries the lower-cased text.
     */
    protected static final boolean parseBoolean(String s) {
        boolean flag;
        String lower = s.toLowerCase();
        if(!lower.equals("0") && !lower.equals("false") && !lower.equals("no")) {
            if(!lower.equals("1") && !lower.equals("true") && !lower.equals("yes")) {
                throw new IllegalArgumentException(lower);
            }
            flag = true;
        }
        else {
            flag = false;
        }
        return flag;
    }

    public static String[] splitSemicolon(String s) {
        return StringConversion.split(s, ";");
    }

    // Accepts "compress" (1), "none" (0), "conditional" (-1) or one of those numbers.
    protected static final int parseCompressMode(String s) {
        int i;
        String lower = s.toLowerCase();
        if(lower.equals("compress")) {
            i = 1;
        }
        else if(lower.equals("none")) {
            i = 0;
        }
        else if(lower.equals("conditional")) {
            i = -1;
        }
        else {
            try {
                // A numeric form returns early, so "1" and "compress" both give 1. Any other
                // integer, such as 2, falls through to the exception.
                i = Integer.parseInt(lower);
                if(i == 1 || i == 0 || i == -1) {
                    return i;
                }
            }
            catch(NumberFormatException ignored) {
            }
            throw new IllegalArgumentException(lower);
        }
        return i;
    }

    public int resolveInt(int i) {
        return this.parent == null ? i : this.parent.resolveInt(i);
    }

    public String resolveString(String s) {
        return this.parent == null ? s : this.parent.resolveString(s);
    }

    public String resolveStringOr(String s, String defaultValue) {
        // The flag is always true here.
        return this.resolveLastValueOr(s, true, defaultValue);
    }

    public String resolveLastValue(String s, boolean flag) {
        return this.resolveLastValueOr(s, flag, null);
    }

    /**
     * The nearest level with values gives its last entry. A non-null array from resolveAllValues
     * must therefore be non-empty.
     */
    public String resolveLastValueOr(String s, boolean flag, String defaultValue) {
        String[] values = this.resolveAllValues(s, flag);
        if(values != null) {
            return values[values.length - 1];
        }
        return this.parent == null ? defaultValue : this.parent.resolveLastValueOr(s, flag, defaultValue);
    }

    public Locale resolveLocale(Locale locale) {
        return this.parent == null ? locale : this.parent.resolveLocale(locale);
    }

    public Vector resolveVector(Vector vector) throws MessagingException, IOException {
        return this.parent == null ? vector : this.parent.resolveVector(vector);
    }

    public boolean resolveBoolean() {
        return this.resolveBoolean(false);
    }

    public boolean resolveBoolean(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveBoolean(flag);
    }

    public byte[] resolveBytes(byte[] bytes) {
        return this.parent == null ? bytes : this.parent.resolveBytes(bytes);
    }

    public String[] resolveStringArray(String s, boolean flag, String[] values) {
        return this.parent == null ? values : this.parent.resolveStringArray(s, flag, values);
    }

    public Address[] resolveRecipients(Message.RecipientType type) throws AddressException {
        return this.resolveRecipientsOr(type, null);
    }

    public Address[] resolveRecipientsOr(Message.RecipientType type, Address[] addresses) throws AddressException {
        return this.parent == null ? addresses : this.parent.resolveRecipientsOr(type, addresses);
    }

    public Address[] resolveAddresses(Address[] addresses) throws AddressException {
        return this.parent == null ? addresses : this.parent.resolveAddresses(addresses);
    }

    public byte[][] resolveByteMatrix(byte[][] matrix) {
        return this.parent == null ? matrix : this.parent.resolveByteMatrix(matrix);
    }

    public String[][] resolvePairs(String[][] pairs) {
        return this.parent == null ? pairs : this.parent.resolvePairs(pairs);
    }

    public int resolveAlt(int i) {
        return this.parent == null ? i : this.parent.resolveAlt(i);
    }

    public String resolveAlt(String s) {
        return this.parent == null ? s : this.parent.resolveAlt(s);
    }

    public Locale getLocale() {
        return this.resolveLocale(SettingKeys.DEFAULT_LOCALE);
    }

    public Locale getForcedLocale(Locale locale) {
        return this.parent == null ? locale : this.parent.getForcedLocale(locale);
    }

    public boolean resolveAlt(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveAlt(flag);
    }

    public String[] resolveAllValues(String s, boolean flag) {
        return this.resolveStringArray(s, flag, null);
    }

    /**
     * Only the root decodes. Each element of the stored matrix is replaced by its Base64 decoding
     * in the returned array itself.
     */
    public byte[][] resolveAltByteMatrix(byte[][] matrix) {
        if(this.parent != null) {
            return this.parent.resolveAltByteMatrix(matrix);
        }
        byte[][] stored = this.getBytesMatrix();
        // Without a stored matrix the caller's default is returned, without decoding.
        if(stored == null) {
            return matrix;
        }
        for(int i = 0; i < stored.length; ++i) {
            stored[i] = Base64Util.decode(stored[i]);
        }
        return stored;
    }

    public int resolveEnabled(int i) {
        return this.parent == null ? i : this.parent.resolveEnabled(i);
    }

    public boolean isEnabled() {
        return this.resolveStrict(false);
    }

    public boolean resolveEnabled(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveEnabled(flag);
    }

    /**
     * -1 is the default when no level supplies a value.
     */
    public int getIntValue() {
        return this.resolveInt(-1);
    }

    public int resolveVerbose(int i) {
        return this.parent == null ? i : this.parent.resolveVerbose(i);
    }

    public String resolveVerbose(String s) {
        return this.parent == null ? s : this.parent.resolveVerbose(s);
    }

    public boolean resolveVerbose(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveVerbose(flag);
    }

    public int getSecondInt() {
        return this.resolveAlt(-1);
    }

    public int resolveStrict(int i) {
        return this.parent == null ? i : this.parent.resolveStrict(i);
    }

    public String resolveStrict(String s) {
        return this.parent == null ? s : this.parent.resolveStrict(s);
    }

    public boolean resolveStrict(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveStrict(flag);
    }

    /**
     * 50 is used when no level supplies a value.
     */
    public int getMaxSize() {
        return this.resolveEnabled(50);
    }

    public int resolveCompress(int i) {
        // When an override was parsed, this level answers with the parsed priority and the parent
        // is never asked.
        if(this.overridden) {
            return this.priority;
        }
        return this.parent == null ? i : this.parent.resolveCompress(i);
    }

    public String resolveCompress(String s) {
        return this.parent == null ? s : this.parent.resolveCompress(s);
    }

    public boolean resolveCompress(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveCompress(flag);
    }

    public String getValue() {
        // The empty string is the default when no level supplies a value.
        return this.resolveCompress("");
    }

    public String resolveCache(String s) {
        return this.parent == null ? s : this.parent.resolveCache(s);
    }

    public boolean resolveCache(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveCache(flag);
    }

    public String getServer() {
        return this.resolveAuth(SettingKeys.DEFAULT_SERVER);
    }

    public String resolveTrace(String s) {
        return this.parent == null ? s : this.parent.resolveTrace(s);
    }

    public boolean resolveTrace(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveTrace(flag);
    }

    public String getUser() {
        return this.resolveTrace(SettingKeys.DEFAULT_USER);
    }

    public String resolveLog(String s) {
        return this.parent == null ? s : this.parent.resolveLog(s);
    }

    public boolean resolveLog(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveLog(flag);
    }

    public String getPassword() {
        return this.resolveLog(SettingKeys.DEFAULT_PASSWORD);
    }

    public String resolveAuth(String s) {
        return this.parent == null ? s : this.parent.resolveAuth(s);
    }

    public boolean resolveAuth(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveAuth(flag);
    }

    public String getFirstMatch() {
        return this.getFirstMatchOr("");
    }

    // Returns the name of the first resource with flag bits 0x2 or 0x8 set, else falls back to the parent.
    public String getFirstMatchOr(String s) {
        try {
            Enumeration elements = this.getVectorValues().elements();
            while(elements.hasMoreElements()) {
                Resource resource = (Resource)elements.nextElement();
                // The mask 10 is 0x2 | 0x8, so a resource with either bit set matches.
                if((resource.getFlags() & 10) == 0) {
                    continue;
                }
                return resource.getName2();
            }
        }
        catch(Exception ignored) {
        }
        return this.parent == null ? s : this.parent.getFirstMatchOr(s);
    }

    public boolean resolveRetry(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveRetry(flag);
    }

    public String resolveLegacy(String s) {
        // An override stops the chain here even when the parsed value is null, as with a bare
        // priority such as "5".
        if(this.overridden) {
            return this.value;
        }
        return this.parent == null ? s : this.parent.resolveLegacy(s);
    }

    public boolean isLegacy() {
        return this.resolveLog(false);
    }

    public boolean resolveLegacy(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveLegacy(flag);
    }

    public int getDefaultPriority() {
        return this.resolveStrict(0);
    }

    public String resolveQuiet(String s) {
        return this.parent == null ? s : this.parent.resolveQuiet(s);
    }

    public boolean resolveQuiet(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveQuiet(flag);
    }

    public String resolveSync(String s) {
        return this.parent == null ? s : this.parent.resolveSync(s);
    }

    public boolean resolveSync(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveSync(flag);
    }

    public byte[][] getBytesMatrix() {
        return this.resolveByteMatrix(null);
    }

    public String resolveAsync(String s) {
        return this.parent == null ? s : this.parent.resolveAsync(s);
    }

    public boolean resolveAsync(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveAsync(flag);
    }

    public byte[][] getAltBytesMatrix() {
        return this.resolveAltByteMatrix(null);
    }

    public String getWithRefresh(String s) {
        return this.resolveLastValue(s, true);
    }

    public boolean resolveStream(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveStream(flag);
    }

    public byte[] getBytes() {
        return this.resolveBytes(null);
    }

    public String getCharset() {
        return this.resolveLegacy(SettingKeys.DEFAULT_CHARSET);
    }

    public boolean resolveRaw(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveRaw(flag);
    }

    public String[] getStringArray(String s) {
        return this.resolveAllValues(s, true);
    }

    /**
     * 0 is the default when no level supplies a value or override priority.
     */
    public int getFlagCount() {
        return this.resolveCompress(0);
    }

    public String resolveSafe(String s) {
        return this.parent == null ? s : this.parent.resolveSafe(s);
    }

    public boolean resolveSafe(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveSafe(flag);
    }

    public boolean resolveLazy(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveLazy(flag);
    }

    public String[][] getPairs() {
        return this.resolvePairs(null);
    }

    public boolean resolvePreload(boolean flag) {
        return this.parent == null ? flag : this.parent.resolvePreload(flag);
    }

    public Address[] getAddresses() throws AddressException {
        return this.resolveAddresses(null);
    }

    public boolean resolveStash(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveStash(flag);
    }

    public String getHostName() {
        return this.resolveQuiet(null);
    }

    public boolean resolveAllowed(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveAllowed(flag);
    }

    public String getUserName() {
        return this.resolveSync(null);
    }

    public Vector getVectorValues() throws MessagingException, IOException {
        return this.resolveVector(null);
    }

    public boolean resolveMulti(boolean flag) {
        return this.parent == null ? flag : this.parent.resolveMulti(flag);
    }

    // Parses "value,priority", a bare priority, or a bare value.
    protected final void setValueAndPriority(String s) {
        int level = 0;
        int commaIndex = s.indexOf(44);
        // A leading comma would leave an empty value, so it is refused up front.
        if(commaIndex == 0) {
            throw new IllegalArgumentException(s);
        }
        try {
            // With no comma, commaIndex + 1 is 0 and the whole string is tried as a number. That
            // is how a bare priority is recognised.
            level = Integer.parseInt(s.substring(commaIndex + 1));
            if(level < 0) {
                throw new IllegalArgumentException(s);
            }
            // A bare number carries no value part, so value becomes null rather than the digits.
            s = commaIndex > 0 ? s.substring(0, commaIndex) : null;
        }
        catch(NumberFormatException ignored) {
            // A non-numeric tail is only allowed when there is no comma, meaning the whole input
            // is the value.
            if(commaIndex != -1) {
                throw new IllegalArgumentException(s);
            }
        }
        this.value = s;
        this.priority = level;
        // The flag is set last, so a rejected input leaves the earlier state untouched. Once set,
        // resolveCompress(int) and resolveLegacy(String) stop at this level.
        this.overridden = true;
    }

    public boolean isRequired() {
        return this.resolveLazy(false);
    }

    public boolean isEnabledFlag() {
        return this.resolvePreload(false);
    }

    public boolean isStrictFlag() {
        return this.resolveStash(false);
    }
}
