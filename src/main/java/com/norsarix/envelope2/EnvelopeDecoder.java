/*
 * Turns an encoded message envelope into its decrypted list of resources. Parsing (parseBytes or
 * parseStream, then parseEnvelope) builds a MessageEnvelope from markup. decodeEnvelopeWithFile
 * then base64-decodes the envelope's data strings and splits them into key blobs, one encrypted
 * block and digest-prefixed clear blocks. When only a password is held and the envelope names a
 * key server, it first asks that server for the real key. It then decrypts and checks the data and
 * rebuilds each table-of-contents record as a Resource. The key server request is built by
 * openKeyServerClient and its reply is read by checkKeyServerResponse; the key, secure name and
 * logout URL flow back into the envelope.
 */
package com.norsarix.envelope2;

import com.norsarix.envelope.EnvelopeTextCache;
import com.norsarix.htmlres.Resource;
import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.h.codec.Base642;
import com.norsarix.sec.CryptoUtils;
import com.norsarix.sec.algorithms.AES;
import com.norsarix.sec.algorithms.ARC4;
import com.norsarix.util.Base64Util;
import com.norsarix.util.aj;
import com.norsarix.util.KeyServerException;
import com.norsarix.util.ProcessingException;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UniqueId;
import com.norsarix.util.ValidationException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;

public class EnvelopeDecoder {
  private static final Logger log = Logger.getLogger(EnvelopeDecoder.class);
  
  /**
   * Three alternatives: an id="messageBar..." element up to the next '<' (group 5 is the id, group
   * 2 runs through the tag's '>', group 6 is the '<'); a value= or name= attribute holding
   * ReplyAll, Reply or Forward (group 8 is the attribute prefix, group 11 the word); and
   * id="altImg..." followed by alt= and its value (group 12 is the prefix, group 14 the id). The
   * backreferences \4, \10, \13 and \15 make each closing quote match its opening one, or both be
   * absent. Flag 32 is Pattern.DOTALL, so the lazy alt value may span lines.
   */
  private static final Pattern replacementPattern = Pattern.compile("((id=(([\"']?)(messageBar[A-Z][A-z]*)(?:\\4)[^>]*)>)[^<]*(<))|(((value|name)=)([\"']?)(ReplyAll|Reply|Forward)(?:\\10))|(id=([\"']?)(altImg[A-Z][a-z]*)(?:\\13)\\s+alt=)([\"']?)(.*?)(?:\\15)", 32);
  
  /**
   * Only static methods are offered, so no instances are made.
   */
  private EnvelopeDecoder() {}
  
  /**
   * A missing key yields the default, while a present but non-numeric value throws
   * NumberFormatException to the caller.
   */
  private static int getIntValue(Map paramMap, String paramString, int paramInt) {
    String str = (String)paramMap.get(paramString);
    return (str != null) ? Integer.parseInt(str) : paramInt;
  }
  
  /**
   * Parse a PostX encoded envelope from an InputSource.
   * 
   * @param input InputSource to read the envelope data from.
   * @return MessageEnvelope The parsed envelope or null on error.
   */
  public static MessageEnvelope parseEnvelope(StreamInputSource input) {
    MessageEnvelope message = null;
    try {
      FormMessageParser parser = new FormMessageParser();
      // The parser from this factory drives the FormMessageParser callbacks, and buildMessage
      // afterwards assembles the envelope from what they collected.
      org.a.a.a.a.d.a(null).parse(input, parser);
      input.onDocumentStart();
      message = parser.buildMessage();
    } catch (SAXException e) {
      log.error("Error parsing envelope", e);
    } catch (IOException i) {
      log.error("Error reading envelope", i);
    }
    
    return message;
  }
  
  /**
   * Decode a MessageEnvelope object.
   * 
   * @param me The MessageEnvelope to decode.
   * @param pwd The message password, used for decoding the data strings.
   * @param isKey True if pwd is a key, false if it is a password.
   * @param msgParams The parameters from the original message delivery.
   * @param keyServerURL The configured key server URL, or null.
   * @param proxy Proxy used for the key server connection.
   * @param extraParams Additional settings passed to the key server client.
   * @return MessageEnvelope The updated envelope object.
   */
  public static MessageEnvelope decodeEnvelope(MessageEnvelope me, String pwd, boolean isKey, Map msgParams, String keyServerURL, Proxy proxy, Map extraParams) {
    // Passes an empty key server domain and no text cache file.
    return decodeEnvelopeWithHost(me, pwd, isKey, msgParams, keyServerURL, "", proxy, extraParams);
  }
  
