/*
 * Orders bubble models by their address string, so sorting a list puts them alphabetically by
 * address.
 */
package com.cisco.bce.widget;

import java.util.Comparator;

public class BubbleModelComparator implements Comparator
{
    /**
     * A null address counts as an empty string and so sorts first. String.compareTo makes the
     * order case-sensitive, so "Zed" comes before "amy". An address that is not a String fails the
     * cast.
     */
    public int compareLabels(BubblesMultiAutoCompleteTextView.BubbleModel bubbleModel, BubblesMultiAutoCompleteTextView.BubbleModel bubbleModel1)
    {
        String s = (String)bubbleModel.getAddress();
        String s2 = s;
        if(s == null)
            s2 = "";
        String s1 = (String)bubbleModel1.getAddress();
        s = s1;
        if(s1 == null)
            s = "";
        return s2.compareTo(s);
    }

    @Override
    public int compare(Object obj0, Object obj1) {
        return compareLabels((BubblesMultiAutoCompleteTextView.BubbleModel) obj0, (BubblesMultiAutoCompleteTextView.BubbleModel) obj1);
    }
}
