/*
 * Removes each block that runs from an opening marker through the next closing marker. Two
 * matchers scan the body, and the text between blocks is copied into a builder.
 */
package com.cisco.bce.html;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleHtmlRemover implements HtmlRemover {

	@Override
	public String removeTag(final CharSequence theBody, final Tag theTag) {

		final Pattern startPattern = theTag.getStartPattern();
		final Pattern endPattern = theTag.getEndPattern();

		int startPtr = 0;

		final StringBuilder result = new StringBuilder();

		final Matcher startPatternMatcher = startPattern.matcher(theBody);
		Matcher endPatternMatcher = null;
		if (endPattern != null) {
			endPatternMatcher = endPattern.matcher(theBody);
		}

		while (startPatternMatcher.find(startPtr)) {

			result.append(theBody.subSequence(startPtr, startPatternMatcher.start()));

			int tagEnd = startPatternMatcher.end();
			// If no closing marker follows, only the opening marker is cut and scanning resumes
			// after it; for example, "a<script>b" gives "ab".
			if (endPatternMatcher != null && endPatternMatcher.find(tagEnd)) {
				startPtr = endPatternMatcher.end();
				continue;
			}
			startPtr = startPatternMatcher.end();
		}
		// startPtr stays zero only when no opening marker was found, so the whole body is copied
		// unchanged.
		if (startPtr == 0) {

			result.append(theBody);
		} else {
			result.append(theBody.subSequence(startPtr, theBody.length()));
		}
		return result.toString();
	}

}
