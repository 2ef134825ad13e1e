package com.norsarix.templateengine.compile;

import com.norsarix.stream.CapturingPrintStream;
import com.norsarix.templateengine.EncodedTemplateMap;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * A Template represents a compiled template.
 * <P>
 * The template string is parsed once into a program of instructions, or
 * kept as a constant string if it contains no fields. Once created, a
 * template can be rendered repeatedly against different maps.
 * <P>
 * If you're compiling and running many templates, you may want to collect
 * some statistics. Call the constructor that takes a ParseStats as
 * the second parameter. You can also set the System property
 * com.norsarix.templateengine.postxtemplate.FastTemplate.collectStats to true and
 * the timing statistics will be collected for all templates. Statistics are
 * logged at the WARN level.
 *
 * @see ParseStats
 */

public class Template {

/* ----------------------------- CONSTANTS ------------------------------- */

// template logging configuration
static Class templateClass = null;
/**
 * The logger is looked up once through loadClass, which turns a missing class into
 * NoClassDefFoundError during class initialisation.
 */
private static final Logger log =
	Logger.getLogger(
		templateClass == null ? (templateClass = loadClass("com.norsarix.templateengine.compile.Template")) : templateClass
	);

// whether statistics are to be collected
private static boolean statsEnabled =
	Boolean.getBoolean(
		"com.norsarix.templateengine.postxtemplate.FastTemplate.collectStats"
	);

// instance if stats are enabled
private static ParseStats stats = statsEnabled ? new ParseStats() : null;

/* ------------------------------- DATA ---------------------------------- */

private Token2[] program = null; // program instructions for template
/**
 * Holds the whole text when it compiled to no instructions; program stays null in that case, and
 * render returns this string unchanged.
 */
private String source; // template string if constant

/* ------------------------------ METHODS -------------------------------- */

/**
 * Constructs a template from the provided string.
 *
 * @param text  String containing the syntax for the macros
 */

public Template(String text) {

	this(text, null);

}

/**
 * Constructs a template from the provided string, and collects
 * parse statistics into the given ParseStats.
 *
 * @param text  String containing the syntax for the macros
 * @param stats ParseStats instance to collect statistics; can be null
 */

public Template(String text, ParseStats stats) {

	// Statistics are recorded when the global flag is set, when a ParseStats is passed, or both,
	// and in that last case into each of them.
	boolean doStats = statsEnabled || stats != null;
	long start = System.currentTimeMillis();

	// compilation state variables
	Stack        sp            = new Stack();
	List         instructions  = new ArrayList();
	boolean      parsingMacro  = false;
	int          TEXTLEN       = text.length();
	int          currStart     = 0;
	int          start_row     = 1;
	int          start_col     = 1;
	int          row           = 1;
	int          col           = 1;
	char[]       textarray     = text.toCharArray();
	boolean      warnEnabled   = log.isEnabledFor(Level.WARN);
	boolean      debugEnabled  = log.isDebugEnabled();
	
	if (debugEnabled) log.debug("Parsing starting");

	// loop through string parsing it char by char; one extra pass
	// past the end closes a field that was left open

	int i;

	// Runs to TEXTLEN inclusive, so that an open field gets one synthetic closing brace at the end
	// of the text.
	for (i = 0;  i <= TEXTLEN;  ++i) {

		char ch;

		if (i < TEXTLEN) {

			ch = textarray[i];

		} else {

			// at end of text

			if (!parsingMacro) {

				break;

			}

			// close the unterminated field

			ch = '}';

			if (warnEnabled) log.warn("line " + start_row + ", col " +
				start_col + ": " + "no closing } for sequence, " +
				"assuming } at end"
			);

		}

		switch (ch) {

			case '\n':
			case '\r': {

				// Treats CRLF as a single line break so that row counts stay correct on Windows
				// line endings.
				if ((ch == '\r') && (i < TEXTLEN - 1) &&
					(textarray[i + 1] == '\n')
				) {

					++i;

				}

				++row;
				// Set to 0 because the ++col at the bottom of the loop brings it back to 1 for the
				// next character.
				col     = 0;

				break;

			}

			case '$': {

				// see if this is a "${" or "${+"

				if ((i != TEXTLEN - 1) && (textarray[i + 1] == '{')) {

					// Holds the number of extra characters consumed beyond '$'. It is added to
					// both i and col so positions stay aligned; for example, "${+" skips two more.
					int keep = 0;

					// literal escape ${+ emits "${" as text

					if ((i < TEXTLEN - 2) && (textarray[i + 2] == '+')) {

						// This literal covers the pending text up to and including the "${", so
						// the "+" is dropped from the output.
						Token2 literal =
							new LiteralToken(
								textarray, start_row, start_col,
								currStart, i + 2
							);

						instructions.add(literal);
						keep      = 2;
						// Text resumes after the "+". For example, for "a${+b" with "$" at index
						// 1, currStart becomes 4.
						currStart = i +
							3 /* ${+ ends, plus next char after */;
						start_col = col + 3;

					} else {

						// flush previous literal text token

						if (i > currStart) {

							Token2 literal =
								new LiteralToken(
									textarray, start_row, start_col,
									currStart, i
								);

							instructions.add(literal);

						}

						// start new current field
						keep         = 1;
						// The field body starts after "${". The closing '}' at index i later gives
						// the range [currStart, i).
						currStart    = i + 2 /* ${ ends, plus next char */;
						start_col    = col;
						parsingMacro = true;

					}

					start_row = row;
					i       += keep;
					col     += keep;

				}

				break;

			}

			case '}': {

				if (parsingMacro) {

					// If matched stays false, the field is emitted as a plain FieldNode. Any "__"
					// field sets matched, even when it is unknown or malformed.
					boolean matched = false;

					// find a valid token

					if (
						(currStart + 1 < i) &&
						(textarray[currStart] == '_') &&
						(textarray[currStart + 1] == '_')
					) {

						int token_start = currStart + 2;
						int token_end = token_start;

						// iterate until whitespace or end of field

						while (
							(token_end < i) &&
							(!Character.isWhitespace(textarray[token_end]))
						) {

							++token_end;

						}

						int arg_start = token_end;

						// iterate through whitespace to beginning of args

						while (
							(arg_start < i) &&
							(Character.isWhitespace(textarray[arg_start]))
						) {

							++arg_start;

						}

						// Matching uses prefixes only, so "__iffy" is treated as "__if". The order
						// of the checks matters, because "endif" and "endfor" would otherwise be
						// caught by earlier prefixes.
						if (
							text.regionMatches(
								token_start, "if", 0,
								2    ) ||
							text.regionMatches(
								token_start, "unless", 0,
								6    )
						) {

							// If the field ends right after the keyword, arg_start equals i and
							// no '!' is read.
							boolean reverse =
								(arg_start < i) && (textarray[arg_start] == '!');

							if (reverse) {

								++arg_start;

								if (
									warnEnabled &&
									(arg_start < i) &&
									Character.isWhitespace(
										textarray[arg_start]
									)
								) {

									log.warn("line " + start_row +
										", col " + start_col + ": " +
										"whitespace after __" + text.substring(
											token_start,
											token_start + ((text.regionMatches(
												token_start, "if", 0,
												2
											)) ? 2 : (text.regionMatches(
												token_start, "unless", 0,
												6
											)) ? 6 : 0)
										) + " !"
									);

								}

							}

							if (arg_start < i) {

								// The if/unless choice XORed with '!' picks which of the two slots
								// gets Integer.MIN_VALUE; the other slot gets -1.
								TestToken test =
									new TestToken(
										textarray, start_row, start_col,
										((text.regionMatches(
											token_start, "if", 0,
											2	)
										) ^ reverse) ?
										Integer.MIN_VALUE : -1,
										((text.regionMatches(
											token_start, "if", 0,
											2	 )
										) ^ reverse) ?
										-1 : Integer.MIN_VALUE, 
										arg_start, i
									);

								instructions.add(test);
								// Conditionals and loops stay on the stack until they are resolved
								// by __else or __end*; their jump address is patched then.
								sp.push(test);

							} else {

								if (warnEnabled) log.warn("line " +
									start_row + ", col " + start_col +
									": " + "no argument for __" + text.substring(
										token_start,
										token_start + ((text.regionMatches(
											token_start, "if", 0,
											2	)
										) ? 2 : (text.regionMatches(
											token_start, "unless", 0,
											6	)
										) ? 6 : 0)
									) + ", ignoring"
								);

							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "equal", 0,
								5		) ||
							text.regionMatches(
								token_start, "notequal", 0,
								8		)
						) {

							if (arg_start < i) {

								EqualNode ifnode =
									new EqualNode(
										textarray, start_row, start_col,
										(text.regionMatches(
											token_start, "equal", 0,
											5)) ?
											Integer.MIN_VALUE : -1,
										(text.regionMatches(
											token_start, "equal", 0,
											5)) ?
											-1 : Integer.MIN_VALUE,
										arg_start, i
									);

								instructions.add(ifnode);
								sp.push(ifnode);

							} else {

								if (warnEnabled) log.warn("line " +
									start_row + ", col " + start_col +
									": " + "no argument for __" + text.substring(
										token_start,
										token_start + ((text.regionMatches(
											token_start, "equal", 0,
											5	)
										) ? 5 : (text.regionMatches(
											token_start, "notequal", 0,
											8 	)
										) ? 8 : 0)
									) + ", ignoring"
								);

							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "exists", 0,
								6		) ||
							text.regionMatches(
								token_start, "notexists", 0,
								9		)
						) {

							if (arg_start < i) {

								ExistsNode ifnode =
									new ExistsNode(
										textarray, start_row, start_col,
										(text.regionMatches(
											token_start, "exists", 0,
											6	)) ?
										Integer.MIN_VALUE : -1,
										(text.regionMatches(
											token_start, "exists", 0,
											6	)) ?
										-1 : Integer.MIN_VALUE,
										arg_start, i
									);

								instructions.add(ifnode);
								sp.push(ifnode);

							} else {

								if (warnEnabled) log.warn("line " +
									start_row + ", col " + start_col +
									": " + "no argument for __" + text.substring(
										token_start,
										token_start + ((text.regionMatches(
											token_start, "exists", 0,
											6	)
										) ? 6 : (text.regionMatches(
											token_start, "notexists", 0,
											9	)
										) ? 9 : 0)
									) + ", ignoring"
								);

							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "for", 0,
								3	)
						) {

							if (arg_start < i) {

								// Records its own index in the program, which is used as the
								// loop-back address for the Branch emitted at __else or __endfor.
								ForNode forNode =
									new ForNode(
										textarray, start_row, start_col,
										arg_start, i, instructions.size()
									);

								instructions.add(forNode);
								sp.push(forNode);

							} else {

								if (warnEnabled) log.warn("line " +
									start_row + ", col " + start_col +
									": " + "no argument for __for, ignoring"

								);
							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "!", 0,
								1	)
						) {

							if (arg_start < i) {

								Token2 comment =
									new CommentNode(
										textarray, start_row, start_col,
										arg_start, i
									);

								instructions.add(comment);
								
							}

							matched = true;
							
						} else if (
							text.regionMatches(
								token_start, "else", 0,
								4	)
						) {

							if (warnEnabled && (token_end != i)) {

								log.warn("line " + start_row + ", col " +
									start_col + ": " +
									"cruft after __else, ignoring"
								);

							}

							if (!sp.empty()) {

								// The stack holds only JumpTarget objects: the block openers
								// pushed above, or a Branch that replaced one at __else.
								JumpTarget sp_top = (JumpTarget) sp.pop();
   
								if (debugEnabled) {

									log.debug("line " + start_row +
										", col " + start_col +
										": " + (sp.size() + 1) + " Instruction" +
										(sp.empty() ? "" : "s" /* plural */) +
										" on stack"
									);

									log.debug("line " + start_row + ", col " +
										start_col + ": " + "top Instruction: <" +
										sp_top + ">"
									);
								
								}

								// if top of stack is a Branch node, then this
								// is a repeated __else clause and is ignored

								// if top of stack is a ForNode, we must deal
								// with the extra "else" code.
   
								if (sp_top instanceof Branch) {

									if (warnEnabled) log.warn("line " +
										start_row + ", col " + start_col +
										": " + "repeated __else, ignoring"
									);

								} else if (sp_top instanceof ForNode) {

									ForNode forNode = (ForNode) sp_top;

									if (forNode.getElsePosition() ==
										Integer.MIN_VALUE
									) {

										// Emits the loop-back jump before the else section; the
										// else section then starts at the next index.
										instructions.add(
											new Branch(
												start_row, start_col,
												forNode, forNode.getLoopIndex()
											)
										);

										forNode.setElsePosition(
											instructions.size()
										);

									} else if (warnEnabled) {

										log.warn("line " + start_row + ", col " +
											start_col + ": " +
											"repeated __else, ignoring"
										);

									}

								} else {

									// The Branch jumps over the else section. The conditional's
									// false path is pointed just past this Branch, at the start of
									// the else code.
									Branch branch =
										new Branch(
											start_row, start_col, (Token2) sp_top
										);

									instructions.add(branch);
									sp_top.setAddress(instructions.size());
									// The Branch replaces the conditional on the stack, so a later
									// __end* patches the Branch's address, which is the end of the
									// else section.
									sp_top = branch;   // update placeholder

								}

								sp.push(sp_top);     // push back where it was

							} else if (warnEnabled) {

								log.warn(
									"line " + start_row + ", col " + start_col +
									": " + "no starting conditional for __else, " +
									"ignoring __else"
								);

							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "endif", 0,
								5	) ||
							text.regionMatches(
								token_start, "endfor", 0,
								6	) ||
							text.regionMatches(
								token_start, "endexists", 0,
								9	) ||
							text.regionMatches(
								token_start, "endequal", 0,
								8	)
						) {

							// length of the matched __end keyword

							int token_len =
								(text.regionMatches(
									token_start, "endif", 0,
									5	)
								) ? 5 : (text.regionMatches(
									token_start, "endfor", 0,
									6	)
								) ? 6 : (text.regionMatches(
									token_start, "endequal", 0,
									8	)
								) ? 8 : 9;

							if (warnEnabled && (token_end != i)) {

								log.warn("line " + start_row + ", col " +
									start_col + ": " +
									"cruft after __" + text.substring(
										token_start,
										token_start + token_len
									) + ", ignoring"
								);

							}

							// there is something on the stack; search for
							// the matching TestToken

							if (!sp.empty()) {

								JumpTarget sp_top = (JumpTarget) sp.pop();
								Token2 sp_target;
								
								// if top of stack is a Branch node, then this
								// is a __else clause we must take care of.

								if (sp_top instanceof Branch) {

									sp_target =
										((Branch) sp_top).getTarget();

                                } else {

									sp_target = (Token2) sp_top;

                                }

								String missing = null;

								if (
									sp_target instanceof ExistsNode
								) {

									if (token_len != 9) {

										missing = "exists";

									}

								} else if (sp_target instanceof TestToken) {

									// The ExistsNode check must come first if ExistsNode is a
									// subtype of TestToken; otherwise it would be reported as
									// needing __endif.
									if (token_len != 5) {
						
										missing = "if";

									}

								} else if (
									sp_target instanceof ForNode
								) {

									if (token_len != 6) {

									missing = "for";

									}

								} else if (
									sp_target instanceof EqualNode
								) {

									if (token_len != 8) {

										missing = "equal";

									}

								}

								if (missing == null) {

									// Only a ForNode with no __else reaches here. A ForNode with
									// an __else is still on the stack itself, because the __else
									// code pushes it back unchanged.
									if (sp_top instanceof ForNode) {

										// need to check to see whether there
										// is an __else clause on this, and
										// if not add one

										ForNode sp_forNode = (ForNode) sp_top;

										if (sp_forNode.getElsePosition() ==
											Integer.MIN_VALUE
										) {

											instructions.add(
												new Branch(
													start_row, start_col,
													sp_forNode, sp_forNode.getLoopIndex()
												)
											);

										}

									}

									// Points the opener, or its else-Branch, past the last
									// instruction of the block.
									sp_top.setAddress(instructions.size());

								} else {

									if (warnEnabled) log.warn("line " +
										start_row + ", col " + start_col +
										": " + "found " + text.substring(
											token_start -2,
											token_start + token_len
										) + ", expected __end" + missing +
										", ignoring " + text.substring(
											token_start -2,
											token_start + token_len
										)
									);

									// On a mismatched __end*, the block stays open so that the
									// correct terminator can still close it.
									sp.push(sp_top);

								}

							} else if (warnEnabled) {

								log.warn("line " + start_row + ", col " +
									start_col + ": " +
									"no starting __" +
									text.substring(
										token_start +3,
										token_start + token_len
									) + " for " + text.substring(
										token_start -2,
										token_start + token_len
									) + ", ignoring " + text.substring(
										token_start -2,
										token_start + token_len
									)

								);

							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "set", 0,
								3	)
						) {

							if (arg_start < i) {

								SetToken set =
									new SetToken(
										textarray, start_row, start_col,
										arg_start, i
									);

								instructions.add(set);

							} else {

								if (warnEnabled) log.warn("line " + start_row +
									", col " + start_col + ": " +
									"no argument for __set, ignoring"
								);

							}

							matched = true;

						} else if (
							text.regionMatches(
								token_start, "reset", 0,
								5	)
						) {

							if (arg_start < i) {

								ResetToken reset =
									new ResetToken(
										textarray, start_row, start_col,
										arg_start, i
									);

								instructions.add(reset);

							} else {

								if (warnEnabled) log.warn("line " + start_row +
									", col " + start_col + ": " +
									"no argument for __reset, ignoring"
								);

							}

							matched = true;

						} else {

							if (warnEnabled) log.warn("line " + start_row +
								", col " + start_col + ": " +
								"fields starting with __ reserved for " +
								"future use, ignoring"
							);

							matched = true;

						}

					}

					if (!matched) {

						// field node

						FieldNode field =
								new FieldNode(
									textarray, start_row, start_col,
									currStart, i
								);

						instructions.add(field);

					}

					parsingMacro = false;
					currStart    = i +
						1 /* i is at } */;
					start_col    = col + 1;
					start_row    = row;

				}

				break;

			}

			default: {

				break;

			}

		}

		++col;

	}

	if (debugEnabled) log.debug("Parsing complete");

	// if nothing was added, this is a constant string

	if (currStart == 0) {

		source = text;

		if (log.isInfoEnabled()) log.info("Template is constant");

	} else {

		// Flushes the trailing text after the last field. A field left open at the end has already
		// moved currStart past TEXTLEN.
		if (i > currStart) {

			Token2 literal =
                    new LiteralToken(
						textarray, start_row, start_col,
						currStart, i
					);

			instructions.add(literal);

		}

		if (warnEnabled) {

			String missing = null;
			int size = sp.size();
			
			for (int j = 0;  j < size;  ++j) {

				Token2 sp_element = (Token2) sp.get(j);
				
				if (sp_element instanceof Branch) {

					sp_element = ((Branch) sp_element).getTarget();
					
				}

				if (sp_element instanceof ExistsNode) {

					missing = "__endexists";

				} else if (sp_element instanceof TestToken) {

					missing = "__endif";

				} else if (sp_element instanceof EqualNode) {

					missing = "__endequal";

				} else if (sp_element instanceof ForNode) {

					missing = "__endfor";

				}

				// The position printed comes from getStart/getEnd, not from the row and column of
				// the opener.
				log.warn("line " + sp_element.getStart() + ", col " +
					sp_element.getEnd() + ": " + "no matching " + missing +
					", assuming " + missing + " at end"

				);

			}

		}

		// drain the stack matching up as best we can

		while (!sp.empty()) {

			// Any block still open is closed at the end of the program, with the same loop-back
			// handling as __endfor.
			JumpTarget top = (JumpTarget) sp.pop();

            if (top instanceof ForNode) {

				ForNode forNode = (ForNode) top;

				if ( forNode.getElsePosition() == Integer.MIN_VALUE) {

					instructions.add( new Branch ( start_row, start_col, forNode, forNode.getLoopIndex()));

				}

			}

			top.setAddress( instructions.size());

		}

		program =
			(Token2[]) instructions.
                toArray(new Token2[instructions.size()]);

		if (log.isInfoEnabled()) log.info("Template results in a " +
			program.length + " instruction program"
		);

	}

	if (doStats) {

		long elapsed = System.currentTimeMillis() - start;
		String description = text;
		// The description is cut to 32 characters for the log line.
		if (description.length() > 32) description = description.substring(0, 32);

		if (stats != null) {

			ParseStats.recordParse (stats, textarray.length, elapsed);
			stats.logStats ( log, Level.WARN, description);

		}

		if (statsEnabled) {

			ParseStats.recordParse (com.norsarix.templateengine.compile.Template.stats, textarray.length, elapsed);
			com.norsarix.templateengine.compile.Template.stats.logStats ( log, Level.WARN, description);

		}

	}

	if (log.isDebugEnabled()) dumpToLog();
	
}

/**
 * Loads a class by name, reporting a missing class as NoClassDefFoundError.
 * 
 * @param className fully qualified name of the class
 * @return the loaded class
 */

static Class loadClass(String className) {

	try {

		return Class.forName(className);

	} catch (ClassNotFoundException e) {

		throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);

	}
}

