/*
 * Tags each edit of the bubbles text view with a marker span, then acts on that marker once the
 * edit is done. beforeTextChanged marks a net deletion and onTextChanged a net insertion.
 * afterTextChanged takes the first marker, may turn typed text into addresses, reports the marker
 * to the view's suggestionsProvider and removes it. suppressNextChange lets one whole change pass
 * untagged.
 */
package com.cisco.bce.widget;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;

import com.cisco.bce.widget.bubble.BubbleSpan;

class TokenTextWatcher implements TextWatcher
{
    final BubblesMultiAutoCompleteTextView textView;
    private boolean suppressed;

    TokenTextWatcher(BubblesMultiAutoCompleteTextView autoCompleteTextView)
    {
        textView = autoCompleteTextView;
        suppressed = false;
    }

    /**
     * Skips tagging in both earlier callbacks; the next afterTextChanged clears the flag, so it
     * covers exactly one change.
     */
    public void suppressNextChange()
    {
        suppressed = true;
    }

    @Override
    public void afterTextChanged(Editable editable)
    {
        int i;
        int k;
        if(suppressed)
        {
            suppressed = false;
            return;
        }
        // Only the first marker is handled and removed per change; any others stay attached.
        TokenSpan tokenSpans[] = editable.getSpans(0, editable.length(), TokenSpan.class);
        if(tokenSpans != null && tokenSpans.length != 0)
        {
            TokenSpan tokenSpan = tokenSpans[0];
            int j = editable.getSpanStart(tokenSpan);
            k = editable.getSpanEnd(tokenSpan);
            if(tokenSpan instanceof InputTokenSpan)
            {
                // i ends up as the largest end among the bubbles before the marker, or 0 when
                // there are none, so conversion starts right after the last bubble.
                i = 0;
                BubbleSpan bubbleSpans[] = (BubbleSpan[])editable.getSpans(0, j, BubbleSpan.class);
                if(bubbleSpans != null && bubbleSpans.length > 0)
                {
                    int l = bubbleSpans.length;
                    for(int i1 = 0; i1 < l; i1++)
                    {
                        BubbleSpan bubblespan = bubbleSpans[i1];
                        if(editable.getSpanEnd(bubblespan) > i)
                            i = editable.getSpanEnd(bubblespan);
                    }

                }
                // A trailing comma or semicolon ends an entry, and the text from i through the
                // marker's end is converted.
                if(tokenSpan.getText().toString().endsWith(",") || tokenSpan.getText().toString().endsWith(";"))
                    textView.convertAddresses(editable, i, k);
            }
            if(textView.suggestionsProvider != null)
                textView.suggestionsProvider.onTokenRemoved(textView, editable, tokenSpan);
            editable.removeSpan(tokenSpan);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after)
    {
        // Only a net shrink is tagged. Deleting 2 characters at 10 gives count 2 and after 0, and
        // puts a zero-length RemovedTokenSpan at 10 holding characters 10 to 12. Flag 34 is
        // SPAN_EXCLUSIVE_INCLUSIVE.
        if(!suppressed && count - after > 0)
        {
            ((Spannable)text).setSpan(new RemovedTokenSpan(textView, text.subSequence(start + after, start + count)), start, start, 34);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count)
    {
        // Only net growth is tagged, so replacing 3 characters with 5 marks just the last 2 new
        // ones. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        if(!suppressed && count - before > 0)
            ((Spannable)text).setSpan(new InputTokenSpan(textView, text.subSequence(start + before, start + count)), start + before, start + count, 33);
    }
}
