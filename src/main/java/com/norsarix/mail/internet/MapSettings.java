/*
 * Supplies message and viewer settings from a string-keyed Map by overriding the ChainedSettings
 * resolve methods, most of which read one fixed key and, when it is absent, hand the caller's
 * default to the superclass. All lookups go through getSetting and hasSetting, so a subclass can
 * swap the backing store by overriding just those two, as PropertiesSettings does. Integer keys
 * are parsed strictly, and attachment parts and key lists are assembled from numbered key families
 * such as parts.N.* and keys.prefix.N. The parts list is cached in the inherited entries field on
 * the first successful resolveVector call.
 */
package com.norsarix.mail.internet;

import com.norsarix.htmlres.Resource;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message.RecipientType;
import javax.mail.MessagingException;
import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

public class MapSettings extends ChainedSettings {

  /**
   * Backing map, read only through getSetting and hasSetting; its values must be Strings because
   * getSetting casts them. It may be null when a subclass overrides both accessors.
   */
  private Map settings;
  private static final Logger log = Logger.getLogger(MapSettings.class);
  /**
   * The chained settings go to the superclass, whose resolve methods handle every key missing from
   * this map.
   */
  public MapSettings(ChainedSettings chainedsettings, Map map)
  {
    super(chainedsettings);
    settings = null;
    settings = map;
  }

  /**
   * Maps a format name, case-insensitively, or a numeric code to 1, 2 or 3: html gives 1, binary
   * 2, text 3, and "2" also gives 2. Anything else, such as "4" or "pdf", raises
   * IllegalArgumentException carrying the input. The argument must be non-null; loadParts checks
   * for that first.
   */
  protected int parseFormat(String s)
  {
    if(s.equalsIgnoreCase("binary"))
      return 2;
    if(s.equalsIgnoreCase("html"))
      return 1;
    if(s.equalsIgnoreCase("text"))
      return 3;
    int i;
	try {
		i = Integer.parseInt(s);
	} catch (NumberFormatException e) {
		throw new IllegalArgumentException(s);
	}
    // Only the three known codes pass; any other number falls through to the throw below.
    switch(i)
    {
    case 1:
    case 2:
    case 3:
        return i;
    }
    throw new IllegalArgumentException(s);
  }

  /**
   * Reads parts.count as N, then requires file, type, desc.text, desc.html, flags and data under
   * each of parts.0. through parts.(N-1). A missing key throws NoSuchElementException naming it,
   * such as parts.1.flags, and a non-numeric count or flags value throws NumberFormatException.
   * Returns null when parts.count is absent or 0, which lets resolveVector fall back.
   */
  protected Vector loadParts()
  {
    String s = getSetting("parts.count");
    if(s != null)
    {
      int i = Integer.parseInt(s);
      if(i != 0)
      {
        // A negative count makes the Vector constructor throw IllegalArgumentException.
        Vector vector = new Vector(i);
        for(int j = 0; j < i; j++)
        {
          String prefix = "parts." + j + ".";
          String fileName = getSetting(prefix + "file");
          if(fileName == null)
            throw new NoSuchElementException(prefix + "file");
          String formatStr = getSetting(prefix + "type");
          if(formatStr == null)
            throw new NoSuchElementException(prefix + "type");
          int format = parseFormat(formatStr);
          String descText = getSetting(prefix + "desc.text");
          if(descText == null)
            throw new NoSuchElementException(prefix + "desc.text");
          String descHtml = getSetting(prefix + "desc.html");
          if(descHtml == null)
            throw new NoSuchElementException(prefix + "desc.html");
          String flagsStr = getSetting(prefix + "flags");
          if(flagsStr == null)
            throw new NoSuchElementException(prefix + "flags");
          int flags = Integer.parseInt(flagsStr);
          String data = getSetting(prefix + "data");
          if(data == null)
            throw new NoSuchElementException(prefix + "data");
          // Resource takes the HTML description before the text one, plus a 1-based index, so
          // parts.count=2 yields resources numbered 1 and 2.
          vector.add(new Resource(fileName, format, descHtml, descText, flags, data, j+1));
        }

        return vector;
      }
    }
    return null;
  }

  /**
   * The value of compression.crypt goes through the inherited parseCompressMode.
   */
  @Override
  public int resolveInt(int i)
  {
	  String s = getSetting("compression.crypt");
	  return s == null ? super.resolveInt(i) : parseCompressMode(s);
  }

  @Override
  public String resolveString(String s)
  {
    String value = getSetting("date.format");
    return value == null ? super.resolveString(s) : value;
  }

