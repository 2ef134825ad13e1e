/*
 * Presents a MessageEnvelope together with key-server account status as EnvelopeContent. It wraps
 * the envelope's resources as MessagePart segments and parses the message-bar segment into hidden
 * and text fields. From these it builds a header map of sensitivity, algorithm names, key size,
 * message-bar flags, session and traffic keys and the key-server URL. Recipient lists come from
 * the message bar's address fields and fall back to the envelope. Key-server parameters are read
 * from the envelope's extras, cached, and extended with a derived epoch creation date, which
 * getCreateDate and getRecipient read.
 */
package com.norsarix.envelope.impl;

import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.htmlres.CryptoConfig;
import com.norsarix.htmlres.Resource;
import com.norsarix.envelope2.HiddenFieldParser;
import com.norsarix.envelope2.MessageEnvelope;
import com.norsarix.envelope2.StreamInputSource;
import com.norsarix.envelope3.EnvelopeContent;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.envelope3.EnvelopeSegment;
import com.norsarix.keyserver.response.impl.AbstractAccountStatus;
import com.norsarix.keyverify.LocalRequest;
import com.norsarix.util.CodedException;
import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.StringConversion;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;
import org.xml.sax.SAXException;
import org.xmlparser.core.sax.impl.XmlParser;

/** 
 * Implementation of EnvelopeContent.
 *
 */
