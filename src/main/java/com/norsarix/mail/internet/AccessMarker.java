/*
 * Empty package-private marker type, required as an argument by MetaCharsetHandler's
 * package-visible constructor.
 */
package com.norsarix.mail.internet;

class AccessMarker
{
}
