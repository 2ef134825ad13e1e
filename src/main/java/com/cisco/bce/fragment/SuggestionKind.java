/*
 * Eight constants; their declaration order fixes each ordinal value.
 */
package com.cisco.bce.fragment;

public enum SuggestionKind {
    INBOX_LOW, INBOX_MEDIUM, INBOX_HIGH, SENT_LOW, SENT_MEDIUM, SENT_HIGH, OFFLINE, NO_AUTH;
}