  /**
   * Decodes the envelope in place and returns the same object; key server failures come back as
   * KeyServerException with the envelope attached, and bad passwords or digests as
   * ProcessingException or ValidationException.
   */
  public static MessageEnvelope decodeEnvelopeWithFile(MessageEnvelope me, String pwd, boolean isKey, Map msgParams, String keyServerURL, String keyServerDomain, Proxy proxy, File envelopeTextCache, Map extraParams) {
    String[] data = me.getDataStrings();
    // Without segment counts, data[0] is the key blob, data[1] the encrypted block and data[2] the
    // clear block.
    int passwordsUpperBound, intermediateUpperBound, dataUpperBound;
    passwordsUpperBound = 1;
    intermediateUpperBound = 2;
    dataUpperBound = 3;
    me.getName();
    String mid = me.getMsgId();
    final int[] segments = me.getSegments();
    // Segment counts become cumulative bounds; for example, {2,1,3} gives bounds 2, 3 and 6, so
    // data[0..1] are key blobs, data[2] is encrypted and data[3..5] are clear. Data strings past
    // the last bound are ignored.
    if (segments != null) {
      passwordsUpperBound = segments[0];
      intermediateUpperBound = passwordsUpperBound + segments[1];
      dataUpperBound = intermediateUpperBound + segments[2];
    }
    String[] passwords = new String[passwordsUpperBound];
    String[] encryptedData = new String[intermediateUpperBound - passwordsUpperBound];
    String[] clearData = new String[dataUpperBound - intermediateUpperBound];
    boolean isPswdExpWarn = false;
    String expDays = "-1";
    try {
      for (int i = 0; i < data.length; i++) {
        // Spaces are stripped only if one appears early in the string (see removeCharLimited). A
        // decode failure stops the loop, leaving later slots null with only a warning logged.
        String decoded = StringConversion.bytesToString(Base64Util.decode(removeCharLimited(data[i], ' ', 100)));
        if (i < passwordsUpperBound) {
          passwords[i] = decoded;
        } else if (i < intermediateUpperBound) {
          encryptedData[i - passwordsUpperBound] = decoded;
        } else if (i < dataUpperBound) {
          clearData[i - intermediateUpperBound] = decoded;
        } 
      } 
    } catch (Exception e) {
      log.warn("Unable to decode data: " + e.getMessage());
    } 
    // Envelope parameters can add compression bits: 0x2 means the joined clear blocks are
    // decompressed below, and 0x1 means the decrypted block is decompressed in
    // decryptEnvelopeData.
    long flags = me.getFlags();
    if (me.hasParamValue("plainCompressed", "1"))
      flags |= 0x2L; 
    if (me.hasParamValue("cryptCompressed", "1"))
      flags |= 0x1L; 
    Map map = null;
    String defaultURL = null;
    String[] keyserverResp = null;
    String pswd = pwd;
    // Only a password, not a key, is exchanged with the key server, and only when the envelope
    // names a host.
    if (!isKey && me.hasParam("keyserverhost")) {
      String str2 = me.getKeyServerHost();
      String openerURL = me.getOpenerScheme() + "://" + str2;
      if (log.isDebugEnabled()) {
        log.debug("Trying to determine which keyserver URL to use...");
        log.debug("Configured keyserver URL: " + keyServerURL);
        log.debug("Configured keyserver host: " + keyServerDomain);
      } 
      if (log.isInfoEnabled())
        log.info("Keyserver host from envelope: " + str2); 
      // Hosts are compared without their ports: a configured "hostA:443" against an envelope
      // "hostA" keeps the configured URL, while "hostB" switches to the URL built from the
      // envelope's scheme and host.
      if (StringConversion.hasContents(keyServerDomain)) {
        int k = keyServerDomain.indexOf(':');
        String str4 = keyServerDomain;
        if (k != -1)
          str4 = keyServerDomain.substring(0, k); 
        k = str2.indexOf(':');
        String str5 = str2;
        if (k != -1)
          str5 = str2.substring(0, k); 
        if (!str4.equalsIgnoreCase(str5)) 
          // use the external key server URL 
          keyServerURL = openerURL;
      } else if (!StringConversion.hasContents(keyServerURL)) { // use embedded key server URL in the envelope data
        keyServerURL = openerURL;
      }

      if (log.isDebugEnabled()) {	
        log.debug("Using internal key server host " + keyServerURL);
        log.debug("Using external key server host " + openerURL);
      }

      try {
        // The original pwd is sent, and the reply map is also stored on the envelope as extras.
        // The warning flag is set only by the exact value "true", and expDays stays "-1" when the
        // server sends no day count; both feed the messageBar rewriting below.
        map = fetchKeyServerMap(keyServerURL, mid, pwd, msgParams, proxy, envelopeTextCache, extraParams, me);
        String pswdExpWarn = (String)map.get("credentialsExpiredWarning");
        if (StringConversion.hasContents(pswdExpWarn) && pswdExpWarn.equals("true"))
          isPswdExpWarn = true;
        String days = (String)map.get("credentialsExpiredDays");
        if (StringConversion.hasContents(days))
          expDays = days; 
        defaultURL = (String)map.get("pswdExpLink");
        keyserverResp = checkKeyServerResponseOrFail(map, keyServerURL);
      } catch (KeyServerException kse) {
        kse.setEnvelope(me);
        throw kse;
      } 
      // An all-null reply array means no usable key. From here on, pswd holds the server's key and
      // isKey is true, so decryptEnvelopeData skips unwrapping the key blobs.
      if (keyserverResp == null || keyserverResp[0] == null)
        throw new ProcessingException("Bad Password"); 
      pswd = keyserverResp[0];
      isKey = true;
    } 
    byte[] cipherData = null;
    // With no password or key at all, cipherData stays null, and resources that select it get null
    // data.
    if (pswd != null)
      try {
        cipherData = decryptEnvelopeData(me, passwords, encryptedData, flags, pswd, isKey);
      } catch (ValidationException e) {
        StringBuffer buf = new StringBuffer();
        buf.append('[');
        for (int i = 0; i < data.length; i++) {
          if (i != 0)
            buf.append(", "); 
          buf.append(data[i].length());
        } 
        buf.append(']');
        log.warn("Hash check failed for data: " + buf);
        for (int j = 0; j < passwords.length; j++)
          log.warn("  passwords[" + j + "]: " + passwords[j].length() + " long"); 
        for (int k = 0; k < encryptedData.length; k++)
          log.warn("  enc_data[" + k + "]: " + encryptedData[k].length() + " long"); 
        for (int n = 0; n < clearData.length; n++)
          log.warn("  clr_data[" + n + "]: " + clearData[n].length() + " long"); 
        throw e;
      }  
    byte[] plainData = new byte[0];
    // Each clear block starts with a digest of its remainder, and only the remainder is kept; with
    // a 20-byte digest, a 120-byte block adds 100 bytes to plainData.
    for (int i = 0; i < clearData.length; i++) {
      byte[] digest = verifyDigest(me.getVerificationDataAlgorithm(), StringConversion.stringToBytes(clearData[i]));
      if (digest == null) {
        log.warn("Hash check of plaintext data[" + i + "] failed");
        log.warn("  Verification alg: " + me.getVerificationDataAlgorithm());
        int mn = clearData[i].length();
        log.warn("  clr_data[" + i + "].length: " + mn);
        // At most the first 16 characters are logged, as hex.
        if (mn > 0) {
          if (mn > 16)
            mn = 16; 
          log.warn("  clr_data[" + i + "][:" + mn + "]: " + StringConversion.bytesToHexString(StringConversion.stringToBytes(clearData[i].substring(0, mn))));
        } 
        throw new ValidationException("Bad plaintext hash");
      } 
      plainData = concatBytes(plainData, digest);
    } 
    // Decompress plaintext data
    if ((flags & 0x2L) != 0L)
      plainData = aj.decompress(plainData); 
    // Each toc record is [name, type id, content type, target, index flags, [start, end], optional
    // original name, optional encoding].
    Object[] toc = (Object[])((Object[])me.getParams().get("toc"));
    Vector ress = new Vector();
    for (int j = 0; j < toc.length; j++) {
      Object[] rec = (Object[])toc[j];
      String resName = (String)rec[0];
      int resID = ((Number)rec[1]).intValue();
      String resCType = (String)rec[2];
      String resTarget = (String)rec[3];
      int idx = ((Number)rec[4]).intValue();
      Object[] range = (Object[])rec[5];
      int start = ((Number)range[0]).intValue();
      int end = ((Number)range[1]).intValue();
      String origName = null;
      if (rec.length > 6)
        origName = (String)rec[6]; 
      String encoding = null;
      if (rec.length > 7)
        encoding = (String)rec[7]; 
      // A resource is dirty only when its type id is not 4 and none of the bits 0x2, 0x8 and 0x10
      // are set in idx.
      boolean dirty = (resID != 4 && (idx & 0x1A) == 0);
      byte[] rdata = plainData;
      // Bit 0x1 selects the decrypted block; every other resource draws on the joined plaintext,
      // with start and end passed alongside the whole array.
      if ((idx & 0x1) != 0)
        rdata = cipherData; 
      // Unnamed resources get a random hex name, with ".html" for type 1, ".txt" for type 3 and no
      // suffix otherwise.
      if (resName == null) {
        String suffix = "";
        if (resID == 1) {
          suffix = ".html";
        } else if (resID == 3) {
          suffix = ".txt";
        } 
        resName = UniqueId.newIdHex() + suffix;
      } 
      Resource resource = new Resource(resName, resID, resCType, resTarget, idx, rdata, j, start, end);
      // Type 4 content is rewritten with localized text, but only when the envelope has both a
      // locale and a key map.
      if (resID == 4) {
        String webLocale = me.getLocale();
        Map keyMap = me.fetchKeyMap();
        if (webLocale != null && keyMap != null) {
          // Only cache interested thing	
          HashMap ltvCacheMap = new HashMap();
          StringBuffer buf = new StringBuffer();
          String s = resource.getContentString();
          Matcher matcher = replacementPattern.matcher(s);
          // Delivery parameters override the key server's warning state; msgParams must not be
          // null when this branch runs. A "true" value also replaces expDays, possibly with null.
          if (msgParams.get("credentialsExpiredWarning") != null) {
            if ("true".equals(msgParams.get("credentialsExpiredWarning"))) {
              isPswdExpWarn = true;
              expDays = (String)msgParams.get("credentialsExpiredDays");
            } else {
              isPswdExpWarn = false;
            } 
          }
          while (matcher.find()) {
            String replacement = matcher.group(0);
            // Elements whose text contains PswdExpWarnMsgHead are shown only while a warning is
            // active. "HeadB" receives the day count, "HeadD" gets an href to defaultURL placed
            // before its id plus localized text, and others get localized text. Without a warning,
            // the element text is emptied. Other messageBar elements simply get localized text,
            // and unmatched keys keep the original match.
            if (matcher.group(1) != null) {
              if (replacement.contains("PswdExpWarnMsgHead")) {
                if (isPswdExpWarn) {
                  if (replacement.contains("HeadB")) {
                    replacement = matcher.group(2) + expDays + matcher.group(6);
                  } else if (replacement.contains("HeadD")) {
                    String hr = lookupHtmlValue(matcher.group(5), ltvCacheMap, keyMap);
                    if (hr != null)
                      replacement = "href=\"" + defaultURL + "\" " + matcher.group(2) + hr + matcher.group(6); 
                  } else {
                    String tv = lookupHtmlValue(matcher.group(5), ltvCacheMap, keyMap);
                    if (tv != null)
                      replacement = matcher.group(2) + tv + matcher.group(6); 
                  } 
                } else {
                  replacement = matcher.group(2) + matcher.group(6);
                } 
              } else {
                String tv = lookupHtmlValue(matcher.group(5), ltvCacheMap, keyMap);
                if (tv != null)
                  replacement = matcher.group(2) + tv + matcher.group(6); 
              } 
            } else if (matcher.group(7) != null) {
              // Button labels are looked up under "messageBar" plus the word; for example,
              // value='Reply' becomes value="<escaped messageBarReply text>".
              String tv = lookupHtmlValue("messageBar" + matcher.group(11), ltvCacheMap, keyMap);
              if (tv != null)
                replacement = matcher.group(8) + "\"" + tv + "\""; 
            } else if (matcher.group(12) != null) {
              String tv = lookupHtmlValue(matcher.group(14), ltvCacheMap, keyMap);
              if (tv != null)
                replacement = matcher.group(12) + "\"" + tv + "\""; 
            } 
            // quoteReplacement keeps '$' and '\' in localized text literal instead of treating
            // them as group references.
            matcher.appendReplacement(buf, Matcher.quoteReplacement(replacement));
          } 
          matcher.appendTail(buf);
          // The rewritten text is stored under the resource's current encoding.
          resource.setContentString(buf.toString(), resource.getEncoding());
        } 
      } 
      if (origName != null)
        resource.setOriginalName(origName); 
      // An unsupported encoding is only warned about, and the resource keeps whatever encoding it
      // already had.
      if (encoding != null)
        try {
          resource.setEncoding(encoding);
        } catch (UnsupportedEncodingException e) {
          log.warn("Unsupported encoding read from payload: " + encoding);
        }  
      resource.setDirty(dirty);
      ress.add(resource);
    } 
    me.setRecipients(ress);
    // Sender and logout URL are set only after a key server exchange.
    if (keyserverResp != null) {
      me.setSender(keyserverResp[1]);
      me.setLogoutUrl(keyserverResp[2]);
    } 
    return me;
  }
  
