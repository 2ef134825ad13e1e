/*
 * Keeps message groups and their recipient children as wrappers, draws them onto the view's
 * canvas, and turns taps into check, expand and click events. Rows are not inflated per item: each
 * draw binds an item into one of three shared row views, draws it, and records its on-screen
 * rectangles in the wrapper, which onTouchEvent then hit-tests. A group's children are shown when
 * showSelectors and the group's expanded flag are both true or both false. Scrolling runs through
 * a Scroller that reset advances on each computeScroll, and the height used to clamp it is summed
 * from rectangles left by the last draw.
 */
package com.cisco.bce.widget;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcelable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cisco.bce.R;
import com.cisco.bce.dbObject.IdData;
import com.cisco.bce.dbObject.Message;
import com.cisco.bce.dbObject.RecipientDetails;

import java.util.ArrayList;
import java.util.List;

/**
 * ManageView drawing, interaction and gesture handling
 */

public class ManageView$SimpleModel implements ManageViewApi {

	ManageView view;
	Scroller scroller;
	private boolean editable;
	private int contentHeight;
	private List headerViews = new ArrayList();
	private GestureDetector gestureDetector;
	private GestureDetector.SimpleOnGestureListener gestureListener = new ManageViewGestureListener(this);
	/**
	 * Flips what each group's expanded flag means: when true, expanded shows the children; when
	 * false, expanded hides them.
	 */
	private boolean showSelectors;
	private Drawable background;
	/**
	 * Shared row views reused for every row; each draw rebinds them, so they keep no per-item
	 * state.
	 */
	private View expandedGroupView;
	private View collapsedGroupView;
	private View childView;
	/**
	 * Parallel lists: children.get(i) is the wrapper list for groups.get(i), and every loop
	 * indexes both with the same i.
	 */
	private List groups = new ArrayList();
	private List children = new ArrayList();
	private OnItemCheckedListener onItemCheckedListener;
	private OnItemSwapListener onItemSwapListener;
	private OnItemRangeCheckedListener onItemRangeCheckedListener;
	/**
	 * Pixels scrolled past the first row; reset and drawContent pull it back into range.
	 */
	private float scrollOffset;
	/**
	 * Y of the next row in view coordinates, advanced in step with the canvas translation so the
	 * rectangles stored for hit-testing match where taps land.
	 */
	private float drawOffset;
	private MessageRowRenderer messageRenderer = new MessageRowRenderer();
	private RecipientItemRenderer recipientRenderer = new RecipientItemRenderer();
	private View headerView;
	private Paint dividerPaint;
	/**
	 * When set, the next ACTION_UP is swallowed and returns false; setData clears it.
	 */
	boolean ignoreNextTouch;
	
	/**
	 * Creates the three shared row views, the scroller and the gesture detector once for the
	 * model's lifetime; the gesture listener is handed this model.
	 */
	public ManageView$SimpleModel(ManageView view) {
		this.view = view;
		collapsedGroupView = View.inflate(this.view.getContext(), R.layout.manage_table_group_item, null);
		new ItemViewBinder().createHolder(collapsedGroupView);
		expandedGroupView = View.inflate(this.view.getContext(), R.layout.manage_table_group_item, null);
		new ItemViewBinder().createHolder(expandedGroupView);
		childView = View.inflate(this.view.getContext(), R.layout.manage_table_list_item, null);
		new MessageItemHolderBinder().bind(childView);
		scroller = new Scroller(this.view.getContext());
		gestureDetector = new GestureDetector(this.view.getContext(), gestureListener);
		dividerPaint = new Paint();
		dividerPaint.setColor(this.view.getResources().getColor(R.color.grey_cisco_end));
	}
		
