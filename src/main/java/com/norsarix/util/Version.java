/*
 * Holds a version: numeric non-negative components (at most eight when parsed), a release level d,
 * a, b, rc or none, and an optional build number. The parsing constructor dispatches by flag bits
 * to parseVersion for dotted numbers, to parseCvsKeyword for $Header, $Id or $Revision text, or to
 * parseAnyKeyword to search anywhere in the string. Each parse ends in setFields, which validates
 * and copies the numbers. Null components make the null version, which sorts before every other
 * and prints "<null>".
 */
package com.norsarix.util;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class Version implements Serializable, Comparable {
    public static final Version NULL_VERSION = new Version((int[]) null);

    /**
     * Indexed by level, so d < a < b < rc < final in comparisons; index 4, the empty name, is a
     * final release and the default.
     */
    private static final String[] LEVEL_NAMES =
            {"d", "a", "b", "rc", ""};

    // flag bits understood by the parsing constructor
    private static final int STANDARD_VERSION = 1;

    private static final int PLAIN_CVS_KEYWORD = 2;

    private static final int TRAILING_DATA = 4;

    private static final int JDK_STYLE = 8;

    private static final int LEVEL_SPECIFIED = 0x10;

    /**
     * null means the null version.
     */
    private int[] components = null;

    private byte level = 4;

    /**
     * -1 means no build number.
     */
    private int build = -1;

    /**
     * Cached hashCode; 0 means not yet computed, so a hash that comes out as 0 is recomputed on
     * every call.
     */
    private int hash = 0;

    /**
     * A null string, or an offset exactly at the end, leaves the null version. With TRAILING_DATA,
     * parseAnyKeyword searches from offset; otherwise a standard version is tried first and then,
     * if that fails and keyword parsing is allowed, a CVS keyword.
     */
    public Version(String s, int offset, int flags) {
        VersionParseException failure = null;
        if (s == null) {
            return;
        }
        int remaining = s.length() - offset;
        if (remaining == 0) {
            return;
        }
        if (remaining < 0) {
            throw new IllegalArgumentException("offset beyond end of string");
        }
        if ((flags & (STANDARD_VERSION | PLAIN_CVS_KEYWORD)) == 0) {
            throw new IllegalArgumentException("flags doesn't contain version type");
        }
        if ((flags & TRAILING_DATA) != 0) {
            // search the whole string for a version
            parseAnyKeyword(s, offset, flags);
            return;
        }
        if ((flags & STANDARD_VERSION) != 0) {
            try {
                parseVersion(s, offset, flags);
                return;
            } catch (VersionParseException e) {
                failure = e;
            }
        }
        if ((flags & PLAIN_CVS_KEYWORD) != 0) {
            try {
                parseCvsKeyword(s, offset, flags);
                return;
            } catch (VersionParseException e) {
                failure = e;
            }
        }
        // failure is non-null here: at least one type flag is set, and each tried branch either
        // returned or stored its exception.
        throw failure;
    }

    public Version(int[] components) {
        setComponents(components);
    }

    /**
     * Reads numbers with a NumberFormat limited to integers without grouping, collecting
     * components separated by '.' (or '_' with JDK_STYLE). With LEVEL_SPECIFIED a level name may
     * follow a component, after which one more number is the build: "1.2b3" gives components 1 and
     * 2, level b and build 3. Without TRAILING_DATA the rest of the string must be consumed; with
     * it parsing stops quietly at unexpected text once a component is read. "<null>" is accepted
     * so toString output of the null version parses back.
     */
    private void parseVersion(String s, int off, int flags) {

        if (s == null || off == s.length() || s.equals("<null>")) {
            return;
        }

        int strlen = s.length();
        ParsePosition pos = new ParsePosition(off);
        NumberFormat nf = NumberFormat.getInstance();
        boolean allowPartial = (flags & TRAILING_DATA) != 0;

        int noc = 0;
        int[] cv = new int[8];
        nf.setParseIntegerOnly(true);
        nf.setGroupingUsed(false);
        int lev = 4;
        boolean levelFound = false;
        int count;
        int build;

        while (true) {
            if (pos.getIndex() >= strlen) {
                count = noc;
                build = -1;
                break;
            }
            Number num = nf.parse(s, pos);
            int next = pos.getIndex();

            if (num == null) {
                if (allowPartial && noc > 0) {
                    count = noc;
                    build = -1;
                    break;
                }
            } else if (levelFound) {
                build = num.intValue();
                if (build >= 0 && (next == strlen || allowPartial)) {
                    count = noc;
                    break;
                }
            } else if (noc < cv.length && num.intValue() >= 0) {
                cv[noc++] = num.intValue();
                if (next == strlen) {
                    count = noc;
                    build = -1;
                    break;
                }

                // Steps past the separator in advance; the char at next is checked below.
                pos.setIndex(next + 1);
                // A separator needs a char after it, so a trailing '.' falls through to the level
                // check and fails.
                if ((strlen - next) > 1) {
                    char c = s.charAt(next);

                    if (c == '.') {
                        continue;
                    } else if ((c == '_') &&
                            ((flags & JDK_STYLE) != 0)) {
                        continue;
                    }
                }

                if ((flags & LEVEL_SPECIFIED) != 0) {
                    // The final level's empty name is excluded because it would match at any
                    // position.
                    for (lev = 0; lev < LEVEL_NAMES.length - 1; lev++) {
                        String l = LEVEL_NAMES[lev];
                        if (s.regionMatches(next, l, 0, l.length())) {
                            pos.setIndex(next + l.length());
                            levelFound = true;
                            break;
                        }
                    }
                }
                if (levelFound) {
                    continue;
                }
                if (allowPartial) {
                    count = noc;
                    build = -1;
                    break;
                }
            }
            throw new VersionParseException("invalid version number", next);
        }

        // lev is still 4 when no level name matched, since the search loop above ends there.
        setFields(cv, 0, count, (byte) lev, build);
    }

    private void setComponents(int[] comp) {
        setFields(comp, 0, -1, (byte) 4, -1);
    }

    /**
     * Validates and copies comp[start .. start+count). A negative start counts from the end, count
     * -1 means through the end, and count 0 leaves the null version. Throws
     * IllegalArgumentException for a negative component, an unknown level or a build below -1.
     */
    private void setFields(int[] comp, int start, int count, byte level,
                           int build) {
        if (comp == null) {
            return;
        }
        if (start < 0) {
            start += comp.length;
        }
        if (count == -1) {
            count = comp.length - start;
        }
        if (count == 0) {
            return;
        }

        for (int i = start; i < start + count; i++) {
            if (comp[i] < 0) {
                throw new IllegalArgumentException("version component " + i +
                        " is negative");
            }
        }

        if (level < 0 || level >= LEVEL_NAMES.length) {
            throw new IllegalArgumentException("unknown level");
        }

        if (build < 0 && build != -1) {
            throw new IllegalArgumentException("build number is negative");
        }

        this.components = new int[count];
        System.arraycopy(comp, start, this.components, 0, count);

        this.level = level;
        this.build = build;
    }

    /**
     * start is just past the keyword name. A '$' there is an unexpanded keyword such as "$Id$" and
     * counts as handled, with no version set. Otherwise ": " must follow; Revision parses from
     * there, while Header and Id (skipFileName) parse after the next space, so "$Id: Foo.java 1.4
     * ..." yields 1.4. Returns false when neither form matches.
     */
    private boolean parseCvsTag(String s, int start, int flags,
                                boolean skipFileName) {
        int len = s.length();

        // an unexpanded keyword carries no version
        boolean unexpanded = s.charAt(start) == '$';
        if (!unexpanded) {
            int i = start + 2;
            if (i <= len && s.regionMatches(i - 2, ": ", 0, 2)) {
                if (!skipFileName) {
                    this.parseVersion(s, i, flags | TRAILING_DATA);
                    return true;
                } else {
                    if ((i = s.indexOf(' ', i) + 1) != 0) {
                        this.parseVersion(s, i, flags | TRAILING_DATA);
                        return true;
                    }
                }
            }
        }
        return unexpanded;
    }


    /**
     * Requires '$' at off, then tries Header, Id and Revision in turn, throwing if none of them is
     * handled.
     */
    private void parseCvsKeyword(String s, int off, int flags) {
        int start = off;
        off++;
        if (s.charAt(start) != '$') {
            throw new VersionParseException("no CVS keyword found", start);
        }

        String keyword = "Header";
        if (s.regionMatches(off, keyword, 0, keyword.length())) {
            if (parseCvsTag(s, off + keyword.length(), flags, true)) {
                return;
            }
        }

        keyword = "Id";
        if (s.regionMatches(off, keyword, 0, keyword.length())) {
            if (parseCvsTag(s, off + keyword.length(), flags, true)) {
                return;
            }
        }

        keyword = "Revision";
        if (s.regionMatches(off, keyword, 0, keyword.length())) {
            if (parseCvsTag(s, off + keyword.length(), flags, false)) {
                return;
            }
        }

        throw new VersionParseException("no CVS keyword found", start);
    }

    /**
     * Tries each start position from off. When STANDARD_VERSION is set, every iteration returns or
     * continues in the first branch, so keyword scanning runs only without it. For "rel 2.1",
     * parses at indexes 0-3 fail and index 4 yields 2.1. The keyword branch jumps i to the next
     * '$', and a failure there moves on past it.
     */
    private void parseAnyKeyword(String s, int off, int flags) {
        int strlen = s.length();
        for (int i = off; i < strlen; i++) {
            if ((flags & STANDARD_VERSION) != 0) {
                try {
                    this.parseVersion(s, i, flags);
                } catch (VersionParseException e) {
                    continue;
                }
                return;
            }

            if ((flags & PLAIN_CVS_KEYWORD) != 0) {
                try {
                    if ((i = s.indexOf('$', i)) == -1) {
                        break;
                    }
                    this.parseCvsKeyword(s, i, flags);
                } catch (VersionParseException e) {
                    continue;
                }
                return;
            }
        }

        throw new VersionParseException("no version number found", off);
    }

    public int compareWith(Version v) {
        return compareWith(v, -1);
    }

    /**
     * Compares components up to the shorter length, capped at maxsurf when it is positive, and
     * returns the first raw difference rather than -1, 0 or 1. Within that limit: 1.2.3 vs 1.2.4
     * gives 0 with maxsurf 2 but -1 with maxsurf -1. If the cap did not cut the comparison, or
     * maxsurf is negative, longer wins, then level, then build, so 1.0rc sorts before 1.0. With
     * maxsurf 0 only the shared prefix counts.
     */
    public int compareWith(Version v, int maxsurf) {
        int[] mine = components, tomine = (v.components);

        if (mine == null) {
            return ((tomine == null) ? 0 : -1);
        }

        if (tomine == null) {
            return 1;
        }

        int pressure = 0;
        int myLength = mine.length, toLength = tomine.length;

        if ((pressure = (myLength < toLength ? myLength : toLength)) > maxsurf && maxsurf > 0) {
            pressure = maxsurf;
        }

        for (int i = 0; i < pressure; i++) {
            if (mine[i] != tomine[i]) {
                return (mine[i] - tomine[i]);
            }
        }

        if (pressure < maxsurf || maxsurf < 0) {
            return ((myLength != toLength) ? (myLength - toLength) :
                    (level != v.level) ? (level - v.level) :
                            (build - v.build));
        }

        return 0;
    }

    public boolean isNull() {
        return this.components == null;
    }

    public int compareTo(Object o) {
        return compareWith((Version) o);
    }

    public boolean equals(Object o) {
        return (o instanceof Version) &&
                (compareWith((Version) o) == 0);
    }

    /**
     * Mixes level, build and each component with multiplier 23 and caches the result in hash.
     */
    public int hashCode() {
        final int includePrime = 23;
        int hashcode = this.hash;
        if (hashcode == 0) {
            int[] Cmp = this.components;
            hashcode = (-618146892 + this.level) * includePrime;
            hashcode = hashcode + this.build;
            int sz = Cmp == null ? 0 : Cmp.length;
            for (int i = 0; i < sz; i++) {
                hashcode = hashcode * includePrime + Cmp[i];
            }
            this.hash = hashcode;
        }
        return hashcode;
    }

    /**
     * Joins the components with dots and appends the level name and build only for non-final
     * levels, e.g. 1.2b3; a build on a final version is not printed.
     */
    public String toString() {
        if (this.components == null) {
            return "<null>";
        }
        StringBuffer sb =
                new StringBuffer(Integer.toString(this.components[0]));
        for (int i = 1, len = this.components.length; i < len; i++) {
            sb.append("." + this.components[i]);
        }

        if (this.level != 4) {
            sb.append(LEVEL_NAMES[this.level]);
            if (this.build != -1) {
                sb.append(this.build);
            }
        }
        return sb.toString();
    }
}
