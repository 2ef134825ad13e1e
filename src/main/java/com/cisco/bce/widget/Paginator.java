/*
 * Draws count dots in a horizontal row through the view's vertical centre, with one of them marked
 * selected. setCount and every size change rebuild the PaginatorDot array from the current width,
 * then setSelectedPos re-marks the dot at selectedPos. A tap picks the dot nearest along x. The
 * count and selected position survive recreation.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cisco.bce.R;

/**
 * A row of page dots, centred in the view, with the selected page's dot drawn larger and in the
 * accent colour. When touchable, a tap selects the dot under it.
 */
public class Paginator extends View {

	final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final Paint unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** Radius of a selected dot; an unselected dot has half of it. */
	final float dotSize;

	private PaginatorDot[] dots = new PaginatorDot[0];
	private int count;
	private int selectedPos;
	private boolean touchable = true;

	public Paginator(Context context) {
		this(context, null);
	}

	public Paginator(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedPaint.setColor(context.getResources().getColor(R.color.blue_cisco));
		unselectedPaint.setColor(context.getResources().getColor(R.color.grey_cisco_ux));
		dotSize = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setTouchable(boolean touchable) {
		this.touchable = touchable;
	}

	public void setCount(int count) {
		this.count = count;
		layoutDots();
	}

	/**
	 * Positions outside 0..count-1 leave no dot selected.
	 */
	public void setSelectedPos(int pos) {
		selectedPos = pos;
		for (int i = 0; i < dots.length; i++) {
			dots[i].selected = i == pos;
		}
		invalidate();
	}

	/**
	 * Dots are spaced four radii apart and centred in the view.
	 */
	private void layoutDots() {
		dots = new PaginatorDot[count];
		float step = dotSize * 4;
		// Example: dotSize 8 px at density 2, width 200, count 3 gives step 32 and left = (200 -
		// 64) / 2 = 68, so the dots sit at 68, 100 and 132. Before layout the width is 0, so
		// onSizeChanged lays the dots out again.
		float left = (getWidth() - step * (count - 1)) / 2.0F;
		for (int i = 0; i < count; i++) {
			dots[i] = new PaginatorDot(this, left + step * i, getHeight() / 2.0F);
		}
		// Re-marks the stored position on the freshly built dots.
		setSelectedPos(selectedPos);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		layoutDots();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (PaginatorDot dot : dots) {
			dot.drawDot(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable || dots.length == 0) {
			// Returning true for every event, not only ACTION_UP, keeps the touch stream coming so
			// the up event arrives.
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int nearest = 0;
			for (int i = 1; i < dots.length; i++) {
				// Strict less-than keeps the lower index on a tie. With dots at 68, 100 and 132, a
				// tap at x 90 is 22, 10 and 42 away, so dot 1 wins.
				if (Math.abs(dots[i].x - event.getX()) < Math.abs(dots[nearest].x - event.getX())) {
					nearest = i;
				}
			}
			setSelectedPos(nearest);
		}
		return true;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.count = count;
		state.selectedPos = selectedPos;
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// selectedPos is set before setCount so that layoutDots reapplies it to the rebuilt dots.
		selectedPos = saved.selectedPos;
		setCount(saved.count);
	}

	/**
	 * Dot count and selected position, kept across view recreation.
	 */
	static class SavedState extends View.BaseSavedState {
		int count;
		int selectedPos;
		public static final Parcelable.Creator<SavedState> CREATOR = new PaginatorSavedStateCreator();

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel source) {
			super(source);
			count = source.readInt();
			selectedPos = source.readInt();
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(count);
			out.writeInt(selectedPos);
		}
	}
}
