/*
 * Parses RFC 822 style address text into javax.mail InternetAddress objects by recursive descent,
 * and renders address arrays back into text. The parse methods share a cursor: a one-element int
 * array that each method reads and moves past whatever it consumed, so the caller sees the new
 * position. skipWhitespaceAndComments runs between tokens. The list entry points hand each entry
 * to parseMailbox, which picks a bare addr-spec, a "<...>" route-addr or a "name: ...;" group, and
 * these descend to local parts, domains, words, atoms, quoted strings, domain literals and
 * comments, with the policy bits checked in parseDomain and parseMailbox.
 */
package com.norsarix.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import com.norsarix.common.ArrayExtensions;

/*
 * Policy bits used by the parsers:
 *   1 - addresses must carry a domain with at least one dot
 *   2 - with bit 1 set, a bare "localhost" domain is still accepted
 */
public class InternetAddressUtil
{
  /**
   * One shared zero-length array; with no elements it cannot be altered, so every caller may reuse
   * it.
   */
  public static final InternetAddress[] EMPTY_ADDRESSES
                                         = new InternetAddress[0];


  /** Returns the index of the first character that is neither whitespace nor part of a comment. */
  private static int skipWhitespaceAndComments(
      String input, int anIndex, int aPolicy) throws AddressException
  {
    int index = anIndex,
        max = input.length();


    // parseComment reports where the comment ended by writing into its array argument, so the
    // index is passed in and read back through this one-element array.
    final int[] idx = new int[] { 0 }; 

    while (index < max)
    {
      final char ch = input.charAt(index);
      if (Character.isWhitespace(ch))
      {
        index++;
      }
      else if (ch == '(')
      {
        idx[0] = index;
        // Throws AddressException if the parentheses never balance, so this skip fails instead of
        // stopping.
        parseComment(input, idx, aPolicy);
        index = idx[0];
      }
      else
      {
        break;
      }
    }

    return index;
  }


  /**
   * Quotes only when quoteIfNeeded finds a special character; spaces alone do not count here, so
   * "John Smith" comes back unchanged while "Smith, John" is wrapped in double quotes.
   */
  public static String quote(String s) {
    return quoteIfNeeded(s, false);
  }


  /** Parses the list without duplicates and renders it back as plain addresses. */
  public static String formatAddressList(String string, int policy) throws AddressException {
    return StringConversion.hasContents(string) ? toString(parseAddressList(string, true, policy)) : null;
  }


  /**
   * Walks the string entry by entry: separators are skipped here, and every other position starts
   * a mailbox that parseMailbox consumes up to, but not including, the next separator. Returns
   * null when hasContents rejects the input, and an empty array when no mailbox is found, as for
   * ",;".
   */
  public static InternetAddress[] parseAddressList(String string, boolean uniqueOnly, int policy)
      throws AddressException {
    if (!StringConversion.hasContents(string))
      return null;


    InternetAddress[] result = null;
    List unconsolidated = null;
    Set consolidated = null;
    // With uniqueOnly the LinkedHashSet drops entries equal to an earlier one while keeping
    // first-seen order; otherwise every entry is kept in a list.
    if (uniqueOnly)
      consolidated = new LinkedHashSet();
    else
      unconsolidated = new ArrayList();

    int[] index = new int[] { 0 };
    int length  = string.length();

    index[0] = skipWhitespaceAndComments(string, index[0], policy);
    while (index[0] < length)
    {
      final char ch = string.charAt(index[0]);
      switch (ch)
      {
        case ',':
        // Both ',' and ';' separate entries, and runs such as ",," produce no empty entries.
        // parseMailbox and parseGroup leave the index on the separator, so it is consumed here.
        case ';':
        {
          index[0]++;
          break;
        }
        default:
        {
          if (consolidated != null)
            consolidated.add(parseMailbox(string, index, policy));
          else
            unconsolidated.add(parseMailbox(string, index, policy));
          break;
        }
      }
      // Skipping after each step keeps the loop test on the next real character, so trailing
      // blanks or comments end the loop instead of reaching parseMailbox.
      index[0] = skipWhitespaceAndComments(string, index[0], policy);
    }

    if (consolidated != null)
    {
      result
      = (InternetAddress[])
              consolidated.toArray(new InternetAddress[consolidated.size()]);
    }
    else
    {
      result
      = (InternetAddress[])
              unconsolidated.toArray(new InternetAddress[unconsolidated.size()]);
    }

    return result;
  }


