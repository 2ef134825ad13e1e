/*
 * Turns an alias of the form scheme@name with an optional trailing :id into a Token by looking up
 * the scheme's implementation class name and building an instance by reflection. A constructor
 * taking (scheme, name, id) is preferred, with a (name, id) constructor as fallback, and the full
 * alias is then recorded on the token. Each failure is reported as IllegalArgumentException. main
 * looks up one alias from the command line and dumps it with its value.
 */
package com.norsarix.sec.token;

import com.norsarix.util.ClassNameUtils;
import com.norsarix.util.ParamUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

public class TokenFactory {

  public static final String Ident = "$Id: TokenFactory.java,v 1.2 2008-06-20 23:14:32 devtwo Exp $";
  /**
   * The array alternates scheme and class name; classes are loaded by name only at lookup, so a
   * missing implementation fails just for its own scheme.
   */
  private static Map schemeMap = ParamUtil.toMap(new String[] { "jar",
      "com.norsarix.sec.token.JarFileToken", "db", "com.norsarix.accounts.EJBToken", "keystore",
      "com.norsarix.sec.token.KeystoreToken", "data", "com.norsarix.sec.token.DataToken" });

  private TokenFactory() {
  }

  /**
   * Get the token associated with <code>alias</code>, given as scheme@name with an
   * optional trailing :id.
   * 
   * @param alias name associated with the token
   * @return the token
   */
  public static Token getToken(String alias) {

    // Splitting at the first '@' lets the name contain '@': "keystore@a@b" gives scheme "keystore"
    // and name "a@b".
    int i = alias.indexOf('@');
    if (i == -1) {
      throw new IllegalArgumentException("no scheme found in " + alias);
    }

    String scheme = alias.substring(0, i);
    if (!schemeMap.containsKey(scheme)) {
      throw new IllegalArgumentException("scheme `" + scheme + "' not recognized");
    }

    String _alias = alias.substring(i + 1);

    long sysTokenId = -1;
    boolean hasId = false;
    // Only a numeric suffix after the last ':' counts as the id: "data@foo:12" gives name "foo"
    // and id 12, while "db@x:y" keeps name "x:y" with id -1.
    i = _alias.lastIndexOf(':');
    if (i != -1) {
      String idStr = _alias.substring(i + 1);
      try {
        sysTokenId = Long.parseLong(idStr);
        hasId = true;
      }
      catch (NumberFormatException e) {
        // not an id; the colon belongs to the name
      }

      // "jar@f:-5" is rejected here; ":-1" parses, is stripped and means no id, as does having no
      // suffix.
      if (sysTokenId < -1) {
        throw new IllegalArgumentException("token id must be -1 or a non-negative integer");
      }

      if (hasId) {
        _alias = _alias.substring(0, i);
      }
    }

    ClassLoader classLoader = TokenFactory.class.getClassLoader();

    Class tokenClass;
    try {
      tokenClass = classLoader.loadClass((String) schemeMap.get(scheme));
    }
    catch (java.lang.ClassNotFoundException e) {
      throw new IllegalArgumentException(scheme + " Token implementation not available");
    }

    Constructor constructor;
    boolean hasScheme;
    try {
      // The three-argument form also receives the scheme; a class with neither constructor is
      // rejected.
      constructor = tokenClass.getConstructor(new Class[] { String.class, String.class, long.class });
      hasScheme = true;
    }
    catch (NoSuchMethodException e) {
      try {
        constructor = tokenClass.getConstructor(new Class[] { String.class, long.class });
        hasScheme = false;
      }
      catch (NoSuchMethodException inner) {
        throw new IllegalArgumentException(scheme + " Token implementation not conforming");
      }
    }

    Token token = null;
    try {
      if (hasScheme) {
        token = (Token) constructor.newInstance(new Object[] {
          scheme, _alias, new Long(sysTokenId) });
      }
      else {
        token = (Token) constructor.newInstance(new Object[] {
          _alias, new Long(sysTokenId) });
      }
    }
    catch (InvocationTargetException e) {
      // Unwraps the constructor's own exception so its message reaches the caller; any other
      // reflective failure is reported with the full alias.
      Throwable cause = e.getCause();
      throw new IllegalArgumentException(cause.getMessage());
    }
    catch (Exception e) {
      throw new IllegalArgumentException("Failed to find token \"" + alias + "\": "
          + e.getMessage());
    }
    // Records the alias exactly as given, scheme and id included.
    token.setTokenAlias(alias);
    return token;
  }

  /**
   * Looks up the token named by the single argument and dumps it, value included.
   */
  public static void main(String[] args) {

    // Exactly one argument, the alias, is required.
    if (args.length != 1) {
      throw new RuntimeException("usage: java " + ClassNameUtils.simpleName(TokenFactory.class)
          + " source");
    }

    try {
      Token t = getToken(args[0]);
      if (t == null) {
        throw new NoSuchTokenException("Can't get token \"" + args[0] + "\"");
      }

      t.dump(true);
    }
    catch (NoSuchTokenException e) {
      throw new RuntimeException(e.getMessage());
    }
  }
}
