/*
 * Reads per-message settings from a MimeMessage and lays out its body as a list of resources. Each
 * resolve method first looks for an override header on the message under one of two fixed name
 * prefixes, and only when that header is absent asks the next settings in the chain through super.
 * The body is walked recursively: parseParts calls parsePart, which calls parseMultipart for
 * containers. The walk produces a Vector of Resource entries in document order, and a shared
 * one-element int array carries the running part index. Index 1 marks the main body, whose charset
 * is kept in charsetOverride. resolveVector and resolveAsync both start this parse lazily and
 * cache the result in entries.
 */
package com.norsarix.mail.internet;

import com.norsarix.htmlres.ContentType2;
import com.norsarix.htmlres.Resource;
import com.norsarix.util.Base64Util;
import com.norsarix.util.FileUtils;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UrlCodec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.IllegalCharsetNameException;
import java.nio.charset.UnsupportedCharsetException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

/**
 * Settings read from the headers and parts of a {@link MimeMessage}, falling back
 * to the next settings in the chain.
 */
public class MimeHeaderSettings extends ChainedSettings {

    //~ Static fields/initializers ------------------------------------------------------------------------------------

    private static final Logger logger = Logger.getLogger(MimeHeaderSettings.class);

    //~ Instance fields -----------------------------------------------------------------------------------------------

    private MimeMessage message;
    /**
     * Written only by resolveCharset for index 1, so it stays null until the parts have been
     * parsed, or when the main body declares no charset.
     */
    private String charsetOverride = null;

    //~ Constructors --------------------------------------------------------------------------------------------------

    /**
     * Constructs MimeHeaderSettings.
     *
     * @param message a MimeMessage
     * @param next the settings consulted when a value is not found here
     */
    public MimeHeaderSettings(MimeMessage message, ChainedSettings next) {
        // The next settings link is what every super.resolveX fallback below consults.
        super(next);
        this.message = message;
    }

    //~ Methods -------------------------------------------------------------------------------------------------------

    private String findOverride(String name) {
        // Looks up headers on the top-level message, not on individual parts, and yields the last
        // value found under the winning prefix.
        return getOverrideHeader(message, name);
    }

    private String[] findOverrides(String name) {
        return getOverrideHeaders(message, name);
    }

    /**
     * Builds a Resource for a message/external-body part. The part's body is itself a header block
     * that supplies the Content-ID and the external content's own Content-Type. The outer
     * Content-Type supplies access-type, URL and permission. Any missing or unusable requirement
     * ends in ParseException instead of a partial entry.
     */
    private Resource createExternalEntry(Part part, int separator, ContentType contentType, String summary, String description, int flags) throws IOException, MessagingException {
        // external-body required params:
        //   Content-Type: message/external-body; access-type=[URL|local-file|etc.];...

        // access-type determines which required parameters to expect:
        //   access-type=URL        URL=<URL>[; permission={read-only|read-write}]

        // also required:
        //   Content-ID: ...

        String type = contentType.getParameter("access-type");

        // access-type is checked before the part body is read, so a part without it fails without
        // consuming its stream.
        if( type == null ) {
            throw new ParseException("required access-type parameter missing");
        }

        // InternetHeaders reads header lines from the part's stream up to the first blank line.
        InternetHeaders internetHeaders = new InternetHeaders(part.getInputStream());
        String contentId = getDecodedInternetHeader(internetHeaders, "Content-ID");
        contentId = stripAngleBrackets(contentId);
        // stripAngleBrackets also returns null for unbracketed or too-short values. For example,
        // "<>" and "abc@x" are both rejected here, just like a missing header.
        if (contentId == null ) {
            throw new ParseException("required Content-ID header missing or malformed in external content");
        }
        String encoding = null;
        String contentTypeStr = getDecodedInternetHeader(internetHeaders, "Content-Type");
        // attachment type: 1 = HTML, 2 = binary, 3 = plain text
        int attachType = 2;
        ContentType2 ci2 = null;
        // Without an inner Content-Type, attachType stays 2 (binary), and both encoding and ci2
        // stay null.
        if (contentTypeStr != null)
        {
            ContentType external = new ContentType(contentTypeStr);

            if (external.match("text/plain"))
                attachType = 3;
            else if (external.match("text/html"))
                attachType = 1;

            // Besides the GB2312 mapping, this records the charset as the main-body charset when
            // separator is 1.
            encoding = resolveCharset(external.getParameter("charset"), separator);
            ci2 = toContentInfo(external);
        }
        // local files are refused
        if( type.equalsIgnoreCase("local-file") ) {
            throw new ParseException("local-file access-type not allowed for security");
        }

        // if not supported, throw parse error
        else if( !type.equalsIgnoreCase("URL")) {
            throw new ParseException("unsupported or unrecognized access-type parameter `" + type + "'");
        }

        // access-type=URL specified, check for URL parameter
        String spec = contentType.getParameter("URL");
        if( spec == null ) {
            throw new ParseException("required URL access-type parameter `URL' missing");
        }

        // strip whitespace from URL spec
        int len = spec.length();
        StringBuffer b = new StringBuffer(len);
        for (int i = 0; i < len; i++)
        {
            char c = spec.charAt(i);
            if ((c != ' ') && (c != '\t') && (c != '\r') && (c != '\n'))
                b.append(c);
        }

        // The comparison is case-sensitive and exact. Only "read-write" gives true; an absent
        // parameter or "read-only" gives false.
        boolean idempotent = "read-write".equals(contentType.getParameter("permission"));

        // The spec is decoded and then re-encoded through UrlCodec before parsing. new URL throws
        // MalformedURLException, an IOException, when the result has no known protocol.
        URL url = new URL(UrlCodec.encode(UrlCodec.decode(b.toString()), ";/?:@=&"));

        // local files are refused here as well, also when reached through a URL
        String protocol = url.getProtocol();
        // The protocol test runs on the parsed and normalized URL and ignores case, so "FILE:" is
        // refused as well.
        if( "file".equalsIgnoreCase(protocol) || "jar".equalsIgnoreCase(protocol) ) {
            throw new ParseException("URL protocol `" + protocol + "' not allowed for security");
        }

        // URL.getFile returns the path plus any query, and its decoded form becomes the resource
        // name.
        Resource resource = new Resource(UrlCodec.decode(url.getFile()),
            attachType, summary, description, flags,
            url, idempotent, encoding, separator);

		// The encoding is given both to the constructor and to the setter. Content type and
		// Content-ID are attached only after construction.
		resource.setContentType(ci2);
        resource.setContentId(contentId);
        resource.setEncoding(encoding);

        return resource;
    }

