/*
 * Defines a contract for cutting one kind of HTML block out of text; each Tag carries one compiled
 * regex for the block's opening marker and one for its closing marker.
 */
package com.cisco.bce.html;

import java.util.regex.Pattern;

public interface HtmlRemover {

	enum Tag {
		SCRIPT(Pattern.compile("<[ ]*script[^>]*>"), Pattern.compile("</[ ]*script[^>]*>")),
		STYLE(Pattern.compile("<[ ]*style[^>]*>"), Pattern.compile("</[ ]*style[^>]*>")),
		/**
		 * The comment markers allow spaces between characters, so "< ! - -" still counts as an
		 * opening marker.
		 */
		COMMENT(Pattern.compile("<[ ]*?![ ]*?-[ ]*?-"), Pattern.compile("-[ ]*?-[ ]*?>"));

		private Pattern mStartPattern;
		private Pattern mEndPattern;

		Tag(Pattern theStartPattern, Pattern theEndPattern) {
			mStartPattern = theStartPattern;
			mEndPattern = theEndPattern;
		}

		public Pattern getEndPattern() {
			return mEndPattern;
		}

		public Pattern getStartPattern() {
			return mStartPattern;
		}
	};

	String removeTag(CharSequence theBody, Tag theTag);
}
