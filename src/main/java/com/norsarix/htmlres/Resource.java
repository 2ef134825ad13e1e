/*
 * Holds one piece of content, either bytes or a URL read lazily, along with its names, numeric
 * type, flag bits, location metadata and parent link. Every constructor ends in the ten-argument
 * one, and the shorter ones then fill data from a string, a file or a URL. getData re-reads a set
 * URL on each call, unless the resource is idempotent, in which case the URL is dropped after the
 * first successful read. The character encoding is either given or detected from the bytes on
 * first use. Type and flag names come from EnvelopeHelper's public TYPE_ and FLAG_ constants,
 * found by reflection and cached per prefix.
 */
package com.norsarix.htmlres;

import com.norsarix.envelope3.EnvelopeHelper;
import com.norsarix.util.FileUtils;
import com.norsarix.util.JsonCodec;
import com.norsarix.util.StringConversion;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class Resource extends EnvelopeHelper {

	
	/**
	 * Keyed by prefix ("TYPE", "FLAG") and holding sorted maps from constant value to name suffix;
	 * access is synchronized on this map.
	 */
	private static final Map constantNameCache = new HashMap();
    private String name;
    /**
     * Starts equal to the constructor's name; getOriginalName falls back to name when this is
     * null.
     */
    private String originalName;
    private int type;
    private int flags;
    /**
     * May stay null for a URL-backed resource until getData fetches it.
     */
    private byte[] data;
    private String html;
    private String text;
    private String contentId;
    private String contentLocation;
    private String resolvedContentLocation;
    /**
     * Null means getEncoding will detect it from the bytes and then store the result here.
     */
    private String encoding = null;
    private ContentType2 contentType = null;
    private int index;
    private Resource parent;
    /**
     * Last-Modified time from the latest fetch; when nonzero it is sent as If-Modified-Since on
     * the next fetch.
     */
    private long lastModified;
	/**
	 * While non-null, every getData call reads the content again from this URL.
	 */
	private URL url = null;
	/**
	 * When true, getData clears url after its first successful fetch, so later calls return the
	 * stored bytes.
	 */
	private boolean idempotent = true;
	private boolean dirty = false;


	public Resource (final String name, final int type, final String html,
	   		final String text, final int flags, final File file) throws IOException {
		this (name, type, html, text, flags, file, 0);
	}
	

	public Resource (final String name, final int type, final String html,
			final String text, final int flags, final URL url,
			boolean idempotent, final String content, final int index) throws UnsupportedEncodingException {
	   		// No bytes are held yet; getData fetches them later. The content argument is passed to
	   		// setEncoding as a charset name, which throws if it is not supported.
	   		this (name, type, html, text, flags, (byte[])null, index, null);
		this.url = url;
		this.idempotent = idempotent;
		setEncoding(content);
	}


	public Resource (final String name, final int type, final String html,
	   		final String text, final int flags, final File file, final int index) throws IOException {
	   	// A null name falls back to the file's name. The file is read at once, but loadFile also
	   	// sets url, so the first getData reads it again.
	   	this (name == null? file.getName() : name, type, html, text, flags, (byte[])null, index, null);
		loadFile(file);
	}

	
	public Resource (final String name, final int type, final String html,
	   		final String text, final int flags, final byte[] data) {
	   	this (name, type, html, text, flags, data, 0, null);
	}
	
	
	public Resource (final String name, final int type, final String html,
	   		final String text, final int flags, final byte[] data, final int index,
			final ContentType2 type2) {
	   	// Offset 0 and the full length mean the ten-argument constructor keeps the array without
	   	// copying it.
	   	this (name, type, html, text, flags, data, index, 0, data == null? 0 : data.length, type2);
	}
	
	
	public Resource (final String name, final int type, final String html,
	   		final String text, final int flags, final byte[] data, int index, int offset, int count) {
	   	this (name, type, html, text, flags, data, index, offset, count, null);
	}
	
	
	public Resource (final String name, final int type, final String html,
	   		final String text, final int flags, final byte[] data, final int index,
			final int offset, final int count, final ContentType2 type2) {
		this.name = name;
		this.type = type;
		this.html = html;
		this.text = text;
		this.flags = flags;
		this.index = index;
		this.contentType = type2;
		originalName = this.name;
		// A sub-range is copied into a new array: offset 2 and count 3 on a 10-byte array give a
		// 3-byte array holding bytes 2 to 4. The whole array is stored as given, so later changes
		// to it show through.
		if (data != null && (offset != 0 || count != data.length)) {
			this.data = new byte[count];
			System.arraycopy(data, offset, this.data, 0, count);
		} else
		   	this.data = data;
	}


	public Resource (final String name, final int type, final String html,
			final String text, final int flags, final String content) {
		this (name, type, html,
				text, flags, content, 0);
	}
	
	
	public Resource (final String name, final int type, final String html,
			final String text, final int flags, final String content, final int index) {
	   	this (name, type, html, text, flags, (byte[])null, index, null);
	    // setContent leaves encoding null, so getEncoding later detects it from the bytes.
	    setContent (content);
	}


	public Resource (final String name, final int type, final String html,
			final String text, final int flags,
			final String content, final String encoding) {
		this (name, type, html,
				text, flags, content, encoding, 0);
	}


	public Resource (final String name, final int type, final String html,
			final String text, final int flags,
			final String content, final String encoding, final int index) {
	   	this (name, type, html, text, flags, (byte[])null, index, null);
		setContentString(content, encoding);
	}


	public String getName2() {
		return name;
	}


	public void setType(int type) {
		// Only types 1 to 4 pass; the constructors store any value without this check.
		if (type != 1 && type != 2 && type != 3 && type != 4) {
			throw new IllegalArgumentException ("invalid type");
		}
		this.type = type;
	}


	public void setParent(Resource parent) {
		this.parent = parent;
	}


	public void setContentType(ContentType2 contentType) {
		this.contentType = contentType;
	}


	public void loadFile(File file) throws IOException {
		this.loadFile(file, null);
	}


	public void loadFile(File file, final String encoding) throws IOException {
		try {
			// url stays set after this read, so getData will fetch the file again.
			url = file.toURL();
			data = fetchUrl(url, encoding, null);
		} catch (MalformedURLException ex) {
		}
	}


	public void setName(String name) {
		if (name == null)
			throw new IllegalArgumentException ("invalid file name");
		this.name = name;
	}


	public void setContentString(String content, String charset) {
		// A null charset encodes with ISO-8859-1 but stores a null encoding, so detection runs
		// later.
		data = StringConversion.stringToBytes(content, charset == null? "ISO-8859-1" : charset);
		encoding = charset;
	}


	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}


	public String getOriginalName() {
		return originalName != null? originalName : getName2();
	}


	public void setFlags(int flags) {
		// -1 is refused here, and getFlagNames handles that value as a special case.
		if (flags == -1) {
			throw new IllegalArgumentException ("invalid flags");
		}
		this.flags = flags;
	}


	public void setOriginalName(String originalName) {
		if (originalName == null)
			throw new IllegalArgumentException ("invalid original file name");
		this.originalName = originalName;
	}


	public int getType() {
		return type;
	}


	public void setIndex(int index) {
		this.index = index;
	}


	public void setContent(String content) {
		setContentString(content, null);
	}


	public ContentType2 getContentType() {
		return contentType;
	}


	public void setEncoding(String encoding) throws UnsupportedEncodingException {
		// Null is accepted and returns the encoding to byte-order-mark detection in getEncoding.
		if (encoding != null && !Charset.isSupported(encoding))
			throw new UnsupportedEncodingException (encoding + " is unsupported");
		this.encoding = encoding;
	}


	public String getHtml() {
		return html;
	}


	public void setContentLocation(String contentLocation) {
		this.contentLocation = contentLocation;
	}


	public String getText() {
		return text;
	}


	public void setResolvedContentLocation(String resolvedLocation) {
		resolvedContentLocation = resolvedLocation;
	}


	public int getFlags() {
		return flags;
	}


	public void setContentId(String contentId) {
		this.contentId = contentId;
	}


	public byte[] getData() {
		if (url != null) {
			// A failed fetch sets data to null but keeps url, so the next call tries again; a
			// successful fetch on an idempotent resource clears url.
			try {
				data = fetch();
				if (idempotent)
					url = null;
			} catch (IOException ex) {
				data = null;
			}
		}
		return data;
	}
	
	
	private byte[] fetch() throws IOException {
		// A one-element array carries lastModified into fetchUrl and brings the new value back
		// out.
		long[] mod = {lastModified};
		final byte[] bytes = fetchUrl(url, encoding, mod);
		lastModified = mod[0];
		return bytes;
	}


	private static byte[] fetchUrl(URL url, final String encoding, final long[] mod) throws IOException {
		// A null or empty array becomes a fresh one holding 0, so no If-Modified-Since is sent and
		// the read-back time is discarded.
		long[] mods = mod == null || mod.length == 0? new long[]{0L} : mod;
		final URLConnection uc = url.openConnection();
		uc.setAllowUserInteraction(false);
		if (mods[0] != 0L)
			uc.setIfModifiedSince(mods[0]);
		final InputStream in = uc.getInputStream();
		final byte[] bytes;
		try {
			// The reported content length (-1 when unknown) is passed on as the read limit.
			bytes = FileUtils.readBytesUpTo(in, uc.getContentLength());
			// getLastModified returns 0 when the server gives no time, which turns off
			// If-Modified-Since for the next fetch.
			mods[0] = uc.getLastModified();
		} finally {
			in.close();
		}
		return bytes;
	}
	
	
	public String getContentString() {
		// A null data field makes getData attempt a fetch first; getEncoding may then fetch again
		// if encoding is unset.
		return StringConversion.bytesToString(data != null? data : getData(),
				getEncoding());
	}


	public String getEncoding() {
		if (encoding == null) {
			// Bytes FE FF or FF FE at the start give "UTF-16"; null data, fewer than two bytes or
			// any other start give "ISO-8859-1".
			final byte[] bytes = getData();
			// a UTF-16 byte order mark selects UTF-16
			encoding = bytes != null && bytes.length >= 2 &&
				(bytes[0] == (byte)0xfe && bytes[1] == (byte)0xff ||
				bytes[0] == (byte)0xff && bytes[1] == (byte)0xfe)?
					"UTF-16" : "ISO-8859-1";
		}
		return encoding;
	}


	public int getIndex() {
		return index;
	}


	public String getContentLocation() {
		return contentLocation;
	}


	public String getResolvedContentLocation() {
		return resolvedContentLocation;
	}


	public String getContentId() {
		return contentId;
	}


	public Resource getParent() {
		return parent;
	}


	private static String lookupConstantName(final String names, final int value) {
	    // Returns null when no constant under that prefix has this value.
	    return (String)constantNames(names).get(new Integer(value));
	}
	
	
	// Maps the values of the superclass's public <names>_* constants to their name suffixes.
	private static SortedMap constantNames(final String names) {
	    // Holding the cache lock during the build means each prefix is scanned once. A field whose
	    // getInt throws, for example a non-int field, is skipped by the empty catch. When two
	    // constants share a value, the later field wins.
	    synchronized (constantNameCache) {
	        SortedMap constantNames = (SortedMap)constantNameCache.get(names);
	        if (constantNames == null) {
	            final String prefix = names + '_';
	            // getFields lists EnvelopeHelper's public fields, inherited ones included, but not
	            // fields declared in Resource.
	            final Field[] fields = EnvelopeHelper.class.getFields();
	            final int fieldCount = fields.length;
	            final int prefixLength = prefix.length();
	            constantNames = new TreeMap();
				for (int i = 0; i < fieldCount; i++) {
					try {
						final String name = fields[i].getName();
						if (name.startsWith(prefix))
							constantNames.put(new Integer(fields[i] .getInt(null)),
									name.substring(prefixLength));
					} catch (Exception ex) {
					}
				}
	            constantNameCache.put(names, Collections.unmodifiableSortedMap
	            		(constantNames));
	        }
	        return constantNames;
	    }
	}
	
	
	public String getTypeName() {
	    final String name = lookupConstantName("TYPE", type);
	    // A type with no matching TYPE_ constant prints as its decimal value.
	    return name != null? name : String.valueOf(type);
	}


	public String getFlagNames() {
		// 0 prints as "none", and -1 is looked up directly, which gives null if no FLAG_ constant
		// equals -1.
		if (flags == 0)
			return "none";
		if (flags == -1)
		    return lookupConstantName("FLAG", flags);
		final StringBuffer sb = new StringBuffer();
		int flags = this.flags;
		final Map constantNames = constantNames("FLAG");
		synchronized (constantNames) {
			Iterator iterator = constantNames.entrySet().iterator();
			Map.Entry pair;
			int flag;
			// Constants are visited in ascending value order. A constant matches when it shares
			// any bit with the remaining flags, and all its bits are then cleared. With flags 5
			// and a single constant 1→A, the result is "A|0x4".
			while (flags != 0 && iterator.hasNext()) {
				pair = (Map.Entry)iterator.next();
				flag = ((Integer)pair.getKey()).intValue();
				if (flag == -1)
				    continue;
				if ((flags & flag) != 0) {
					sb .append('|').append(pair.getValue());
					flags &= ~flag;
				}
			}
		}
		if (flags != 0)
			sb .append("|0x") .append(Integer.toHexString(flags));
		// flags is nonzero here, so at least one "|" piece was appended, and substring(1) drops
		// the leading one.
		return sb.substring(1);
	}
	
	
	public String toString() {
	    final StringBuffer sb = new StringBuffer();
	    // Reads the fields directly, so building the text never triggers a fetch or encoding
	    // detection; data appears only as its byte count.
	    sb .append(super.toString()) .append(":{")
	    		.append("index:") .append(index) .append(",type:")
	    		.append(getTypeName()) .append(",flags:")
	    		.append(getFlagNames());
	    if (name != null && name.length() > 0)
	        sb .append(",file:") .append(JsonCodec
	        		.quote(name, '"'));
	    if (originalName != null && originalName.length() > 0)
	        sb .append(",origFile:") .append(JsonCodec
	        		.quote(originalName, '"'));
		if (data != null)
			sb .append(",data:<") .append(data.length)
					.append(data.length != 1? " bytes" : "byte")
					.append('>');
	    if (html != null && html.length() > 0)
	        sb .append(",html:") .append(html);
	    if (text != null && text.length() > 0)
	        sb .append(",text:") .append(text);
	    if (encoding != null && encoding.length() > 0)
	        sb .append(",encoding:") .append(encoding);
		if (url != null)
			sb .append(",ref:") .append(url);
	    sb .append(",idem:") .append(idempotent)
			.append(",mod:") .append(lastModified);
	    if (contentType != null)
	        sb .append(",contentType:") .append(contentType);
	    if (contentLocation != null)
	        sb .append(",contentLocation:") .append(contentLocation);
	    if (resolvedContentLocation != null)
	        sb .append(",resolvedContentLocation:") .append(resolvedContentLocation);
	    if (contentId != null)
	        sb .append(",contentId:") .append(contentId);
	    // Only the parent's index is printed, not its full description.
	    if (parent != null)
	        sb .append(",parent:") .append(parent.index);
	    return sb .append('}') .toString();
	}

	
}
