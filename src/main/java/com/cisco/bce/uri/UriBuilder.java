package com.cisco.bce.uri;

import android.net.Uri;

import com.cisco.bce.dbObject.Folder;
import com.cisco.bce.envelope.TocAnalyzer$Type;

import java.util.HashMap;
import java.util.Map;

public final class UriBuilder {
	
	/**
	 * Both maps are filled once in the static initializer and never changed afterwards.
	 */
	private static Map FOLDER_NAMES = new HashMap();
	private static Map PART_NAMES;
	
	static {
		FOLDER_NAMES.put(Folder.INBOX, "inbox");
		FOLDER_NAMES.put(Folder.SENT, "sent");
		
		PART_NAMES = new HashMap();
		PART_NAMES.put(TocAnalyzer$Type.BODY, "body.html");
		PART_NAMES.put(TocAnalyzer$Type.MESSAGEBAR, "MessageBar.html");
		PART_NAMES.put(TocAnalyzer$Type.ATTACH, "attach_");
	}
	
	public static final Uri passwordUri(String authority) {
		return Uri.parse("cisco://" + authority + "/password");
	}
	
	public static final Uri folderUri(String authority, Folder folder, String filename) {
		return Uri.parse("cisco://" + authority + "/" + FOLDER_NAMES.get(folder) + "/" + filename);
	}
	
	public static final Uri partUri(String authority, Folder folder, String filename, TocAnalyzer$Type part, String prefix, int count) {
		String partName = (String) PART_NAMES.get(part);
		if(part == TocAnalyzer$Type.ATTACH) {
			partName = partName + count + prefix;
		}
		
		// Non-attachment parts use their fixed name, such as body.html or MessageBar.html.
		return Uri.parse("cisco://" + authority + "/" + FOLDER_NAMES.get(folder) + "/" + filename + "/" + partName);
	}
	
	public static final Uri configUri(String authority) {
		return Uri.parse("cisco://" + authority + "/config");
	}
	
	public static final Uri metaUri(String authority, Folder folder, String filename) {
		return Uri.parse("cisco://" + authority + "/" + FOLDER_NAMES.get(folder) + "/" + filename + "/meta");
	}
}