	/**
	 * Runs from the view's computeScroll: while the scroller is still moving, copies its position
	 * into scrollOffset, clamps it, and posts another frame so the animation continues. The upper
	 * bound is one pixel below content minus view height; for example content 1000 and view 400
	 * turn a scroller position of 700 into 599.
	 */
	@SuppressLint("NewApi")
	@Override
	public void reset() {
		if (scroller.computeScrollOffset()) {
			scrollOffset = scroller.getCurrY();
			if (scrollOffset < 0) {
				scrollOffset = 0;
			} else if (scrollOffset >= computeContentHeight() - view.getHeight()) {
				scrollOffset = computeContentHeight() - view.getHeight() - 1;
			}
			// postInvalidateOnAnimation needs API 16; older devices repaint after 10 ms instead.
			if (Build.VERSION.SDK_INT >= 16)
				view.postInvalidateOnAnimation();
			else
				view.postInvalidateDelayed(10);
		}		
	}

	@Override
	public boolean isSwipeEnabled() {
		// A pull to refresh starts only with the list scrolled to its top.
		return scrollOffset <= 0;
	}

	/**
	 * Sets the offset directly without stopping the scroller, so an animation still running
	 * overwrites it at the next reset.
	 */
	@Override
	public void setOffset(float offset) {
		scrollOffset = offset;
	}

	/**
	 * Measures the shared row views against the parent's width after binding placeholder data, so
	 * their measured heights match a fully populated row: the recipient is locked and has read and
	 * expiration times. The height spec 0 is unspecified mode, letting each row take its natural
	 * height; heightMeasureSpec is not used.
	 */
	@Override
	public void setDimensions(int widthMeasureSpec, int heightMeasureSpec) {
		Message m = new Message();
		m.setSubject("");
		m.setFilePath("");
		messageRenderer.bindMessage(collapsedGroupView, m, 0, false, false);
		messageRenderer.bindMessage(expandedGroupView, m, 0, false, false);
		long now = System.currentTimeMillis();
		// 86400 * 1000 ms is one day; the int product, 86,400,000, fits before it is widened to
		// long.
		long day = now + 86400 * 1000;
		RecipientDetails r = new RecipientDetails();
		r.setRecipientEmail("");
		r.setLocked(true);
		r.setLockComment("");
		r.setReadTime(day);
		r.setExpirationTime(day);
		recipientRenderer.bindRecipient(childView, r, 0, false);
		collapsedGroupView.measure(widthMeasureSpec, 0);
		expandedGroupView.measure(widthMeasureSpec, 0);
		childView.measure(widthMeasureSpec, 0);
	}

