/*
 * Picks a file-name extension for a resource. The lowercased MIME type of its content type is
 * looked up in a shared map first. When that yields nothing, the resource's numeric type chooses a
 * fallback.
 */
package com.norsarix.htmlres;

import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class FileExtensions {
	private static final Logger logger = Logger.getLogger(FileExtensions.class);
	
	private static Map cache = new MimeExtensionMap();
	
	
	public static String getExtension (Resource resource) {
		ContentType2 contentType = resource.getContentType();
		String ext = null;
		
		if (contentType != null) {
			ext = (String)cache.get(contentType.getMimeType().toLowerCase());
		}
		
		// Reached when there is no content type or the MIME type is unmapped: type 1 gives
		// ".html", type 3 gives ".txt", and any other type gives an empty string.
		if (ext == null) {
			switch (resource.getType()) {
			case 1: ext = ".html"; break;
			case 3: ext = ".txt"; break;
			default: ext = "";
			}
		}
		
		return ext;
	}
	
	
	private static final Pattern tagStartPattern =
	   	Pattern.compile ("<(img|link|script|a|base)(?=\\s+)", Pattern.CASE_INSENSITIVE);
	private static final Map tagAttributes = new TagAttributeMap();
	private static final Pattern attributePattern = Pattern.compile (
		"(\\s+([a-zA-Z][a-zA-Z0-9.-]+)" +
			"(?:\\s*=\\s*(?:([\"'])(.*?)\\3|([a-zA-Z0-9._:-]+)))?)" +
			"(\\s*>)?", Pattern.CASE_INSENSITIVE);
	
}
