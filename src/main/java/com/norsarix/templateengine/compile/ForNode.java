/*
 * Parses the text of a __for instruction into comma-separated phrases, each a loop variable name
 * with optional in, from, to and by words, and runs one step of the loop each time render is
 * called. parseArguments runs once per node under the node's lock and fills the names and
 * constraints arrays that initIterators, appendPhrases, describe and toString all read. render
 * calls initIterators, which builds one Iterator per phrase on first entry and keeps them in a
 * ThreadLocal, so each thread walks its own loop state. render then advances all iterators
 * together, writes each value into globals under the phrase name, and returns the else or end
 * address once any iterator runs out. setAddress and setElsePosition supply those targets.
 */
package com.norsarix.templateengine.compile;

import com.norsarix.sequence.IntSequence;
import com.norsarix.sequence.SubsequenceIterator;
import com.norsarix.util.PeekIterator;
import com.norsarix.util.StringConversion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A <code>__for</code> token.
 * @see PeekIterator
 */
class ForNode extends TextToken implements JumpTarget
{

  /**
   * Address of the token following this one.
   */
  protected int endPosition;

  /**
   * Address of the <code>__else</code> token corresponding to this
   * __for, or the end address if there is no corresponding __else.
   */
  protected int elsePosition = Integer.MIN_VALUE;

  /**
   * Names to assign to Iterators parsed from the text content. Set by
   * {@link #parseArguments()}; may be zero-length.
   */
  private String[] names = null;

  /**
   * Iterator constraints parsed from the text content. Set by
   * {@link #parseArguments()}; may be zero-length.
   */
  private Map[] constraints = null;

  /**
   * Per-thread array of the Iterators being walked, or
   * <code>null</code> when no iteration is in progress.
   */
  public ThreadLocal iterators = new ThreadLocal();

  /**
   * Prepositions recognized by this parser.
   */
  private Set prepositions = new PrepositionSet(this);

  /**
   * Loop index given at construction.
   */
  private int loopIndex;

  /**
   * @param chars a reference to the char[] for the TextCompiler
   * containing this token
   * @param start the index of the first character of the
   * corresponding token in the chars array
   * @param end the index following the last character of the
   * corresponding token in the chars array
   * @param textStart the character position where the text part (after
   * the initial instruction word) starts
   * @param textEnd the character position where the text part (after
   * the initial instruction word) ends (exclusive)
   * @param loopIndex index of this loop
   * @see #getLoopIndex()
   */
  public ForNode(char[] chars, int start, int end,
                 int textStart, int textEnd,
                 int loopIndex)
  {
    super(chars, start, end, textStart, textEnd);
    this.loopIndex = loopIndex;
  }

  /**
   * Decodes a string as an integer.
   *
   * @param string the string to decode, may be <code>null</code>
   * @return the decoded value, or <code>null</code> if the string is
   * <code>null</code> or not a number
   */
  private Integer decodeInteger(String string)
  {
    // Integer.decode accepts a sign and hex or octal prefixes, so "0x10" yields 16 and "010"
    // yields 8; any other text, such as a field name, gives null, so callers can treat the word as
    // a field reference.
    Integer integer = null;
    if (string != null)
    {
      try
      {
	integer = Integer.decode(string);
      }
      catch (NumberFormatException xe)
      {
      }
    }
    return integer;
  }

  /**
   * Shorthand used only in debug logging to format constraint maps.
   */
  private static StringBuffer describe(Object object)
  {
    return appendDescription(null, object);
  }

  /**
   * Formats values recursively for debug output: strings are quoted, collections go in brackets
   * and maps in braces, so a list holding 1 and "a" prints as [1, "a"]. A null buffer starts a new
   * one, and the same buffer is returned for chaining.
   */
  private static StringBuffer appendDescription(StringBuffer buffer,
						Object object)
  {
    if (buffer == null)
      buffer = new StringBuffer();
    if (object == null)
    {
      buffer.append("null");
    }
    else if (object instanceof String)
    {
      buffer.append('"').append(object).append('"');
    }
    else if (object instanceof Integer || object instanceof Boolean)
    {
      buffer.append(object);
    }
    else if (object instanceof Collection)
    {
      Iterator iterator = ((Collection)object).iterator();
      buffer.append("[");
      while (iterator.hasNext())
      {
	appendDescription(buffer, iterator.next());
	if (iterator.hasNext())
	  buffer.append(", ");
      }
      buffer.append("]");
    }
    else if (object instanceof Map)
    {
      Iterator iterator = ((Map)object).entrySet().iterator();
      buffer.append("{");
      while (iterator.hasNext())
      {
	Map.Entry entry = (Map.Entry)iterator.next();
	Object key = entry.getKey();
	Object value = entry.getValue();
	buffer.append(key).append(": ");
	appendDescription(buffer, value);
	if (iterator.hasNext())
	  buffer.append(", ");
      }
      buffer.append("}");
    }
    else
    {
      buffer.append(object);
    }
    return buffer;
  }

