/*
 * Moves encryption settings between SharedPreferences, request parameter maps and Bundles. Stored
 * keys carry "encryption" plus one separator character. buildRequestParams strips this prefix and
 * packs the three algorithm choices into one "algorithms" string. applyParamsToPrefs adds
 * "encryption." back and unpacks that string through parseAlgorithmsString. Key names come from
 * the StringResources passed to the constructor, and isValidConfig accepts XML config bytes only
 * if they define the plugin edition property.
 */
package com.cisco.bce.h;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.preference.PreferenceUtils;
import com.cisco.bce.resources.StringResources;
import com.norsarix.mail.internet.XmlConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.xml.sax.SAXException;

public class EncryptionPrefs {

  private StringResources resources;

  public EncryptionPrefs(StringResources resources) {
    this.resources = resources;
  }

  /**
   * Drops "encryption" and the one separator after it, e.g. "encryption.timeout" → "timeout". Null
   * stays null, and keys without the prefix, or equal to "encryption", are returned unchanged.
   */
  public String stripEncryptionPrefix(String keyString) {
    String newStr = null;
    if (keyString == null) {
      newStr = null;
    } else if (!keyString.startsWith("encryption") || keyString.equals("encryption")) {
      newStr = keyString;
    } else {
      newStr = keyString.substring("encryption".length() + 1);
    }
    return newStr;
  }

  /**
   * Skips keys that lack the prefix or are exactly "encryption", and serializes each value with
   * PreferenceConverter.serializePref. Example: encryption algorithm X and verification Y, with no
   * key hash, give algorithms = "PayloadEnc=X;PayloadVer=Y;". The individual algorithm entries
   * also stay in the map.
   */
  public Map buildRequestParams(SharedPreferences prefs) {
    Map<String, String> params = new HashMap<String, String>();
    for (Map.Entry<String, ?> key : prefs.getAll().entrySet()) {
      if (!key.getKey().startsWith("encryption") || key.getKey().equals("encryption"))
        continue;
      String newVal = PreferenceConverter.serializePref(resources, key.getKey(), key.getValue());
      params.put(key.getKey().substring("encryption".length() + 1), newVal);
    }
    // compact algorithms to single string
    String encAlgo = params.get(resources.getString(R.string.prefkey_algorithm_encryption).substring("encryption".length() + 1));
    String verAlgo = params.get(resources.getString(R.string.prefkey_algorithm_verification).substring("encryption".length() + 1));
    String hashAlgo = params.get(resources.getString(R.string.prefkey_algorithm_keyserver_keyhash).substring("encryption".length() + 1));
    StringBuilder str = new StringBuilder();
    if (encAlgo != null)
      str.append("PayloadEnc=").append(encAlgo).append(';');
    if (verAlgo != null)
      str.append("PayloadVer=").append(verAlgo).append(';');
    if (hashAlgo != null)
      str.append("KeyServerKeyHash=").append(hashAlgo);
    if (!TextUtils.isEmpty(str))
      params.put("algorithms", str.toString());
    // remove HTML escaping from keyserver token
    String kstoken = params.get(resources.getString(R.string.prefkey_keyserver_token).substring("encryption".length() + 1));
    // The token is HTML-unescaped and stored under the fixed key "keyserver.token".
    if (kstoken != null)
      params.put("keyserver.token", Html.fromHtml(kstoken).toString());
    return params;
  }

  /**
   * Copies every key starting with "encryption", including the bare key. Long, Boolean and Integer
   * keep their type; any other value, such as a Float or String, is written as its toString.
   * Target keys not in the source are untouched, and commit persists synchronously.
   */
  public void copyEncryptedPrefs(SharedPreferences from, SharedPreferences to) {
    Map<String, ?> prefs = from.getAll();
    SharedPreferences.Editor toEdit = to.edit();
    for (Map.Entry<String, ?> entry : prefs.entrySet()) {
      if (!entry.getKey().startsWith("encryption"))
        continue;
      Object val = entry.getValue();
      if (val instanceof Long) {
        toEdit.putLong(entry.getKey(), (Long) entry.getValue());
      } else if (val instanceof Boolean) {
        toEdit.putBoolean(entry.getKey(), (Boolean) entry.getValue());
      } else if (val instanceof Integer) {
        toEdit.putInt(entry.getKey(), (Integer) entry.getValue());
      } else
        toEdit.putString(entry.getKey(), val.toString());
    }
    toEdit.commit();
  }