  public static MessageEnvelope decodeEnvelopeWithHost(MessageEnvelope me, String pwd, boolean isKey, Map msgParams, String keyServerURL, String keyServerDomain, Proxy proxy, Map extraParams) {
    // Passes no text cache file.
    return decodeEnvelopeWithFile(me, pwd, isKey, msgParams, keyServerURL, keyServerDomain, proxy, null, extraParams);
  }
  
  /**
   * Parse a PostX encoded envelope from a stream.
   * 
   * @param input InputStream to read the envelope data from.
   * @param inputEncoding Encoding to use for converting bytes to characters.
   * If the input encoding is null, iso-8859-1 is assumed.
   * @return MessageEnvelope The parsed envelope or null on error.
   */
  public static MessageEnvelope parseStream(InputStream input, String inputEncoding) throws UnsupportedEncodingException {
    // A null encoding defaults to ISO-8859-1.
    if (inputEncoding == null)
      inputEncoding = "ISO-8859-1"; 
    return parseEnvelope(new StreamInputSource(input, inputEncoding));
  }
  
  /**
   * Parse a PostX encoded envelope from a byte array.
   * 
   * @param input Byte array to read an PostX envelope from.
   * @param inputEncoding Encoding to use for converting bytes to characters.
   * If the input encoding is null, iso-8859-1 is assumed.
   * @return MessageEnvelope The parsed envelope.
   */
  public static MessageEnvelope parseBytes(byte[] input, String inputEncoding) {
    MessageEnvelope envelope = null;
    ByteArrayInputStream bytesIn = null;
    try {
      bytesIn = new ByteArrayInputStream(input);
      envelope = parseStream(bytesIn, inputEncoding);
    } catch (IOException i_xc) {
      // parseStream can only throw UnsupportedEncodingException here, so an unknown encoding name
      // ends with this log and a null result.
      log.fatal("IOException from a ByteArrayInputStream.  This should not happen.", i_xc);
    } finally {
      if (bytesIn != null)
        try {
          bytesIn.close();
        } catch (IOException e) {} 
    } 
    return envelope;
  }
  
