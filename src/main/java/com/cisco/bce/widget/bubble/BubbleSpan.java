/*
 * Pairs an ImageSpan drawable with a fixed BubbleModel and a changeable text string.
 */
package com.cisco.bce.widget.bubble;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.cisco.bce.widget.BubblesMultiAutoCompleteTextView;

/**
 * Image span that draws one recipient bubble and keeps its model and the text it covers.
 */
public class BubbleSpan extends ImageSpan {
	private final BubblesMultiAutoCompleteTextView.BubbleModel model;
	/**
	 * Null until setText is called; the drawn image comes only from the constructor's drawable.
	 */
	private String text;

	public BubbleSpan(Drawable drawable, BubblesMultiAutoCompleteTextView.BubbleModel model) {
		super(drawable);
		this.model = model;
	}

	public BubblesMultiAutoCompleteTextView.BubbleModel getModel() {
		return model;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