  /**
   * Builds the iterator for an in phrase. A Collection value is walked with its own iterator; any
   * other value goes through FieldIterator, which yields its toString once, or nothing when the
   * field is absent or null. When result is given, the indexes it produces pick elements out of
   * that iterator.
   */
  private Iterator createFieldIterator(Map globals, Map locals, String name,
				       IntSequence result)
  {
    boolean debugging = ObservableVo.getLogger().isDebugEnabled();
    if (debugging)
      ObservableVo.getLogger().debug("Generating an iterator over field `" +
				name + "'");
    Object object = lookup(globals, locals, name);
    Iterator iterator;
    if (object == null || !(object instanceof Collection))
    {
      if (debugging)
	ObservableVo.getLogger().debug("Field " +
				  (object == null
				   ? "isn't present or is null"
				   : "isn't a Collection"));
      iterator = new FieldIterator(this, object);
    }
    else
    {
      iterator = ((Collection)object).iterator();
      if (debugging)
	ObservableVo.getLogger().debug("Field is a Collection, " +
				  "starting with iterator over the Collection");
    }
    if (result != null)
    {
      if (debugging)
	ObservableVo.getLogger().debug("Applying constraints");
      // Constraints pick positions out of the field's elements, with the IntSequence supplying
      // the indexes.
      iterator = new SubsequenceIterator(iterator, result);
    }
    if (debugging)
      ObservableVo.getLogger().debug("Returning " + iterator);
    return iterator;
  }

  /**
   * Rebuilds phrase text from the parsed constraints, one indented line per phrase for describe or
   * comma and space separated for toString. Phrases holding an EmptyIterator print as empty
   * iterator or empty counter, and a plain in phrase prints only its field.
   */
  private void appendPhrases(StringBuffer buffer, boolean multiline)
  {
    for (int i = 0, size = names.length; i < size; i ++)
    {
      Object object;
      if (i > 0)
      {
	buffer.append(',');
      }
      if (multiline)
      {
	buffer.append("\n                         ");
      }
      else if (i > 0)
      {
	buffer.append(' ');
      }
      buffer.append(names[i]);
      Map constraints = this.constraints[i];
      String field = (String)constraints.get("in");
      if (field != null)
	buffer.append(" in ").append(field);
      if (constraints.containsKey("iterator"))
      {
	object = constraints.get("iterator");
	if (object != null)
	{
	  buffer.append
	    (" empty ").append(field == null ? "counter" : "iterator");
	}
      }
      else
      {
	// Counter phrases always carry from; to is left out when it holds either extreme default, so
	// "i from 1", with to at Integer.MAX_VALUE, prints without a to part.
	buffer.append(" from ").append(constraints.get("from"));
	object = constraints.get("to");
	if (!(object instanceof Integer)
	    || (((Integer)object).intValue() != Integer.MIN_VALUE
		&& ((Integer)object).intValue() != Integer.MAX_VALUE))
	{
	  buffer.append(" to ").append(object);
	}
	object = constraints.get("by");
	if (object != null)
	  buffer.append(" by ").append(object);
      }
    }
  }

