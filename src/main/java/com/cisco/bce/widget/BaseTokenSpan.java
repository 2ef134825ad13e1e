/*
 * Holds the text captured for a token span together with the owning text view; subclasses differ
 * only by type, which TokenTextWatcher checks.
 */
package com.cisco.bce.widget;

public abstract class BaseTokenSpan implements TokenSpan
{
    final BubblesMultiAutoCompleteTextView textView;
    private CharSequence text;

    public BaseTokenSpan(BubblesMultiAutoCompleteTextView autoCompleteTextView, CharSequence text)
    {
        textView = autoCompleteTextView;
        this.text = text;
    }

    @Override
    public CharSequence getText()
    {
        return text;
    }
}
