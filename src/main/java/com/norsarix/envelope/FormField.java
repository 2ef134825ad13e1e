package com.norsarix.envelope;

import java.util.Map;

/**
 * Describes a field in the passphrase form: the key box, the label, the position
 * of label with respect to the entry box etc.
 */
public class FormField {
	/**
	 * Holds 'l', 'r', 't' or 'b' once set; until then it is the zero char, and render falls back
	 * to the label-left layout.
	 */
	private char position;
	private TextEntry entry;
	private FieldLabel label;
	private String name;
	private int index;
	private String html;

	public void setPosition(char position) {
		if (position != 'l' && position != 'r' && position != 't' && position != 'b')
			throw new IllegalArgumentException("invalid position `" + position + '\'');
		// The cached HTML is dropped only when the layout actually changes.
		if (this.position != position)
			html = null;
		this.position = position;
	} // setPosition

	public void setName(String name) {
		this.name = PassphraseForm.checkRequired(name, true);
	}

	public void setIndex(int arg) {
		if (arg < 0)
			throw new IllegalArgumentException("invalid index " + arg);
		// The entry must be set first; its index changes the name key<n+1>.
		entry.setIndex(index = arg);
	}

	public void setEntry(TextEntry entry) {
		if (entry == null)
			throw new NullPointerException();
		this.html = null;
		this.entry = entry;
		// Passes on the index already held, so the order of setEntry and setIndex doesn't matter.
		this.entry.setIndex(index);
		if (label != null)
			label.setForId(entry.getId());
	}

	public void setLabel(FieldLabel label) {
		if (label == null)
			throw new NullPointerException();
		this.html = null;
		this.label = label;
		if (entry != null)
			label.setForId(entry.getId());
	} // setLabel()

	/**
	 * Returns the HTML of the label and the entry, laid out by the position;
	 * the result is cached until the field changes.
	 */
	public String render() {
		String result = html;
		if (result == null) {
			// Sets the label's for id again in case the entry's id changed after both were
			// attached.
			label.setForId(entry.getId());
			// Label and entry both need to be set, or this throws NullPointerException.
			String labelHtml = label.toHtml(), entryHtml = entry.toHtml();
			switch (position) {
			case 'b':
				result = entryHtml + "<br>" + labelHtml;
				break;
			case 'r':
				result = entryHtml + "&nbsp;" + labelHtml;
				break;
			case 't':
				result = labelHtml + "<br>" + entryHtml;
				break;
			default: // case 'l'
				result = labelHtml + "&nbsp;" + entryHtml;
			}
			html = result;
		}
		return result;
	}

	public StringBuffer appendJson(StringBuffer arg, String newLine) {
		arg.append('{');
		label.appendJson(arg, newLine, "title").append(',').append(newLine);
		entry.appendJson(arg, newLine, "entry").append(',').append(newLine);
		arg.append("'position':'").append(position).append("'");
		// The separator comes from appendJsonPair, which adds a comma only because the buffer is
		// already non-empty.
		PassphraseForm.appendJsonPair(arg, "name", name);
		return arg.append('}');
	}

	/**
	 * Adds field's data to <code>map</code> (adds properties only).
	 * 
	 * @param map
	 *            The map to add to
	 * @param prefix
	 *            The name to make unique the names of the added properties
	 */
	public void fillMap(Map map, String prefix) {
		label.setForId(entry.getId());
		String prefixed = PassphraseForm.prefixName(prefix, name);
		label.fillMap(map, prefixed);
		entry.fillMap(map, prefixed);
		map.put(prefixed, render());
		// Stored as a Character, not a String, unlike the other map entries.
		map.put(new StringBuffer().append(prefixed).append(".position").toString(), new Character(position));
	}

}