  // Builds a key server request for the given message id and password.
  public static KeyServerClient openKeyServerClient(String keyServerURL, String name, String password, Map additional, Proxy proxy, File envelopeTextCache, Map extraParams) {
    try {
      URL url = new URL(keyServerURL);
      // Requests go to "/keyserver/keyserver" on the key server URL; a malformed URL is wrapped
      // below as KeyServerException code -1.
      KeyServerClient client = new KeyServerClient(url, proxy, envelopeTextCache, extraParams, "/keyserver/keyserver");
      // "m" carries the message id, "f" is fixed at 1, and "s" defaults to 2 unless the additional
      // map supplies one.
      client.addParameter("m", name);
      client.addParameter("f", Integer.toString(1));
      String s = Integer.toString(2);
      if (additional != null && additional.containsKey("s"))
        s = (String)additional.get("s"); 
      client.addParameter("s", s);
      // A null password sends no "k", and an empty one sends "plain,". Otherwise the password is
      // tested with an ISO-8859-1 round trip: "abc" or "é" survive and are sent as "base64," plus
      // the encoding, while "€" does not, so its UTF-8 bytes are sent under "base64:utf8,". A
      // conversion exception leaves the password and "," unchanged.
      if (password != null) {
        String encoding = ",";
        if (password.length() > 0) {
          try {
            String str6 = new String(password.getBytes("ISO-8859-1"), "ISO-8859-1");
            if (!password.equals(str6)) {
              String str7 = new String(password.getBytes("UTF-8"), "ISO-8859-1");
              encoding = ":utf8,";
              password = str7;
            } 
          } catch (Exception e) {}
          client.addParameter("k", "base64" + encoding + Base642.encodeString(password));
        } else {
          client.addParameter("k", "plain,");
        } 
      } 
      // recipient, cookieHeader and requestCookies are removed from the caller's map so the loop
      // below does not forward them as parameters; the caller sees the map without them
      // afterwards.
      if (additional != null) {
        String remove = (String)additional.remove("recipient");
        // Any non-empty recipient switches the request to v=2 with action=open; the literal
        // "undefined" omits "su".
        if (StringConversion.hasContents(remove)) {
          client.addParameter("v", "2");
          if (!remove.equals("undefined"))
            client.addParameter("su", remove); 
          client.addParameter("action", "open");
        } 
        String header = (String)additional.remove("cookieHeader");
        String[][] cookieArr = (String[][])additional.remove("requestCookies");
        // An explicit cookie array takes priority, and the header is parsed only when no array is
        // given.
        if (cookieArr != null) {
          StringBuffer buf = new StringBuffer("Adding original cookies to online opener request: ");
          for (int i = 0; i < cookieArr.length; i++) {
            if (i != 0)
              buf.append(", "); 
            buf.append(cookieArr[i][0]);
            client.addCookie(cookieArr[i][0], cookieArr[i][1]);
          } 
          log.debug(buf.toString());
        } else if (StringConversion.hasContents(header)) {
          // Splits on the first '=' and the next ','; for example, "a=1, b=2" adds a→"1", then
          // trims " b=2" and adds b→"2". The loop ends once no '=' remains.
          boolean first = true;
          StringBuffer buf = new StringBuffer("Adding cookies from header to online opener request: ");
          while (true) {
            String name_value;
            header = header.trim();
            int togo = header.indexOf('=');
            if (togo == -1) {
              log.debug(buf.toString());
              break;
            } 
            if (first) {
              first = false;
            } else {
              buf.append(", ");
            } 
            String cookieName = header.substring(0, togo);
            buf.append(cookieName);
            int comma = header.indexOf(',');
            if (comma == -1) {
              name_value = header.substring(togo + 1);
              header = "";
            } else {
              name_value = header.substring(togo + 1, comma);
              header = header.substring(comma + 1);
            } 
            client.addCookie(cookieName, name_value);
          } 
        } 
        // Every remaining entry, SessionId included, is sent via toString; a null value throws
        // here and is wrapped as KeyServerException -1.
        for (String key : (Set<String>) additional.keySet()) {
          String value = additional.get(key).toString();
          client.addParameter(key, value);
        } 
      } 
      return client;
    } catch (KeyServerException e) {
      throw e;
    } catch (Exception e) {
      KeyServerException ex = new KeyServerException("Error while connecting to keyserver", -1);
      ex.initCause(e);
      log.error("Error while connecting to keyserver", e);
      throw ex;
    } 
  }
  
