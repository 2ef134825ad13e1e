/*
 * Callback told which token span, inserted or removed, a text change in the bubbles view produced.
 */
package com.cisco.bce.widget;

import android.text.Editable;

public interface TokenRemovalListener
{
    public abstract void onTokenRemoved(BubblesMultiAutoCompleteTextView autoCompleteTextView, Editable editable, TokenSpan tokenSpan);
}
