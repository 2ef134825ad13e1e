/*
 * Extends the envelope request with an optional login session whose details map supplies the user,
 * an encrypted password and a traffic key. Every accessor answers null, false or -1 while no
 * session is set, and start clears the session for reuse.
 */
package com.norsarix.keyverify;

import com.norsarix.envelope.config.ProfileConfigurer;
import com.norsarix.keyserver.response.LoginResult;
import com.norsarix.sec.CryptoManager;
import com.norsarix.util.InternetAddressUtil;
import com.norsarix.util.StringConversion;

import java.util.Map;

import javax.mail.internet.AddressException;

import org.apache.log4j.Logger;

public class LocalLoginSessionRequest extends LocalEnvelopeRequest
  implements ProfileConfigurer
{
  private static final Logger log = Logger.getLogger(LocalLoginSessionRequest.class);

  private LoginResult loginSession = null;

  @Override
  @SuppressWarnings("unchecked")
protected Map getClassAttributes() {
    Map m = super.getClassAttributes();
    m.put("loginSession", this.loginSession);
    return m;
  }

  public String getLoginSessionPassword() {
    String trafficKey = getSessionData("trafficKey");
    if (trafficKey != null) {
      String password = getSessionData("password");
      if (password != null) {
        try {
          // The traffic key's bytes are the ARC4 key that decrypts the stored password; any
          // exception, or a missing key or password, yields null.
          return CryptoManager.decrypt(StringConversion.stringToBytes(trafficKey), "ARC4", password, false, true);
        }
        catch (Exception e) {
        }
      }
    }
    return null;
  }

  protected String getLoginSessionUser() {
    return getSessionData("user");
  }

  /**
   * -1 marks the absence of a session.
   */
  protected short getLoginStatus() {
    return hasLoginSession() ? this.loginSession.getStatus() : -1;
  }

  protected String getLoginStatusMessage()
  {
    return hasLoginSession() ? this.loginSession.getStatusMessage() : null;
  }

  protected String getSessionData(String key)
  {
    // Values are cast to String, so each entry looked up must hold a String or be absent.
    return hasLoginSession() ? (String)this.loginSession.getDetails().get(key) : null;
  }

  protected boolean hasLoginSession()
  {
    return this.loginSession != null;
  }

  protected boolean isSessionUser(String username) {
    boolean loggedIn = false;
    if (hasLoginSession()) {
      String sessionUser = getLoginSessionUser();
      if (sessionUser != null) {
        try {
          // The given name is normalized through formatAddressList before a case-insensitive
          // comparison; an address that cannot be parsed counts as not logged in.
          loggedIn = sessionUser.equalsIgnoreCase(InternetAddressUtil.formatAddressList(username, 0));
        }
        catch (AddressException addressException)
        {
        }
      }
    }
    return loggedIn;
  }

  public void setLoginSession(LoginResult loginSession) {
    this.loginSession = loginSession;
  }

  @Override
  public void start()
  {
    super.start();
    this.loginSession = null;
  }
}
