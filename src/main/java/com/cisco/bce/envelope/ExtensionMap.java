/*
 * Holds a fixed table from lower-case MIME types to attachment file name extensions, filled once
 * in the constructor; callers read it through the inherited raw HashMap get, so keys and values
 * come back as plain Objects.
 */
package com.cisco.bce.envelope;

import java.util.HashMap;

/**
 * Maps each lower-case MIME type to the file name extension, with its leading '.', that an
 * attachment of that type gets.
 */
final class ExtensionMap
        extends HashMap
{
  ExtensionMap()
  {
    put("text/html", ".html");
    put("text/plain", ".txt");
    put("text/xml", ".xml");
    put("text/csv", ".csv");
    put("image/gif", ".gif");
    put("image/jpeg", ".jpg");
    put("image/png", ".png");
    put("application/pdf", ".pdf");
    put("application/zip", ".zip");
    put("application/msword", ".doc");
    put("application/vnd.ms-excel", ".xls");
    // The generic binary type gets ".bin"; any type not put here gets null from get, as with any
    // HashMap.
    put("application/octet-stream", ".bin");
  }
}