  /**
   * Renders "name <address>" with the name passed through quote, or the bare address when withName
   * is false or the personal name has no contents.
   */
  public static String toString(InternetAddress anAddress, boolean withName) {
    StringBuffer result = new StringBuffer();
    
    String name = anAddress.getPersonal();
    if (withName && StringConversion.hasContents(name))
      result.append(quote(name)).append(" <").append(anAddress.getAddress()).append('>');
    else
      result.append(anAddress.getAddress());

    return result.toString();

  }


  /**
   * Joins the rendered addresses with ", " and returns null when the array has no contents. Each
   * element must be an InternetAddress, since the cast below fails for any other Address type.
   */
  public static String formatAddresses(Address[] anAddressList, boolean withNames) {
    String result;
    if (!ArrayExtensions.hasContents(anAddressList))
      result = null;
    else
    {
      StringBuffer address = new StringBuffer();
      for (int index = 0; index < anAddressList.length; index++)
      {
        if (index > 0)
          address.append(", ");
        address.append(toString((InternetAddress) anAddressList[index], withNames));
      }
      result = address.toString();
    }
    return result;
  }
  
  public static String toString(InternetAddress[] anAddressList) {
    return formatAddresses(anAddressList, false);
  }

  /**
   * True when the address is a group ("name: members;"). Any exception raised while scanning,
   * including running off the end of the string, counts as no group.
   */
  public static boolean isGroupAddress(InternetAddress anAddress) {
    // Starts true and is cleared only by an exception from the scan below.
    boolean result = true;
    String address = anAddress.getAddress();
    final int[] idx = new int[] { 0 };
    try {

      while (address.charAt(idx[0]) != ':')
      {
        parseAsciiWord(address, idx, 0);
        idx[0] = skipWhitespaceAndComments(address, idx[0], 0);
      }
      // The display name does not matter for the check, so an empty one is passed; parseGroup then
      // requires the members and a closing ';'.
      parseGroup("", address, idx, 0);
    } 
    catch(Exception e)
    {
      result = false;
    }
    
    return result;
  }


  /**
   * Builds one string per address with the same "name <address>" rule as toString(InternetAddress,
   * boolean); null when the array has no contents.
   */
  public static String[] formatAddressStrings(InternetAddress[] anAddressList, boolean withNames)
  {
    String[] result;
    if (!ArrayExtensions.hasContents(anAddressList))
      result = null;
    else
    {
      result = new String[anAddressList.length];
      for (int index = 0; index < anAddressList.length; index++)
      {
        StringBuffer address = new StringBuffer();
        String internetAddress = anAddressList[index].getAddress();
        String tag = anAddressList[index].getPersonal();
        if (withNames && StringConversion.hasContents(tag))
          address.append(quote(tag)).append(" <").append(internetAddress).append('>');
        else
          address.append(internetAddress);
        
        result[index] = address.toString();
      }
    }

    return result;
  }
  