	/**
	 * Finds the group with groupItemId and updates check flags; childItemId 0 means the whole
	 * group. Checking a child marks the group checked once every sibling is checked, and
	 * unchecking a child unchecks the group. Checking or unchecking a group copies the flag to all
	 * its children, and checking also sets expanded so the children become visible under either
	 * showSelectors value. An unknown id changes nothing but still invalidates.
	 */
	public void setChecked(long groupItemId, long childItemId, boolean checked) {
		List groups = this.groups;
		List children = this.children;
		for (int i = 0; i < groups.size(); i++) {
			if (((ManageView$SimpleModel$Wrapper) groups.get(i)).getId() == groupItemId) {
				if (childItemId != 0) {
					for (int j = 0; j < ((List) children.get(i)).size(); j++) {
						if (((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).getId() == childItemId) {
							((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked = checked;
							if (checked) {
								boolean allChecked = true;
								for (int k = 0; k < ((List) children.get(i)).size(); k++) {
									if (!((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(k)).checked) {
										allChecked = false;
										break;
									}
								}
								// Example: three children with two already checked; checking the
								// third leaves allChecked true, so the group is checked too.
								if (allChecked)
									((ManageView$SimpleModel$Wrapper) groups.get(i)).checked = true;
							} else {
								((ManageView$SimpleModel$Wrapper) groups.get(i)).checked = false;
							}
							break;
						}
					}
				} else {
					((ManageView$SimpleModel$Wrapper) groups.get(i)).checked = checked;
					if (checked) {
						if (showSelectors)
							((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded = true;
						else
							((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded = false;
					}
					for (int j = 0; j < ((List) children.get(i)).size(); j++) {
						((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked = checked;
					}
				}
				break;
			}
		}
		view.invalidate();
	}

	/**
	 * Sets a group's expanded flag unless any of its children is checked, in which case the group
	 * is left unchanged. The value is stored as given when showSelectors is true and inverted when
	 * false, so passing true always means the children are shown.
	 */
	public void setGroupExpanded(long groupItemId, boolean expanded) {
		List groups = this.groups;
		List children = this.children;
		for (int i = 0; i < groups.size(); i++) {
			if (((ManageView$SimpleModel$Wrapper) groups.get(i)).getId() == groupItemId) {
				boolean isSelected = false;
				for (int j = 0; j < ((List) children.get(i)).size(); j++) {
					if (((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked) {
						isSelected = true;
						break;
					}
				}
				if (isSelected)
					break;
				else {
					if (showSelectors)
						((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded = expanded;
					else
						((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded = expanded ? false : true;
					break;
				}
			}
		}
		view.invalidate();
	}
	
	/**
	 * Draws header views first, each pushing the canvas down by its height, then shifts the canvas
	 * up by scrollOffset and walks every group. Only rows near the visible area are bound and
	 * drawn, but every row's rectangles are recorded and offsets advanced, so off-screen rows
	 * still get hit boxes and count toward computeContentHeight.
	 */
	@Override
	public void drawContent(Canvas canvas) {
		contentHeight = 0;
		for (int headerViewIndex = 0; headerViewIndex < headerViews.size(); headerViewIndex++) {
			((View) headerViews.get(headerViewIndex)).draw(canvas);
			contentHeight += ((View) headerViews.get(headerViewIndex)).getHeight();
			canvas.translate(0, ((View) headerViews.get(headerViewIndex)).getHeight());
		}
		drawOffset = -scrollOffset;
		canvas.translate(0, -scrollOffset);
		for (int i = 0; i < groups.size(); i++) {
			if ((showSelectors && ((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded) 
					|| (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded)) {
				// A row is drawn when its top lies from minus its height up to the view bottom;
				// with a 100-pixel row, drawOffset -100 still passes and -101 does not.
				if ((drawOffset >= -expandedGroupView.getHeight()) && (drawOffset < view.getHeight())) {
					messageRenderer.bindMessage(expandedGroupView, (Message) ((ManageView$SimpleModel$Wrapper) groups.get(i)).item, i, ((ManageView$SimpleModel$Wrapper) groups.get(i)).checked, true);
					background = expandedGroupView.getBackground();
					if(background != null)
						background.draw(canvas);
					expandedGroupView.draw(canvas);
					// The divider under an open group is drawn only on two-pane or seven-inch
					// layouts.
					if (view.getResources().getBoolean(R.bool.two_pane) || view.getResources().getBoolean(R.bool.seven_inch_tab))
						canvas.drawLine(expandedGroupView.getLeft(), expandedGroupView.getHeight(), expandedGroupView.getRight(), expandedGroupView.getHeight(), dividerPaint);
				}
				((ManageView$SimpleModel$Wrapper) groups.get(i)).rowRect = new RectF(expandedGroupView.getLeft(), drawOffset + expandedGroupView.getTop(), expandedGroupView.getRight(), drawOffset + expandedGroupView.getBottom());
				((ManageView$SimpleModel$Wrapper) groups.get(i)).checkBoxRect = messageRenderer.getCheckBoxRect(expandedGroupView, drawOffset);
				((ManageView$SimpleModel$Wrapper) groups.get(i)).lockedRect = messageRenderer.getLockedTextRect(expandedGroupView, drawOffset);
				// Those same layouts advance exactly the row height; other layouts leave a
				// one-pixel gap after an open group row.
				if (view.getResources().getBoolean(R.bool.two_pane) || view.getResources().getBoolean(R.bool.seven_inch_tab)) {
					drawOffset += expandedGroupView.getHeight();
					canvas.translate(0, expandedGroupView.getHeight());
				} else {
					drawOffset += expandedGroupView.getHeight() + 1;
					canvas.translate(0, expandedGroupView.getHeight() + 1);
				}
				for (int j = 0; j < ((List) children.get(i)).size(); j++) {							
					// Children use the same visibility window, measured against the child row
					// height.
					if ((drawOffset >= -childView.getHeight()) && (drawOffset < view.getHeight())) {
						recipientRenderer.bindRecipient(childView, (RecipientDetails) ((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).item, j, ((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked);
						background = childView.getBackground();
						if(background != null)
							background.draw(canvas);
						childView.draw(canvas);
						canvas.drawLine(childView.getLeft(), childView.getHeight(), childView.getRight(), childView.getHeight(), dividerPaint);
					}
					((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).rowRect = new RectF(childView.getLeft(), drawOffset + childView.getTop(), childView.getRight(), drawOffset + childView.getBottom());
					((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checkBoxRect = recipientRenderer.getRevealRect(childView, drawOffset);
					// Each child advances its height plus one pixel, the same one-pixel gap
					// computeContentHeight adds per row.
					drawOffset += childView.getHeight() + 1;
					canvas.translate(0, childView.getHeight() + 1);
				}
			} else {
				// Collapsed rows always get a divider and a one-pixel gap, whatever the layout.
				if ((drawOffset >= -collapsedGroupView.getHeight()) && (drawOffset < view.getHeight())) {
					messageRenderer.bindMessage(collapsedGroupView, (Message) ((ManageView$SimpleModel$Wrapper) groups.get(i)).item, i, ((ManageView$SimpleModel$Wrapper) groups.get(i)).checked, false);
					background = collapsedGroupView.getBackground();
					if(background != null)
						background.draw(canvas);
					collapsedGroupView.draw(canvas);
					canvas.drawLine(collapsedGroupView.getLeft(), collapsedGroupView.getHeight(), collapsedGroupView.getRight(), collapsedGroupView.getHeight(), dividerPaint);
				}
				((ManageView$SimpleModel$Wrapper) groups.get(i)).rowRect = new RectF(collapsedGroupView.getLeft(), drawOffset + collapsedGroupView.getTop(), collapsedGroupView.getRight(), drawOffset + collapsedGroupView.getBottom());
				((ManageView$SimpleModel$Wrapper) groups.get(i)).checkBoxRect = messageRenderer.getCheckBoxRect(collapsedGroupView, drawOffset);
				((ManageView$SimpleModel$Wrapper) groups.get(i)).lockedRect = messageRenderer.getLockedTextRect(collapsedGroupView, drawOffset);
				drawOffset += collapsedGroupView.getHeight() + 1;
				canvas.translate(0, collapsedGroupView.getHeight() + 1);
			}
		}
		// Clamping happens after the loop because computeContentHeight sums the rectangles just
		// written. When content is shorter than the view the upper clamp gives a negative value,
		// which the next draw resets to 0: content 300, view 400 and offset 10 give -101, then 0.
		if (scrollOffset < 0) {
			scrollOffset = 0;
			view.invalidate();
		} else if (scrollOffset > 0 && scrollOffset >= computeContentHeight() - view.getHeight()) {
			scrollOffset = computeContentHeight() - view.getHeight() - 1;
			view.invalidate();
		}
	}
	
	/**
	 * Adopts the saved lists as they are; the state must be the SavedState made by saveState or
	 * the cast fails, and its wrappers have no rectangles until the next draw.
	 */
	@Override
	public void restoreState(Parcelable state) {
		ManageView$SimpleModel$SavedState restoredState = (ManageView$SimpleModel$SavedState) state;
		groups = restoredState.groups;
		children = restoredState.children;
		showSelectors = restoredState.showSelectors;
		scrollOffset = restoredState.scrollOffset;
	}

	/**
	 * The header view is shown only while there are no groups; setData repeats this check after
	 * each data change.
	 */
	@Override
	public void setHeaderView(View emptyView) {
		headerView = emptyView;
		if (headerView != null) {
			if (groups.isEmpty()) {
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setOnItemCheckedListener(OnItemCheckedListener l) {
		onItemCheckedListener = l;
	}
	
	@Override
	public void setOnItemSwapListener(OnItemSwapListener l) {
		onItemSwapListener = l;
	}

	@Override
	public void setOnItemRangeCheckedListener(OnItemRangeCheckedListener l) {
		onItemRangeCheckedListener = l;
	}

	/**
	 * Rebuilds the wrapper lists from new data, keeping the checked and expanded flags of groups
	 * and children whose ids match previous ones. newChildren must hold one ArrayList per group at
	 * the same index; new groups and unmatched children start unchecked and expanded. Example: old
	 * groups 5 and 7, new groups 7 and 9: 7 keeps its flags, 9 starts fresh, 5 is dropped.
	 */
	@Override
	public void setData(List newGroups, List newChildren) {
		List savedChildren = new ArrayList(children);
		List resultChildren = new ArrayList();
		List savedGroups = new ArrayList(groups);
		List resultGroups = new ArrayList();
		for (int groupIndex = 0; groupIndex < newGroups.size(); groupIndex++) {
			boolean isOldGroup = false;
			for (int oldGroupIndex = 0; oldGroupIndex < savedGroups.size(); oldGroupIndex++) {
				// Ids are compared after casting, so new groups must be Message items and new
				// children RecipientDetails.
				if (((ManageView$SimpleModel$Wrapper) savedGroups.get(oldGroupIndex)).item.getId() == ((Message) newGroups.get(groupIndex)).getId()) {
					resultGroups.add(new ManageView$SimpleModel$Wrapper((IdData) newGroups.get(groupIndex), ((ManageView$SimpleModel$Wrapper) savedGroups.get(oldGroupIndex)).checked, ((ManageView$SimpleModel$Wrapper) savedGroups.get(oldGroupIndex)).expanded, new RectF(), new RectF(), new RectF()));
					List childrenToAdd = new ArrayList();
					for (int childIndex = 0; childIndex < ((ArrayList) newChildren.get(groupIndex)).size(); childIndex++) {
						boolean isOldChild = false;
						for (int oldChildIndex = 0; oldChildIndex < ((List) savedChildren.get(oldGroupIndex)).size(); oldChildIndex++) {
							if (((ManageView$SimpleModel$Wrapper) ((List) savedChildren.get(oldGroupIndex)).get(oldChildIndex)).item.getId() == ((RecipientDetails) ((ArrayList) newChildren.get(groupIndex)).get(childIndex)).getId()) {
								childrenToAdd.add(new ManageView$SimpleModel$Wrapper((IdData) ((ArrayList) newChildren.get(groupIndex)).get(childIndex), ((ManageView$SimpleModel$Wrapper) ((List) savedChildren.get(oldGroupIndex)).get(oldChildIndex)).checked, ((ManageView$SimpleModel$Wrapper) ((List) savedChildren.get(oldGroupIndex)).get(oldChildIndex)).expanded, new RectF(), new RectF(), new RectF()));
								((List) savedChildren.get(oldGroupIndex)).remove(oldChildIndex);
								isOldChild = true;
								break;
							}
						}
						if (!isOldChild){
							childrenToAdd.add(new ManageView$SimpleModel$Wrapper((IdData) ((ArrayList) newChildren.get(groupIndex)).get(childIndex), false, true, new RectF(), new RectF(), new RectF()));
						}
					}
					resultChildren.add(childrenToAdd);
					// Removing both entries at the same index keeps savedGroups and savedChildren
					// aligned, and each old group matches at most once.
					savedGroups.remove(oldGroupIndex);
					savedChildren.remove(oldGroupIndex);
					isOldGroup = true;
					break;
				}
			}
			if (!isOldGroup) {
				resultGroups.add(new ManageView$SimpleModel$Wrapper((IdData) newGroups.get(groupIndex), false, true, new RectF(), new RectF(), new RectF()));
				List childrenToAdd = new ArrayList();
				for (int childIndex = 0; childIndex < ((ArrayList) newChildren.get(groupIndex)).size(); childIndex++) {
					childrenToAdd.add(new ManageView$SimpleModel$Wrapper((IdData) ((ArrayList) newChildren.get(groupIndex)).get(childIndex), false, true, new RectF(), new RectF(), new RectF()));
				}
				resultChildren.add(childrenToAdd);
			}
		}
		groups = resultGroups;
		children = resultChildren;
		// New data clears any pending ignore of the next tap.
		ignoreNextTouch = false;
		view.invalidate();
		if (headerView != null) {
			if (groups.isEmpty()) {
				headerView.setVisibility(View.VISIBLE);
			} else {
				headerView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Each shared row view is laid out at y 0 with its measured height; drawContent moves the
	 * canvas rather than the views, so their top and bottom stay relative to one row.
	 */
	@Override
	public void onLayoutContent(boolean changed, int left, int top, int right, int bottom) {
		collapsedGroupView.layout(left, 0, right, collapsedGroupView.getMeasuredHeight());
		expandedGroupView.layout(left, 0, right, expandedGroupView.getMeasuredHeight());
		childView.layout(left, 0, right, childView.getMeasuredHeight());
	}

	/**
	 * Every event goes to the gesture detector first, but taps are resolved only on ACTION_UP.
	 * Groups are tested in order: checkbox, then lock text, then the row, then each child checkbox
	 * if the children are shown; the first hit handles the tap. Returns true unless a pending
	 * ignore consumed this release.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = true;
		gestureDetector.onTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (ignoreNextTouch) {
				result = false;
				ignoreNextTouch = false;
			} else {
				float x = event.getX();
				float y = event.getY();
				// Only releases below the view's top edge are hit-tested.
				if (y > 0) {
					for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
						if (((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).containsCheckBox(event)) {
							view.invalidate();
							// The listener is sent the group's checked state after setChecked has
							// already flipped it.
							setChecked(((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getId(), 0, !((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).checked);
							if (onItemRangeCheckedListener != null)
								onItemRangeCheckedListener.onItemRangeChecked(view, ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getId(), 0, ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).checked);
							return result;
						} else if (((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).containsLocked(event)) {
							// Passing !expanded with selectors on, or expanded unchanged with them
							// off, both ask setGroupExpanded to toggle whether the children show;
							// the listener is then told whether they are shown now.
							setGroupExpanded(((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getId(), showSelectors ? !((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded : ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded);
							if (onItemCheckedListener != null)
								onItemCheckedListener.onItemChecked(view, ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getId(), (showSelectors  && ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded) || (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded) ? true : false);
							return result;
						} else if (((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).containsRow(event)) {
							if (onItemSwapListener != null)
								onItemSwapListener.onItemSwap(view, ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getItem(), null);
							return result;
						} else if ((showSelectors  && ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded) || (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded)) {
							for (int childIndex = 0; childIndex < ((List) children.get(groupIndex)).size(); childIndex++) {
								if (((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).containsCheckBox(event)) {
									setChecked(((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getId(), ((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).getId(), !((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).checked);
									if (onItemRangeCheckedListener != null)
										onItemRangeCheckedListener.onItemRangeChecked(view, ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).getId(), ((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).getId(), ((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).checked);
									return result;
								}
							}						
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Counts checked children in groups whose children are shown; group flags and hidden children
	 * are not counted.
	 */
	@Override
	public int getItemCount() {
		int count = 0;
		for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
			if ((showSelectors  && ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded) || (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded)) {
				for (int childIndex = 0; childIndex < ((List) children.get(groupIndex)).size(); childIndex++) {
					if (((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).checked)
						count++;
				}
			}
		}
		return count;
	}

	/**
	 * The live lists are handed over, not copies, so changes made before parceling are included.
	 */
	@Override
	public Parcelable saveState(Parcelable parcelableState) {		
		return new ManageView$SimpleModel$SavedState(parcelableState, groups, children, showSelectors, scrollOffset);
	}

	/**
	 * Starts a zero-length scroll from the current offset by dy, so the next computeScroll jumps
	 * straight to the target through reset and its clamping.
	 */
	@SuppressLint("NewApi")
	public void scrollBy(float dy) {
		scroller.forceFinished(true);
		scroller.startScroll(0, (int) scrollOffset, 0, (int) dy, 0);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			view.postInvalidateOnAnimation();
		else
			view.postInvalidateDelayed(10);
	}

	/**
	 * Switching modes resets every group's expanded flag to true, so all groups show their
	 * children when showSelectors is true and none do when it is false. Turning selectors off
	 * pulls scrollOffset back to fit the shorter content, summed from the last draw's rectangles.
	 */
	@Override
	public void setShowSelectors(boolean showSelectors) {
		this.showSelectors = showSelectors;
		List groups = this.groups;
		for (int i = 0; i < groups.size(); i++) {
			((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded = true;
		}
		if (!showSelectors && scrollOffset > computeContentHeight() - view.getHeight())
			scrollOffset = computeContentHeight() - view.getHeight();
			// Runs every time; only the assignment above depends on the if.
			view.invalidate();
	}
	
	/**
	 * Velocity is negated because a finger moving down should move the offset toward the top. The
	 * scroller may range from 0 to the full content height; reset then applies the tighter bound.
	 */
	@SuppressLint("NewApi")
	public void fling(float velocityY) {
		scroller.forceFinished(true);		
		scroller.fling(0, (int) scrollOffset, 0, (int) -velocityY, 0, 0, (int) 0, computeContentHeight());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.postInvalidateOnAnimation();
		} else {
			view.postInvalidateDelayed(10);
		}
	}

	/**
	 * Returns the ids of checked children in groups whose children are shown, in drawing order;
	 * the array is empty when none are checked.
	 */
	@Override
	public long[] getSelectedIds() {
		List checkedIds = new ArrayList();
		for (int i = 0; i < groups.size(); i++) {
			if ((showSelectors && ((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded) || (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded)) {
				for (int j = 0; j < ((List) children.get(i)).size(); j++) {
					if (((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked)
						checkedIds.add(((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).getId());
				}
			}
		}
		long[] checkedArrayIds = new long[checkedIds.size()];
		for (int i = 0; i < checkedIds.size(); i++){
			checkedArrayIds[i] = (Long) checkedIds.get(i);
		}
		return checkedArrayIds;
	}

	/**
	 * Clears every group's checked flag, but children's flags only in groups whose children are
	 * shown; hidden children keep theirs.
	 */
	@Override
	public void update() {
		for (int i = 0; i < groups.size(); i++) {
			if (((ManageView$SimpleModel$Wrapper) groups.get(i)).checked)
				((ManageView$SimpleModel$Wrapper) groups.get(i)).checked = false;
			if ((showSelectors && ((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded) || (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(i)).expanded)) {
				for (int j = 0; j < ((List) children.get(i)).size(); j++) {
					if (((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked)
						((ManageView$SimpleModel$Wrapper) ((List) children.get(i)).get(j)).checked = false;
				}
			}
		}
		view.invalidate();
	}

	/**
	 * True only at exactly 0, the value reset and drawContent set when clamping from below.
	 */
	@Override
	public boolean isSelectionMode() {
		return scrollOffset == 0;
	}
	
	/**
	 * Sums each row's recorded height plus one pixel, counting children only where they are shown.
	 * Before the first draw every rectangle is empty, so each row counts as one pixel. Example:
	 * two groups of 80 pixels and one shown child of 60 give 81 + 81 + 61 = 223.
	 */
	public int computeContentHeight() {
		int count = 0;
		if (view.getResources().getBoolean(R.bool.two_pane) || view.getResources().getBoolean(R.bool.seven_inch_tab))
			count = 0;
		else
			count = 0;
		for (int groupIndex = 0; groupIndex < groups.size(); groupIndex++) {
			count += 1 + ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).rowRect.bottom - ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).rowRect.top;
			if ((showSelectors  && ((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded) || (!showSelectors && !((ManageView$SimpleModel$Wrapper) groups.get(groupIndex)).expanded)) {
				for (int childIndex = 0; childIndex < ((List) children.get(groupIndex)).size(); childIndex++) {
					count += 1 + ((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).rowRect.bottom - ((ManageView$SimpleModel$Wrapper) ((List) children.get(groupIndex)).get(childIndex)).rowRect.top;
				}
			}
		}
		return count;
	}

}