    // given a javax.mail.internet.ContentType, return a com.norsarix.htmlres.ContentType2
    private ContentType2 toContentInfo(ContentType type) {
        // Copies every parameter into a raw map. A null parameter list is replaced by an empty
        // enumeration, so the loop handles it.
        HashMap params = new HashMap();
        ParameterList pl = type.getParameterList();
        Enumeration names = pl == null ? java.util.Collections.emptyEnumeration() : pl.getNames();
        while( names.hasMoreElements() ) {
            String name = (String) names.nextElement();
            params.put(name, pl.get(name));
        }
        // For example, "text/html; charset=utf-8" gives base type "text/html" with the map
        // {charset=utf-8}.
        return new ContentType2(type.getBaseType(), params);
    }

    /**
     * The canonical name is used only to detect GB2312. In every other case the caller's string is
     * returned unchanged, so "utf8" stays "utf8". An illegal or unknown name is also returned as
     * given, because both exceptions are swallowed.
     */
    private String resolveCharset(String charset, int separator) {
        if( charset != null ) {
            try {
                // GB2312 is replaced by its superset GB18030
                Charset cs = Charset.forName(charset);
                String name = cs.name();
                // For example, "gb2312" canonicalizes to "GB2312" and is replaced by "GB18030".
                if (name.equals("GB2312")) {
                    charset = "GB18030";
                    if( logger.isDebugEnabled() ) {
                        logger.debug("Changing part's charset from " + cs + " to " + charset);
                    }
                }
            } catch (IllegalCharsetNameException e) {
            } catch (UnsupportedCharsetException e) {
            }
        }
        // save charset of main body (index 1) for later debate with meta tags
        if( separator == 1 ) {
            // Every call at index 1 overwrites the value, including with null. Alternatives share
            // a start index, so the last alternative parsed at index 1 decides it.
            charsetOverride = charset;
        }
        return charset;
    }

    /**
     * When the header repeats, the last occurrence wins. RFC 2047 encoded-words are decoded, and
     * an absent header gives null.
     */
    private static String getDecodedHeader(Part part, String name) throws MessagingException, UnsupportedEncodingException {
        String[] headers = part.getHeader(name);
        return (headers == null || headers.length == 0) ? null : MimeUtility.decodeText(headers[headers.length-1]);
    }

    /**
     * Same rule as getDecodedHeader, applied to a standalone InternetHeaders block.
     */
    private static String getDecodedInternetHeader(InternetHeaders headers, String name) throws UnsupportedEncodingException {
        String[] hh = headers.getHeader(name);
        return (hh == null || hh.length == 0) ? null : MimeUtility.decodeText(hh[hh.length-1]);
    }