  /**
   * Returns the entries of addresses that are not in addressee, in their original order and
   * without repeats: [a, b, a, c] minus [b] gives [a, c]. Membership uses InternetAddress equals
   * and hashCode through a HashSet. A null addresses yields null; a null addressee excludes
   * nothing.
   */
  public static InternetAddress[] excludeAddresses(InternetAddress[] addresses, InternetAddress[] addressee) 
  {
    InternetAddress[] result;
    if (addresses == null)
      result = null;
    else
    {
      int additions = addresses.length;
      List concatenated = new ArrayList(additions);
      // Sized for both arrays because the set ends up holding the excluded addresses plus each
      // kept one.
      Set checkedAddresses = new HashSet(
          addresses.length + (addressee == null ? 0 : addressee.length));  
      
      if (addressee != null)
        for (int index = 0; index < addressee.length; index++)
          checkedAddresses.add(addressee[index]);
     
      for (int index = 0; index < addresses.length; index++)
      {
        if (!checkedAddresses.contains(addresses[index]))
        {
          // Adding the kept address to the same set makes a later repeat of it fail the contains
          // test.
          checkedAddresses.add(addresses[index]);
          concatenated.add(addresses[index]);
        }
      }
      
      result = (InternetAddress[]) concatenated.toArray(new InternetAddress[concatenated.size()]);
    }
    
    return result;
  }


  private static String stripQuotes(String source)
  {
    String phrase = source; 
    if (phrase != null && phrase.length() > 2 && phrase.charAt(0) == '\'' && 
        phrase.charAt(phrase.length() - 1) == '\'')
    {
      phrase = phrase.substring(1, phrase.length() - 1);
    }
    return phrase;
  }

  
  private static String parseAsciiAtom(String input, int[] index, int policy)
  throws AddressException
  {
    return parseAtom(input, index, policy, false);
  }
  
  /**
   * Dispatches on the first character: a double quote starts a quoted string, whose content comes
   * back without quotes or escapes, and anything else is read as an atom, with non-ASCII allowed
   * only when isUtf8OK is true. index[0] must be inside the string.
   */
  private static String parseWord(String input, int[] index, int policy, boolean isUtf8OK)
      throws AddressException
  {

    if (input.charAt(index[0]) == '\"')
      return parseQuotedString(input, index, policy);
    else
      return parseAtom(input, index, policy, isUtf8OK);
  }

  public static InternetAddress parseSingleAddress(String input, int aPolicy)  throws AddressException 
  {
    final int[] index = new int[] { 0 };
    InternetAddress result = parseMailbox(input, index, aPolicy);
    if (index[0] < input.length()) {
      throw new AddressException("Address contains more than one email");
    }
    return result;
  }
  
  
  private static String parseAsciiWord(String input, int[] index, int policy)
  throws AddressException
  {
    return parseWord(input, index, policy, false);
  }
  

  public static InternetAddress[] parseAddresses(String addresses, int policy)
  throws AddressException {
    return parseAddressList(addresses, false, policy);
  }


  /**
   * Reads from an opening double quote to the matching closing one and returns the text between
   * them with backslash escapes resolved: the input "a\"b", quotes included, returns a"b. The
   * index ends just past the closing quote; a missing quote or a trailing backslash throws.
   */
  private static String parseQuotedString(String input, int[] index, int policy)
      throws AddressException
  {
    int start = index[0];
    final int length = input.length();
    boolean scanning = true;
    StringBuffer result = new StringBuffer();
    if (input.charAt(start) != '\"')
    {
      throw new AddressException("Expected quoted string", input, start);
    }

    int counter = start + 1;
    while (counter < length && scanning)
    {
      char ch = input.charAt(counter);
      switch (ch)
      {
        case '\"':
        {
          scanning = false;
          break;
        }
        // No break: the escaped character is read and falls through to default, so it is appended
        // even if it is a quote or backslash.
        case '\\':
        {
          counter++;
          if (counter >= length)
          {
            throw new AddressException(
                "Illegal trailing \'\\\'", input, counter);
          }
          ch = input.charAt(counter);
        }
        default:
        {
          break;
        }
      }
      // the closing quote is consumed but not kept
      if (scanning)
      {
        result.append(ch);
      }
      counter++;
    }

    // Still scanning means input ended before a closing quote.
    if (scanning)
    {
      throw new AddressException("Missing '\"'", input, counter);
    }

    index[0] = counter;
    return result.toString();

  }