  @Override
  public Locale resolveLocale(Locale locale)
  {
    String s = getSetting("locale");
    return s == null ? super.resolveLocale(locale) : toLocale(s);
  }

  /**
   * Parts are loaded once and kept in the inherited entries field. When loadParts returns null
   * nothing is cached, so every later call reads the settings again before deferring to the
   * superclass.
   */
  @Override
  public Vector resolveVector(Vector parent) throws IOException, MessagingException
  {
    if(entries == null)
      entries = loadParts();
    return entries == null ? super.resolveVector(parent) : entries;
  }

  /**
   * Boolean keys such as addmessagebar go through the inherited parseBoolean; only a missing key,
   * not an odd value, triggers the superclass fallback.
   */
  @Override
  public boolean resolveBoolean(boolean flag)
  {
    String s = getSetting("addmessagebar");
    return s == null ? super.resolveBoolean(flag) : parseBoolean(s);
  }

  @Override
  public byte[] resolveBytes(byte defaultBytes[])
  {
    String s = getSetting("key.session");
    return s == null ? super.resolveBytes(defaultBytes) : com.norsarix.util.StringConversion.stringToBytes(s);
  }

  /**
   * Looks up the caller-supplied key rather than a fixed one and wraps a found value as a
   * one-element array; the flag is used only by the superclass.
   */
  @Override
  public String[] resolveStringArray(String s, boolean flag, String defaultValues[])
  {
    String value = getSetting(s);
    return value == null ? super.resolveStringArray(s, flag, defaultValues) : new String[] {
      value
    };
  }

  /**
   * CC reads the cc key, BCC reads bcc, and every other recipient type reads to; the names come
   * from the inherited getStringArray.
   */
  @Override
  public Address[] resolveRecipientsOr(javax.mail.Message.RecipientType type, Address defaultAddresses[]) throws AddressException
  {
    String names[] = getStringArray(type == RecipientType.CC ? "cc" : type == RecipientType.BCC ? "bcc" : "to");
    return names != null ? toAddresses(names) : super.resolveRecipientsOr(type, defaultAddresses);
  }

  @Override
  public Address[] resolveAddresses(Address defaultAddresses[]) throws AddressException
  {
    String s = getSetting("from");
    return s != null ? parseAddresses(s) : super.resolveAddresses(defaultAddresses);
  }

  /**
   * Key list from keys.plain.count and keys.plain.N, or the single key.value entry; see loadKeys.
   */
  @Override
  public byte[][] resolveByteMatrix(byte defaultKeys[][])
  {
    byte keys[][] = loadKeys("plain", "value");
    return keys == null ? super.resolveByteMatrix(defaultKeys) : keys;
  }

  @Override
  public String[][] resolvePairs(String defaultPairs[][])
  {
    String names[] = getStringArray("algorithms");
    return names == null ? super.resolvePairs(defaultPairs) : parsePairs(names);
  }

  @Override
  public int resolveAlt(int i)
  {
    String s = getSetting("compression.plain");
    return s == null ? super.resolveAlt(i) : parseCompressMode(s);
  }

  @Override
  public String resolveAlt(String s)
  {
    String value = getSetting("gpt.baseurl");
    return value == null ? super.resolveAlt(s) : value;
  }

  @Override
  public Locale getForcedLocale(Locale locale)
  {
    String s = getSetting("forcedlocale");
    return s == null ? super.getForcedLocale(locale) : toLocale(s);
  }

  @Override
  public boolean resolveAlt(boolean flag)
  {
    String s = getSetting("embedkeyinenvelope");
    return s == null ? super.resolveAlt(flag) : parseBoolean(s);
  }

  /**
   * Count 2 under prefix plain reads keys.plain.0 and keys.plain.1. Without a count it falls back
   * to the single key.<backupname> as a one-row matrix, and it returns null when neither exists.
   */
  protected byte[][] loadKeys(String prefixname, String backupname)
  {
    String s = "keys." + prefixname + ".";
    byte keys[][] = (byte[][])null;
    String countStr = getSetting(s + "count");
    if(countStr != null)
    {
      int i = Integer.parseInt(countStr);
      // A count of 0 is rejected here. A negative count fails at the array allocation with
      // NegativeArraySizeException, and a gap in the numbering throws naming the missing key.
      if(i == 0)
        throw new IllegalArgumentException("count must be positive");
      keys = new byte[i][];
      for(int j = 0; j < i; j++)
      {
        String key = getSetting(s + j);
        if(key == null)
          throw new IllegalArgumentException("can't find " + s + j);
        keys[j] = com.norsarix.util.StringConversion.stringToBytes(key);
      }

    } else
    {
      String key = getSetting("key." + backupname);
      if(key != null)
        keys = (new byte[][] {
          com.norsarix.util.StringConversion.stringToBytes(key)
        });
    }
    return keys;
  }

