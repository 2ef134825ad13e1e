package com.norsarix.templateengine.registry;

import com.norsarix.htmlres.ContentType2;
import com.norsarix.htmlres.FileExtensions;
import com.norsarix.htmlres.Resource;
import com.norsarix.templateengine.Template;
import com.norsarix.util.FileUtils;
import com.norsarix.util.StringConversion;
import com.norsarix.util.UrlCodec;

import java.io.File;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/** This class represents an email template.
 */
public class EmailTemplate {
	private TemplateRegistry registry;
	private String path = "";            // Location of the template files
	private String mimeType = "text/plain";
	private String appName = "postx";    // Application name, also passed to the registry as the engine name


	private EmailTemplate() {
	}


	public EmailTemplate(TemplateConfig config) throws IOException {
		init(config.path, config.mimeType, config.appName, config.encoding);
	}


	/** Escape all the strings in an object
	 * (but not the objects within the object).
	 *@param raw object containing strings to be encoded
	 * @param encoding 1 to make these into URLs
	 * or 2 to HTML- encode them
	 * @return object as modified
	 */

	private Object escapeValues(Object raw, int encoding) {
		int i;  // Index of element to be escaped
		Object result = null;
		// First see if the object can be handled as a list.

		if (raw instanceof Vector
				|| raw instanceof ArrayList
				|| raw instanceof LinkedList) {
			int max;  // Maximum element index
			List list = (List) raw;
			List newList = null;
			max = list.size();
			if (raw instanceof Vector) newList = new Vector(max);
			else if (raw instanceof ArrayList) newList = new ArrayList(max);
			else if (raw instanceof LinkedList) newList = new LinkedList();
			for (i = 0; i < max; i++) {
				Object o = list.get(i);
				// An element that is not a String is left out, so later String elements
				// are appended to the shorter list.
				if (o instanceof String) {
					String raw1 = (String) o;  // Object to be escaped
					// An encoding other than 1 or 2 adds nothing for that element.
					switch (encoding) {
						case 1:
							newList.add(UrlCodec.encode(raw1));
							break;
						case 2:
							newList.add(StringConversion.HTMLEscape(raw1));
							break;
					}
				}
			}
			result = newList;

			// Try it as an array - String[] type

		} else if (raw instanceof String[]) {
			String[] newList;  // Output array
			String[] list = (String[]) raw;
			newList = new String[list.length];
			result = newList;
			for (i = 0; i < list.length; i++) {
				String raw1 = (String) list[i];
				switch (encoding) {
					case 1:
						newList[i] = UrlCodec.encode(raw1);
						break;
					case 2:
						newList[i] = StringConversion.HTMLEscape(raw1);
						break;
				}
			}

			// Finally, see if it's a String.

		} else if (raw instanceof String) {
			String newList;  // Output string field
			String list = (String) raw;
			// With an encoding other than 1 or 2, the result stays null.
			switch (encoding) {
				case 1:
					newList = UrlCodec.encode(list);
					result = newList;
					break;
				case 2:
					newList = StringConversion.HTMLEscape(list);
					result = newList;
					break;
			}
		}
		return result;
	}


	/** Configure an uninitialized EmailTemplate.
	 *@param newPath the location of the template files
	 *@param newMimeType the output type of the template files (e.g. text/html, text/plain)
	 * @param appName the textual name of this application, used as the engine name
	 *@param newEncoding the encoding mechanism to be used for emails
	 * @throws java.io.IOException
	 */
	private void init(String newPath, String newMimeType, String appName, String newEncoding) throws IOException {
		File file;           // file corresponding to the directory containing emails
		String parIn;         // input name of the directory containing the templates
		String parName;  // Name of the email directory with a trailing separator
		path = newPath;
		mimeType = newMimeType;
		this.appName = appName;
		file = new File(newPath);
		parIn = file.getParent();
		if (parIn == null) parIn = file.getAbsoluteFile().getParent();
		// A path with no parent directory, even when made absolute, never creates the registry,
		// so a later render fails at registry.find.
		if (parIn != null) {
			parName = !parIn.endsWith(File.separator) ? parIn + File.separator : parIn;
			parIn = file.getName();
			// The last path element becomes the template base name, and its parent becomes the
			// directory that gets scanned.
			registry = new TemplateRegistry(parName, parIn, appName, newEncoding);
		}
	}