/**
 * Returns the logger shared by the template classes.
 * 
 * @return the template logger
 */

static Logger getLog() { 

	return log;

}

/**
 * Renders the template with parameter substitution, without a ParseStats instance.
 *
 * @param map              Hash of objects used for macro substitution
 *
 * @see ParseStats
 */

public String render(Map map) {

	return render ( map, null);
  
}

/** The same as render(Map). */
public String fill(Map map) {
	return render(map);
}

/**
 * Renders the template with parameter substitution. Statistics are collected for the run if a ParseStats is given or the collection flag is set.
 *
 * @param map              Hash of objects used for macro substitution
 * @param stats            ParseStats instance to place statistics; can be null
 *
 * @see ParseStats
 */

public String render(Map map, ParseStats stats) {

	boolean   debugEnabled  = log.isDebugEnabled();
	boolean doStats = statsEnabled || (stats != null);
	long start = System.currentTimeMillis();

	if (program == null) {
		
		if (doStats) {

			long elapsed = System.currentTimeMillis() - start;
			String description = source;
			if (description.length() > 32) description = description.substring(0, 32);

			if (stats != null) {

				ParseStats.recordRun (stats, source.length(), elapsed);
				stats.logStats ( log, Level.WARN, description);

			}

			if (statsEnabled) {

				ParseStats.recordRun (com.norsarix.templateengine.compile.Template.stats, source.length(), elapsed);
				com.norsarix.templateengine.compile.Template.stats.logStats ( log, Level.WARN, description);

			}

		}

		if (log.isInfoEnabled()) log.info("Returning " + source.length() + " character literal string");

		return source;

	}

	// Wraps plain maps so that every instruction sees an EncodedTemplateMap.
	if (!(map instanceof EncodedTemplateMap)) {
		
		map = new EncodedTemplateMap(map);
		
	}

	Token2[]   program     = this.program;
	// Scratch map shared by the instructions during a run. It is cleared between the measure pass
	// and the render pass, so that state set in the first pass does not leak into the second.
	Map temp = new EncodedTemplateMap();

	int[]      size      = new int[] {0};
	int        i;

	// each instruction receives the following pc and returns the next pc

	for (i = 0; i < program.length; ) {

		if (debugEnabled) log.debug("Measuring " + program[i]);

		// The first pass only sums the output length, so the buffer can be allocated once at its
		// final size.
		i = program[i].measure(size, map, temp, i + 1);

	}

	StringBuffer rendered = new StringBuffer(size[0]);

	for (i = 0, temp.clear(); i < program.length; ) {

		if (debugEnabled) log.debug("Executing " + program[i]);

		i = program[i].render(rendered, map, temp, i + 1);

	}

	if (doStats) {

		long elapsed = System.currentTimeMillis() - start;
		String description = rendered.toString();
		if (description.length() > 32) description = description.substring(0, 32);

		if (stats != null) {

			ParseStats.recordRun (stats, rendered.length(), elapsed);
			stats.logStats ( log, Level.WARN, description);

		}

		if (statsEnabled) {

			ParseStats.recordRun (com.norsarix.templateengine.compile.Template.stats, rendered.length(), elapsed);
			com.norsarix.templateengine.compile.Template.stats.logStats ( log, Level.WARN, description);

		}

	}

	// A mismatch means measure and render disagree for some instruction. The output is still
	// returned; only a warning is logged.
	if ((rendered.length() != size[0]) && (log.isEnabledFor(Level.WARN))) {

		log.warn("expected a size of " + size[0] + ", got " + rendered.length());

	}

	if (log.isInfoEnabled()) log.info("Returning " + rendered.length() + " character string");

	return rendered.toString();

}