    /**
     * separator is an in/out counter. It holds the index the next leaf will receive, and on return
     * it holds the index after the last leaf of this multipart.
     */
    private Vector parseMultipart(Multipart mp, Vector toc, String loc, int[] separator, ContentType contentType) throws IOException, MessagingException {
        boolean dbg = logger.isDebugEnabled();
        int countPart = mp.getCount();
        int startAt = separator[0];
        if( dbg ) {
            logger.debug("Parsing " + contentType + " part at index " + startAt + " with " + countPart + " subpart" + ((countPart == 1) ? "" : "s"));
        }
        if( contentType.match("multipart/alternative") ) {
            // for multipart/alternative types, make sure each
            // option treats the same initial separator value.
            int sepLast = startAt;
            // Every alternative restarts at startAt, and the highest end index is kept afterwards.
            // For example, at start 1, a plain alternative ends at 2 and an html alternative with
            // two related images ends at 4. Both bodies get index 1, and the next part starts at
            // 4.
            for( int i = 0; i < countPart; ++i ) {
                separator[0] = startAt;
                toc = parsePart(mp.getBodyPart(i), toc, loc, separator);
                if( separator[0] > sepLast ) {
                    // take the highest separator seen
                    sepLast = separator[0];
                }
            }
            separator[0] = sepLast;
        } else {
            // for multipart/related types, check for explicit start parameter
            String rootId = null;
            if( contentType.match("multipart/related") ) {
                // The start value must be a bracketed Content-ID. If it is present but not
                // bracketed, the whole parse fails. If it is absent, rootId stays null and the
                // first entry becomes the root.
                String start = contentType.getParameter("start");
                rootId = stripAngleBrackets(start);
                if( start != null && rootId == null ) {
                    throw new MessagingException("empty or malformed `start' parameter `" + start +"' on multipart/related Content-Type");
                }
            }
            // for all other multipart types, just add the contents
            int tocStart = toc.size();
            // tocStart marks where this group's entries begin. Nested groups append to the same
            // vector, so their entries fall inside the range too.
            for( int i = 0; i < countPart; ++i ) {
                toc = parsePart(mp.getBodyPart(i), toc, loc, separator);
            }
            // check if the multipart set needs to have a common postx parent set
            // the "start" param is used by multipart/related
            if( contentType.match("multipart/related") ) {
                // setParentEntries takes a 1-based start and subtracts one. For example, with 2
                // earlier entries, the group's first entry sits at position 2 and startAt is 3.
                setParentEntries(toc, tocStart + 1, contentType, rootId);
            }
        }
        return toc;
    }

    /**
     * The counter starts at 1, so the first leaf in document order, or every alternative at the
     * start, is treated as the main body.
     */
    private Vector parseParts(Part inputMessagePart) throws IOException, MessagingException {
        int[] separator = new int[]{1};
        Vector toc = parsePart(inputMessagePart, new Vector(5), null, separator);
        if( logger.isDebugEnabled() ) {
            logger.debug("Parse result:\n" + toc);
        }
        return toc;
    }

