/*
 * Span type that exposes the text it carries and is used to tag changed text.
 */
package com.cisco.bce.widget;

public interface TokenSpan
{
    public abstract CharSequence getText();
}
