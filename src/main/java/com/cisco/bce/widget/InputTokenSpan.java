/*
 * Marks text just inserted into the bubbles view; TokenTextWatcher checks for this type to decide
 * on address conversion.
 */
package com.cisco.bce.widget;

public class InputTokenSpan extends BaseTokenSpan{
    final BubblesMultiAutoCompleteTextView textView2;

    public InputTokenSpan(BubblesMultiAutoCompleteTextView autoCompleteTextView, CharSequence text)
    {
        super(autoCompleteTextView, text);
        textView2 = autoCompleteTextView;
    }
}
