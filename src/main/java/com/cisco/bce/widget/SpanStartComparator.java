/*
 * Sorts bubble spans by where they begin in a given Spannable, which puts them in on-screen order.
 */
package com.cisco.bce.widget;

import android.text.Spannable;

import com.cisco.bce.widget.bubble.BubbleSpan;

import java.util.Comparator;

class SpanStartComparator implements Comparator
{
    final BubblesMultiAutoCompleteTextView textView;
    final Spannable spannable;

    SpanStartComparator(BubblesMultiAutoCompleteTextView autoCompleteTextView, Spannable spannable)
    {
        textView = autoCompleteTextView;
        this.spannable = spannable;
    }

    /**
     * Returns -1, 0 or 1 rather than a difference. A span not attached to the Spannable has start
     * -1, so it sorts ahead of every attached span.
     */
    public int compareSpanStarts(BubbleSpan bubbleSpan, BubbleSpan bubbleSpan1)
    {
        int leftSpan = spannable.getSpanStart(bubbleSpan);
        int rightSpan = spannable.getSpanStart(bubbleSpan1);
        return leftSpan >= rightSpan ? leftSpan <= rightSpan ? 0 : 1 : -1;
    }

    @Override
    public int compare(Object obj0, Object obj1) {
        return compareSpanStarts((BubbleSpan)obj0, (BubbleSpan)obj1);
    }
}
