/*
 * An ImageSpan that draws the given drawable in place of the spanned text and keeps a reference to
 * the owning bubbles text view.
 */
package com.cisco.bce.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

class ImageBubbleSpan extends ImageSpan
{
    final BubblesMultiAutoCompleteTextView textView;

    public ImageBubbleSpan(BubblesMultiAutoCompleteTextView autoCompleteTextView, Drawable drawable)
    {
        super(drawable);
        textView = autoCompleteTextView;
    }
}
