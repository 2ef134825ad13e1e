/*
 * Collects a title, a subtitle and a selected flag through chained setters, then turns them into a
 * SimpleBubbleModel when build is called. Any field left unset stays null or false, and build does
 * not read the stored text view.
 */
package com.cisco.bce.widget;

public class BubbleModelBuilder
{
    final BubblesMultiAutoCompleteTextView textView;
    private CharSequence title;
    private CharSequence subtitle;
    private boolean selected;

    public BubbleModelBuilder(BubblesMultiAutoCompleteTextView autoCompleteTextView)
    {
        textView = autoCompleteTextView;
    }

    public BubblesMultiAutoCompleteTextView.BubbleModel build()
    {
        return new BubblesMultiAutoCompleteTextView.SimpleBubbleModel(title, subtitle, selected);
    }

    public BubbleModelBuilder setTitle(CharSequence title)
    {
        this.title = title;
        return this;
    }

    public BubbleModelBuilder setSelected(boolean selected)
    {
        this.selected = selected;
        return this;
    }

    public BubbleModelBuilder setSubtitle(CharSequence subtitle)
    {
        this.subtitle = subtitle;
        return this;
    }
}