    /**
     * Returns the same toc it was given, with this part's leaf entries appended. The location,
     * once absolutized, is passed on to nested parts.
     */
    private Vector parsePart(Part part, Vector toc, String loc, int[] separator) throws IOException, MessagingException {
        String absLoc = null;
        int pxMode = -1;
        boolean dbg = logger.isDebugEnabled();
        ContentType contentType = new ContentType(part.getContentType());
        // absolutize any updated relative location
        String newLoc = getDecodedHeader(part, "Content-Location");
        if( newLoc != null ) {
            if( loc != null ) {
                int at = newLoc.indexOf(':')+1;
                if( at < newLoc.length() && newLoc.charAt(at) != '/' ) {
                    int lastSlash = loc.lastIndexOf('/');
                    // A base with no slash is used whole as the prefix.
                    if( lastSlash == -1 ) {
                        lastSlash = loc.length();
                    }
                    absLoc = loc.substring(0, lastSlash) + "/" + newLoc.substring(at);
                    loc = newLoc;
                } else {
                    loc = newLoc;
                }
            } else {
                loc = newLoc;
            }
        }
        // parse the nested parts for multipart messages
        if( contentType.match("multipart/*") ) {
            // Children resolve against the absolutized location when there is one, otherwise
            // against the raw location.
            toc = parseMultipart((Multipart) part.getContent(), toc,
                (absLoc != null) ? absLoc : loc, separator, contentType);
        } else {
            if( dbg ) {
                logger.debug("Parsing "+ contentType + " part at index " + separator[0]);
            }
			// The summary comes only from the override header. The description prefers
			// Content-Description and falls back to the Text-Description override. Both end up as
			// "" rather than null.
			String originalSummary = getOverrideHeader(part, "HTML-Description");
			String originalDescription = getDecodedHeader(part, "Content-Description");
			String summary = (originalSummary == null) ? "" : originalSummary;
			String description = (originalDescription == null) ? getOverrideHeader(part, "Text-Description") : originalDescription;
			description = (description == null) ? "" : description;
            String overridePxAttr = getOverrideHeader(part, "Flags");
            if( overridePxAttr != null ) {
                // A non-numeric Flags value throws NumberFormatException out of the parse. -1
                // stands for "no Flags header".
                pxMode = Integer.parseInt(overridePxAttr);
            }
            Resource entry;
            if( part.isMimeType("message/external-body") ) {
                entry = createExternalEntry(part, separator[0], contentType, summary, description, pxMode);
            } else {
                entry = createEntry(part, separator[0], contentType, summary, description, pxMode);
            }
            // parts with an "attachment" disposition are marked as dirty
            entry.setDirty("attachment".equalsIgnoreCase(part.getDisposition()));
            // save the original and resolved content location, if any, for later related part matching
            entry.setContentLocation(loc);
            entry.setResolvedContentLocation(absLoc);
            if( dbg ) {
                logger.debug("Adding TOC " + entry);
            }
            // Only leaves add entries and advance the counter, so multipart containers never
            // consume an index.
            toc.add(entry);
            // increment main body index
            separator[0]++;
            if( dbg ) {
                logger.debug("Updating next index to " + separator[0]);
            }
        }
        return toc;
    }

    /**
     * startAt is the 1-based position of the group's first entry, and the range runs to the end of
     * toc. Entries that already received a parent from an inner related group keep it.
     */
    private void setParentEntries(Vector toc, int startAt, ContentType contentType, String rootId) {
        boolean dbg = logger.isDebugEnabled();
        int count = toc.size();
        if( dbg ) {
            logger.debug("Setting parent on TOC[" + (startAt) +
                ":"+(count) + "]");
        }
        // When the group added nothing, startAt equals count plus one and nothing is done. For
        // example, tocStart 2 with no new entries gives startAt 3 and count 2.
        if( startAt <= count ) {
            // multipart/related sections may identify the root entry with the
            // "start" parameter.  failing to find this entry or the value is
            // missing, the first (root) entry is assumed and set as parent to
            // the rest of the package.
            Resource aParent = null;
            if( rootId != null ) {
				// The search is limited to this group's range and compares against the stripped
				// Content-ID of each entry.
				for( int i = startAt - 1; i < count; ++i ) {
					Resource e = (Resource) toc.elementAt(i);
					if( rootId.equals(e.getContentId()) ) {
						aParent = e;
						break;
					}
				}
            }
			if (dbg) {
				logger.debug("Found a " + (aParent == null ? "defalut " : "") + "root of "
					+ (aParent == null ? toc.elementAt(startAt - 1) : aParent));
			}
            // When the start id is absent or matches no entry, the group's first entry becomes the
            // parent.
            if( aParent == null ) {
                // without explicit root specified choose the first entry by default
                aParent = (Resource) toc.elementAt(startAt - 1);
            }
            Resource aTocEntry;
            for( int i = startAt - 1; i < count; ++i ) {
                aTocEntry = (Resource) toc.elementAt(i);
                // Identity comparison skips the parent itself, so the parent never points to
                // itself.
                if( aTocEntry != aParent && aTocEntry.getParent() == null ) {
                    aTocEntry.setParent(aParent);
                }
            }
        }
    }