/**
 * Dumping the Template sends a summary and each instruction to the log at the DEBUG level.
 */

public void dumpToLog() {

	CapturingPrintStream ps = new CapturingPrintStream();

	// A constant template is reported as a one-instruction program, matching the single literal
	// that dump prints.
	ps.println((this.program == null ? 1 : this.program.length) + " instruction program:" );
	dump(ps);

	log.debug ( ps.toString());

}

/**
 * Dumping the Template sends a summary and each instruction.
 * @param ps the stream to dump contents to.
 */

public void dump(PrintStream ps) {

	Token2[] program   = this.program;
	int      count;
	int      i;

	// simple rendering in case program didn't make it

	if (program == null) {

		LiteralToken literal =
			new LiteralToken(
				this.source.toCharArray(), 1, 1, 0, this.source.length()
			);

		ps.println(literal.describe ( 1, 1)); 

		return;

	}

	// collect the "jump to" locations

	Set jumpToSet = new HashSet();
	count = program.length;

	for (i = 0; i < count; ++i) {

		Token2 element = program[i];

		if (element instanceof JumpTarget) {

			JumpTarget jt = (JumpTarget) element;

			// Collects every address that is jumped to, so describe can label those instructions
			// with their index.
			jumpToSet.add(new Integer(jt.getAddress()));

			if (element instanceof ForNode) {

				ForNode forNode = (ForNode) element;

				jumpToSet.add( new Integer( forNode.getElsePosition()));
			}

		}

	}

	// write out the program

	for (i = 0; i < count; ++i) {

		ps.println(program[i].describe ( jumpToSet.contains(new Integer(i)) ? i : Integer.MIN_VALUE, count));
	}
}

}