  public static KeyServerClient openKeyServerClientNoFile(String keyServerURL, String name, String password, Map additional, Proxy proxy, Map extraParams) {
    // Same request without a text cache file.
    return openKeyServerClient(keyServerURL, name, password, additional, proxy, null, extraParams);
  }
  
  // Removes every occurrence of the character; if it does not occur within the
  // first limit + 1 characters, the string is returned unchanged.
  public static String removeCharLimited(String str, char charToRemove, int limit) {
    // With limit 100, a space at index 50 causes every space in the string to be removed, while a
    // string whose first space is at index 150 is returned unchanged. Strings of 101 characters or
    // fewer are always fully stripped.
    String retVal = str;
    boolean found = false;
    StringBuffer buf = new StringBuffer();
    int len = str.length();
    for (int walk = 0; walk < len; walk++) {
      if (str.charAt(walk) != charToRemove) {
        buf.append(str.charAt(walk));
      } else {
      	found = true;
      } 
      if (walk > limit && !found) {
      	return retVal;
      }
    } 
    retVal = buf.toString();

    return retVal;
  }
  
  /**
   * Escaped values are cached by name. A missing name returns null and is not cached, so repeated
   * misses query the map again.
   */
  private static String lookupHtmlValue(String name, Map cache, Map map) {
    String retVal = (String)cache.get(name);
    if (retVal == null) {
      String origVal = (String)map.get(name);
      if (origVal != null) {
        retVal = StringConversion.HTMLEscape(origVal);
        cache.put(name, retVal);
      } 
    } 
    return retVal;
  }
  
