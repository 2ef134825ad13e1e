/*
 * The contract for a component that keeps and draws a list of items. It takes primary and
 * secondary model lists, lays out and draws its content onto a canvas, and handles touch. It
 * tracks selection and checked items, reporting them through check, range-check and swap
 * listeners, and it saves and restores its state as a Parcelable.
 */
package com.cisco.bce.widget;

import android.graphics.Canvas;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public interface ManageViewApi {
    public void reset();
    public void setOffset(float offset);
    public void setDimensions(int w, int h);
    public void drawContent(Canvas canvas);
    public void restoreState(Parcelable state);

    public void setHeaderView(View headerView);

    public void setOnItemCheckedListener(OnItemCheckedListener listener);

    public void setOnItemSwapListener(OnItemSwapListener onItemSwapListener);

    public void setOnItemRangeCheckedListener(OnItemRangeCheckedListener onItemRangeCheckedListener);

    public void setData(List primaryModels, List secondaryModels);

    public void setEditable(boolean editable);

    public void onLayoutContent(boolean changed, int l, int t, int r, int b);

    public boolean onTouchEvent(MotionEvent ev);

    public int getItemCount();

    public Parcelable saveState(Parcelable state);

    public void setShowSelectors(boolean showSelectors);

    /**
     * Returns the ids of the currently selected items.
     */
    public long[] getSelectedIds();

    public void update();

    public boolean isSelectionMode();

    public boolean isSwipeEnabled();

}
