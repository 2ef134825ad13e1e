/*
 * A custom View that hands measuring, layout, drawing, touch, scrolling and saved state to a
 * ManageViewApi model, created as a SimpleModel in the constructor and replaceable through
 * setModel. Android calls onMeasure, onLayout and onDraw in that order, which suits the model: row
 * views are measured, laid out at the top, then drawn, with hit boxes recorded as they go. Most
 * public methods pass straight to the model, with listener setters renamed to the view's own
 * terms.
 */
package com.cisco.bce.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.cisco.bce.BceStyleables;

import java.util.List;

/**
 * ManageView component
 */

public class ManageView extends View {
	
	private ManageViewApi model;
	private boolean pageIsChanged;
	
	public ManageView(Context context) {
		this(context, null);
	}

	public ManageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ManageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initModel();
		TypedArray a = context.obtainStyledAttributes(attrs, BceStyleables.ManageView);
		// The attribute at index 0 sets the initial selector mode, default false.
		boolean showSelectors = a.getBoolean(0, false);
		model.setShowSelectors(showSelectors);
		pageIsChanged = false;
		a.recycle();		
	}

	private void initModel() {
		model = new ManageView$SimpleModel(this);
	}
	
	public void update() {
		model.update();
	}
	
	/**
	 * A page change flagged through setPageIsChanged scrolls back to the top once, on the next
	 * data load, before the new data is merged.
	 */
	public void setData(List groups, List children) {
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		if (pageIsChanged) {
			model.setOffset(0);
			pageIsChanged = false;
		}
		model.setData(groups, children);
	}

	public boolean isSelectionMode() {
		return model.isSelectionMode();
	}

	public boolean isSwipeEnabled() {
		return model.isSwipeEnabled();
	}
	
	/**
	 * Android calls this during each draw pass; the model uses it to advance its scroller and keep
	 * the animation going.
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		model.reset();
	}

	public long[] getCheckedChildIds() {
		return model.getSelectedIds();
	}

	public int getCheckedCount() {
		return model.getItemCount();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		model.drawContent(canvas);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		model.onLayoutContent(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		model.setDimensions(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// The state must be the one this view saved; its superclass part goes to View and the rest
		// to the model.
		super.onRestoreInstanceState(((ManageView$BaseManageViewSavedState) state).getSuperState());
		model.restoreState(state);
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		return model.saveState(super.onSaveInstanceState());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return model.onTouchEvent(event);		
	}

	/**
	 * Maps to the model's selector mode, which also resets every group to expanded.
	 */
	public void setAllExpanded(boolean allExpanded) {
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		model.setShowSelectors(allExpanded);
	}
	
	public void setEmptyView(View emptyView) {
		model.setHeaderView(emptyView);
	}

	public void setModel(ManageViewApi model) {
		this.model = model;
	}
	
	public void setOnExpandItemListener(OnItemCheckedListener l) {
		model.setOnItemCheckedListener(l);
	}
	
	public void setOnItemClickListener(OnItemSwapListener l) {
		model.setOnItemSwapListener(l);
	}
	
	public void setOnSelectItemListener(OnItemRangeCheckedListener l) {
		model.setOnItemRangeCheckedListener(l);
	}
	
	public void setPageIsChanged(boolean pageIsChanged) {
		this.pageIsChanged = pageIsChanged;
	}
	
	/**
	 * Only stores the editable flag in the model.
	 */
	public void setShowHeader(boolean showHeader) {
		if (model == null) {
			throw new IllegalStateException("Model not initialized");
		}
		model.setEditable(showHeader);
	}

}