  /**
   * Parses "name: member, member;" starting at the ':' and returns it rebuilt as the quoted
   * display name, ": ", the members rendered by InternetAddress.toString joined with ", ", and
   * ';'. "Team:;" gives "Team: ;". A ':' at the start of a member or a missing ';' throws.
   */
  private static String parseGroup(String displayName, String aText, int[] anIndex, int aPolicy)
      throws AddressException
  {
    final int max = aText.length();

    StringBuffer result = new StringBuffer(quote(displayName));
    List addresses = null;

    if (aText.charAt(anIndex[0]) != ':')
    {
      throw new AddressException("Expected ':'", aText, anIndex[0]);
    }
    else
    {
      result.append(": ");
      anIndex[0]++;
      addresses = new ArrayList();
    }

    boolean scanning = true;
    while (scanning)
    {
      anIndex[0] = skipWhitespaceAndComments(aText, anIndex[0], aPolicy);
      if (anIndex[0] >= max)
      {
        throw new AddressException("Expected ';'", aText, anIndex[0]);
      }
      else
      {
        final char ch = aText.charAt(anIndex[0]);
        switch (ch)
        {
          case ',':
          {
            anIndex[0]++;
            break;
          }
          // The ';' is not consumed: the index stays on it, and parseAddressList later skips it as
          // a separator.
          case ';':
          {
            result.append(StringConversion.join(addresses, ", "))
            .append(';');
            scanning = false;
            break;
          }
          case ':':
          {
            throw new AddressException("Illegal ':' inside group", aText, anIndex[0]);
          }
          default:
          {
            // parseMailbox stops before the next ',' or ';', which this loop then handles.
            addresses.add(parseMailbox(aText, anIndex, aPolicy).toString());
          }
          break;
        }
      }
    }

    return result.toString();
  }


  /**
   * Copies aText, escaping newline, double quote and backslash with a backslash, and wraps the
   * result in double quotes when a special character appears, or a space when spaceNeedsQuotes is
   * true. Example: a"b becomes "a\"b", and "J Doe" is quoted only with spaceNeedsQuotes. aText
   * must not be null.
   */
  public static String quoteIfNeeded(String aText, boolean spaceNeedsQuotes) {

    StringBuffer result = new StringBuffer(aText.length());
    boolean requiresQuotes = false;

    for (int index = 0; index < aText.length(); index++)
    {
      char ch = aText.charAt(index);

      switch (ch)
      {
        // Deliberate fall-through: these characters get a backslash, then also count as specials
        // and reach default, which appends the character itself.
        case '\n':
        case '\"':
        case '\\':
        {
          result.append('\\');
        }
        case '(':
        case ')':
        case ',':
        case ':':
        case ';':
        case '<':
        case '>':
        case '@':
        case '[':
        case ']':
        {
          requiresQuotes = true;
        }
        default:
        {
          result.append(ch);
          break;
        }
        // Placed after default so fall-through never reaches it; a space is always appended but
        // forces quotes only on request.
        case ' ':
        {
          result.append(ch);
          if (spaceNeedsQuotes)
          {
            requiresQuotes = true;
          }
          break;
        }
      }
    }

    // Quotes are added once at the end, after escaping, so the whole text is wrapped as one quoted
    // string.
    if (requiresQuotes)
    {
      result.append('\"');
      result.insert(0, '\"');
    }

    return result.toString();
  }


  /**
   * Reads a possibly nested comment starting at idx[0], which must be '(', and returns it with its
   * parentheses; idx[0] ends just past the matching ')'. For "(a(b)c)x" depth goes 1, 2, 1, 0 and
   * idx[0] stops at 'x'. Unbalanced input throws.
   */
  private static String parseComment(String input, int[] idx, int policy)
      throws AddressException
  {
    int start = idx[0];
    int end = start;
    int length = input.length();

    int depth = 1;

    if (input.charAt(start) != '(')
    {
      throw new AddressException("Expected comment", input, start);
    }

    for (end = start + 1; end < length && depth > 0; end++)
    {
      final char ch = input.charAt(end);
      switch (ch)
      {
        case '\\':
        {
          // Skips the escaped character so an escaped parenthesis does not change the depth.
          end++;
          break;
        }
        case '(':
        {
          depth++;
          break;
        }
        case ')':
        {
          depth--;
          break;
        }
      }
    }

    if (depth > 0)
    {
      throw new AddressException("Missing ')'", input, end);
    }

    idx[0] = end;
    return input.substring(start, end);
  }