  /**
   * Returns true only when this call built the iterators for the current thread; an array left
   * from an earlier step makes it return false without touching that array. The warn flag controls
   * whether unconvertible from, to or by values are logged.
   */
  private boolean initIterators(Map globals, Map locals, boolean warn)
  {
    boolean changed;
    if (iterators.get() != null)
    {
      changed = false;
    }
    else
    {
      boolean debugging = ObservableVo.getLogger().isDebugEnabled();
      if (debugging)
	ObservableVo.getLogger().debug("  Generating iterators");
      parseArguments();
      int size = names.length;
      Iterator[] iterators = new Iterator[size];
      Map[] constraints = this.constraints;
      for (int i = 0; i < size; i ++)
      {
	Map constraint = constraints[i];
	Iterator iterator = (Iterator)constraint.get("iterator");
	String field = (String)constraint.get("in");
	if (debugging)
	{
	  ObservableVo.getLogger().debug("    Generating iterator for field `" +
				     names[i] + "' using constraints: " +
				     constraint);
	}
	// The iterator key marks either a dead phrase, whose EmptyIterator is used as is, or a plain
	// in phrase holding null, which iterates the whole field.
	if (constraint.containsKey("iterator"))
	{
	  if (field != null && iterator == null)
	  {
	    iterator = createFieldIterator(globals, locals, field, null);
	  }
	}
	else
	{
	  Object from = constraint.get("from");
	  Object to = constraint.get("to");
	  Object by = constraint.get("by");
	  // Values that are not Integers are words that did not decode as numbers during parsing, so
	  // they are looked up as field names at render time.
	  if (from != null && !(from instanceof Integer))
	    from = lookup(globals, locals, from.toString());
	  if (to != null && !(to instanceof Integer))
	    to = lookup(globals, locals, to.toString());
	  if (by != null && !(by instanceof Integer))
	    by = lookup(globals, locals, by.toString());
	  int nFrom = 0;
	  int nTo = Integer.MAX_VALUE;
	  int nBy = 1;
	  if (from != null)
	  {
	    if (from instanceof Integer)
	    {
	      nFrom = ((Integer)from).intValue();
	    }
	    else if (from instanceof Collection)
	    {
	      // A Collection bound counts as its size, so "i to items" with three elements gives nTo
	      // 3.
	      nFrom = ((Collection)from).size();
	    }
	    else
	    {
	      try
	      {
		nFrom = Integer.decode(from.toString()).intValue();
	      }
	      catch (NumberFormatException xe)
	      {
		if (warn)
		{
		  ObservableVo.getLogger().warn((new StringBuffer
					    ("line ")).append
					   (start).append(", col ").append
					   (end).append(": ").append
					   ("from can't be converted to an ").append
					   ("integer").toString());
		}
	      }
	    }
	  }
	  if (to != null)
	  {
	    if (to instanceof Integer)
	    {
	      nTo = ((Integer)to).intValue();
	    }
	    else if (to instanceof Collection)
	    {
	      nTo = ((Collection)to).size();
	    }
	    else
	    {
	      try
	      {
		nTo = Integer.decode(to.toString()).intValue();
	      }
	      catch (NumberFormatException xe)
	      {
		// Clearing to lets the check below pick the downward default when the step is negative.
		to = null;
		if (warn)
		{
		  ObservableVo.getLogger().warn((new StringBuffer
					    ("line ")).append
					   (start).append(", col ").append
					   (end).append(": ").append
					   ("to can't be converted to an ").append
					   ("integer").toString());
		}
	      }
	    }
	  }
	  if (by != null)
	  {
	    if (by instanceof Integer)
	    {
	      nBy = ((Integer)by).intValue();
	    }
	    else if (by instanceof Collection)
	    {
	      nBy = ((Collection)by).size();
	    }
	    else
	    {
	      try
	      {
		nBy = Integer.decode(by.toString()).intValue();
	      }
	      catch (NumberFormatException xe)
	      {
		nBy = 1;
		by = null;
		if (warn)
		{
		  ObservableVo.getLogger().warn((new StringBuffer
					    ("line ")).append
					   (start).append(", col ").append
					   (end).append(": ").append
					   ("by can't be converted to an ").append
					   ("integer").toString());
		}
	      }
	    }
	  }
	  // Example: from 4 with by resolving to -1 and no usable to gives nTo Integer.MIN_VALUE; with
	  // by absent, from 4 and to 0, the step becomes -1 instead.
	  if (to == null && nBy < 0)
	    nTo = Integer.MIN_VALUE;
	  if (by == null && nTo < nFrom)
	    nBy = -1;
	  iterator = new IntSequence(nFrom, nTo, nBy);
	  // With an in field, the IntSequence supplies element positions rather than the loop values
	  // themselves.
	  if (field != null)
	  {
	    iterator = createFieldIterator
	      (globals, locals, field, (IntSequence)iterator);
	  }
	}
	iterators[i] = iterator;
	if (debugging)
	{
	  ObservableVo.getLogger().debug("    Generated " + iterator);
	}
      }
      this.iterators.set(iterators);
      changed = true;
    }
    return changed;
  }

  @Override
  public int getAddress()
  {
    return endPosition;
  }