	/**
	 * Builds an in-memory Resource for an ordinary leaf. The whole body is read into a byte array,
	 * and the encoding comes from the charset parameter or, for HTML without one, from a meta tag.
	 */
	private Resource createEntry(Part part, int separator, ContentType contentType, String summary, String description, int pxMode) throws IOException, MessagingException {
		String cs = resolveCharset(contentType.getParameter("charset"), separator);
		// Null when Content-ID is missing or not bracketed.
		String ci = stripAngleBrackets(getDecodedHeader(part, "Content-ID"));
		String pn = part.getFileName();
		if (pn != null) {
			pn = MimeUtility.decodeText(pn);
		}
		// attachment type: 3 = plain text, 1 = HTML, 2 = binary
		int attachType = part.isMimeType("text/plain") ? 3
				: (part.isMimeType("text/html") ? 1 : 2);
		// The type information keeps the full parameter list, charset included, independent of the
		// resolved encoding.
		ContentType2 ci2 = toContentInfo(contentType);
		byte[] b = FileUtils.readBytesUpTo(part.getInputStream(), part.getSize());
		Resource entry = new Resource(pn, attachType, summary, description, pxMode, b, separator, ci2);
		// The meta-tag fallback runs only for text/html parts without a charset parameter.
		if (cs == null && attachType == 1) {
			// in case of HTML file, parse for embedded charset meta tag and use
			// value in case no charset value can be found in the MIME headers
			try {
                // The handler collects a charset during the parse. Its result goes through
                // resolveCharset, so the GB2312 mapping and the main-body recording apply to it as
                // well. Only SAXException is caught here, and an IOException propagates.
                MetaCharsetHandler mch = new MetaCharsetHandler(this, null);
				org.a.a.a.a.d.a(null).parse(new ByteArrayInputStream(b), mch);
				cs = resolveCharset(mch.getCharset(), separator);
			} catch (SAXException ex) {
				// assert non-truncated data to be malformed xml that
				// cannot be parsed as xml -- just continue on without
				// the meta charset definition.
				// lets separate malformed XML with IOException, which is
				// something else
				logger.debug("Error parsing HTML.  Continue with default encoding", ex);
			}
		}
		// cs may still be null here, and the entry then has no encoding.
		entry.setEncoding(cs);
		entry.setContentId(ci);
		return entry;
	}

    // a convenience method for getting overriding internet headers
    private String getOverrideHeader(Part part, String nameWithoutPrefix) {
        // Returns the last value under the first prefix that exists, or null when neither prefix
        // is present or the lookup fails.
        String[] hh = getOverrideHeaders(part, nameWithoutPrefix);
        return (hh == null || hh.length == 0) ? null : hh[hh.length-1];
    }

    private String[] getOverrideHeaders(Part part, String nameWithoutPrefix) {
        String[] hh = null;
        try {
            // The second prefix is consulted only when the first header is entirely absent, so the
            // first prefix wins even when both are present.
            hh = part.getHeader("X-IronPort-" + nameWithoutPrefix);
            if( hh == null ) {
                hh = part.getHeader("X-PostX-" + nameWithoutPrefix);
            }
        } catch( MessagingException ex ) {
            // get nothing
        }
        return hh;
    }

    /**
     * For example, "<a@b>" gives "a@b", while "<>", "a@b" and null all give null.
     */
    private static String stripAngleBrackets(String s) {
        if (s == null || s.length() < 3 || !(s.startsWith("<") && s.endsWith(">"))) {
            return null;
        }
        return s.substring(1, s.length() - 1);
    }

    @Override
    public int resolveInt(int def) {
        String at = findOverride("Crypt-Compression");
        // The value under this override header is converted by parseCompressMode, and only when
        // the header is missing is the chain asked.
        return (at != null) ? parseCompressMode(at) : super.resolveInt(def);
    }

    @Override
    public String resolveString(String def) {
        String at = findOverride("Date-Format");
        return (at == null) ? super.resolveString(def) : at;
    }

    @Override
    public Locale resolveLocale(Locale def) {
        String at = findOverride("Locale");
        return (at != null) ? toLocale(at) : super.resolveLocale(def);
    }

    @Override
    public Vector resolveVector(Vector def) throws IOException, MessagingException {
        // Parses once and caches the result in entries. Unlike resolveAsync, parse errors
        // propagate to the caller here.
        if( entries == null ) {
            entries = parseParts(message);
        }
        // parseParts always returns a Vector, so once parsing has succeeded the chain is not
        // consulted.
        return (entries != null) ? entries : super.resolveVector(def);
    }

    @Override
    public boolean resolveBoolean(boolean def) {
        boolean ret;
        // Add-Message-Bar takes precedence. No-Message-Bar is only read when the first is absent,
        // and its value is negated.
        String at1 = findOverride("Add-Message-Bar");
        if( at1 != null ) {
            ret = parseBoolean(at1);
        } else {
            String at2 = findOverride("No-Message-Bar");
            if( at2 != null ) {
                ret = !parseBoolean(at2);
            } else {
                ret = super.resolveBoolean(def);
            }
        }
        return ret;
    }

    @Override
    public byte[] resolveBytes(byte[] def) {
        byte[] ret;
        String at = findOverride("SessionKey");
        if( at == null ) {
            ret = super.resolveBytes(def);
        } else {
            try {
                // Any decoding failure is turned into IllegalArgumentException carrying the raw
                // header text.
                ret = Base64Util.decode(at);
            } catch( Exception ex ) {
                throw new IllegalArgumentException(at);
            }
        }
        return ret;
    }