  /**
   * Returns the longest run from index[0] that has no control character, space, DEL or special,
   * leaving index[0] on the character that stopped it. Because '.' is special, atoms never hold
   * dots and callers join dotted names themselves. An empty run throws.
   */
  private static String parseAtom(String input, int[] index, int policy, boolean isUtf8OK)
      throws AddressException
  {
    int start = index[0];
    int length = input.length();
    boolean special = false;
    int end;

    for (end = start; end < length; end++)
    {
      final char ch = input.charAt(end);
      // controls, space, DEL and (unless allowed) non-ASCII end the atom
      if (ch <= ' ' || ch == '\u007f' || (!isUtf8OK && ch > '\u007f'))
      {
        break;
      }
      switch (ch)
      {
        case '\"':
        case '(':
        case ')':
        case ',':
        case '.':
        case ':':
        case ';':
        case '<':
        case '>':
        case '@':
        case '[':
        case '\\':
        case ']':
          special = true;
          break;
        default:
          break;
      }
      if (special)
      {
        break;
      }
    }

    if (end == start)
    {
      throw new AddressException("Expected atom", input, end);
    }

    index[0] = end;
    return input.substring(start, end);
  }


  /**
   * Parses sub-domains separated by '.', allowing whitespace and comments around each dot, and
   * joins them with plain dots, so "x . org" yields "x.org". found records a separating dot, not
   * one inside a literal. Under policy 1 "mail" fails; under policy 3 "mail" still fails but
   * "LocalHost" passes, since the comparison ignores case.
   */
  private static String parseDomain(String input, int[] index, int policy)
       throws AddressException
  {
    final int length = input.length();

    StringBuffer result = new StringBuffer();
    if ((index[0]) < length)
    {
      result.append(parseSubDomain(input, index, policy));
      index[0] = skipWhitespaceAndComments(input, index[0], policy);

      boolean found = false;
      while ((index[0]) < length && input.charAt(index[0]) == '.')
      {
        result.append('.');
        index[0] = skipWhitespaceAndComments(input, index[0] + 1, policy);
        result.append(parseSubDomain(input, index, policy));
        index[0] = skipWhitespaceAndComments(input, index[0], policy);
        found = true;
      }

      if (!found && ((policy & 1) != 0))
      {
        if ((policy & 2) == 0 || !result.toString().equalsIgnoreCase("localhost"))
        {
          throw new AddressException("Per policy, addresses must include valid domains", input, index[0]);
        }
      }

      return result.toString();
    }
    else
    {
      throw new AddressException("Expected domain", input, index[0]);
    }

  }

  /**
   * A '[' starts a domain literal; anything else must be an atom, and an atom with '_' is refused
   * with offset -1 instead of a position.
   */
  private static String parseSubDomain(String input, int[] index, int policy) throws AddressException
  {
    String result;
    if ((index[0]) < input.length())
    {
      final char ch = input.charAt(index[0]);
      if (ch == '[')
      {
        result = parseDomainLiteral(input, index, policy);
      }
      else
      {
        result = parseAsciiAtom(input, index, policy);
        if (result.contains("_"))
        {
          throw new AddressException(
              "Domain contains illegal character", input, -1);
        }
      }

    }
    else
    {
      throw new AddressException("Expected sub-domain", input, index[0]);
    }

    return result;

  }


