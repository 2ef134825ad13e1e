/*
 * Builds the HTML and the template properties for a field's caption: the text, optionally wrapped
 * in a label tied by its for attribute to an input, and optionally in a span carrying id and
 * class. toHtml caches its output in html, and each setter clears that cache when the new value
 * differs from the stored one, so the next toHtml rebuilds it.
 */
package com.norsarix.envelope;

import com.norsarix.util.JsonCodec;
import com.norsarix.util.StringConversion;

import java.util.Map;

/**
 * Represents an HTML &lt;label> tag.
 */
public class FieldLabel {
	private String text;
	private String cssClass;
	private String id;
	private String forId;
	private String html;

	/**
	 * Example: id "a", forId "k" and text "Key" give <span id='a'><label
	 * for='k'>Key</label></span>; with none of id, cssClass or forId set, the result is the text
	 * alone.
	 */
	public String toHtml() {
		String result = html;
		if (result == null) {
			StringBuffer buf = new StringBuffer();
			boolean doSpan = id != null || cssClass != null;
			if (doSpan) {
				buf.append("<span");
				if (id != null)
					buf.append(' ').append(PassphraseForm.htmlAttribute("id", id));
				if (cssClass != null)
					buf.append(' ').append(PassphraseForm.htmlAttribute("class", cssClass));
				buf.append('>');
			}
			if (forId != null)
				buf.append("<label ").append(PassphraseForm.htmlAttribute("for", forId)).append('>');
			buf.append(text);
			if (forId != null)
				buf.append("</label>");
			if (doSpan)
				buf.append("</span>");
			html = result = buf.toString();
		}
		return result;
	} // toHtml

	public StringBuffer appendJson(StringBuffer arg, String newLine, String keyLabel) {
		return arg.append(JsonCodec.quote(keyLabel, '\'')).append(':').append(JsonCodec.quote(text, '\''));
	}

	/**
	 * Keys start at prefix plus ".title", or just "title" for a null or empty prefix. The .text
	 * and .JStext keys are added beside it, and the .id, .class and .for keys only when those
	 * values are set.
	 */
	public void fillMap(Map map, String prefix) {
		String key = PassphraseForm.prefixName(prefix, "title");
		map.put(key, toHtml());
		map.put(new StringBuffer().append(key).append(".text").toString(), text);
		map.put(new StringBuffer().append(key).append(".JStext").toString(), StringConversion.JSEscape(text));
		if (id != null)
			map.put(new StringBuffer().append(key).append(".id").toString(), id);
		if (cssClass != null)
			map.put(new StringBuffer().append(key).append(".class").toString(), cssClass);
		if (forId != null)
			map.put(new StringBuffer().append(key).append(".for").toString(), forId);
	}

	public void setText(String value) {
		if (!(text == null ? value == null : text.equals(value)))
			html = null;
		// Throws on a null or empty value, because the text is required.
		text = PassphraseForm.checkRequired(value, true);
	}

	public void setId(String arg) {
		if (id == null ? arg != null : !id.equals(arg))
			html = null;
		id = PassphraseForm.cleanValue(arg);
	} // setId

	public void setCssClass(String arg) {
		if (cssClass == null ? arg != null : !cssClass.equals(arg))
			html = null;
		cssClass = PassphraseForm.cleanValue(arg);
	} // setCssClass

	public void setForId(String arg) {
		if (forId == null ? arg != null : !forId.equals(arg))
			html = null;
		forId = PassphraseForm.cleanValue(arg);
	} // setForId()

}