  @Override
  public int render(StringBuffer out, Map locals, Map globals, int i)
  {
    // Passing out != null means conversion warnings are logged only when an output buffer is
    // given.
    boolean changed = initIterators(globals, locals, out != null);
    Iterator[] iterators = ((Iterator[])(Iterator[])this.iterators.get());
    String[] names = this.names;
    int size = names.length;
    Object value;
    // A __for with no phrases finishes on its first call.
    boolean allDone = (size == 0);
    for (int j = 0; j < size; j ++)
    {
      // All iterators advance in lockstep; if any one has run dry the loop ends, but this step
      // still assigns a value to every name.
      if (iterators[j].hasNext())
      {
	value = iterators[j].next();
      }
      else if (iterators[j] instanceof PeekIterator
	       && ((PeekIterator)iterators[j]).hasCurrent())
      {
	// An exhausted PeekIterator still offers its last element, so the variable keeps that value
	// instead of becoming null.
	value = ((PeekIterator)iterators[j]).current();
	allDone = true;
      }
      else
      {
	value = null;
	allDone = true;
      }
      // Loop variables go into globals, not locals, and are not removed here, so later nodes that
      // read globals see them.
      globals.put(names[j], value);
    }
    // Clearing the ThreadLocal makes the next entry into this node on the same thread build fresh
    // iterators.
    if (allDone)
    {
      ObservableVo.getLogger().debug("  Clearing iterators");
      this.iterators.set(null);
      // iterators created by this call and already done: take the else branch
      i = (changed ? getElsePosition() : getAddress());
    }
    return i;
  }

  /**
   * The else address is shown only when it differs from the end address; addresses at or past size
   * print as end.
   */
  @Override
  public String describe(int pos, int size)
  {
    parseArguments();
    int address = getAddress();
    int addressElse = getElsePosition();
    StringBuffer buffer = new StringBuffer(header(pos));
    buffer.append(address < size ? String.valueOf(address) : "end");
    if (addressElse != address)
    {
      buffer.append(" else ").append
	(addressElse < size ? String.valueOf(addressElse) : "end");
    }
    appendPhrases(buffer, true);
    return buffer.toString();
  }

  /**
   * Setting the end also defaults the else target to it unless setElsePosition already ran, and a
   * later setElsePosition overwrites it, so either order keeps an explicit else position.
   */
  @Override
  public void setAddress(int pos)
  {
    endPosition = pos;
    if (elsePosition == Integer.MIN_VALUE)
      elsePosition = pos;
  }

  @Override
  public String typeName()
  {
    return "for";
  }

  public void setElsePosition(int position)
  {
    elsePosition = position;
  }

  public int getLoopIndex()
  {
    return loopIndex;
  }

  public int getElsePosition()
  {
    return elsePosition;
  }