	/** Add the names of the attachments in a TOC collection to the output context,
	 * as plain, URL-encoded and HTML-escaped lists.
	 * Call this for each TOC collection in the context.
	 *@param context map of global fields
	 * @param toc collection of TOC items
	 * @param tocName name to give to the TOC list
	 */
	private void addAttachmentLinks(Map context, Collection toc, String tocName) {
		Vector fileNames;  // Output textual filenames
		Vector encodedNames;  // URL-encoded filenames
		Vector escapedNames;  // HTML-escaped names
		int autoNames = 1;     // Number used in generated names, counts reported resources
		fileNames = new Vector();
		escapedNames = new Vector();
		encodedNames = new Vector();
		Resource res;     // resource being looked at
		Iterator walker = toc.iterator();
		while (walker.hasNext()) {
			res = (Resource) walker.next();
			// Resources with the 0x10 flag set are skipped entirely and do not advance the
			// autoNames counter.
			if ((res.getFlags() & 0x10) == 0) {
				String storageName;           // actual name of the file used to make the message
				String extension;            // filename extension
				// The display name falls back from the original name to getName2 to a generated
				// name such as "attachment3" plus an extension.
				storageName = res.getOriginalName();
				if (storageName == null) {
					storageName = res.getName2();
					if (storageName == null) {
						storageName = "attachment" + autoNames
								+ FileExtensions.getExtension(res);
					}
				}

				fileNames.add(storageName);
				escapedNames.add(StringConversion.HTMLEscape(storageName));

				// The storage name prefers getName2 over the display name and is then cleaned by
				// FileUtils.sanitizeFileName when that returns a value.
				if (res.getName2() != null) storageName = res.getName2();
				String security = FileUtils.sanitizeFileName(storageName);
				if (security != null) storageName = security;

				int dotPos = storageName.lastIndexOf('.');  // Position of the extension dot in storageName
				if (dotPos < 0) {
					ContentType2 contentType = res.getContentType();
					// A name with no extension gets ".eml" only when its MIME type is
					// message/rfc822, and nothing otherwise.
					extension = (contentType != null ? contentType.getMimeType() : "")
							.equalsIgnoreCase("message/rfc822") ? ".eml" : "";
				} else {
					extension = storageName.substring(dotPos);
					storageName = storageName.substring(0, dotPos);
				}

				int appendage = 0;  // Autoincrement, e.g. 2 means name+2.extension
				String candidate, suffix;
				// This finds a name whose URL-encoded form is not yet used, so "a.pdf" taken
				// becomes "a1.pdf", then "a2.pdf".
				do {
					suffix = appendage == 0 ? "" : Integer.toString(appendage);
					candidate = storageName + suffix + extension;
					suffix = UrlCodec.encode(candidate);
					appendage++;
				} while (encodedNames.contains(suffix));
				// The resource is renamed as a side effect, so the toc passed in is changed.
				res.setName(candidate);
				encodedNames.add(suffix);
				autoNames++;
			}
		}
		context.put(tocName, fileNames);
		context.put("enc-url-" + tocName, encodedNames);
		context.put("enc-html-" + tocName, escapedNames);
	}


	/** Render the email for a locale.
	 *Returns a string which is the complete email.
	 *@param context map of field names to their values, e.g. "name"-&gt;"John Doe"
	 * @param locale the locale that we're generating this email in
	 * @return the string of the generated email, or null if no template was found
	 * @throws java.io.IOException
	 */
	public String render(Map context, Locale locale) throws IOException {
		Template template;
		String baseTemName = "." + File.separator;

		// Builds a key such as "./en/US/" from whichever locale parts are not empty, matching the
		// registry keys.
		if (locale.getLanguage().length() > 0) {
			baseTemName = baseTemName + locale.getLanguage();
			baseTemName = baseTemName + File.separator;
		}
		if (locale.getCountry().length() > 0) {
			baseTemName = baseTemName + locale.getCountry();
			baseTemName = baseTemName + File.separator;
		}
		if (locale.getVariant().length() > 0) {
			baseTemName = baseTemName + locale.getVariant();
			baseTemName = baseTemName + File.separator;
		}

		// HTML output gets escaped values in a copy of the context, so the caller's map is left
		// untouched.
		if (mimeType.indexOf("html") != -1 || mimeType.indexOf("htm") != -1) {
			Map newContext = new HashMap(context);

			for (Object o : ((Map) context).keySet()) {
				String key = (String) o;
				Object value = context.get(key);
				// Each "toc-X" entry produces lists named "X", "enc-url-X" and "enc-html-X" in the
				// new context. The value must be a Collection of Resource objects.
				if (key.startsWith("toc-")) addAttachmentLinks(newContext, (Collection) value, key.substring(4));

				Object escaped = null;
				// Prefixes are matched ignoring case here, but the toc- and raw- checks are
				// case-sensitive.
				if (key.toLowerCase().startsWith("enc-url-")) escaped = escapeValues(value, 1);
				else if (key.toLowerCase().startsWith("enc-html-")) escaped = escapeValues(value, 2);

				if (escaped != null) {
					if (value instanceof Vector) newContext.put(key, (Vector) escaped);
					else if (value instanceof ArrayList) newContext.put(key, (ArrayList) escaped);
					else if (value instanceof LinkedList) newContext.put(key, (LinkedList) escaped);
					else if (value instanceof String[]) newContext.put(key, (String[]) escaped);
					else if (value instanceof String) newContext.put(key, (String) escaped);

				} else if (value != null && value instanceof String) {
					// The unescaped subject is also kept as "raw-subject".
					if (key.equals("subject")) newContext.put("raw-" + key, value);
					if (!key.startsWith("raw-"))        // Don't re-escape the "raw-*" versions of special fields
						newContext.put(key, StringConversion.HTMLEscape((String) value, false));
				} // end html escape
			} // end value processing

			context = newContext;
		}

		// If no template exists for the full locale, the lookup falls back to ever less specific
		// directories.
		template = registry.find(baseTemName);

		String retValue = null;
		if (template == null) retValue = null;
		else {
			StringWriter out = new StringWriter();
			template.write(context, null, out);
			retValue = out.toString();
		}

		return retValue;
	}

}
