/*
 * Fetches localized text from the key server for the envelope configured on this request.
 * getLocalizedText reads the external URL and an optional token from the envelope config and
 * derives the account. It then calls fetchLocalizedText, which sends a getlocalizedtext request
 * and wraps either the parsed text or an error in a LocalEnvelopeResponse.
 */
package com.norsarix.keyverify;

import com.norsarix.envelope.EnvelopeTextCache;
import com.norsarix.envelope.LocalizedTextSource;
import com.norsarix.envelope.config.EnvelopeConfigLoader;
import com.norsarix.envelope.config.ExtendedConfigurer;
import com.norsarix.envelope.config.PropertyMapSource;
import com.norsarix.envelope3.EnvelopeException;
import com.norsarix.comm.KeyServerClient;
import com.norsarix.comm.http.HttpConnectionException;
import com.norsarix.comm.proxy.Proxy;
import com.norsarix.exception.PostxException;
import com.norsarix.sec.token.TokenFactory;

import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class LocalTextRequest extends LocalEnvelopeRequest
  implements ExtendedConfigurer
{
  private static final Logger logger = Logger.getLogger(LocalTextRequest.class);

  private LocalEnvelopeResponse fetchLocalizedText(String externalUrl, long account, Proxy proxy, Map httpParameters)
  {
    LocalEnvelopeResponse response;
    // Returns error code 666 without any network call when the memory guard trips.
    if (maxMemoryReached()) {
      response = new LocalEnvelopeResponse(this, (short)666, "Out of memory");
    } else
      try
      {
        KeyServerClient client = new KeyServerClient(EnvelopeConfigLoader.hostPortOf(externalUrl), proxy, httpParameters, "/keyserver/keyserver");

        client.addParameter("action", "getlocalizedtext");
        client.addParameter("v", "2");
        // ltv carries the serialized text already cached for this URL and account, and the reply's
        // lt entry is parsed back through the same cache.
        client.addParameter("ltv", EnvelopeTextCache.getSerializedText(externalUrl, account));
        LocalizedTextSource lts = EnvelopeTextCache.parseResponse(externalUrl, (String)client.sendRequest().get("lt"));

        response = new LocalEnvelopeResponse(this, lts);
      } catch (OutOfMemoryError e) {
        response = new LocalEnvelopeResponse(this, (short)666, "Insufficient memory to carry out request");
      }
      catch (HttpConnectionException e) {
        response = new LocalEnvelopeResponse(this, e);
      } catch (PostxException e) {
        // A negative code wrapping an HttpConnectionException is unwrapped, so it is reported like
        // a direct connection failure; every other exception becomes code 99.
        if ((short)e.getErrorCode() < 0) {
          Throwable p = e.getCause();
          if ((p instanceof HttpConnectionException))
            return new LocalEnvelopeResponse(this, (HttpConnectionException)p);
        }
        return new LocalEnvelopeResponse(this, (short)99, e);
      } catch (Exception e) {
        return new LocalEnvelopeResponse(this, (short)99, e);
      }
    return response;
  }

  public PropertyMapSource getLocalizedText()
  {
    LocalEnvelopeResponse response;
    if (maxMemoryReached()) {
      response = new LocalEnvelopeResponse(this, (short)666, "Out of memory");
    } else
      try
      {
        Properties props = getEnvelopeConfig();
        String externalUrl = props.getProperty("keyserver.externalurl");
        String existingToken = props.getProperty("keyserver.token");
        // Account 1 is used unless keyserver.token is set, in which case the token's account
        // applies.
        long account = 1L;
        if (existingToken != null) {
          account = TokenFactory.getToken(existingToken).getAccount();
        }

        // Only an EnvelopeException raised here or while building the config is caught; it becomes
        // code 99.
        response = fetchLocalizedText(externalUrl, account, getProxy(), getHttpParameters());
      } catch (EnvelopeException e) { response = new LocalEnvelopeResponse(this, (short)99, e);
      }

    return response;
  }
}