  /**
   * Sends the request and stores the reply map and the client's session id on the envelope. A
   * SessionId from the additional parameters is set after the client is built, and the serialized
   * cached text goes out as "ltv".
   */
  private static Map fetchKeyServerMap(String url, String keyID, String keyPass, Map additionalParams, Proxy proxy, File envelopeTextCache, Map extraParams, MessageEnvelope me) {
    try {
      KeyServerClient client = openKeyServerClient(url, keyID, keyPass, additionalParams, proxy, envelopeTextCache, extraParams);
      if (additionalParams != null) {
        String sid = (String)additionalParams.get("SessionId");
        if (sid != null)
          client.setSessionID(sid); 
      } 
      client.addParameter("ltv", EnvelopeTextCache.getSerializedText(url, 1L));
      Map map = client.sendRequest();
      if (me != null) {
        me.setExtras(map);
        me.setOpaqueKey(client.getSessionID());
      } 
      return map;
    } catch (IOException ex) {
      KeyServerException kse = new KeyServerException("Error while connecting to keyserver", -1);
      kse.initCause(ex);
      log.error("Error while connecting to keyserver", ex);
      throw kse;
    } 
  }
  
  /**
   * Derives the data key and decrypts only crypttext[0]. With a password, the base64-decoded
   * password plus salt is hashed to unwrap the key blobs, and the first blob whose digest verifies
   * becomes the key. Either way, the key is hashed, the salt appended and the result hashed again
   * before decrypting the data. The result is then digest-checked, stripped of its digest and
   * optionally decompressed.
   */
  private static byte[] decryptEnvelopeData(MessageEnvelope me, String[] passwords, String[] crypttext, long flags, String thepass, boolean isKey) {
    String dataAlg, hashAlg = me.getKeyHashAlgorithm();
    int keysize = me.getKeySize();
    byte[] salt = null;
    // A salt that fails to decode is only logged here.
    try {
      salt = Base64Util.decode(me.getSalt());
    } catch (Exception e) {
      log.warn("Unable to decode salt: " + e.getMessage());
    } 
    byte[] keymaterial = null;
    if (!isKey) {
      byte[] password, worddigest;
      String keysAlg = me.getKeysAlgorithm();
      String verifyKeysAlg = me.getVerificationKeysAlgorithm();
      int keysPrerun = me.getKeysPrerun();
      byte[] iv = me.getKeyIv();
      password = StringConversion.stringToBytes(thepass);
      worddigest = Base64Util.decodeBytes(password);
      keymaterial = concatBytes(worddigest, salt);
      keymaterial = Base64Util.digest(hashAlg, keymaterial);
      password = null;
      for (int i = 0; i < passwords.length; i++) {
        byte[] encData = StringConversion.stringToBytes(passwords[i]);
        byte[] buddata = encData;
        // With an unknown key algorithm, the blob is passed to the digest check undecrypted.
        if (keysAlg.equals("ARC4")) {
          buddata = arc4Crypt(encData, keymaterial, keysize, keysPrerun);
        } else if (keysAlg.equals("AES")) {
          try {
            buddata = AES.decrypt(keymaterial, 2, iv, 3, encData, null);
          } catch (Exception e) {
            e.printStackTrace();
          } 
        } else {
          log.warn("unknown algorithm " + keysAlg + " for key");
        } 
        password = verifyDigest(verifyKeysAlg, buddata);
        if (password != null)
          break; 
      } 
      // No key blob verified with this password.
      if (password == null)
        throw new ProcessingException("Bad Password"); 
      keymaterial = password;
    } else {
      keymaterial = StringConversion.stringToBytes(thepass);
    } 
    keymaterial = concatBytes(Base64Util.digest(me.getKeyHashAlgorithm(), keymaterial), salt);
    keymaterial = Base64Util.digest(hashAlg, keymaterial);
    // Only the first encrypted segment is decrypted, even if segments declare more.
    byte[] encryptedData = StringConversion.stringToBytes(crypttext[0]);
    byte[] data = keymaterial;
    dataAlg = me.getDataAlgorithm();
    String verifyDataAlg = me.getVerificationDataAlgorithm();
    byte[] iv1 = me.getDataIv();
    int dataPrerun = me.getDataPrerun();
    if (dataAlg.equals("ARC4")) {
      data = arc4Crypt(encryptedData, keymaterial, keysize, dataPrerun);
    } else if (dataAlg.equals("AES")) {
      try {
        data = AES.decrypt(keymaterial, 2, iv1, 3, encryptedData, null);
      } catch (Exception e) { 
      	e.printStackTrace();
      } 
    } else {
      log.warn("unknown algorithm " + dataAlg + " for data");
    } 
    // A mismatch throws ValidationException, which the caller catches to log segment lengths.
    byte[] digest = verifyDigest(verifyDataAlg, data);
    if (digest == null) {
      log.warn("Hash check failed: dataAlg = " + dataAlg + ", verAlg = " + verifyDataAlg + ", data size = " + encryptedData.length + ", datax length = " + crypttext.length + ", msgId = " + me.getMsgId());
      throw new ValidationException("Bad crypttext hash");
    } 
    data = digest;
    // Bit 0x1 comes from the envelope flags or the cryptCompressed parameter.
    if ((flags & 0x1L) != 0L)
      data = aj.decompress(data); 
    return data;
  }
  
