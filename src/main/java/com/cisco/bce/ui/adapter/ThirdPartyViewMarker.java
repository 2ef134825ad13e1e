/*
 * Empty package-private class with no members.
 */
package com.cisco.bce.ui.adapter;

class ThirdPartyViewMarker {

}
