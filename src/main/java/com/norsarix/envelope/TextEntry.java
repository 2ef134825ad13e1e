/*
 * Describes one text or password input of the passphrase form and renders it three ways: as an
 * HTML input tag, as a JSON object and as template properties. Its name is derived from its
 * position index, which the owning field sets. toHtml caches its tag in html until a setter
 * changes a value that the tag depends on.
 */
package com.norsarix.envelope;

import com.norsarix.util.JsonCodec;

import java.util.Map;

/**
 * Represents a text input field
 */
public class TextEntry {
	private boolean password;
	private String title;
	private String id;
	private String cssClass;
	private int size;
	private int maxLength;
	private int index;
	private String html;
	
	public void setPassword(boolean value) {
		if (password != value)
			html = null;
		password = value;
	}

	public void setIndex(int arg) {
		if (arg < 0)
			throw new IllegalArgumentException("invalid index " + arg);
		// The index determines the name attribute, so the cached tag is dropped when it changes.
		if (index != arg)
			html = null;
		index = arg;
	}

	public void setTitle(String arg) {
		if (!(title == null ? arg == null : title.equals(arg)))
			html = null;
		title = PassphraseForm.cleanValue(arg);
	}

	public String toHtml() {
		String result = html;
		if (result == null) {
			StringBuffer buf = new StringBuffer();
			// Example: index 0, password and size 20 give <input type=password name='key1'
			// size=20>.
			buf.append("<input type=").append(password ? "password" : "text").append(' ').append(
					PassphraseForm.htmlAttribute("name", getName()));
			// size stays 0 until setSize is called, so an unsized entry gets no size attribute;
			// maxlength is likewise written only when positive.
			if (size > 0)
				buf.append(" size=").append(size);
			if (maxLength > 0)
				buf.append(" maxlength=").append(maxLength);
			if (id != null)
				buf.append(' ').append(PassphraseForm.htmlAttribute("id", id));
			if (cssClass != null)
				buf.append(' ').append(PassphraseForm.htmlAttribute("class", cssClass));
			if (title != null)
				buf.append(' ').append(PassphraseForm.htmlAttribute("title", title));
			buf.append('>');
			html = result = buf.toString();
		}
		return result;
	}

	public StringBuffer appendJson(StringBuffer arg, String newLine, String entryName) {
		// 'size' is written even while it is still 0. The title pair gets its leading comma from
		// appendJsonPair, because the buffer is never empty at that point.
		arg.append(JsonCodec.quote(entryName, '\'')).append(":{'size':").append(size);
		if (maxLength > 0)
			arg.append(',').append("'maxlen':").append(maxLength);
		if (password)
			arg.append(",'flags':1");
		PassphraseForm.appendJsonPair(arg, "title", title);
		return arg.append('}');
	}

	public void fillMap(Map map, String prefix) {
		String key = PassphraseForm.prefixName(prefix, "entry");
		map.put(key, toHtml());
		map.put(new StringBuffer().append(key).append(".size").toString(), String.valueOf(size));
		map.put(new StringBuffer().append(key).append(".name").toString(), getName());
		if (password)
			map.put(new StringBuffer().append(key).append(".obscure").toString(), "1");
		if (id != null)
			map.put(new StringBuffer().append(key).append(".id").toString(), id);
		if (cssClass != null)
			map.put(new StringBuffer().append(key).append(".class").toString(), cssClass);
		if (title != null)
			map.put(new StringBuffer().append(key).append(".title").toString(), title);
		if (maxLength > 0)
			map.put(new StringBuffer().append(key).append(".maxlen").toString(), String.valueOf(maxLength));
	}

	public String getName() {
		// Index 0 gives "key1" and index 2 gives "key3".
		return new StringBuffer().append("key").append(index + 1).toString();
	}

	public void setSize(int arg) {
		if (arg > 0) {
			if (size != arg)
				html = null;
			size = arg;
		} else
			throw new IllegalArgumentException("size must be positive");
	}

	public void setMaxLength(int value) {
		if (maxLength != value)
			html = null;
		// Any value is stored, but a zero or negative one leaves out both the maxlength attribute
		// and the maxlen key.
		maxLength = value;
	}

	public void setCssClass(String value) {
		if (cssClass == null ? value != null : !cssClass.equals(value))
			html = null;
		cssClass = PassphraseForm.cleanValue(value);
	} // setCssClass

	public void setId(String arg) {
		if (id == null ? arg != null : !id.equals(arg))
			html = null;
		id = PassphraseForm.cleanValue(arg);
	}

	/**
	 * Read by the owning field to set its label's for attribute.
	 */
	public String getId() {
		return id;
	}

}