  /**
   * Same scheme under keys.shaed.*, with key.shaed as the single-key form.
   */
  @Override
  public byte[][] resolveAltByteMatrix(byte defaultKeys[][])
  {
    byte keys[][] = loadKeys("shaed", "shaed");
    return keys == null ? super.resolveAltByteMatrix(defaultKeys) : keys;
  }

  /**
   * Accepts only a non-negative decimal integer: "5" gives 5, while "-1" and "abc" both raise
   * IllegalArgumentException with the raw text, because the caught NumberFormatException and the
   * negative case share the throw below. resolveVerbose, resolveStrict and resolveCompress apply
   * the same rule to their own keys.
   */
  @Override
  public int resolveEnabled(int i)
  {
      String s = getSetting("message.sensitivity");
      if(s != null)
      {
        try
        {
          int j = Integer.parseInt(s);
          if(j >= 0)
            return j;
        }
        catch(NumberFormatException e) { } // rejected below
        throw new IllegalArgumentException(s);
      }
      return super.resolveEnabled(i);
  }
  
  @Override
  public boolean resolveEnabled(boolean flag)
  {
    String s = getSetting("envelopesigned");
    return s == null ? super.resolveEnabled(flag) : parseBoolean(s);
  }
  
  @Override
  public int resolveVerbose(int i)
  {
      String s = getSetting("maxbadpasswords");
      if(s != null)
      {
        try
        {
          int j = Integer.parseInt(s);
          if(j >= 0)
            return j;
        }
        catch(NumberFormatException e) { } // rejected below
        throw new IllegalArgumentException(s);
      }
      return super.resolveVerbose(i);
  }
  
  @Override
  public String resolveVerbose(String s)
  {
    String value = getSetting("time.format");
    return value == null ? super.resolveVerbose(s) : value;
  }
  
  @Override
  public boolean resolveVerbose(boolean flag)
  {
	  String s = getSetting("sendreturnreceipt");
	  return s == null ? super.resolveVerbose(flag) : parseBoolean(s);
  }
  
  @Override
  public int resolveStrict(int i)
  {
      String s = getSetting("key.size");
      if(s != null)
      {
        try
        {
          int j = Integer.parseInt(s);
          if(j >= 0)
            return j;
        }
        catch(NumberFormatException e) { } // rejected below
        throw new IllegalArgumentException(s);
      }
      return super.resolveStrict(i);
  }

  @Override
  public String resolveStrict(String s)
  {
    String value = getSetting("attachmentname");
    return value == null ? super.resolveStrict(s) : value;
  }
 
  @Override
  public int resolveCompress(int i)
  {
      String s = getSetting("prng.size");
      if(s != null)
      {
        try
        {
          int j = Integer.parseInt(s);
          if(j >= 0)
            return j;
        }
        catch(NumberFormatException e) { } // rejected below
        throw new IllegalArgumentException(s);
      }
      return super.resolveCompress(i);
  }
  
  @Override
  public String resolveCompress(String s)
  {
    String value = getSetting("prefix");
    return value == null ? super.resolveCompress(s) : value;
  }

  @Override
  public boolean resolveCompress(boolean flag)
  {
	  String s = getSetting("suppressappletforopen");
	  return s == null ? super.resolveCompress(flag) : parseBoolean(s);
  }
  
  @Override
  public String resolveCache(String s)
  {
    String value = getSetting("imageProfileName");
    return value == null ? super.resolveCache(s) : value;
  }

  @Override
  public boolean resolveCache(boolean flag)
  {
    String s = getSetting("openinsamewindow");
    return s == null ? super.resolveCache(flag) : parseBoolean(s);
  }

  @Override
  public String resolveTrace(String s)
  {
    String value = getSetting("date.readby");
    return value == null ? super.resolveTrace(s) : value;
  }

  @Override
  public boolean resolveTrace(boolean flag)
  {
	  String s = getSetting("show.recipient.menu");
	  return s == null ? super.resolveTrace(flag) : parseBoolean(s);
  }
  
  @Override
  public String resolveLog(String s)
  {
	  String value = getSetting("date.expiration");
	  return value == null ? super.resolveLog(s) : value;
  }

  @Override
  public boolean resolveLog(boolean flag)
  {
	  String s = getSetting("usebrowser");
	  return s == null ? super.resolveLog(flag) : parseBoolean(s);
  }
  
  @Override
  public String resolveAuth(String s)
  {
	  String value = getSetting("envelopeprofilename");
	  return value == null ? super.resolveAuth(s) : value;
  }

