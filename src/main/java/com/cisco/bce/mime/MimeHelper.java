/*
 * Declares an empty package-private class with no members.
 */
package com.cisco.bce.mime;

class MimeHelper {
}
