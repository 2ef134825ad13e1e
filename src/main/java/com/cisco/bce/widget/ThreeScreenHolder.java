/*
 * Relative layout whose three child FrameLayouts are found by id. On its first global layout it
 * takes its own width, divides it by leftScreenWeight to get the left width, and sizes and chains
 * the children horizontally. expand and collapse record the new state and animate the middle
 * screen's width between the left width and the full width minus the left width. While the soft
 * keyboard is judged visible, they hide it first and delay the work by 300 ms. The state is saved
 * and restored as an ordinal through ThreeScreenHolder$SavedState.
 */
package com.cisco.bce.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cisco.bce.BceStyleables;
import com.cisco.bce.R;
import com.cisco.bce.animation.ResizeAnimation;

/**
 * Layout holding a left, middle and right screen; it resizes the middle screen when expanded or collapsed
 * 
 */
public class ThreeScreenHolder extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	/**
	 * Used as a divisor, not a fraction: the left width is the container width divided by this
	 * value, and zero or less gives no left screen.
	 */
	private float leftScreenWeight;
	FrameLayout leftLayout;
	private int containerWidth;
	private Context context;

	private FrameLayout rightLayout;
	private FrameLayout middleLayout;
	private int leftWidth;
	/**
	 * Makes the initial sizing in onGlobalLayout run only once.
	 */
	private boolean laidOut;
	private OnScreenChangeListener initializedListener;
	Interpolator interpolator;

	long animationDuration;
	private ExpandState state;

	/**
	 * Recomputed on every global layout and read by expand and collapse.
	 */
	private boolean keyboardVisible;

	private Handler handler;

	public ThreeScreenHolder(Context context, AttributeSet attrs) {
		super(context, attrs);
		state = ExpandState.COLLAPSED;
		laidOut = false;
		this.leftWidth = 0;
		interpolator = new LinearInterpolator();
		animationDuration = 800;
		leftScreenWeight = 0.0f;
		keyboardVisible = false;

		this.context = context;
		this.getViewTreeObserver().addOnGlobalLayoutListener(this);
		this.handler = new Handler();

		// The loop visits only the attributes set in XML, so any attribute left out keeps the
		// default assigned above.
		TypedArray a = context.obtainStyledAttributes(attrs, BceStyleables.ThreeScreenHolder);
		int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case 0: // left screen weight
				this.leftScreenWeight = a.getFloat(attr, 0.0f);
				break;
			case 1: // animation duration
				this.animationDuration = a.getInt(attr, 800);
				break;
			}
		}
		a.recycle();

	}

	/**
	 * The listener and weight passed here are applied; otherwise the view starts with the defaults
	 * and no attributes.
	 */
	public ThreeScreenHolder(Context context, OnScreenChangeListener initializedListener, float leftScreenWeight) {
		// These assignments run after the delegated constructor and override its defaults.
		this(context, null);
		this.initializedListener = initializedListener;
		this.leftScreenWeight = leftScreenWeight;
	}

	/**
	 * Lays out three screens
	 */

	private void layoutScreens(Context context) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		// negative right margin lets the holder extend past the right edge
		params.setMargins(0, 0, -containerWidth - leftWidth, 0);

		leftLayout = (FrameLayout) findViewById(R.id.leftScreen);
		middleLayout = (FrameLayout) findViewById(R.id.middleScreen);
		rightLayout = (FrameLayout) findViewById(R.id.rightScreen);

		// Example: width 1200 and left width 400 give a left screen of 400 and middle and right
		// screens of 800 each. The holder's right margin becomes -1600.
		RelativeLayout.LayoutParams leftParams = new RelativeLayout.LayoutParams(leftWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams middleParams = new RelativeLayout.LayoutParams(containerWidth - leftWidth, FrameLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(containerWidth - leftWidth, FrameLayout.LayoutParams.MATCH_PARENT);

		// When expanded, the left screen is pushed off by a -400 margin and the middle screen
		// narrows to 400.
		if (state == ExpandState.EXPANDED) {
			leftParams.setMargins(-leftWidth, 0, 0, 0);
			middleParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
			middleParams.width = leftWidth;

		}
		leftLayout.setLayoutParams(leftParams);
		// The RIGHT_OF rules chain left, middle and right screens side by side.
		middleParams.addRule(RelativeLayout.RIGHT_OF, R.id.leftScreen);
		middleLayout.setLayoutParams(middleParams);
		rightParams.addRule(RelativeLayout.RIGHT_OF, R.id.middleScreen);
		rightLayout.setLayoutParams(rightParams);

		if (initializedListener != null) {
			initializedListener.onScreenChanged(this);
		}

	}

	/**
	 * Posts the slide runnable and at once starts shrinking the middle screen toward the left
	 * screen's current width.
	 */
	final void animateToLeft() {
		postRelayoutLeft();
		animateMiddleToLeftWidth();

	}

	final void animateToRight() {
		postRelayoutRight();
		animateMiddleToFullWidth();
	}

	private void postRelayoutRight() {
		this.post(new SlideInRunnable(this));

	}

	private void postRelayoutLeft() {
		this.post(new SlideOutRunnable(this));

	}

	private void animateMiddleToFullWidth() {
		// Resizes from the current width to the container width minus the left width, keeping the
		// height.
		Animation a = new ResizeAnimation(middleLayout, middleLayout.getWidth(), middleLayout.getHeight(), containerWidth - leftWidth,
				middleLayout.getHeight());
		a.setInterpolator(interpolator);
		a.setDuration(animationDuration);
		middleLayout.startAnimation(a);
	}

	private void animateMiddleToLeftWidth() {
		Animation a = new ResizeAnimation(middleLayout, middleLayout.getWidth(), middleLayout.getHeight(), leftLayout.getWidth(),
				middleLayout.getHeight());
		a.setInterpolator(interpolator);
		a.setDuration(animationDuration);
		middleLayout.startAnimation(a);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
		// This view's own window token is used, as no view may hold focus at this point.
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	private void updateKeyboardState() {
		Rect r = new Rect();
		getWindowVisibleDisplayFrame(r);

		int screenHeight = this.getRootView().getHeight();

		// Example: root height 2000 and visible bottom 1300 give 700, above the 300 limit (15
		// percent), so the keyboard counts as visible.
		int keypadHeight = screenHeight - r.bottom;

		if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough
													// to determine keypad height.
			keyboardVisible = true;
		} else {
			keyboardVisible = false;
		}
	}

	/**
	 * Expand animation
	 */
	public void expand() {
		// The state changes before any animation, so a save that happens during the 300 ms delay
		// already records the target state.
		state = ExpandState.EXPANDED;
		if (keyboardVisible) {

			hideKeyboard();
			// delay the animation so keyboard can be visually hidden
			handler.postDelayed(new FirstScreenRunnable(this), 300);
		} else {
			animateToLeft();
		}

	}

	public void collapse() {
		state = ExpandState.COLLAPSED;
		if (keyboardVisible) {
			hideKeyboard();
			// delay the animation so keyboard can be visually hidden
			handler.postDelayed(new SecondScreenRunnable(this), 300);
		} else {
			animateToRight();
		}

	}

	public FrameLayout getLeftLayout() {
		return leftLayout;
	}

	public FrameLayout getMiddleLayout() {
		return middleLayout;
	}

	public FrameLayout getRightLayout() {
		return rightLayout;
	}

	public ExpandState getState() {
		return state;
	}

	@Override
	// this is post a measure()
	public void onGlobalLayout() {
		// The width is known only after layout. Because of this guard, later calls to
		// setLeftScreenWeight do not change the sizes already set.
		if (!this.laidOut) {
			this.laidOut = true;
			containerWidth = this.getWidth();

			if (leftScreenWeight > 0) {
				// Integer truncation applies; for example, 1000 divided by weight 3 gives 333.
				leftWidth = (int) (containerWidth / leftScreenWeight);
			} else {
				leftWidth = 0;
			}
			layoutScreens(getContext());
		}
		// A layout change may mean the soft keyboard was shown or hidden, so update the flag.
		this.updateKeyboardState();
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		ThreeScreenHolder$SavedState savedState = (ThreeScreenHolder$SavedState) state;
		super.onRestoreInstanceState(savedState.getSuperState());
		// The ordinal indexes ExpandState.values(), so reordering that enum would restore a
		// different state from saved data.
		this.state = ExpandState.values()[savedState.stateOrdinal];

	}

	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new ThreeScreenHolder$SavedState(superState, state.ordinal());
	}

	public void setAnimationDuration(long animationDuration) {
		this.animationDuration = animationDuration;
	}

	public void setInterpolator(Interpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setLeftScreenWeight(float leftScreenWeight) {
		this.leftScreenWeight = leftScreenWeight;
	}

	public void setOnThreeScreenHolderInitializedListener(OnScreenChangeListener listener) {
		this.initializedListener = listener;
	}

}