  private static byte[] verifyDigest(String algorithm, byte[] data) {
    // Checks the whole array.
    return verifyDigestPrefix(algorithm, data, data.length);
  }
  
  // The data starts with a digest of the rest; returns the rest if the digest matches, else null.
  private static byte[] verifyDigestPrefix(String algorithm, byte[] data, int dataLength) {
    // With a 32-byte digest and 100 bytes of data, bytes 32..99 are hashed and compared with bytes
    // 0..31; a match returns those 68 bytes. Data shorter than the digest, a mismatch or an
    // unknown algorithm all yield null.
    byte[] digestedData = null;
    try {
      MessageDigest digest = CryptoUtils.getMessageDigestInstance(algorithm);
      int digestLength = digest.getDigestLength();
      if (dataLength >= digestLength) {
        byte[] payload = new byte[dataLength - digestLength];
        System.arraycopy(data, digestLength, payload, 0, payload.length);
        digest.update(payload);
        byte[] calcDigest = digest.digest();
        for (int i = 0; i < digestLength; i++) {
          if (calcDigest[i] != data[i]) {
            return digestedData;
          } 
        } 
        digestedData = payload;
        return digestedData;
      } 
      log.error("Insufficient bytes for hash: Alg = " + algorithm + ", size = " + dataLength);
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    } 
    return digestedData;
  }
  