    @Override
    public String[] resolveStringArray(String nameWithPrefix, boolean doOverriding, String[] def) {
        try {
            String name = nameWithPrefix;
            String primary = name.substring(0, 1).toUpperCase();
            String nameWithoutPrefix = primary + name.substring(1);
            String prefix;
            if( doOverriding ) {
                prefix = "X-IronPort-";
                nameWithPrefix = prefix + nameWithoutPrefix;
            } else {
                nameWithPrefix = nameWithoutPrefix;
            }
            String[] hh = message.getHeader(nameWithPrefix);
            if( doOverriding && hh == null ) {
                prefix = "X-PostX-";
                nameWithPrefix = prefix + nameWithoutPrefix;
                hh = message.getHeader(nameWithPrefix);
                if( hh == null ) {
                    return null;
                }
            } else if( hh == null ) {
                return null;
            }
            for( int i = 0; i < hh.length; ++i ) {
                try {
					hh[i] = MimeUtility.decodeText(hh[i]);
                } catch( UnsupportedEncodingException ex ) {
                    // oh well...
                }
            }
            return hh;
        } catch( MessagingException ex ) {
            return super.resolveStringArray(nameWithPrefix, doOverriding, def);
        }
    }

    @Override
    public Address[] resolveRecipientsOr(Message.RecipientType type, Address[] def) throws AddressException {
        try {
            // Whatever the message returns, including null, is passed through. The chain is used
            // only when the lookup throws, and with no default the error becomes an
            // AddressException naming the recipient type.
            return message.getRecipients(type);
        } catch( MessagingException ex ) {
            if( def == null ) {
                throw new AddressException(ex.getMessage() + " for " + type.toString());
            }
            return super.resolveRecipientsOr(type, def);
        }
    }

    @Override
    public Address[] resolveAddresses(Address[] def) throws AddressException {
        try {
            // Same rule as for recipients: the message's From list is returned unless the lookup
            // throws.
            return message.getFrom();
        } catch( MessagingException ex ) {
            if( def == null ) {
                throw new AddressException(ex.getMessage() + " for From");
            }
            return super.resolveAddresses(def);
        }
    }

    @Override
    public byte[][] resolveByteMatrix(byte[][] def) {
        byte[][] ret;
        // Each Key header occurrence becomes one row, in header order, converted by
        // StringConversion.
        String[] tmpKeys = findOverrides("Key");
        if( tmpKeys == null ) {
            ret = super.resolveByteMatrix(def);
        } else {
            int count = tmpKeys.length;
            ret = new byte[count][];
            for( int i = 0; i < count; ++i ) {
                ret[i] = StringConversion.stringToBytes(tmpKeys[i]);
            }
        }
        return ret;
    }

    @Override
    public String[][] resolvePairs(String[][] def) {
        // Pairs are parsed only when the algorithm array is found. Otherwise the chain supplies
        // them.
        String[] algStr = getStringArray("algorithm");
        return (algStr != null) ? parsePairs(algStr) : super.resolvePairs(def);
    }

    @Override
    public int resolveAlt(int def) {
        String at = findOverride("Plain-Compression");
        return (at != null) ? parseCompressMode(at) : super.resolveAlt(def);
    }

    @Override
    public String resolveAlt(String def) {
        String at = findOverride("GPT-Base-URL");
        return (at == null) ? super.resolveAlt(def) : at;
    }

    @Override
    public Locale getForcedLocale(Locale def) {
        String at = findOverride("Forced-Locale");
        return (at != null) ? toLocale(at) : super.getForcedLocale(def);
    }

    @Override
    public boolean resolveAlt(boolean def) {
        String at = findOverride("EmbedKeyInEnvelope");
        return (at != null) ? parseBoolean(at) : super.resolveAlt(def);
    }

    @Override
    public byte[][] resolveAltByteMatrix(byte[][] def) {
        byte[][] ret;
        // Both spellings are accepted, and the hyphenated one is tried first.
        String[] shadeKeys = findOverrides("SHAed-Key");
        if( shadeKeys == null ) {
            shadeKeys = findOverrides("SHAedKey");
        }
        if( shadeKeys == null ) {
            ret = super.resolveAltByteMatrix(def);
        } else {
            int count = shadeKeys.length;
            ret = new byte[count][];
            for( int i = 0; i < count; ++i ) {
                try {
                    ret[i] = Base64Util.decode(shadeKeys[i]);
                } catch( Exception ex ) {
                    throw new IllegalArgumentException(shadeKeys[i]);
                }
            }
        }
        return ret;
    }