public class SecureMessage
  extends AbstractAccountStatus
  implements EnvelopeContent
{
  private static final Logger log =
    Logger.getLogger(SecureMessage.class);

  /**
   * Filled lazily by getMessageBar; once non-null it is returned without re-scanning the segments.
   */
  private HiddenFieldParser messageBar = null;
  /**
   * URL override that getUrl returns in place of the superclass value; set by setName or the
   * CodedException constructor.
   */
  private String name = null;
  private String pendingValue = null;
  private MessageEnvelope source;
  /**
   * Cache of source.getExtras(), kept once non-null; getParameters also adds createDateEpoch to
   * it.
   */
  private Map keyServerResponse = null;

  private static final Map defaultAlgorithms;
  private static final Map sensitiveAlgorithms;
    
  /**
   * Builds two operation-to-algorithm tables from chosen rows of CryptoConfig.DEFAULT_ALGORITHMS,
   * using column 0 as key and column 1 as value. getHeaders copies one of them as its starting
   * point, taking the sensitive set when the message has a sensitivity.
   */
  static
  {
    // indexes into CryptoConfig.DEFAULT_ALGORITHMS
    final int defaultAlgs[] = new int[] { 4, 6, 3, 5 };

    defaultAlgorithms = new HashMap();
    for( int i = 0; i < defaultAlgs.length; i++)
    {
      defaultAlgorithms.put(CryptoConfig.DEFAULT_ALGORITHMS[defaultAlgs[i]][0],
                            CryptoConfig.DEFAULT_ALGORITHMS[defaultAlgs[i]][1] );
    }

    final int sensitiveAlgs[] = new int[] { 4, 6, 7 };

    sensitiveAlgorithms = new HashMap();
    for( int i = 0; i < sensitiveAlgs.length; i++)
    {
      sensitiveAlgorithms.put(CryptoConfig.DEFAULT_ALGORITHMS[sensitiveAlgs[i]][0],
                              CryptoConfig.DEFAULT_ALGORITHMS[sensitiveAlgs[i]][1]);
    }
  }

  SecureMessage(LocalRequest request,
                MessageEnvelope src)
  {
    super(request);
    source = src;
  }

  SecureMessage(LocalRequest request,
		MessageEnvelope src,
		HttpConnectionException cause) {
    super(request, cause);
    source = src;
  }
  SecureMessage(LocalRequest request,
                MessageEnvelope src,
                short errorCode,
                String errorMsg) {
    super(request, errorCode, errorMsg);
    source = src;
  }

  SecureMessage(LocalRequest request,
                MessageEnvelope src,
                short errorCode,
                Throwable cause) {
    super(request, errorCode, cause);
    source = src;
  }

  SecureMessage(LocalRequest request,
		MessageEnvelope src,
		EnvelopeException cause) {
    super(request, cause);
    source = src;
  }

  /**
   * The exception's code is cast to short, and the exception's name becomes the getUrl override.
   */
  SecureMessage(LocalRequest request,
                MessageEnvelope src,
		CodedException cause)
  {
    super(request, (short)cause.getCode(), cause.getMessage());
    source = src;

    name = cause.getName();
  }

  /**
   * Returns the message bar's messageFormat field, or text/plain when it is absent.
   */
  private String resolveMessageFormat(Map messageBarParams)
  {
    String messageFormat = (String)messageBarParams.get("messageFormat");
    return (null == messageFormat
            ? "text/plain"
            : messageFormat);
  }
  
  /**
   * Reads the key's value from getParameters as milliseconds since the epoch, so "0" gives the
   * epoch start. A blank or non-numeric value gives null. A missing key or missing parameters
   * throws NoSuchFieldException instead of returning null.
   */
  private Date getDateValue(String key) throws NoSuchFieldException
  {
    Date retval = null;
    Map params = getParameters();
    if (params != null)
    {
      String value = (String) params.get(key);
      if (value != null)
      {
	if (value.trim().length() == 0)
	{
	  return null;
	}

        try
        {
          return new Date( Long.parseLong(value) );
        }
        catch( NumberFormatException nfe )
        {
	  // just return null.
        }
      }
      else
      {
	throw new NoSuchFieldException("Expiration date not available on key server");
      }
    }
    else
    {
      throw new NoSuchFieldException("Key server response not available");
    }
    return retval;
  }

  /**
   * Returns null only when there is no message bar, which callers treat as the signal to fall back
   * to the envelope. With a message bar present, a missing or unparsable field gives an empty
   * array. The text is HTML-unescaped before parsing, and each address is formatted back into a
   * string.
   */
  private String[] parseAddresses( String fieldName )
  {
    String[] retval = null;

    Map params = getMessageBarParams();
    if( params != null )
    {
      retval = new String[] {};
      String addressVal = (String)params.get(fieldName);
      if( addressVal != null )
      {
        try
        {
          InternetAddress[] addresses =
            InternetAddressUtil.parseAddressList
              ( StringConversion.HTMLUnescape( addressVal ),
                true, 0 );
          if((addresses != null) && (addresses.length > 0))
          {
	    // A From: field with several addresses is scanned from the end, and the first address that
	    // validates is returned on its own. If none validates, all addresses are formatted below.
	    if ((fieldName != null) && ("From:".equalsIgnoreCase(fieldName.trim())) && (addresses.length > 1)) {
	      log.warn("From: field should contain one valid email");
	      // use the last address that validates
	      for (int i=addresses.length - 1; i >= 0; i--) {
		try {
		  addresses[i].validate();
		  InternetAddress banner[] = new InternetAddress[1];
		  banner[0] = addresses[i];
		  return InternetAddressUtil.formatAddressStrings(banner, true);
		} catch (AddressException ae) {
		  log.warn(ae);
		}
	      }
	    }
            retval = InternetAddressUtil.formatAddressStrings( addresses, true );
          }
        }
        catch( AddressException ae ) // skip
        {
        }
      }
    }
    return retval;
  }

  /**
   * Parses the data of every segment of type 4, using that segment's encoding, into a new
   * HiddenFieldParser. With several such segments, the last one parsed is kept. A parse or read
   * error returns null at once.
   */
  private HiddenFieldParser getMessageBar()
  {
    if (messageBar == null)
    {
      EnvelopeSegment segments[] = getSegments();
      if (segments != null)
      {
        for( int i = 0; i< segments.length; i++)
        {
          if( segments[i].getType() == 4 )
          {
            StreamInputSource is = null;
            try
            {
              is = new StreamInputSource( segments[i].getData(),
                                          segments[i].getEncoding() );
	      messageBar = new HiddenFieldParser();
	      XmlParser parser = XmlParser.newInstance(null);
	      parser.parse(is, messageBar);
              is.onDocumentStart();
            }
            catch( SAXException se )
            {
              log.error( "Unable to parse message bar", se );
              return null; // Forget parsing anything else.
            }
            catch( IOException ioe )
            {
              log.fatal( "IOException when reading a ByteArrayInputStream?" );
              return null; // Forget parsing anything else.
            }
          }
        }
      }
    }
    return messageBar;
  }

  /**
   * Hidden fields of the message bar, or null when no bar could be found or parsed; getHeaders and
   * getSensitivity read flags from it.
   */
  private Map getMessageBarMap()
  {
    HiddenFieldParser bar = getMessageBar();
    return( (bar != null)
            ?
              bar.getHiddenFields()
            :
              null );
  }

  /**
   * Text fields of the message bar, which parseAddresses reads for address lists; null under the
   * same conditions as getMessageBarMap.
   */
  private Map getMessageBarParams()
  {
    HiddenFieldParser bar = getMessageBar();
    return( (bar != null)
            ?
              bar.getTextFields()
            :
              null );
  }

  /**
   * On every call, casts each element of the envelope's getRecipients vector to Resource and wraps
   * it in a new MessagePart, keeping the order. Returns null when there is no source or no vector.
   */
  @Override
  public EnvelopeSegment[] getSegments()
  {
    EnvelopeSegment segments[] = null;
    if (null != source)
    {
      Vector parts = source.getRecipients();
      if (null != parts)
      {
        segments = new EnvelopeSegment[parts.size()];
        for (int i = 0; i < segments.length; i++)
        {
          segments[i] = new MessagePart((Resource)parts.get(i));
        }
      }
    }
    return segments;
  }

  public void setName( String name )
  {
    this.name = name;
  }

  /**
   * Headers whose inputs are absent are left out, except algorithms, which is always added.
   */
  @Override
  public Map getHeaders()
  {
    Map headers = new HashMap();

    Map algMap = null;

    // -1 means no sensitivity; any other value adds a header and switches to the sensitive
    // algorithm set.
    int sensitivity = getSensitivity();
    if ( sensitivity != -1 )
    {
      headers.put( "message.sensitivity", Integer.toString( sensitivity ) );
      // Works on a copy so that the puts below never change the shared static tables.
      algMap = new HashMap( sensitiveAlgorithms );
    }
    else
    {
      algMap = new HashMap( defaultAlgorithms );
    }

    String keyAlg = null;
    int keySize = 0;

    Map algorithmNames = source.getAlgNames();
    if(algorithmNames != null)
    {
      Map kwap = (Map)algorithmNames.get(CryptoConfig.ALGORITHM_SECTION);

      keyAlg = (kwap != null) ? (String)kwap.get(CryptoConfig.ALGORITHM_KEY) : null;

      String hashAg = (String)algorithmNames.get(CryptoConfig.HASH_ALGORITHM);
      // A SHA-256 hash name fixes the key size at 32 bytes and takes precedence over the
      // envelope's own key size below.
      if(hashAg != null && hashAg.equals("SHA-256"))
      {
        keySize = 32;
      }

      // Session section values replace operations 6 and 5 in the table, and a signature name
      // replaces operation 7.
      kwap = (Map)algorithmNames.get(CryptoConfig.SESSION_SECTION);
      if(kwap != null)
      {
        String sk = (String)kwap.get(CryptoConfig.SESSION_KEY_ALGORITHM);
        if(sk != null)
        {
          algMap.put(CryptoConfig.getOperationName(6), sk);
        }
        sk = (String)kwap.get(CryptoConfig.DATA_ALGORITHM);
        if(sk != null)
        {
          algMap.put(CryptoConfig.getOperationName(5), sk);
        }
      }

      String sig = (String)algorithmNames.get(CryptoConfig.SIGNATURE_ALGORITHM);
      if(sig != null)
      {
        algMap.put(CryptoConfig.getOperationName(7), sig);
      }
    }

    if(keySize <= 0)
    {
      keySize = source.getKeySize();
    }

    // Key size is held in bytes and shown in bits after the key algorithm, which defaults to ARC4:
    // keySize 32 with no key algorithm gives ARC4-256.
    if(keySize > 0)
    {
      String keyVal = (keyAlg != null ? keyAlg : "ARC4") + "-" + (8 * keySize);
      algMap.put(CryptoConfig.getOperationName(4), keyVal);
    }

    // Joins entries as name=value separated by semicolons, with no trailing separator; the order
    // follows HashMap iteration and is not fixed.
    StringBuffer algorithmValues = new StringBuffer();

    Iterator it = algMap.entrySet().iterator();
    while(it.hasNext())
    {
      Map.Entry entry = (Map.Entry)it.next();

      algorithmValues.append(entry.getKey());
      algorithmValues.append("=");
      algorithmValues.append(entry.getValue());
      if(it.hasNext())
      {
        algorithmValues.append(";");
      }
    }

    headers.put( "algorithms", algorithmValues.toString() );
  
    // All message-bar headers are omitted when no bar was parsed. The three reply and forward
    // flags depend only on whether the hidden field exists, not on its value.
    Map messageBarMap = getMessageBarMap();
    if( messageBarMap != null )
    {
      headers.put("messagebar.forwardenabled",
                  Boolean.toString(messageBarMap.containsKey("Forward")));
      headers.put("messagebar.replyallenabled",
                  Boolean.toString(messageBarMap.containsKey("ReplyAll")));
      headers.put("messagebar.replyenabled",
                  Boolean.toString(messageBarMap.containsKey("Reply")));
      headers.put("accountid",
                  messageBarMap.get("accountId"));
      // True when bit 0x400 of the envelope flags is set.
      headers.put("suppressappletforopen",
                  Boolean.toString(0L != (source.getFlags() & 0x400L)));

      headers.put("addmessagebar",Boolean.TRUE.toString());
      headers.put("messageFormat", resolveMessageFormat(messageBarMap));
    }

    String keyid = source.getOpaqueKey();
    if( keyid != null )
      headers.put("SessionId", keyid);

    Map params = getParameters();
    if( params != null )
    {
      String paramkeyid = (String)params.get("trafficKey");
      if (paramkeyid != null)
      {
	headers.put("trafficKey",paramkeyid);
      }
    }
    
    String urlvalue = getContentType();
    if( urlvalue != null )
      headers.put("external.secure.url",urlvalue);

    return headers;
  }

  /**
   * Fetches the envelope's extras on first use and caches them; while they are null, the fetch is
   * retried on each call. When createDateEpoch is absent and createDate has text, createDate is
   * parsed with the default locale's long date and time format and stored as epoch milliseconds in
   * string form. A parse failure is logged at debug level and leaves the key absent, so parsing is
   * tried again on the next call.
   */
  @Override
  public Map getParameters()
  {
    if (keyServerResponse == null)
    {
      keyServerResponse = source.getExtras();
    }
    if( keyServerResponse != null )
    {
      if( !(keyServerResponse.containsKey("createDateEpoch")) )
      {
	String dt = (String)keyServerResponse.get("createDate");
	if (StringConversion.hasContents(dt))
        {
	  try
	  {
	    long date = DateFormat.getDateTimeInstance(DateFormat.LONG,
						       DateFormat.LONG).
	      parse(dt).getTime();
	    keyServerResponse.put("createDateEpoch",String.valueOf(date));
	  }
	  catch (java.text.ParseException pe)
	  {
	    // Not fatal; skip it.
	    log.debug("Unable to parse creation time",pe);
	  }
	}
      }
    }
    return keyServerResponse;
  }

  /**
   * Joins scheme and host with :// or returns null when either is missing; getHeaders publishes
   * the result as external.secure.url.
   */
  @Override
  public String getContentType()
  {
    String host = source.getKeyServerHost();
    String scheme = source.getOpenerScheme();
    return( ( scheme != null && host != null )
            ?
             scheme + "://" + host 
            :
              null );
  }

  /**
   * The message bar's To: field takes priority, and the envelope's To list is used only when there
   * is no message bar. An empty array from the bar therefore does not fall back.
   */
  @Override
  public String[] getRecipients()
  {
    String[] retval = parseAddresses("To:");
    if( retval == null )
    {
      Collection recipientList = source.getTo();
      if( recipientList != null )
      {
        retval = (String[])(recipientList.toArray(new String[recipientList.size()]));
      }
    }
    return retval;
  }

  /**
   * Same rule as getRecipients, using the CC: field and the envelope's Cc list.
   */
  @Override
  public String[] getCcRecipients()
  {
    String[] retval = parseAddresses("CC:");
    if( retval == null )
    {
      Collection ccRecipientList = source.getCc();
      if( ccRecipientList != null )
      {
        retval = (String[])(ccRecipientList.toArray(new String[ccRecipientList.size()]));
      }
    }
    return retval;
  }

  @Override
  public String getUrl()
  {
    return( null != name
            ?
              name
            :
              super.getUrl());
  }

  public String getSourceName()
  {
    return source == null ? null : source.getMsgId();
  }

  /**
   * Uses the envelope's sensitivity first. Only when that is -1 is the message bar's
   * messageSensitivity hidden field parsed, and a non-integer value gives -1.
   */
  public int getSensitivity()
  {
    int sensitivity = -1;

    if ( source != null )
    {
      sensitivity = source.getMessageSensitivity();
    }

    if ( sensitivity == -1 )
    {
      Map messageBarMap = getMessageBarMap();
      if( messageBarMap != null )
      {
        String sensitivityStr = (String)messageBarMap.get("messageSensitivity");
        if ( sensitivityStr != null )
        {
          try
          {
            sensitivity = Integer.parseInt( sensitivityStr );
          }
          catch( NumberFormatException nfe )
          {
            sensitivity = -1;
          }
        }
      }
    }
    return sensitivity;
  }

  /**
   * Reads the createDateEpoch value that getParameters derives, so it throws NoSuchFieldException
   * when no parameters exist or the creation date could not be parsed.
   */
  public java.util.Date getCreateDate() throws NoSuchFieldException
  {
    return getDateValue( "createDateEpoch" );
  }

  /**
   * Key-server recipient parameter, or null when there are no parameters or no such entry.
   */
  public String getRecipient()
  {
    String recipient = null;

    Map params = getParameters();
    if( params != null )
    {
      recipient = (String)params.get("recipient");
    }
    return recipient;
  }

  public String getUserId()
  {
    return source.getFrom();
  }

  public String getSubject()
  {
    return source.getSubject();
  }

};