  /**
   * Returns the bracketed literal as written, brackets included, and moves the index past ']'. A
   * backslash skips the next character so an escaped ']' does not end it; an inner '[' or a
   * missing ']' throws.
   */
  private static String parseDomainLiteral(String input, int[] index, int policy)
      throws AddressException
  {
    int start = index[0];
    int length = input.length();
    StringBuffer result = new StringBuffer();

    if (input.charAt(start) != '[')
      throw new AddressException("Expected domain literal", input, start);


    boolean scanning = true;
    int next;
    for (next = start + 1; next < length && scanning; next++)
    {
      switch (input.charAt(next))
      {
        case '[':
          throw new AddressException
          ("Illegal '[' inside domain-literal", input, next);
          
        case ']':
          scanning = false;
          break;

        case '\\':
          next++;
          break;

        default:
      }
    }
    if (scanning)
    {
      throw new AddressException("Missing ']'", input, next);
    }  
    index[0] = next;
    return input.substring(start, next);
  }


  /**
   * Reads local-part, '@' and domain and returns them joined with no whitespace; whitespace and
   * comments around '@' are dropped. A missing '@' throws, which parseMailbox answers by trying
   * parseFallbackMailbox.
   */
  private static String parseAddrSpec(String input, int[] index, int policy)
      throws AddressException
  {
    StringBuffer result = new StringBuffer();
    if (index[0] < input.length())
    {
      result.append(parseLocalPart(input, index, policy));
      index[0] = skipWhitespaceAndComments(input, index[0], policy);
    }
    else
    {
      throw new AddressException("Expected addr-spec", input, index[0]);
    }

    if (index[0] < input.length() && input.charAt(index[0]) == '@')
    {
      result.append('@');
      index[0] = skipWhitespaceAndComments(input, index[0] + 1, policy);
      result.append(parseDomain(input, index, policy));
    }
    else
    {
      throw new AddressException("Expected '@'", input, index[0]);
    }

    return result.toString();
  }

  /**
   * Joins dot-separated words. Quoted words arrive without their quotes, so the joined text is
   * quoted again when it holds a special character or a space: a quoted word j s comes back as j s
   * and is wrapped in quotes here.
   */
  private static String parseLocalPart(String input, int[] index, int policy)
      throws AddressException
  {
    final int length = input.length();

    StringBuffer result = new StringBuffer();
    result.append(parseAsciiWord(input, index, policy));
    index[0] = skipWhitespaceAndComments(input, index[0], policy);
    while (index[0] < length && input.charAt(index[0]) == '.')
    {
      result.append('.');
      index[0] = skipWhitespaceAndComments(input, index[0] + 1, policy);
      // Only end of input is caught here; a '.' followed by another special such as '@' throws
      // from parseAtom instead.
      if (index[0] >= length)
      {
        throw new AddressException("Expected word", input, index[0]);
      }
      result.append(parseAsciiWord(input, index, policy));
      index[0] = skipWhitespaceAndComments(input, index[0], policy);
    }

    return quoteIfNeeded(result.toString(), true);
  }

  private static String parseRoute(String input, int[] index, int policy)
      throws AddressException
  {
    int length = input.length();

    StringBuffer sb = new StringBuffer();
    StringBuffer result = sb;
    if (input.charAt(index[0]) == '@')
    {
      while (index[0] < length)
      {
        switch (input.charAt(index[0]))
        {
          case '@':
          {
            index[0] = skipWhitespaceAndComments(input, index[0] + 1, policy);
            result.append('@');
            result.append(parseDomain(input, index, policy));
            break;
          }
          case ':':
          {
            index[0]++;
            result.append(':');
            return result.toString();
          }
          default:
          {
            throw new AddressException("Expected ':'", input, index[0]);
          }
        }
      }
    }
    else
    {
      throw new AddressException("Expected route", input, index[0]);
    }

    // Reached only when input ends before the ':', returning the route read so far.
    return result.toString();
  }