    @Override
	public int resolveEnabled(int def) {
        int ret;
        // Only non-negative integers are accepted. For example, "-1" and "abc" both throw
        // IllegalArgumentException instead of falling back to the chain.
        String at = findOverride("Message-Sensitivity");
        if( at != null ) {
            try {
                ret = Integer.parseInt(at);
                if( ret >= 0 ) {
                    return ret;
                }
            } catch( NumberFormatException nfe ) {
            }
            throw new IllegalArgumentException(at);
        } else {
            ret = super.resolveEnabled(def);
        }
        return ret;
    }

    @Override
	public boolean resolveEnabled(boolean def) {
        String at = findOverride("Envelope-Signed");
        return (at != null) ? parseBoolean(at) : super.resolveEnabled(def);
    }

    @Override
	public int resolveVerbose(int def) {
        int ret;
        String at = findOverride("Max-Bad-Passwords");
        if( at != null ) {
            try {
                ret = Integer.parseInt(at);
                if( ret >= 0 ) {
                    return ret;
                }
            } catch( NumberFormatException nfe ) {
            }
            throw new IllegalArgumentException(at);
        } else {
            ret = super.resolveVerbose(def);
        }
        return ret;
    }

    @Override
	public String resolveVerbose(String def) {
        String at = findOverride("Time-Format");
        return (at == null) ? super.resolveVerbose(def) : at;
    }

    @Override
	public boolean resolveVerbose(boolean def) {
        String at = findOverride("Send-Return-Receipt");
        return (at != null) ? parseBoolean(at) : super.resolveVerbose(def);
    }

    @Override
	public int resolveStrict(int def) {
        int ret;
        // Key-Size is tried before KeySize and follows the same non-negative rule. The mere
        // presence of ShortKey, with any value, forces 0.
        String at = findOverride("Key-Size");
        if( at == null ) {
            at = findOverride("KeySize");
        }
        if( at != null ) {
            try {
                ret = Integer.parseInt(at);
                if( ret >= 0 ) {
                    return ret;
                }
            } catch( NumberFormatException nfe ) {
            }
            throw new IllegalArgumentException(at);
        } else if( findOverride("ShortKey") != null ) {
            ret = 0;
        } else {
            ret = super.resolveStrict(def);
        }
        return ret;
    }

    @Override
	public String resolveStrict(String def) {
        String at = findOverride("AttachmentName");
        return (at == null) ? super.resolveStrict(def) : at;
    }

    @Override
	public boolean resolveStrict(boolean def) {
        String at = findOverride("SkipRules");
        return (at == null) ? super.resolveStrict(def) : parseBoolean(at);
    }

    @Override
	public int resolveCompress(int def) {
        // overridden, priority, value and setValueAndPriority come from the superclass. The PRNG
        // header feeds both this method, which returns priority, and resolveLegacy, which returns
        // value. Once overridden is set, the stored priority is returned without reading the
        // header.
        if( !overridden ) {
            String at = findOverride("PRNG");
            if( at == null ) {
                return super.resolveCompress(def);
            }
            setValueAndPriority(at);
        }
        return priority;
    }

    @Override
	public String resolveCompress(String def) {
        String at = findOverride("Prefix");
        return (at == null) ? super.resolveCompress(def) : at;
    }

    @Override
	public boolean resolveCompress(boolean def) {
        String at = findOverride("Suppress-Applet-For-Open");
        return (at != null) ? parseBoolean(at) : super.resolveCompress(def);
    }

    @Override
	public String resolveCache(String def) {
        String at = findOverride("Image-Profile-Name");
        return (at == null) ? super.resolveCache(def) : at;
    }

    @Override
	public boolean resolveCache(boolean def) {
        String at = findOverride("Open-In-Same-Window");
        return (at != null) ? parseBoolean(at) : super.resolveCache(def);
    }

    @Override
	public String resolveTrace(String def) {
        String at = findOverride("ReadNotificationDate");
        return (at == null) ? super.resolveTrace(def) : at;
    }

    @Override
	public boolean resolveTrace(boolean def) {
        String at = findOverride("Show-Recipient-Menu");
        return (at != null) ? parseBoolean(at) : super.resolveTrace(def);
    }

    @Override
	public String resolveLog(String def) {
        String at = findOverride("ExpirationDate");
        return (at == null) ? super.resolveLog(def) : at;
    }

    @Override
	public boolean resolveLog(boolean def) {
        String at = findOverride("Use-Browser");
        return (at != null) ? parseBoolean(at) : super.resolveLog(def);
    }

    @Override
	public String resolveAuth(String def) {
        String at = findOverride("Envelope-Profile-Name");
        return (at == null) ? super.resolveAuth(def) : at;
    }

