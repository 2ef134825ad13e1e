package com.cisco.bce.model;

import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView;

/**
 * Representation of details needed to populate the to field.
 */
public interface Recipient extends BubblesMultiAutoCompleteTextView.BubbleModel {
}
