/*
 * Walks the bundled email server XML resource with a pull parser and copies values for one server
 * type into a ServerConfig. Each item element sets the current type, each entry element sets the
 * current key, and the text between them becomes the value applied at the entry's end tag. As a
 * side effect, every item's emailMask value is collected into the given map keyed by type,
 * whatever serverType is.
 */
package com.cisco.bce.emailclient.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.cisco.bce.R;
import com.cisco.bce.emailclient.model.ServerConfig;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

public class EmailServerConfigLoader {
    /**
     * Call on a thread that may read resources; settings is filled in place, and hashMap receives
     * raw type-to-mask pairs without generics, so any existing key is overwritten.
     */
    public static void fillServerSettings(Context context, String serverType, ServerConfig settings, HashMap hashMap) {
        XmlResourceParser xmlResourceParser = context.getResources().getXml(R.xml.email_servers);

        String nodeName = null;
        String nodeValue = null;

        String type = null;
        String field = null;

        // Any exception (a missing key attribute, a non-numeric value for an Integer.valueOf
        // field) ends the walk silently, leaving settings filled only up to that entry.
        try {
            int eventType = xmlResourceParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nodeName = xmlResourceParser.getName();

                    // Only the attribute of the enclosing element is remembered, so entries rely
                    // on appearing inside their item.
                    if (nodeName.equals("item")) {
                        type = xmlResourceParser.getAttributeValue(null, "type");
                    } else if (nodeName.equals("entry")) {
                        field = xmlResourceParser.getAttributeValue(null, "key");
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    nodeName = xmlResourceParser.getName();

                    if (nodeName.equals("entry")) {

                        // Runs for every item, not just the matching type, so the map ends up
                        // holding the mask of each server type.
                        if (field.equals("emailMask") && nodeValue != null) {
                            hashMap.put(type, nodeValue);
                        }

                        // The type comparison ignores case, so a serverType of "IMAP" matches an
                        // item typed "imap".
                        if (type.equalsIgnoreCase(serverType)) {
                            if (field.equals("emailPlaceholder")) {
                                settings.setHost(nodeValue);
                            } else if (field.equals("emailMask")) {
                                settings.setUsername(nodeValue);
                            } else if (field.equals("inHostName")) {
                                settings.setPassword(nodeValue);
                            } else if (field.equals("inPort")) {
                                settings.setProtocol(nodeValue);
                            } else if (field.equals("inConnectionType")) {
                                settings.setPort(Integer.valueOf(nodeValue));
                            } else if (field.equals("outHostName")) {
                                settings.setAuthMethod(nodeValue);
                            } else if (field.equals("outPort")) {
                                settings.setDisplayName(nodeValue);
                            } else if (field.equals("outConnectionType")) {
                                settings.setTimeout(Integer.valueOf(nodeValue));
                            }

                            // Key and value are cleared only after an entry of the matching type.
                            field = null;
                            nodeValue = null;
                        }
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    // Text is captured only while a key is pending, so whitespace before the first
                    // entry is not kept as a value.
                    if (field != null) {
                        nodeValue = xmlResourceParser.getText();
                    }
                }
                eventType = xmlResourceParser.next();
            }
        } catch (Exception e) {
            // Ignored exception
        }
    }
}