    @Override
	public boolean resolveAuth(boolean def) {
        String at = findOverride("Use-Script");
        return (at != null) ? parseBoolean(at) : super.resolveAuth(def);
    }

    @Override
	public String getFirstMatchOr(String def) {
        String at = findOverride("Name");
        return (at == null) ? super.getFirstMatchOr(def) : at;
    }

    @Override
	public boolean resolveRetry(boolean def) {
        String at = findOverride("SSO");
        return (at != null) ? parseBoolean(at) : super.resolveRetry(def);
    }

    @Override
	public String resolveLegacy(String def) {
        if( !overridden ) {
            String at = findOverride("PRNG");
            if( at == null ) {
                return super.resolveLegacy(def);
            }
            setValueAndPriority(at);
        }
        // Shares the PRNG handling with resolveCompress(int), but returns the stored value instead
        // of the priority.
        return value;
    }

    @Override
	public boolean resolveLegacy(boolean def) {
        String at = findOverride("Use-Get-For-GPT");
        return (at != null) ? parseBoolean(at) : super.resolveLegacy(def);
    }

    @Override
	public String resolveQuiet(String def) {
        String ret;
        try {
            // The subject is returned as the message gives it, which may be null when there is no
            // Subject header. The chain is asked only when the lookup throws.
            ret = message.getSubject();
        } catch( MessagingException ex ) {
            ret = super.resolveQuiet(def);
        }
        return ret;
    }

    @Override
	public boolean resolveQuiet(boolean def) {
        String at = findOverride("Open-Offline-Checkbox");
        return (at != null) ? parseBoolean(at) : super.resolveQuiet(def);
    }

    @Override
	public String resolveSync(String def) {
        String at = findOverride("locality");
        // An override value is passed through checkAtom before being returned, while chain values
        // are returned untouched.
        return (at == null) ? super.resolveSync(def) : checkAtom(at);
    }

    @Override
	public boolean resolveSync(boolean def) {
        String at = findOverride("Remember-User-Key-Checkbox");
        return (at != null) ? parseBoolean(at) : super.resolveSync(def);
    }

    @Override
	public String resolveAsync(String def) {
        // Parsing runs here only to fill charsetOverride. Errors are ignored, so entries can stay
        // null and the parse is retried on the next call.
        if( entries == null ) {
            try {
                entries = parseParts(message);
            } catch( Exception ex2 ) {
                // parse errors are ignored here
            }
        }
        // Without a main-body charset, whether none was declared or the parse failed, the chain
        // decides.
        return (charsetOverride != null) ? charsetOverride : super.resolveAsync(def);
    }

    @Override
	public boolean resolveAsync(boolean def) {
        String at = findOverride("Remember-Envelope-Key-Checkbox");
        return (at != null) ? parseBoolean(at) : super.resolveAsync(def);
    }

    @Override
	public boolean resolveStream(boolean def) {
        // Like the other boolean overrides, the header's presence alone decides that parseBoolean
        // is used. The chain is consulted only when the header is missing.
        String at = findOverride("Remember-Me-Checkbox");
        return (at != null) ? parseBoolean(at) : super.resolveStream(def);
    }

    @Override
	public boolean resolveRaw(boolean def) {
        String at = findOverride("Enable-PSP-Checkbox");
        return (at != null) ? parseBoolean(at) : super.resolveRaw(def);
    }

    @Override
	public String resolveSafe(String def) {
        String at = findOverride("User-Key-Name");
        return (at == null) ? super.resolveSafe(def) : at;
    }

    @Override
	public boolean resolveSafe(boolean def) {
        String at = findOverride("Auto-Open-Checkbox");
        return (at != null) ? parseBoolean(at) : super.resolveSafe(def);
    }

    @Override
	public boolean resolveLazy(boolean def) {
        String at = findOverride("Reply-Enabled");
        return (at != null) ? parseBoolean(at) : super.resolveLazy(def);
    }

    @Override
	public boolean resolvePreload(boolean def) {
        String at = findOverride("Reply-All-Enabled");
        return (at != null) ? parseBoolean(at) : super.resolvePreload(def);
    }

    @Override
	public boolean resolveStash(boolean def) {
        String at = findOverride("Forward-Enabled");
        return (at != null) ? parseBoolean(at) : super.resolveStash(def);
    }

    @Override
	public boolean resolveAllowed(boolean def) {
        String at = findOverride("Encrypt-Cached-Session-Key");
        return (at != null) ? parseBoolean(at) : super.resolveAllowed(def);
    }

    @Override
	public boolean resolveMulti(boolean def) {
        String at = findOverride("Cache-Session-Key");
        return (at != null) ? parseBoolean(at) : super.resolveMulti(def);
    }
}