  /**
   * Iterates over a copy of the key set because keys are added and removed inside the loop. Each
   * key is rewritten once with an extra "encryption." prefix, its value read through getString.
   */
  public void prefixBundleKeys(Bundle params) {
    Set<String> keys = new HashSet<String>(params.keySet());
    for (String key : keys) {
      String val = params.getString(key);
      params.putString("encryption." + key, val);
      params.remove(key);
    }
  }


  /**
   * Reverse of buildRequestParams: only non-blank values are stored, under "encryption." plus the
   * key, so blank values never overwrite existing prefs. The "algorithms" entry is then unpacked
   * into the three algorithm prefs, whose keys from resources are already full. Nothing is
   * committed here; the caller owns the editor.
   */
  public void applyParamsToPrefs(Map params, SharedPreferences.Editor ed) {
    for (Object obj : params.entrySet()) {
      Map.Entry entry = (Map.Entry) obj;
      Object key = entry.getKey();
      Object val = entry.getValue();
      if (val.toString().trim().length() > 0) {
        PreferenceUtils.putPreferenceValue(resources, ed, "encryption." + key, val.toString());
      }
    }
    String algorithmsStr = (String) params.get("algorithms");
    if (algorithmsStr != null) {
      Map<String, String> algorithms = parseAlgorithmsString(algorithmsStr);
      for (Map.Entry<String, String> entry : algorithms.entrySet()) {
        PreferenceUtils.putPreferenceValue(resources, ed, entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * The bytes are decoded with the platform default charset. The plugin edition is looked up by
   * its pref key with the encryption prefix stripped.
   */
  public boolean isValidConfig(byte[] configData) {
    if (configData == null)
      return false;

    String xmlString = new String(configData);
    Map configMap;

    try {
      configMap = new XmlConfig(xmlString).getProperties();
    } catch (ParserConfigurationException e) {
      ApplicationContext.getAppComponent().onMessage(EncryptionPrefs.class.getName() + ".validateConfig: " + ExceptionUtils.getFullStackTrace(e));
      configMap = null;
    } catch (IOException e) {
      ApplicationContext.getAppComponent().onMessage(EncryptionPrefs.class.getName() + ".validateConfig: " + ExceptionUtils.getFullStackTrace(e));
      configMap = null;
    } catch (SAXException e) {
      ApplicationContext.getAppComponent().onMessage(EncryptionPrefs.class.getName() + ".validateConfig: " + ExceptionUtils.getFullStackTrace(e));
      configMap = null;
    }

    if (configMap == null)
      return false;

    if ((String) configMap.get(stripEncryptionPrefix(resources.getString(R.string.prefkey_plugin_edition))) == null)
      return false;

    return true;
  }

  /**
   * Example: "PayloadEnc=A;KeyServerKeyHash=H" sets the encryption-algorithm pref to "A" and the
   * key-hash pref to "H". Entries are matched by name prefix, and the value is taken after
   * "name=". Other names and empty segments are ignored.
   */
  public Map parseAlgorithmsString(String input) {
    Map<String, String> retVal = new HashMap<String, String>();
    String[] algorithmEntries = input.split(";");
    for (int index = 0; index < algorithmEntries.length; index++) {
      if (algorithmEntries[index].startsWith("PayloadEnc")) {
        retVal.put(resources.getString(R.string.prefkey_algorithm_encryption), algorithmEntries[index].substring("PayloadEnc=".length()));
      } else if (algorithmEntries[index].startsWith("PayloadVer")) {
        retVal.put(resources.getString(R.string.prefkey_algorithm_verification), algorithmEntries[index].substring("PayloadVer=".length()));
      } else if (algorithmEntries[index].startsWith("KeyServerKeyHash")) {
        retVal.put(resources.getString(R.string.prefkey_algorithm_keyserver_keyhash), algorithmEntries[index].substring("KeyServerKeyHash=".length()));
      }
    }
    return retVal;
  }

}
