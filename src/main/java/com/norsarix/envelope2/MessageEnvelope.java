/*
 * Holds the parameters of an encrypted message envelope in a map and derives typed values from
 * them. The map constructor copies its source and runs populate, which reads flags, algorithm
 * names and algorithm parameters once and stores the results in fields. Other getters read the map
 * on each call, and getDataStrings may rewrite the data entry. Recipient lists, extras, the opaque
 * key and similar values are set only from outside through setters.
 */
package com.norsarix.envelope2;

import com.norsarix.envelope.EnvelopeTextCache;
import com.norsarix.util.Base64Util;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class MessageEnvelope {
  private String fromAddress;

	private Vector recipients = null;
	private Map params = null; // envelope parameters
	private Collection to = null;
	private Collection cc = null;
	private Map extras = null;
	
	private byte[] keyIv;
	private byte[] dataIv;
	private String sender = null;
	private String logoutUrl = null;
	
	private String mimeType = null;
	private String charset = null;
	private String subject = null;
	private String contentId = null;
	private String boundary = null;
	private String encoding = null;
	private long flags = 0;
	
	/**
	 * -1 means no size has been found yet; populate then falls back to the top-level keysize entry
	 * or to 0.
	 */
	private int keySize = -1;
	private String keyHashAlgorithm = "SHA1";
	private String keysAlgorithm = "ARC4";
	private String verificationKeysAlgorithm = "CRC-32"; // verify keys
	private String dataAlgorithm = "ARC4";
	private String verificationDataAlgorithm = "CRC-32";   // verify data
	/**
	 * -1 means no prerun was given; for ARC4, populate fills it in from flags.
	 */
	private int keysPrerun = -1;
	private int dataPrerun = -1;
	private String opaqueKey = null;
	private String localeOverride = null;

	  /**
	   * Populates from htParams first and then adds msgID, salt and data, so these three override
	   * entries of the same name in htParams; a null htParams gives a map holding only them.
	   */
	  public MessageEnvelope(
			    String msgID,
			    String salt,
			    Vector allRecipients,
			    String dataStrings[],
			    Hashtable htParams) {

		this(htParams);
		recipients = allRecipients;
		params.put("msgID", msgID);
		params.put("salt", salt);
		params.put("data", dataStrings);
		
	  }
	
	@SuppressWarnings({"unchecked", "rawtypes"})
	public MessageEnvelope(Map src) { 
	  	if (src != null) {
	  		// The source map is copied, so later changes to it do not reach this envelope, but the
	  		// values inside it are shared.
	  		params = new HashMap(src);
	  		populate();
	  	} else {
	  		params = new HashMap();
	  	}
	}
	
	//--------------------------------------------------------------------------
	// Populate values of this MessageEnvelope from the map of parameters provided
	// to the constructor.
	// Currently converts some "raw" values (byte arrays, strings, etc.) to 
	// reasonable Java types for further consumption.
	//--------------------------------------------------------------------------
	private void populate() {
	  	// First, detect what flags (if any) were provided
	  	try {
	  		// A missing or non-numeric flags entry throws inside the try and leaves flags at 0.
	  		flags = ((Number)params.get("flags")).intValue();
	  	} catch (Exception ignored) { }
	  	
	  	// Initialize algorithms and their params (if any) from parameter Map
	  	Map tmpMap = (Map) params.get("algnames");
	  	// Names are read before algparams because the chosen keys and data algorithms decide how
	  	// their parameters are read.
	  	if (tmpMap != null) {
  			String tmpStr = (String) tmpMap.get("keyHash");
  			if (tmpStr != null) {
  				keyHashAlgorithm = tmpStr;
  			}

  			Map tmpMapTwo = (Map) tmpMap.get("encryption");
  			if (tmpMapTwo != null) {
    			tmpStr = (String) tmpMapTwo.get("keys");
    			if (tmpStr != null) {
    				keysAlgorithm = tmpStr;
    			}
    			
    			tmpStr = (String) tmpMapTwo.get("data");
    			if (tmpStr != null) {
    				dataAlgorithm = tmpStr;
    			}
  			}
  				
  			tmpMapTwo = (Map) tmpMap.get("verification");
  			if (tmpMapTwo != null) {
  				tmpStr = (String) tmpMapTwo.get("keys");
  				if (tmpStr != null) {
  					verificationKeysAlgorithm = tmpStr;
  				}
  				
  				tmpStr = (String) tmpMapTwo.get("data");
  				if (tmpStr != null) {
  					verificationDataAlgorithm = tmpStr;
  				}
  			}
  		}
  		
  		// Initialize algorithm parameters.
  		Object o, tmpObj;
  		tmpMap = (Map) params.get("algparams");
  		if (tmpMap != null) {
  			Map tmpMapTwo = (Map) tmpMap.get("encryption");
  			if (tmpMapTwo != null) {
  				tmpObj = tmpMapTwo.get("keys");
  				if (tmpObj != null) {
  					// ARC4 parameters must be a map; for AES the value is either a map holding
  					// keysize and IV or is itself the base64 IV string.
  					if (keysAlgorithm.equals("ARC4")) {
  						tmpMap = (Map) tmpObj;
  						o = tmpMap.get("prerun");
  						if (o != null) {
  							keysPrerun = ((Number)o).intValue();
  						}
  						
  						o = tmpMap.get("keysize");
  						if (o != null) {
  							keySize = ((Number)o).intValue();
  						}
  					} else if (keysAlgorithm.equals("AES")) {
  						if (tmpObj instanceof Map) {
  							// "algparams -> encryption -> keys { keysize : $int, IV : $base64 }"
  							tmpMap = (Map) tmpObj;
  							o = tmpMap.get("keysize");
  							if (o != null) {
  								keySize = ((Number)o).intValue();
  							}
  							tmpObj = tmpMap.get("IV");
  						}

  						if (tmpObj != null) {
  							try {
  								// A decode failure, or an IV that is not a string, is swallowed
  								// and leaves keyIv null.
  								keyIv = Base64Util.decode((String)tmpObj);
  							} catch (Exception e){}
  						}
  					}
  				}
  				
  				// The data entry is read after keys, so a keysize given for data overrides one
  				// given for keys.
  				tmpObj = tmpMapTwo.get("data");
  				if (tmpObj != null) {
  					if (dataAlgorithm.equals("ARC4")) {
  						tmpMap = (Map) tmpObj;
  						o = tmpMap.get("prerun");
  						if (o != null) {
  							dataPrerun = ((Number)o).intValue();
  						}
  						
  						o = tmpMap.get("keysize");
  						if (o != null) {
  							keySize = ((Number)o).intValue();
  						}
  					} else if (dataAlgorithm.equals("AES")) {
  						if (tmpObj instanceof Map) {
  							// "algparams -> encryption -> data { keysize : $int, IV : $base64 }"
  							tmpMap = (Map) tmpObj;
  							o = tmpMap.get("keysize");
  							if (o != null) {
  								keySize = ((Number)o).intValue();
  							}
  							tmpObj = tmpMap.get("IV");
  						}
  						
  						if (tmpObj != null) {
  							try {
  								dataIv = Base64Util.decode((String)tmpObj);
  							} catch (Exception e){}
  						}
  					}
  				}
  			}
  		}
  		
  		// The top-level keysize is used only when neither algparams entry gave a size, and 0 is
  		// used when that entry is absent too.
  		if (keySize == -1) {
  			// Check for old keysize parameter
  			Number keysizeObj = (Number) params.get("keysize");
  			if (keysizeObj != null) {
  				keySize = keysizeObj.intValue();
  			} else {
  				// default key size
  				keySize = 0;
  			}
  		}
  		
  		// flag bit 8 selects a 256-byte ARC4 prerun
  		if (keysAlgorithm.equals("ARC4") && keysPrerun == -1) {
  			// This applies only to ARC4 with no explicit prerun: flags 9 has the 8 value set and
  			// yields 256, while flags 4 yields 0.
  			keysPrerun = (flags&8L) == 0 ? 0 : 256;
  		}
  		if (dataAlgorithm.equals("ARC4") && dataPrerun == -1) {
  			dataPrerun = (flags&8L) != 0 ? 256 : 0;
  		}
	}
	
	public String getFrom() {
		return (fromAddress == null) ? getParam("from") : fromAddress;
	}
	
	public Map getExtras() {
		return extras;
	}
	
	/**
	 * Precedence is localeOverride, then the lp entry of extras, then the localeUI parameter; the
	 * result is null when none is set.
	 */
	public String getLocale() {
		String locale = localeOverride;
		if (locale == null) {
			Map extras = getExtras();
			if (extras != null) {
				locale = (String) extras.get("lp");
			}
			if (locale == null) {
				locale = getParam("localeUI");
			}
		}
		return locale;
	}
	
	/**
	 * Returns null when no locale, scheme or host is known; otherwise joins scheme and host into a
	 * server URL and looks up the message bar map for the locale through EnvelopeTextCache.
	 */
	public Map fetchKeyMap() {
		Map keyMap = null;
		String locale = getLocale();
		if (null != locale) {
			String protocol = getOpenerScheme();
			String origin = getKeyServerHost();
			if (protocol != null && origin != null) {
				String serverUrl = protocol + "://" + origin;
				com.norsarix.envelope.LocalizedTextSource cache = EnvelopeTextCache.getTextFor(
						serverUrl, (long) 1);
				keyMap = cache.getMessageBarMap(locale);
			}
		}
		return keyMap;
	}
	
	public String getOpaqueKey() {
		return opaqueKey;
	}

	/**
	 * Returns min when messageSensitivity is missing, not a string or not an integer; for example
	 * "3" gives 3 and "high" gives min.
	 */
	public int getSensitivity(int min) {
	  	// Use String from param map to populate MessageSensitivity
	  	int sensValue = min;
	  	try {
	  		String sensString = (String) params.get("messageSensitivity");
	  		sensValue = Integer.parseInt(sensString);
	  	} catch (Exception ex) { }
		return sensValue;
	}
	
	public String getKeyHashAlgorithm() {
		return keyHashAlgorithm;
	}
	
	public String getParam(String pName) {
		return (String) params.get(pName);
	}
	
	public void setTo(Collection to) {
		this.to = to;
	}
	
	public void setExtras(Map extras) {
		this.extras = extras;
	}
	
	public void setRecipients(Vector recipients) {
		this.recipients = recipients;
	}
	
	public boolean hasParamValue(String param, String value) {
		// True only when the parameter exists and its value equals the given string exactly.
		return params.containsKey(param) && ((String) params.get(param)).equals(value);
	}
	
	public String getKeysAlgorithm() {
		return keysAlgorithm;
	}
	
	public void setCc(Collection cc) {
		this.cc = cc;
	}
	
	public boolean hasParam(String param) {
		return params.containsKey(param);
	}
	
	public String getVerificationKeysAlgorithm() {
		return verificationKeysAlgorithm;
	}
	
	public void setSender(String sender) {
		this.sender = sender;
	}
	
	public String getDataAlgorithm() {
		return dataAlgorithm;
	}
	
	public void setLogoutUrl(String logoutUrl) {
		this.logoutUrl = logoutUrl;
	}
	
	public String getVerificationDataAlgorithm() {
		return verificationDataAlgorithm;
	}
	
	public void setOpaqueKey(String opaqueKey) {
		this.opaqueKey = opaqueKey;
	}
	
	public int getKeysPrerun() {
		return keysPrerun;
	}
	
	public int getDataPrerun() {
		return dataPrerun;
	}
	
	public byte[] getKeyIv() {
		return Base64Util.copy(keyIv);
	}
	
	public byte[] getDataIv() {
		return Base64Util.copy(dataIv);
	}
	
	public Vector getRecipients() {
		return recipients;
	}
	
	public Map getParams() {
		return params;
	}
	
	public Map getAlgNames() {
		return (Map) params.get("algnames");
	}
	
	/**
	 * Arrays from a JSON parse arrive as Object[]; they are converted once and stored back, so
	 * later calls return the same String[]. A missing entry returns null.
	 */
	public String[] getDataStrings() {
		// Get data string(s) as String array
	  	Object[] dataObj;
	  	String[] dataStrings;
	  	dataObj = (Object[]) params.get("data");
	  	if (dataObj == null || dataObj instanceof String[]) {
	  		dataStrings = (String[]) dataObj;
	  	} else {
	      	// Coerce Object[] to String[]
	      	dataStrings = new String[dataObj.length];
	      	int length=dataObj.length;
	      	for (int i=0; i<length; i++) {
	      		dataStrings[i] = (String)dataObj[i];
	      	}
	      	// Replace stored Object[] with new String[]
	      	params.put("data", dataStrings);
	  	}
		return dataStrings;
	}
	
	public long getFlags() {
		return flags;
	}
	
	/**
	 * Without openerScheme, a host port whose value modulo 1000 is 80 gives http, as with 80 or
	 * 8080; any other port, no port or an unparseable port gives https, and no host gives null.
	 */
	public String getOpenerScheme() {
	  String scheme = (String) params.get("openerScheme");
	  if (scheme == null) {
	    String host = getKeyServerHost();
	    if (host == null) {
	      scheme = null;
	    } else {
	      int pos = host.lastIndexOf(':');
	      if (pos >= 0) {
	        try {
	          int port = Integer.parseInt(host.substring(pos+1)) % 1000;
	          if (port == 80) {
	            return "http";
	          }
	        } catch (NumberFormatException e) {
	          // unable to parse port, fall through to returning https
	        }
	      }
	      scheme = "https";
	    }
	  }
	  return scheme;    
	}
	
	/**
	 * openerhost is used only when keyserverhost is absent and the first data string is blank.
	 */
	public String getKeyServerHost() {
		String host = (String) params.get("keyserverhost");
		if (host == null && !isDataPresent()) {
			// fall back to the opener host when no encrypted data is present
			host = (String) params.get("openerhost");
		}
		return host;
	}
	
	public boolean isDataPresent() {
		// Checks only the first data string; whitespace counts as empty.
		return getDataStrings()[0].trim().length() > 0;
	}
	
	public int getMessageSensitivity() {
		return getSensitivity(-1);
	}
	
	public String getMsgId() {
		return (String) params.get("msgID");
	}
	
	public String getName() {
		return (String) params.get("name");
	}
	
	public String getSalt() {
		return (String) params.get("salt");
	}
	
	public int getKeySize() {
		return keySize;
	}
	
	/**
	 * Without a segments entry the result is derived from the data strings, so 5 strings give {3,
	 * 1, 1}; otherwise the first three numbers of segments are used.
	 */
	public int[] getSegments() {
		Object[] sObjs = (Object[]) params.get("segments");
		int[] intArray = new int[3];
		if (sObjs == null) {
			intArray[0] = getDataStrings().length - 2;
			intArray[1] = 1;
			intArray[2] = 1;
		} else {
			intArray[0] = ((Number) sObjs[0]).intValue();
			intArray[1] = ((Number) sObjs[1]).intValue();
			intArray[2] = ((Number) sObjs[2]).intValue();
		}
		return intArray;
	}
	
	public Collection getTo() {
		return to;
	}
	
	public Collection getCc() {
		return cc;
	}
	
	public String getSubject() {
		return subject != null ? subject : getParam("subject");
	}
}