  private static byte[] concatBytes(byte[] a, byte[] b) {
    byte[] ret = new byte[a.length + b.length];
    System.arraycopy(a, 0, ret, 0, a.length);
    System.arraycopy(b, 0, ret, a.length, b.length);
    return ret;
  }
  
  private static byte[] arc4Crypt(byte[] msg, byte[] k, int keysize, int prerun) {
    // A fresh engine is built per call from key, size and prerun, and wiped after one pass; the
    // same keystream pass both encrypts and decrypts.
    ARC4 arc4Engine = new ARC4(k, keysize, prerun);
    byte[] cipherText = arc4Engine.arraycrypt(msg);
    arc4Engine.wipe();
    return cipherText;
  }
  
  /**
   * Pull key out of Map returned by keyserver.  Return array with key,
   * 'secure' name, and logout URL; entries stay null when not available.
   * Throw KeyServerException if there's something the user should know about.
   */
  public static String[] checkKeyServerResponse(Map info, String keyServerURL) throws MalformedURLException {
    // Returns {key, secure name, logout URL}. Statuses 11, 27 and 37, or state 2 with any status
    // other than 1, throw KeyServerException built from the reply. A key is returned only for
    // status 1 with state 2; otherwise all entries stay null, which the decoder treats as a bad
    // password. Missing status or state read as -1.
    String[] zret = { null, null, null };
    String msg = (String)info.get("message");
    int status = getIntValue(info, "status", -1);
    int state = getIntValue(info, "state", -1);
    String key = (String)info.get("key");
    String statusMsg = (String)info.get("statusMsg");
    boolean hasMsg = StringConversion.hasContents(statusMsg);
    if (status == 11 || status == 27 || status == 37 || (status != 1 && state == 2))
      throw new KeyServerException(info); 
    if (status == 1 && state == 2 && key != null) {
      URL url = new URL(keyServerURL);
      zret[0] = key;
      String secName = (String)info.get("secureName");
      if (StringConversion.hasContents(secName))
        zret[1] = secName; 
      String offerLogout = (String)info.get("offerLogout");
      if (StringConversion.hasContents(offerLogout)) {
        // Resolves the absolute path against the key server URL, so scheme, host and port are kept
        // and the path is replaced.
        URL logoutURL = new URL(url, "/keyserver/Logout");
        zret[2] = logoutURL.toString();
      } 
    } 
    return zret;
  }
  
  /**
   * Same check, but a malformed key server URL becomes KeyServerException code -1 with the cause
   * attached.
   */
  public static String[] checkKeyServerResponseOrFail(Map info, String keyServerURL) {
    try {
      return checkKeyServerResponse(info, keyServerURL);
    } catch (MalformedURLException mue) {
      KeyServerException ex = new KeyServerException("Error while connecting to keyserver", -1);
      ex.initCause(mue);
      log.error("Error while connecting to keyserver", mue);
      throw ex;
    } 
  }
}
