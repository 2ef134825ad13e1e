/*
 * A raw HashMap preloaded with common MIME types; JPEG and TIFF use the three-letter .jpg and
 * .tif. Being a mutable map, it can gain or lose entries after construction.
 */
package com.norsarix.htmlres;

import java.util.HashMap;

/**
 * Maps each lower-case MIME type to the file extension, dot included, of its files.
 */
public final class MimeExtensionMap extends HashMap {

    public MimeExtensionMap() {
        // Keys match exactly, so "Text/HTML", "text/html; charset=utf-8" or any unlisted type
        // returns null.
        put ("text/html", ".html");
        put ("text/plain", ".txt");
        put ("text/css", ".css");
        put ("text/xml", ".xml");
        put ("text/calendar", ".ics");
        put ("text/csv", ".csv");
        put ("image/gif", ".gif");
        put ("image/jpeg", ".jpg");
        put ("image/png", ".png");
        put ("image/bmp", ".bmp");
        put ("image/tiff", ".tif");
        put ("application/pdf", ".pdf");
        put ("application/zip", ".zip");
        put ("application/msword", ".doc");
        put ("application/vnd.ms-excel", ".xls");
        put ("application/vnd.ms-powerpoint", ".ppt");
        put ("application/vnd.openxmlformats-officedocument.wordprocessingml.document", ".docx");
        put ("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", ".xlsx");
        put ("application/vnd.openxmlformats-officedocument.presentationml.presentation", ".pptx");
        put ("application/javascript", ".js");
        put ("message/rfc822", ".eml");
    }
}