  /**
   * Parses once per node, guarded by the null names check and the method lock, so concurrent first
   * renders share one result. Each phrase is a name followed by preposition and value word pairs;
   * "i from 1 to n, x in items" gives two phrases. Values are kept as raw words first and decoded
   * when the phrase ends.
   */
  protected synchronized void parseArguments()
  {
    if (names == null)
    {
      boolean debugging = ObservableVo.getLogger().isDebugEnabled();
      List nameList = new ArrayList();
      List constraintList = new ArrayList();
      char[] chars = this.chars;
      Map constraints = null;
      int i = textStart;
      int limit = textEnd;
      if (debugging)
	ObservableVo.getLogger().debug((new StringBuffer
				 ("Parsing __")).append
				(typeName()).append
				(" arguments from <").append
				(new String(chars, i, limit - i)).append
				(">").toString());
      while (i < limit)
      {
	if (debugging)
	  ObservableVo.getLogger().debug((new StringBuffer
				   ("  Parsing phrase from <")).append
				  (new String(chars, i, limit - i)).append
				  (">").toString());
	String name = null;
	String preposition = null;
	// A map is reused when the previous phrase was skipped as empty, since only a completed phrase
	// sets constraints back to null.
	if (constraints == null)
	  constraints = new HashMap();
	// a phrase is a field name followed by preposition/value word
	// pairs, ended by a comma
	while (i < limit && chars[i] != ',')
	{
	  int t;
	  for (t = i;
	       t < limit && !Character.isWhitespace(chars[t]);
	       t ++);
	  // A word ending in a comma, as in "items, y", is cut before the comma, so scanning stops on
	  // it and the phrase ends there.
	  if (chars[t - 1] == ',')
	    t--;
	  if (i < t)
	  {
	    String word = new String(chars, i, t - i);
	    if (name == null)
	    {
	      name = word;
	      if (debugging)
		ObservableVo.getLogger().debug((new StringBuffer
					  ("    Found field name <")).append
					 (word).append
					 (">").toString());
	    }
	    else if (preposition == null)
	    {
	      preposition = word;
	      if (debugging)
		ObservableVo.getLogger().debug((new StringBuffer
					  ("    Found preposition <"))
					 .append (preposition).append
					 (">").toString());
	    }
	    else
	    {
	      // A repeated preposition keeps its first value; the word after an unknown or repeated
	      // preposition is consumed and dropped.
	      if (constraints.containsKey(preposition))
	      {
		ObservableVo.getLogger().warn((new StringBuffer
					  ("line ")).append
					 (start).append(", col ").append
					 (end).append(": ").append
					 ("duplicate preposition `").append
					 (preposition).append
					 ("', ignoring").toString());
	      }
	      else if (!prepositions.contains(preposition))
	      {
		ObservableVo.getLogger().warn((new StringBuffer
					  ("line ")).append
					 (start).append(", col ").append
					 (end).append(": ").append
					 ("unrecognized preposition `").append
					 (preposition).append
					 ("', ignoring").toString());
	      }
	      else
	      {
		constraints.put(preposition, word);
		if (debugging)
		  ObservableVo.getLogger().debug((new StringBuffer
					    ("    Found value <"))
					   .append (word).append
					   (">").toString());
	      }
	      // Resetting makes the next word a preposition again, so words alternate preposition and
	      // value.
	      preposition = null;
	    }
	  }
	  for (i = t; i < limit && Character.isWhitespace(chars[i]); i ++)
	    ;
	}
	// Step over the separating comma and any whitespace after it to reach the next phrase.
	if (i < limit)
	{
	  for (i ++; i < limit && Character.isWhitespace(chars[i]); i ++)
	    ;
	}
	if (debugging)
	{
	  ObservableVo.getLogger().debug("    After parsing one phrase:");
	  ObservableVo.getLogger().debug((new StringBuffer
				    ("            field: ")).append
				   (StringConversion.javaEncode
				    (name, true)).toString());
	  ObservableVo.getLogger().debug((new StringBuffer
				    ("             prep: ")).append
				   (StringConversion.javaEncode
				    (preposition, true)).toString());
	  ObservableVo.getLogger().debug((new StringBuffer
				    ("      constraints: ")).append
				   (describe(constraints)).toString());
	}
	if (name == null)
	{
	  ObservableVo.getLogger().warn((new StringBuffer
				    ("line ")).append
				   (start).append(", col ").append
				   (end).append(": ").append
				   ("empty phrase").toString());
	  continue;
	}
	// An odd count of words after the name leaves a preposition with no value, and it is dropped.
	if (preposition != null)
	{
	  ObservableVo.getLogger().warn((new StringBuffer
				    ("line ")).append
				   (start).append(", col ").append
				   (end).append(": ").append
				   ("leftover preposition `").append
				   (preposition).append
				   ("', ignoring").toString());
	}
	nameList.add(name);
	boolean hasIn = constraints.containsKey("in");
	String fromWord = (String)constraints.get("from");
	String toWord = (String)constraints.get("to");
	String byWord = (String)constraints.get("by");
	Integer from = decodeInteger(fromWord);
	Integer to = decodeInteger(toWord);
	Integer by = decodeInteger(byWord);
	String deadReason = null;
	// For in phrases the numbers are element positions, so a negative from or to is discarded. A
	// from greater than to, or a negative by, makes the phrase dead; a by of zero leaves
	// deadReason null without comparing from and to.
	if (hasIn)
	{
	  if (from != null && from.intValue() < 0)
	  {
	    from = null;
	    fromWord = null;
	    ObservableVo.getLogger().warn((new StringBuffer
				      ("line ")).append
				     (start).append(", col ").append
				     (end).append(": ").append
				     ("negative `from' in iterator, using 0").toString());
	  }
	  if (to != null && to.intValue() < 0)
	  {
	    to = null;
	    toWord = null;
	    ObservableVo.getLogger().warn((new StringBuffer
				      ("line ")).append
				     (start).append(", col ").append
				     (end).append(": ").append
				     ("negative `to' in iterator, ").append
				     ("using size of Collection").toString());
	  }
	  deadReason =
	    ((by != null && by.intValue() <= 0)
	     ? ((by.intValue() < 0) ? "`by' is negative" : null)
	     : ((from != null && to != null
		 && from.intValue() > to.intValue())
		? "`from' > `to'" : null));
	}
	else
	{
	  // Counters are judged dead here only when all three bounds are literal numbers, for example
	  // from 5 to 1 by 1; bounds that name fields are not checked at this point.
	  deadReason =
	    ((by != null && from != null && to != null)
	     ? ((by.intValue() > 0 && from.intValue() > to.intValue())
		? "`by' is positive and `from' > `to'"
		: ((by.intValue() < 0 && from.intValue() < to.intValue())
		   ? "`by' is negative and `from' < `to'" : null))
	     : null);
	}
	if (deadReason != null)
	{
	  ObservableVo.getLogger().warn((new StringBuffer
				    ("line ")).append
				   (start).append(", col ").append
				   (end).append(": ").append
				   ("empty ").append
				   (hasIn ? "iterator" : "counter").append
				   (" - ").append
				   (deadReason).toString());
	  // A dead phrase stores this EmptyIterator instance, and initIterators hands that same
	  // instance out on every render.
	  constraints.put("iterator", new EmptyIterator(this));
	}
	else
	{
	  // Words equal to their defaults are dropped: from 0, to at the extreme for the step's
	  // direction, and by 1, or -1 when to is negative. Example: "x in items from 0 by 1" drops
	  // both and becomes a plain in phrase.
	  if (fromWord != null && from != null && from.intValue() == 0)
	    fromWord = null;
	  if (toWord != null && to != null
	      && (to.intValue()
		  == ((by != null && by.intValue() < 0)
		      ? Integer.MIN_VALUE : Integer.MAX_VALUE)))
	  {
	    toWord = null;
	  }
	  if (byWord != null && by != null
	      && (by.intValue() == ((to != null && to.intValue() < 0) ? -1 : 1)))
	    byWord = null;
	  if (hasIn && fromWord == null && toWord == null && byWord == null)
	  {
	    // A null under the iterator key marks a plain in phrase that walks the whole field.
	    constraints.put("iterator", null);
	  }
	  else
	  {
	    // Defaults are filled in: from 0; to Integer.MAX_VALUE, or Integer.MIN_VALUE for a
	    // negative step; and a step of 1 or -1 from the order of from and to, so "i from 5 to 1"
	    // gets by -1.
	    if (fromWord == null)
	      from = new Integer(0);
	    if (toWord == null)
	    {
	      to = (by == null || by.intValue() >= 0
		    ? new Integer(Integer.MAX_VALUE)
		    : new Integer(Integer.MIN_VALUE));
	    }
	    if (byWord == null && from != null && to != null)
	    {
	      by = ((from.intValue() <= to.intValue())
		    ? new Integer(1) : new Integer(-1));
	    }
	    // A word that did not decode stays in the map as its raw string for lookup at render time;
	    // otherwise the decoded or default Integer replaces it.
	    if (fromWord == null || from != null)
	      constraints.put("from", from);
	    if (toWord == null || to != null)
	      constraints.put("to", to);
	    if (byWord == null || by != null)
	      constraints.put("by", by);
	  }
	}
	constraintList.add(constraints);
	if (debugging)
	  ObservableVo.getLogger().debug((new StringBuffer("    Field <")).append
				   (name).append(">: ").append(describe
								     (constraints)).toString());
	constraints = null;
      }
      if (nameList.size() == 0)
	ObservableVo.getLogger().warn((new StringBuffer
				  ("line ")).append
				 (start).append(", col ").append
				 (end).append(": ").append
				 ("empty __for").toString());
      // An empty names array is still stored, so parsing is not repeated and render ends the loop
      // on its first call.
      this.names =
	((String[])(String[])nameList.toArray(new String[nameList.size()]));
      this.constraints =
	((Map[])(Map[])constraintList.toArray(new Map[constraintList.size()]));
      if (debugging)
	ObservableVo.getLogger().debug((new StringBuffer
				  ("  Found ")).append
				 (names.length).append
				 (" phrase").append
				 (names.length == 1 ? "" : "s").toString());

    }
  }

  @Override
  public String toString()
  {
    // Produces a single line: the start,end span, the type, the end address, an else address when
    // it differs, then the phrases.
    parseArguments();
    int address = getAddress();
    int addressElse = getElsePosition();
    StringBuffer buffer =
      (new StringBuffer(String.valueOf(start))).append(',').append
	(end).append(':').append
	(typeName()).append(' ').append
	(address).append(' ');
    if (addressElse != address)
    {
      buffer.append("else ").append(addressElse).append(' ');
    }
    appendPhrases(buffer, false);
    return buffer.toString();
  }

}

// end of ForNode.java
