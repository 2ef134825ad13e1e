/*
 * Turns addresses typed into an auto-complete field into image bubbles. convertAddresses parses
 * free text with javax.mail, builds a BubbleModel per address and swaps the text for a
 * comma-terminated run carrying a BubbleSpan whose bitmap drawBubbleBitmap paints. When an editor
 * loses focus, convertPendingText converts every loose run of text and then collapseBubbles moves
 * the models of surplus bubbles into hiddenBubbles behind one overflow span; on focus gain
 * expandBubbles removes that span and appends those bubbles again. Every programmatic edit is
 * preceded by textWatcher.suppressNextChange(), and bubble models, not raw text, are what the
 * saved state carries across recreation.
 */
package com.cisco.bce.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.QwertyKeyListener;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.MultiAutoCompleteTextView;
import android.widget.PopupWindow;

import com.cisco.bce.R;
import com.cisco.bce.applicationController.ApplicationContext;
import com.cisco.bce.widget.bubble.BubbleSpan;
import com.norsarix.util.InternetAddressUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.mail.Address;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

import org.apache.commons.lang.exception.ExceptionUtils;

public class BubblesMultiAutoCompleteTextView
	extends MultiAutoCompleteTextView {

	/**
	 * Parcelable view state holding the models of visible bubbles and of collapsed ones, so both
	 * lists survive view recreation.
	 */
	public static class SavedState
		extends BaseSavedState {

		List hiddenBubbles = new ArrayList();
		List bubbles = new ArrayList();

		SavedState(Parcelable par) {
			super(par);
		}

		@Override
		public void writeToParcel(Parcel out, int flag) {
			super.writeToParcel(out, flag);
			// Visible models go first and hidden ones second; the parcel constructor reads them
			// back in exactly this order, so swapping either side would mix the two lists.
			out.writeList(bubbles);
			out.writeList(hiddenBubbles);
		}

		private SavedState(Parcel parcel) {
			super(parcel);
			bubbles = new ArrayList();
			// The class loader of BubbleModel is handed to readList so it can resolve the concrete
			// model classes when unparcelling.
			parcel.readList(bubbles, BubbleModel.class.getClassLoader());
			hiddenBubbles = new ArrayList();
			parcel.readList(hiddenBubbles, BubbleModel.class.getClassLoader());
		}

		/**
		 * Framework hook that rebuilds a SavedState from a parcel through the private constructor.
		 */
		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public BubblesMultiAutoCompleteTextView.SavedState createFromParcel(Parcel in) {
				return new BubblesMultiAutoCompleteTextView.SavedState(in);
			}

			public BubblesMultiAutoCompleteTextView.SavedState[] newArray(int size) {
				return new BubblesMultiAutoCompleteTextView.SavedState[size];
			}
		};
	}

	/**
	 * Data behind one bubble: getDisplayText is what buildBubbleText draws and isValid picks the
	 * chip background in getChipDrawable.
	 */
	public static interface BubbleModel extends Parcelable {

		public abstract boolean isValid();

		public abstract CharSequence getDisplayText();

		public abstract CharSequence getName();

		public abstract CharSequence getAddress();
	}

	/**
	 * Name/address pair with a validity flag, parcelled as two strings and an int.
	 */
	public static class SimpleBubbleModel
		implements BubbleModel {

		private CharSequence name;
		private CharSequence address;
		private boolean valid;

		public boolean isValid() {
			return valid;
		}

		public SimpleBubbleModel(CharSequence name, CharSequence address, boolean valid) {
			this.name = name;
			this.address = address;
			this.valid = valid;
		}

		/**
		 * Prefers the name, then the address; the quoted form is reached only when both are empty.
		 */
		public CharSequence getDisplayText() {
			if (!TextUtils.isEmpty(name))
				return name.toString();
			if (!TextUtils.isEmpty(address))
				return address.toString();
			else
				return (new StringBuilder()).append("\"").append(name).append("\" <").append(address).append(">").toString();
		}

		public CharSequence getName() {
			return name;
		}

		public CharSequence getAddress() {
			return address;
		}

		public int describeContents() {
			return 0;
		}

		public String toString() {
			// For name N and address A this gives "N" <A> only when N is set and differs from A;
			// otherwise it is the bare address.
			if (!TextUtils.isEmpty(name) && !TextUtils.equals(name, address))
				return (new StringBuilder()).append("\"").append(name).append("\" <").append(address).append(">").toString();
			else
				return address.toString();
		}

		/**
		 * Name, address and the valid flag are written in the order the parcel constructor reads
		 * them back.
		 */
		public void writeToParcel(Parcel parcel, int i) {
			// A null name or address is written as a null string and reads back as null.
			parcel.writeString(name != null ? name.toString() : null);
			parcel.writeString(address != null ? address.toString() : null);
			parcel.writeInt(valid ? 1 : 0);
		}

		public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
			public BubblesMultiAutoCompleteTextView.SimpleBubbleModel createFromParcel(Parcel in) {
				return new BubblesMultiAutoCompleteTextView.SimpleBubbleModel(in);
			}

			public BubblesMultiAutoCompleteTextView.SimpleBubbleModel[] newArray(int size) {
				return new BubblesMultiAutoCompleteTextView.SimpleBubbleModel[size];
			}
		};

		public SimpleBubbleModel(Parcel parcel) {
			name = parcel.readString();
			address = parcel.readString();
			// Any non-zero int reads as valid, matching the 1 or 0 written by writeToParcel.
			valid = parcel.readInt() != 0;
		}

	}

	public BubblesMultiAutoCompleteTextView(Context context) {
		this(context, ((AttributeSet) (null)));
	}

	public BubblesMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.autoCompleteTextViewStyle);
	}

	@SuppressLint("InflateParams") public BubblesMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Enables collapseBubbles and the line-cap reset in expandBubbles.
		collapseEnabled = true;
		// Loads bubble height, padding, ellipsis text size and both chip backgrounds, which every
		// later bubble drawing reads, so this must run before any bubble is built.
		loadResources(context, attrs);
		textWatcher = new TokenTextWatcher(this);
		addTextChangedListener(textWatcher);
		setLineSpacing(0.0F, 1.1F);
		popupView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, null);
		popupView.setPadding(getResources().getDimensionPixelSize(R.dimen.indentSmall), getResources().getDimensionPixelSize(R.dimen.indentSmall), getResources().getDimensionPixelSize(R.dimen.indentMedium), getResources().getDimensionPixelSize(R.dimen.indentMedium));
		// -2 is WRAP_CONTENT for width and height, so the popup sizes itself to the inflated
		// two-line item.
		popupWindow = new PopupWindow(popupView, -2, -2);
		// 16 is SOFT_INPUT_ADJUST_RESIZE.
		popupWindow.setSoftInputMode(16);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.grey_cisco_end)));
		popupWindow.setTouchInterceptor(new DismissPopupOnTouchListener(this));
		// A read-only instance gets LinkMovementMethod so clickable spans in its text can receive
		// taps; buildBubbleText adds BubbleClickSpan only in this read-only case.
		if (!onCheckIsTextEditor())
			setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Centres the text's ink bounds in the cell and lifts the result by the paint descent; e.g.
	 * cell 40, ink height 20, descent 5 gives 40 - (40 - 20) / 2 - 5 = 25, with integer division
	 * in the middle term.
	 */
	private float getTextBaseline(String s, TextPaint pain, int cellHeight) {
		Rect textBounds = new Rect();
		pain.getTextBounds(s, 0, s.length(), textBounds);
		return (float) (cellHeight - (cellHeight - (textBounds.bottom - textBounds.top)) / 2 - (int) pain.descent());
	}

	/**
	 * Walks bubbles in text order, converts any plain text between one bubble's end and the next
	 * one's start, and returns the end of the last bubble, or 0 when there is none; span positions
	 * are re-read on each step because every conversion changes the text length.
	 */
	private int findBubbleEnd(Editable editable) {
		int mark = 0;
		BubbleSpan spans[] = getBubbleSpans(editable);
		if (spans != null && spans.length != 0) {
			int i = spans.length;
			int j = 0;
			do {
				if (j >= i)
					break;
				BubbleSpan span = spans[j];
				int start = editable.getSpanStart(span);
				if (start > mark)
					convertAddresses(editable, mark, start);
				mark = editable.getSpanEnd(span);
				j++;
			} while (true);
		}
		return mark;
	}

	private Bitmap drawBubbleBitmap(BubbleModel model, TextPaint pain) {
		int height = (int) bubbleHeight;
		float widths[] = new float[1];
		pain.getTextWidths(" ", widths);
		// The text is ellipsized to the available width minus the bubble height and one space
		// width.
		CharSequence ellipsizedText = ellipsize(model.getDisplayText(), pain, getAvailableWidth() - (float) height - widths[0]);
		// E.g. height 30, text width 100 and padding 4 give max(60, floor(100 + 8 + 30 + 4)) =
		// 142, so even a short name gets a bubble at least twice as wide as it is tall.
		int width = Math.max(height * 2, (int) Math.floor(pain.measureText(ellipsizedText, 0, ellipsizedText.length()) + bubblePadding * 2 + height + bubblePadding));
		Bitmap bitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Drawable drawable = getChipDrawable(model);
		// Without a chip drawable the bitmap stays blank and no text is drawn.
		if (drawable != null) {
			// The chip is inset by half a padding on each side, and the text starts at one and a
			// half paddings, one padding inside the chip's left edge.
			drawable.setBounds(bubblePadding / 2, 0, width - bubblePadding / 2, height);
			drawable.draw(canvas);
			pain.setColor(getContext().getResources().getColor(android.R.color.black));
			float baseLine = getTextBaseline((String) ellipsizedText, pain, height);
			canvas.drawText(ellipsizedText, 0, ellipsizedText.length(), bubblePadding * 3 / 2, baseLine, pain);
		}
		return bitmap;
	}

	private BubbleSpan createBubbleSpan(BubbleModel model) {
		TextPaint pain = getPaint();
		float size = pain.getTextSize();
		int color = pain.getColor();
		Bitmap bitmap = drawBubbleBitmap(model, pain);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		BubbleSpan bubbleSpan = new BubbleSpan(drawable, model);
		// ellipsize changed the size of the view's own paint and drawBubbleBitmap its colour, so
		// both are put back before that paint draws ordinary text again.
		pain.setTextSize(size);
		pain.setColor(color);
		return bubbleSpan;
	}

	private ImageBubbleSpan createOverflowBubble(int count) {
		String text;
		// A count of zero or less yields an empty label.
		if (count > 0)
			text = getResources().getString(R.string.template_more_bubble, new Object[]{
				Integer.valueOf(count)
			});
		else
			text = "";

		// A copy of the paint, so the grey medium-plus size never leaks into the view's own paint.
		TextPaint pain = new TextPaint(getPaint());
		pain.setTextSize(getResources().getDimension(R.dimen.textMediumPlus));
		pain.setColor(Color.parseColor("#aaaaaa"));
		// The text is drawn at x 0, so the two small indents of extra width all lie to its right.
		int width = (int) pain.measureText(text) + getResources().getDimensionPixelSize(R.dimen.indentSmall) * 2;
		int height = getLineHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		int baseline = height;
		Layout layout = getLayout();
		// Before a layout exists the full line height is the baseline; afterwards the first line's
		// descent is subtracted so the label lines up with the text.
		if (layout != null)
			baseline = height - layout.getLineDescent(0);
		canvas.drawText(text, 0, text.length(), 0.0F, baseline, pain);
		Drawable drawable = new BitmapDrawable(getResources(), bitmap);
		drawable.setBounds(0, 0, width, height);
		return new ImageBubbleSpan(this, drawable);
	}

	private CharSequence ellipsize(CharSequence text, TextPaint paint, float widthPixel) {
		// Changes the passed paint's text size as a side effect, which createBubbleSpan undoes.
		paint.setTextSize(ellipsisTextSize);
		return TextUtils.ellipsize(text, paint, widthPixel, android.text.TextUtils.TruncateAt.END);
	}

	private void loadResources(Context context, AttributeSet attrs) {
		bubbleHeight = getResources().getDimensionPixelSize(R.dimen.sizeSmallBiggest);
		bubblePadding = (int) getResources().getDimension(R.dimen.sizeXXSmall);
		ellipsisTextSize = getResources().getDimension(R.dimen.textMediumLow);
		chipBackground = getResources().getDrawable(R.drawable.chip_background);
		invalidChipBackground = getResources().getDrawable(R.drawable.chip_background_invalid);
	}

	void convertAddresses(Editable text, int start, int end) {
		// Trailing spaces in [start, end) are deleted first and end is shortened by the number
		// removed, so "a  " at 0..3 becomes 0..1.
		int beforeTrim = text.length();
		trimTrailing(text, start, end, ' ');
		end -= beforeTrim - text.length();
		CharSequence addressesString = text.subSequence(start, end);
		InternetAddress addresses[] = null;
		// An empty range changes nothing, which also keeps charAt(length - 1) in the fallback
		// valid.
		if (addressesString.length() > 0) {
			try {
				// A parse error is only logged; addresses stays null and control drops to the
				// single-bubble fallback below.
				addresses = InternetAddressUtil.parseAddresses(addressesString.toString(), 1);
			} catch (AddressException e) {
				ApplicationContext.getAppComponent().onMessage((new StringBuilder()).append(BubblesMultiAutoCompleteTextView.class.getName()).append(".afterTextChanged: User entered invalid email ").append(addressesString.toString()).toString());
			}
			List words = new ArrayList();
			// Group addresses are expanded through getGroup into their members; other addresses
			// are reparsed from their string form.
			if (addresses != null && addresses.length != 0) {
				InternetAddress parsed[] = addresses;
				int count = parsed.length;
				for (int index = 0; index < count; index++) {
					InternetAddress address = parsed[index];
					if (InternetAddressUtil.isGroupAddress(address))
						try {
							InternetAddress gr[] = (InternetAddress[]) address.getGroup(false);
							if (gr != null && gr.length > 0)
								words.addAll(Arrays.asList(gr));
						} catch (AddressException e) {
							ApplicationContext.getAppComponent().onMessage((new StringBuilder()).append(BubblesMultiAutoCompleteTextView.class.getName()).append(".shrink: ").append(ExceptionUtils.getFullStackTrace(e)).toString());
						}
					else
						try {
							// Each address is rebuilt from its formatted string; a failure logs
							// and skips only that address.
							words.add(new InternetAddress(InternetAddress.toString(new Address[]{
								address
							})));
						} catch (AddressException e) {
							ApplicationContext.getAppComponent().onMessage((new StringBuilder()).append(BubblesMultiAutoCompleteTextView.class.getName()).append(".shrink: ").append(ExceptionUtils.getFullStackTrace(e)).toString());
						}
				}

			}
			// Each surviving address becomes its own bubble, titled with the personal name when
			// present, else the address, and all of them replace the range in a single edit.
			if (!words.isEmpty()) {
				SpannableStringBuilder replaceBuilder = new SpannableStringBuilder();
				for (Object word : words) {
					InternetAddress address = (InternetAddress) word;
					BubbleModelBuilder modelBuilder = new BubbleModelBuilder(this);
					modelBuilder.setTitle(address.getPersonal() != null ? address.getPersonal() : address.getAddress());
					modelBuilder.setSubtitle(address.getAddress());
					modelBuilder.setSelected(true);
					CharSequence displayText = buildBubbleText(modelBuilder.build());
					if (displayText != null)
						replaceBuilder.append(displayText);
				}

				QwertyKeyListener.markAsReplaced(text, start, end, "");
				// If every display text came back empty the range is left as typed.
				if (replaceBuilder.length() != 0) {
					textWatcher.suppressNextChange();
					text.replace(start, end, replaceBuilder);
				}
			} else {
				// Fallback when nothing parsed or survived: the raw text becomes one bubble with
				// selected false, title and subtitle both the raw text minus one trailing comma or
				// semicolon.
				BubbleModelBuilder modelBuilder = new BubbleModelBuilder(this);
				char last = addressesString.charAt(addressesString.length() - 1);
				if (last == ',' || last == ';')
					addressesString = addressesString.subSequence(0, addressesString.length() - 1);
				modelBuilder.setTitle(addressesString);
				modelBuilder.setSubtitle(addressesString);
				modelBuilder.setSelected(false);
				BubbleModel model = modelBuilder.build();
				QwertyKeyListener.markAsReplaced(text, start, end, "");
				CharSequence displayText = buildBubbleText(model);
				if (displayText != null) {
					textWatcher.suppressNextChange();
					text.replace(start, end, new SpannableStringBuilder(displayText));
				}
			}
		}
	}

	/**
	 * Returns null for an empty display text. Otherwise trailing commas are cut and exactly one is
	 * appended; e.g. "ab,," becomes "ab," of length 3, with the BubbleSpan over 0..3 and, in a
	 * read-only view, the click span over 0..2, leaving the comma outside it.
	 */
	private CharSequence buildBubbleText(BubbleModel model) {
		CharSequence displayText = model.getDisplayText();
		SpannableStringBuilder replaceBuilder = null;
		if (!TextUtils.isEmpty(displayText)) {
			replaceBuilder = new SpannableStringBuilder(displayText);
			trimTrailing(replaceBuilder, 0, replaceBuilder.length(), ',');
			replaceBuilder.append(',');
			int length = replaceBuilder.length();
			BubbleSpan bubbleSpan = createBubbleSpan(model);
			// 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text typed right before or after the bubble stays
			// outside the span.
			replaceBuilder.setSpan(bubbleSpan, 0, length, 33);
			if (!onCheckIsTextEditor()) {
				BubbleClickSpan bubbleSpan1 = new BubbleClickSpan(this, model);
				replaceBuilder.setSpan(bubbleSpan1, 0, length - 1, 33);
			}
			// The span keeps the exact string it covers, trailing comma included.
			bubbleSpan.setText(replaceBuilder.toString());
		}
		return replaceBuilder;
	}

	private float getAvailableWidth() {
		// Content width less three bubble paddings; drawBubbleBitmap ellipsizes against this
		// limit.
		return (float) ((getWidth() - getPaddingLeft() - getPaddingRight()) - bubblePadding * 3);
	}

	private Drawable getChipDrawable(BubbleModel model) {
		if (model.isValid())
			return chipBackground;
		else
			return invalidChipBackground;
	}

	// Keeps the first two bubbles visible and replaces the rest with a "more" span.
	private void collapseBubbles() {
		if (collapseEnabled) {
			Editable editable = getText();
			// Only the first overflow span found is removed before a new one may be added.
			ImageSpan overflowSpans[] = (ImageSpan[]) getText().getSpans(0, editable.length(), ImageBubbleSpan.class);
			int i = overflowSpans.length;
			if (i > 0)
				getText().removeSpan(overflowSpans[0]);
			BubbleSpan bubbleSpans[] = getBubbleSpans(editable);
			// E.g. five bubbles: the models of the third to fifth go to a fresh hiddenBubbles
			// list, their spans are dropped and the label shows count 3.
			if (bubbleSpans != null && bubbleSpans.length > 2) {
				ImageBubbleSpan overflowSpan = createOverflowBubble(bubbleSpans.length - 2);
				hiddenBubbles = new ArrayList();
				int start = 0;
				int end = 0;
				int j = 2;
				do {
					if (j >= bubbleSpans.length)
						break;
					hiddenBubbles.add(bubbleSpans[j].getModel());
					if (j == 2)
						start = editable.getSpanStart(bubbleSpans[j]);
					if (j == bubbleSpans.length - 1)
						end = editable.getSpanEnd(bubbleSpans[j]);
					editable.removeSpan(bubbleSpans[j]);
					j++;
				} while (true);
				// The covered range is stretched to the end of the text, so plain text after the
				// last bubble is folded under the overflow span too.
				if (end < editable.length())
					end = editable.length();
				int spanEnd = Math.max(start, end);
				int spanStart = Math.min(start, end);
				// The same characters are put back carrying only the overflow image span, so the
				// hidden addresses' text stays in the editable but renders as the label.
				SpannableString ellipsizedText = new SpannableString(editable.subSequence(spanStart, spanEnd));
				ellipsizedText.setSpan(overflowSpan, 0, ellipsizedText.length(), 33);
				textWatcher.suppressNextChange();
				editable.replace(spanStart, spanEnd, ellipsizedText);
				this.overflowSpan = overflowSpan;
				// One line more than the current count; expandBubbles lifts this cap again.
				setMaxLines(getLineCount() + 1);
			} else {
				// With two or fewer bubbles no overflow span is tracked, and hiddenBubbles is left
				// as it was.
				overflowSpan = null;
			}
		}
	}

	/**
	 * Deletes the overflow span's text, then rebuilds each hidden model and appends it at the end,
	 * so restored bubbles follow the visible ones in order.
	 */
	private void restoreHiddenBubbles() {
		if (overflowSpan != null) {
			Editable editable = getText();
			int start = editable.getSpanStart(overflowSpan);
			int end = editable.getSpanEnd(overflowSpan);
			textWatcher.suppressNextChange();
			if (start >= 0 && end >= 0)
				editable.delete(start, end);
			overflowSpan = null;
			if (hiddenBubbles != null && !hiddenBubbles.isEmpty()) {
				BubbleSpan bubbleSpans[] = getBubbleSpans(editable);
				// Hidden models are appended back only while at least one bubble is still in the
				// text; otherwise the list is kept.
				if (bubbleSpans != null && bubbleSpans.length != 0) {
					Iterator iterator = hiddenBubbles.iterator();
					do {
						if (!iterator.hasNext())
							break;
						BubbleModel bubble = (BubbleModel) iterator.next();
						CharSequence displayText = buildBubbleText(bubble);
						textWatcher.suppressNextChange();
						editable.append(displayText);
					} while (true);
					hiddenBubbles.clear();
				}
			}
		}
	}

	/**
	 * Deletes trailing copies of trimmed in the range and returns the new end; e.g. "a,," with
	 * start 0, end 3 and ',' loses two characters and returns 1.
	 */
	public int trimTrailing(Editable text, int start, int end, char trimmed) {
		do {
			// Stops at end 0, once the text is no longer than start, or at the first other
			// character.
			if (end <= 0 || text.length() <= start || text.charAt(end - 1) != trimmed)
				break;
			textWatcher.suppressNextChange();
			text.delete(end - 1, end);
			end--;
		} while (true);
		return end;
	}

	/**
	 * Converts every unbubbled gap and whatever follows the last bubble, then collapses; editors
	 * call this when they lose focus.
	 */
	public void convertPendingText() {
		Editable text = getText();
		int bubbleEnd = findBubbleEnd(text);
		if (text.length() > bubbleEnd) {
			convertAddresses(text, bubbleEnd, text.length());
		}
		collapseBubbles();
	}

	public BubbleSpan[] getBubbleSpans(Spannable spannable) {
		BubbleSpan bubbleSpans[] = (BubbleSpan[]) spannable.getSpans(0, spannable.length(), BubbleSpan.class);
		if (bubbleSpans != null && bubbleSpans.length > 0) {
			List allSpans = new ArrayList(Arrays.asList(bubbleSpans));
			// The spans are reordered with SpanStartComparator; findBubbleEnd and collapseBubbles
			// treat the result as text order.
			Collections.sort(allSpans, new SpanStartComparator(this, spannable));
			bubbleSpans = (BubbleSpan[]) allSpans.toArray(new BubbleSpan[allSpans.size()]);
		}
		return bubbleSpans;
	}

	public void expandBubbles() {
		// 2147483647 is Integer.MAX_VALUE, undoing the line cap set by collapseBubbles.
		if (collapseEnabled)
			setMaxLines(2147483647);
		restoreHiddenBubbles();
		setCursorVisible(true);
		// Puts the cursor after the last bubble, where new addresses are typed.
		setSelection(getText().length());
	}

	public List getHiddenBubbles() {
		return hiddenBubbles;
	}

	@Override
	protected void onDisplayHint(int hint) {
		super.onDisplayHint(hint);
		switch (hint) {
			// 4 is View.INVISIBLE; the popup is dismissed when the view is hinted invisible.
			case 4:
				popupWindow.dismiss();
				break;
		}
	}

	@Override
	public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
		// Only editable instances convert and collapse on losing focus and expand on gaining it;
		// any focus loss dismisses the popup.
		if (onCheckIsTextEditor())
			if (!hasFocus)
				convertPendingText();
			else
				expandBubbles();
		if (!hasFocus)
			popupWindow.dismiss();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (!(state instanceof BubblesMultiAutoCompleteTextView.SavedState)) {
			super.onRestoreInstanceState(state);
		} else {
			BubblesMultiAutoCompleteTextView.SavedState ss = (BubblesMultiAutoCompleteTextView.SavedState) state;
			super.onRestoreInstanceState(ss.getSuperState());
			// An empty saved list leaves the current hiddenBubbles untouched.
			if (ss.hiddenBubbles != null && !ss.hiddenBubbles.isEmpty())
				hiddenBubbles = ss.hiddenBubbles;
			if (ss.bubbles != null && !ss.bubbles.isEmpty()) {
				Editable editable = getText();
				textWatcher.suppressNextChange();
				// The current text is cleared and each saved model is rebuilt and appended in
				// saved order.
				editable.clear();
				BubbleModel bubble1;
				CharSequence text;
				for (Iterator iterator = ss.bubbles.iterator(); iterator.hasNext(); editable.append(text)) {
					bubble1 = (BubbleModel) iterator.next();
					text = buildBubbleText(bubble1);
					textWatcher.suppressNextChange();
				}

			}
		}
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		BubblesMultiAutoCompleteTextView.SavedState ss = new BubblesMultiAutoCompleteTextView.SavedState(superState);
		if (hiddenBubbles != null)
			ss.hiddenBubbles = hiddenBubbles;
		// Only bubbles still present as spans are saved here; collapsed ones travel in
		// hiddenBubbles.
		BubbleSpan bubbleSpans[] = getBubbleSpans(getText());
		if (bubbleSpans != null && bubbleSpans.length != 0) {
			List bubbleList = new ArrayList();
			BubbleSpan spans[] = bubbleSpans;
			int count = spans.length;
			for (int index = 0; index < count; index++) {
				BubbleSpan span = spans[index];
				bubbleList.add(span.getModel());
			}

			ss.bubbles = bubbleList;
			return ss;
		} else {
			return ss;
		}
	}

	// Keeps the cursor out of bubbles: a position inside a bubble moves to its end.
	@Override
	protected void onSelectionChanged(int selStart, int selEnd) {
		Spannable spannable = getText();
		BubbleSpan bubbleSpans[] = getBubbleSpans(spannable);
		if (bubbleSpans == null || bubbleSpans.length == 0)
			super.onSelectionChanged(selStart, selEnd);
		else {
			int finalStart = selStart;
			int finalEnd = selEnd;
			BubbleSpan spans[] = bubbleSpans;
			int count = bubbleSpans.length;
			for (int index = 0; index < count; index++) {
				BubbleSpan span = spans[index];
				int start = spannable.getSpanStart(span);
				int end = spannable.getSpanEnd(span);
				if (finalStart > start && finalStart < end)
					finalStart = end;
				if (finalEnd > start && finalEnd < end)
					finalEnd = end;
				// Each iteration also collapses a range to its end, so any non-empty selection
				// becomes a caret once at least one bubble exists; e.g. (2,7) with a bubble at
				// 0..5 becomes start 5, then 7, ending as (7,7).
				if (finalStart != finalEnd)
					finalStart = finalEnd;
			}

			if (finalStart != selStart || finalEnd != selEnd) {
				// -1 means no selection and goes to the base class unchanged; any other moved
				// position is applied through setSelection.
				if (finalStart == -1 || finalEnd == -1)
					super.onSelectionChanged(finalStart, finalEnd);
				else
					setSelection(finalStart, finalEnd);
			} else {
				super.onSelectionChanged(finalStart, finalEnd);
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		popupWindow.dismiss();
	}

	@Override
	public void performFiltering(CharSequence text, int keyCode) {
		super.performFiltering(text, keyCode);
	}

	@Override
	public void performValidation() {
	}

	public void setSuggestionsProvider(TokenRemovalListener suggestionsProvider) {
		this.suggestionsProvider = suggestionsProvider;
	}

	private TokenTextWatcher textWatcher;
	private Drawable chipBackground;
	private Drawable invalidChipBackground;
	View popupView;
	PopupWindow popupWindow;
	TokenRemovalListener suggestionsProvider;
	/**
	 * The overflow label span placed by collapseBubbles; null whenever nothing is collapsed, which
	 * makes restoreHiddenBubbles do nothing.
	 */
	private ImageSpan overflowSpan;
	/**
	 * Models of bubbles hidden behind overflowSpan; null until the first collapse or a restore
	 * with saved hidden models.
	 */
	private List hiddenBubbles;
	private float bubbleHeight;
	private int bubblePadding;
	private float ellipsisTextSize;
	private boolean collapseEnabled;
}