  @Override
  public boolean resolveAuth(boolean flag)
  {
	  String s = getSetting("usescript");
	  return s == null ? super.resolveAuth(flag) : parseBoolean(s);
  }

  /**
   * Tries the name key, then getName2 of the first element from the inherited getContents, then
   * the superclass. Any exception in the middle step selects the superclass fallback, for example
   * NoSuchElementException from an empty Vector or ClassCastException from a non-Resource element.
   */
  @Override
  public String getFirstMatchOr(String s)
  {
	  String value = getSetting("name");
	  if(value == null)
	      try
	      {
	        value = ((Resource)getContents().firstElement()).getName2();
	      }
	      catch(Exception e)
	      {
	        value = super.getFirstMatchOr(s);
       }
	  return value;
  }
  
  @Override
  public boolean resolveRetry(boolean flag)
  {
      String s = getSetting("sso");
      return s == null ? super.resolveRetry(flag) : parseBoolean(s);
  }
  
  @Override
  public String resolveLegacy(String s)
  {
    String value = getSetting("prng.algorithm");
    return value == null ? super.resolveLegacy(s) : value;
  }

  @Override
  public boolean resolveLegacy(boolean flag)
  {
    String s = getSetting("usegetforgpt");
    return s == null ? super.resolveLegacy(flag) : parseBoolean(s);
  }

  @Override
  public String resolveQuiet(String s)
  {
    String value = getSetting("subject");
    return value == null ? super.resolveQuiet(s) : value;
  }

  @Override
  public boolean resolveQuiet(boolean flag)
  {
    String s = getSetting("checkbox.openoffline");
    return s == null ? super.resolveQuiet(flag) : parseBoolean(s);
  }

  /**
   * Only a configured locality passes through the inherited checkAtom; the superclass result is
   * returned as is.
   */
  @Override
  public String resolveSync(String s)
  {
	  String value = getSetting("locality");
	  return value == null ? super.resolveSync(s) : checkAtom(value);
  }

  /**
   * checkbox.rememberkey wins, and checkbox.rememberkeycheckbox is read only when it is absent.
   */
  @Override
  public boolean resolveSync(boolean flag)
  {
	  String s = getSetting("checkbox.rememberkey");
	  if(s == null)
		  s = getSetting("checkbox.rememberkeycheckbox");
	  return s == null ? super.resolveSync(flag) : parseBoolean(s);
  }

  @Override
  public String resolveAsync(String s)
  {
    String value = getSetting("charset");
    return value == null ? super.resolveAsync(s) : value;
  }

  @Override
  public boolean resolveAsync(boolean flag)
  {
	  String s = getSetting("checkbox.rememberenvelopekey");
	  return s == null ? super.resolveAsync(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolveStream(boolean flag)
  {
	  String s = getSetting("checkbox.rememberme");
	  return s == null ? super.resolveStream(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolveRaw(boolean flag)
  {
    String s = getSetting("checkbox.enablepsp");
    return s == null ? super.resolveRaw(flag) : parseBoolean(s);
  }

  @Override
  public String resolveSafe(String s)
  {
    String value = getSetting("userkeyname");
    return value == null ? super.resolveSafe(s) : value;
  }

  @Override
  public boolean resolveSafe(boolean flag)
  {
    String s = getSetting("checkbox.autoopen");
    return s == null ? super.resolveSafe(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolveLazy(boolean flag)
  {
    String s = getSetting("messagebar.replyenabled");
    return s == null ? super.resolveLazy(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolvePreload(boolean flag)
  {
    String s = getSetting("messagebar.replyallenabled");
    return s == null ? super.resolvePreload(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolveStash(boolean flag)
  {
    String s = getSetting("messagebar.forwardenabled");
    return s == null ? super.resolveStash(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolveAllowed(boolean flag)
  {
	  String s = getSetting("sessionkey.cache.encrypt");
	  return s == null ? super.resolveAllowed(flag) : parseBoolean(s);
  }

  @Override
  public boolean resolveMulti(boolean flag)
  {
	  String s = getSetting("sessionkey.cache");
	  return s == null ? super.resolveMulti(flag) : parseBoolean(s);
  }

  /**
   * Every lookup goes through this cast, so a non-String value throws ClassCastException; a
   * missing key gives null, which the resolve methods treat as unset.
   */
  protected String getSetting(String s)
  {
    return (String)settings.get(s);
  }

  /**
   * Because this uses containsKey, a map that permits null values reports a key mapped to null as
   * present, while getSetting returns null for it.
   */
  protected boolean hasSetting(String s)
  {
    return settings.containsKey(s);
  }


}