  private static String parseRouteAddr(String input, int[] index, int policy)
      throws AddressException
  {

    int length = input.length();
    String result = "";


    if (input.charAt(index[0]) == '<')
    {
      index[0] = skipWhitespaceAndComments(input, index[0] + 1, policy);
    }
    else
    {
      throw new AddressException("Expected route-addr", input, index[0]);
    }

    if ((index[0]) < length)
    {
      if (input.charAt(index[0]) == '@')
      {
        result += parseRoute(input, index, policy);
        index[0] = skipWhitespaceAndComments(input, index[0], policy);
      }
    }
    else
    {
      throw new AddressException("Expected addr-spec", input, length);
    }

    result += parseAddrSpec(input, index, policy);
    index[0] = skipWhitespaceAndComments(input, index[0], policy);

    if ((index[0]) < length && input.charAt(index[0]) == '>')
    {
      index[0]++;
    }
    else
    {
      throw new AddressException("Missing '>'", input, index[0]);
    }
    return result;
  }

  private static InternetAddress parseMailbox(String input, int[] index, int policy)
      throws AddressException
  {
    final int length = input.length();
    InternetAddress result = null;

    StringBuffer name = new StringBuffer();
    boolean done = false;
    // the word most recently read, not yet assigned to the name
    String atom = "";
    // the address found so far
    String parsed = null;
    index[0] = skipWhitespaceAndComments(input, index[0], policy);
    
    // Start of the mailbox, kept so the fallback can parse again from here after a failed
    // addr-spec.
    int notReallyMailbox = index[0];
    // Start of the most recent word; the '.' and '@' case rewinds here.
    int atomMark = notReallyMailbox;
    while (!done && (index[0]) < length)
    {
      String addroute;
      final char ch = input.charAt(index[0]);
      switch (ch)
      {
        case ')':
        {
          throw new AddressException(
              "Unexpected '" + ch + "'", input, index[0]);
        }
        case '>':
        {
          throw new AddressException(
              "Unexpected '" + ch + "'", input, index[0]);
        }
        case '[':
        {
          throw new AddressException(
              "Unexpected '" + ch + "'", input, index[0]);
        }
        case '\\':
        {
          throw new AddressException(
              "Unexpected '" + ch + "'", input, index[0]);
        }
        case ']':
        {
          throw new AddressException(
              "Unexpected '" + ch + "'", input, index[0]);
        }
        case ',':
        case ';':
        {
          if (name.length() > 0)
          {
            throw new AddressException(
          		  "Unexpected '" + ch + "'", input, index[0]);
          }
          if ((policy & 1) != 0)
          {
            throw new AddressException(
                    "Per policy, addresses must include valid domains", input, index[0]);
          }
          addroute = "";
          done = true;
          break;
        }
        case '.':
        case '@':
        {
          // re-read the last word as the local part of an addr-spec
          index[0] = atomMark;
          addroute = "";

          try
          {
            atom = parseAddrSpec(input, index, policy);
            done = true;
          }
          catch (AddressException e)
          {
            index[0] = notReallyMailbox;

            result = parseFallbackMailbox(input, index, policy);
            if (result == null)
            {
              throw e;
            }

            return result;
          }

          break;
        }
        // The pending word joins the name, the whole group text from parseGroup becomes the
        // address, and name is cleared so the group gets no personal name.
        case ':':
        {
          if (atom.length() > 0)
          {
            if (name.length() > 0)
            {
              name.append(' ');
            }
            name.append(atom);
            addroute = "";
          }
          else
          {
            addroute = atom;
          }

          atom = parseGroup(name.toString(), input, index, policy);
          name.setLength(0);
          done = true;
          break;
        }
        // The pending word completes the display name; parseRouteAddr returns the address without
        // brackets.
        case '<':
        {
          if (atom.length() > 0)
          {
            if (name.length() > 0)
            {
              name.append(' ');
            }
            name.append(atom);
            addroute = "";
          }
          else
          {
            addroute = atom;
          }
          atom = parseRouteAddr(input, index, policy);
          done = true;
          break;
        }
        // The previous pending word, if any, joins the name and the new word becomes pending.
        // Setting atom to parsed here makes the rotation below leave parsed unchanged.
        default:
        {
          atomMark = index[0];
          if (atom.length() > 0)
          {
            if (name.length() > 0)
            {
              name.append(' ');
            }
            name.append(atom);
          }

          addroute = parseWord(input, index, policy, true);
          atom = parsed;

          break;
        }
      }
      // Rotation: parsed takes what the case left in atom (a finished address, or the bare word
      // after ',' or ';') and atom takes addroute (the new pending word or empty).
      index[0] = skipWhitespaceAndComments(input, index[0], policy);
      parsed = atom;
      atom = addroute;
    }

    // A word still pending at the end is a bare address such as postmaster with no '@'; it is
    // refused when a name preceded it or when policy bit 1 demands a domain.
    if (atom.length() > 0)
    {
      if (name.length() > 0)
      {
        throw new AddressException(
        "Unexpected word", input, atomMark);
      }
      if ((policy & 1) != 0)
      {
         throw new AddressException(
         "Per policy, addresses must include valid domains", input, atomMark);
      }
      // quote adds double quotes only for special characters, while stripQuotes below only removes
      // apostrophes.
      parsed = quote(atom);
    }

    result = new InternetAddress();

    try
    {
      // UTF-8 is a charset every Java platform must support, so the catch is not expected to run.
      if (name.length() > 0)
      {
        result.setPersonal(name.toString(), "UTF-8");
      }
    }
    catch (UnsupportedEncodingException e)
    {
    }
    // parsed is null only when the loop never ran because nothing but whitespace or comments
    // remained.
    result.setAddress(stripQuotes(parsed));
    return result;

  }


