/*
 * Marks, by its type, a zero-length point where text was deleted, and carries the deleted text for
 * removal listeners.
 */
package com.cisco.bce.widget;

public class RemovedTokenSpan extends BaseTokenSpan
{
    final BubblesMultiAutoCompleteTextView textView3;

    public RemovedTokenSpan(BubblesMultiAutoCompleteTextView autoCompleteTextView, CharSequence text)
    {
        super(autoCompleteTextView, text);
        textView3 = autoCompleteTextView;
    }
}
