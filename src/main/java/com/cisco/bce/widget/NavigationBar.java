package com.cisco.bce.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.cisco.bce.R;

/**
 * A navigation bar built on a horizontal scroll view. It holds a layout with the tabs,
 * ignores touch scrolling and scrolls to the selected tab on its own, using the
 * scrollToTab and postScrollToTab methods.
 * 
 */
public class NavigationBar extends HorizontalScrollView {

    /**
     * The height of the bar content.
     */
    private int contentHeight = (int) getResources().getDimension(R.dimen.sizeSmall);

    /**
     * Listener notified when the selected tab changes.
     */
    
    private OnIndexChangedListener tabChangedListener;

    /**
     * Layout in the scroll view holding the tabs.
     */
    
    LinearLayout tabContainer;

    /**
     * Max width of a single tab.
     */
    
    private int maxTabWidth;
    /**
     * Set once, on the first exact-width measure whose size changed; later width changes never
     * re-center the selected tab.
     */
    private boolean initialScrollDone;

    /**
     * The one pending scroll task. Each new scroll cancels the old one, so only the latest request
     * runs.
     */
    Runnable scrollRunnable;

    
    /**
     * Creates the navigation bar with its tab container, hiding the scroll bar.
     * @param context The parent context.
     * @param attrs The attributes list, if any.
     * @param defStyle The default style.
     */
    public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // scroll bars are hidden; scrolling to the selected tab is handled here
        setHorizontalScrollBarEnabled(false);

        tabContainer = createTabContainer();
        addView(tabContainer, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

    }

    /**
     * Constructs a navigation bar.
     */
    public NavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Computes the left scrolling offset needed to center a the specified tab at the given index.
     * 
     * @param viewWidth The width of the view the tab should be centered in.
     * @param tabWidth The width of the tab to center.
     * @param index The tab index to compute the offset for.
     * 
     * @return The number of pixels to move the tab container to the left, centering the tab at the specified index.
     */
    final int computeLeftOffset(int viewWidth, int tabWidth, int index) {
        // start with the offset that centers the tab, then subtract the widths of the tabs
        // preceding the one we're after.
        int offset = (viewWidth - tabWidth) / 2;
        // Example: view 300, tab 100, tabs 0 and 1 of widths 80 and 90 before index 2 gives 100 -
        // 170 = -70. This relies on the tabs already having been measured.
        for (int i = 0; i < index; i++) {
            offset -= tabContainer.getChildAt(i).getMeasuredWidth();
        }
        return offset;
    }

    /**
     * Creates the layout which should hold all our tabs. Here we actually inflate a UI from a resource file.
     * 
     * @return The inflated layout.
     */
    
    private LinearLayout createTabContainer() {
        return (LinearLayout) View.inflate(getContext(), R.layout.navigation_bar, null);
    }

    /**
     * Computes the right scrolling offset needed to center a the specified tab at the given index.
     * 
     * @param viewWidth The width of the view the tab should be centered in.
     * @param tabWidth The width of the tab to center.
     * @param index The tab index to compute the offset for.
     * 
     * @return The remaining space to the right of the tab container when the tab at the specified index is centered.
     */
    final int computeRightOffset(int viewWidth, int tabWidth, int index) {
        // start with the offset that centers the tab, then subtract the widths of the tabs
        // following the one we're after.
        int offset = (viewWidth - tabWidth) / 2;
        // Same centering start as the left offset, but it subtracts the tabs after the index, so a
        // negative result means more tabs lie to the right than fit in half the view.
        for (int i = (index + 1); i < tabContainer.getChildCount(); i++) {
            offset -= tabContainer.getChildAt(i).getMeasuredWidth();
        }
        return offset;
    }

    /**
     * Posts a scroll to the tab at the specified position, to run on the next frame.
     * 
     * @param index The index of the tab to scroll to.
     */
    
    private void postScrollToTab(int index) {
        // getChildAt returns null for an index out of range; no task is posted then, but any
        // pending scroll is still cancelled.
        final View tab = tabContainer.getChildAt(index);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }

        if (tab != null) {
            scrollRunnable = new NavigationBarCenterTask(this, tab, index);
            post(scrollRunnable);
        }
    }

    /**
     * Scrolls the view to the specified position and notifies the tab changed listener.
     * 
     * @param index The index of the tab to scroll to.
     */
    public void scrollToTab(int index) {

        // Unlike postScrollToTab, the task is posted even when the tab is null, and the listener
        // is notified whether or not the index exists.
        final View tab = tabContainer.getChildAt(index);
        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
        scrollRunnable = new NavigationBarScrollTask(this, tab, index);
        post(scrollRunnable);

        if (tabChangedListener != null) {
            tabChangedListener.onIndexChanged(index);
        }
    }

    /**
     * Returns the width of the tab container excluding paddings.
     * @return The width of the tab container excluding paddings.
     */
    
    public int getVisibleWidth() {
        return tabContainer.getMeasuredWidth() - tabContainer.getPaddingLeft() - tabContainer.getPaddingRight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Re-posts a task that detaching cancelled, so a scroll requested while detached still
        // runs after attach.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (scrollRunnable != null) {
            removeCallbacks(scrollRunnable);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width the content fills the viewport, and only this case can trigger the
        // first scroll to the selected tab.
        boolean skipMeasure = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(skipMeasure);

        // compute how much we need to limit the width of any given tab.
        int count = tabContainer.getChildCount();
        // Example: with 4 tabs in a 500 px bar each tab is capped at 200 px (40%); with 2 tabs at
        // 250 px (half). A single tab or an unspecified width gets -1, meaning no limit.
        if (count > 1 && (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if (count > 2) {
                maxTabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                maxTabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            maxTabWidth = -1;
        }

        // The bar height is always forced to contentHeight, whatever height the parent offers.
        int heightSpec = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY);

        int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightSpec);
        int newWidth = getMeasuredWidth();

        // Waits for the width to change, so the tab widths used for centering are final before the
        // first scroll is posted.
        if (skipMeasure && oldWidth != newWidth) {
            if (!initialScrollDone) {
                for (int i = 0; i < tabContainer.getChildCount(); i++) {
                    View tab = tabContainer.getChildAt(i);
                    if (tab.isSelected()) {
                        postScrollToTab(i);
                        break;
                    }
                }
                initialScrollDone = true;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Always consumes nothing, so the user cannot drag-scroll the bar.
        return false;
    }

    /**
     * Sets the height of the bar content.
     * @param contentHeight The height the content should use.
     */   
    
    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
        requestLayout();
    }

    public void setTabChangedListener(OnIndexChangedListener tabChangedListener) {
        this.tabChangedListener = tabChangedListener;
    }

    /**
     * Selects the tab with the given index and scrolls to it.
     */
    
    public void setTabSelected(int index) {
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View tabView = tabContainer.getChildAt(i);
            boolean isSelected = i == index;
            tabView.setSelected(isSelected);
            if (isSelected) {
                // Runs only for the matching index, so an index out of range deselects every tab
                // and notifies no listener.
                scrollToTab(index);
            }
        }
    }
}