  /** Lenient "display name <addr-spec>" parsing; returns null if the input does not fit. */
  private static InternetAddress parseFallbackMailbox(String input, int[] index, int policy)
  {

    int length = input.length();
    InternetAddress result = null;

    StringBuffer name = new StringBuffer();
    String found = null;
    try
    {
      index[0] = skipWhitespaceAndComments(input, index[0], policy);
      boolean done = false;
      boolean spaced = false;
      // Accepts only words and dots before '<'; name collects them with single spaces where
      // whitespace or a comment separated them.
      while ((index[0]) < length && !done)
      {
        final char ch = input.charAt(index[0]);
        switch (ch)
        {
          case '\n':
          case '\"':
          case '(':
          case ')':
          case ',':
          case ':':
          case ';':
          case '>':
          case '@':
          case '[':
          case '\\':
          case ']':
          {
            // Any of these characters means the text is not words followed by a route-addr, so the
            // fallback gives up.
            return null;
          }
          case '.':
          {
            // A dot is kept as written and stays attached to the previous word unless whitespace
            // came before it, so "J. Smith" stays "J. Smith".
            if (spaced)
            {
              name.append(' ');
            }
            name.append('.');
            index[0]++;
            break;
          }
          case '<':
          {
             // The route-addr ends the mailbox; anything after it is left for the caller.
             found = parseRouteAddr(input, index, policy);
             done = true;
             break;
          }
          default:
          {
            if (spaced)
            {
              name.append(' ');
            }
            name.append(parseWord(input, index, policy, true));
            break;
          }
        }
        int before = index[0];
        index[0] = skipWhitespaceAndComments(input, before, policy);
        // Records whether whitespace or a comment was skipped, which decides whether the next word
        // or dot gets a leading space.
        spaced = before != index[0];
      }

      // Input that ends without a '<' has no address, so null is returned.
      if (found == null)
      {
        result = null;
      }
      else
      {
        result = new InternetAddress();

        try
        {
          if (name.length() > 0)
          {
            result.setPersonal(name.toString(), "UTF-8");
          }
        }
        catch (UnsupportedEncodingException e)
        {
        }
        result.setAddress(stripQuotes(found));
      }
    }
    catch (Exception e )
    {
      // Any failure, including an AddressException from parseRouteAddr, becomes null so
      // parseMailbox can rethrow its own error.
      result = null;
    }

    return result;
  }
}
