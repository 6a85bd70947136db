/*
 * Expandable list that pins a header view for the first visible group over the top of the list.
 * The header is measured with the list's specs and drawn after the children. On each scroll it is
 * repositioned, and it slides up as the next group's row reaches it. After each scroll it is
 * reconfigured through the adapter with the previous and current group and a click flag. Touches
 * inside the header band never reach the list: a press and release on the same clickable child
 * clicks it, and otherwise the group may toggle. The list is its own scroll listener and forwards
 * events to an outside listener.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {
	private int headerHeight;
	private int headerWidth;
	private View headerView;
	private AbsListView.OnScrollListener externalScrollListener;
	private PinnedHeaderAdapter headerAdapter;

	private int widthSpec;
	private int heightSpec;
	/**
	 * pressedView and pressed carry the header touch from ACTION_DOWN to ACTION_UP.
	 */
	private View pressedView;
	private boolean pressed = false;
	// Whether or not to expand/collapse the group when click on the header.
	protected boolean expandOnClick = false;
	/**
	 * Set when a header child is clicked, passed to the adapter on the next configure, then
	 * cleared.
	 */
	private boolean headerClicked = false;
	/**
	 * Group shown at the previous refresh; -1 before the first.
	 */
	private int lastGroup = -1;

	public PinnedHeaderExpandableListView(Context context) {
		super(context);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initView();
	}

	private void initView() {
		setFadingEdgeLength(0);
		// Registering itself is what drives refreshHeader on every scroll.
		setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		// Keep the external listener and forward scroll events to it.
		if (l != this) {
			externalScrollListener = l;
		} else {
			externalScrollListener = null;
		}
		super.setOnScrollListener(this);
	}

	/**
	 * expandOnClick controls only header-band taps; taps on list rows go to the listener as usual.
	 */
	public void setGroupClickBehavior(OnGroupClickListener l, boolean expandOnClick) {
		this.expandOnClick = expandOnClick;
		super.setOnGroupClickListener(l);
	}

	public void setHeaderAdapter(PinnedHeaderAdapter out) {
		this.headerAdapter = out;
		if (out == null) {
			headerView = null;
			headerHeight = 0;
			headerWidth = 0;
		} else {
			headerView = out.getPinnedHeader();
			// Group of the first visible row, used to set up the header's initial content.
			int groupPosition = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
			headerAdapter.configurePinnedHeader(this, headerView, lastGroup, groupPosition, headerClicked);
			layoutHeader();
			headerClicked = false;
			requestLayout();
			postInvalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			// The specs are saved so layoutHeader can remeasure the header later, outside a
			// measure pass.
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
			widthSpec = widthMeasureSpec;
			heightSpec = heightMeasureSpec;
		}
	}

	public void layoutHeader() {
		if (headerView != null) {
			measureChild(headerView, widthSpec, heightSpec);
			headerWidth = headerView.getMeasuredWidth();
			headerHeight = headerView.getMeasuredHeight();
			// The header keeps its current top, which refreshHeader may have set negative while
			// pushing it up.
			int top = headerView.getTop();
			headerView.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			int top = headerView.getTop();
			headerView.layout(0, top, headerWidth, top + headerHeight);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// The header is not a child of the list, so it must be drawn by hand after the rows to
		// cover them.
		if (headerView != null && headerView.getVisibility() == View.VISIBLE) {
			// Draw the pinned header on top of the list.
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean consumed = false;
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		// The row under the touch is looked up first because the expand toggle needs its group.
		int position = pointToPosition(x, y);
		// The band test uses the header's current bounds, so it shrinks as the header is pushed
		// up.
		if (headerView != null && y >= headerView.getTop() && y <= headerView.getBottom()) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				pressedView = findTouchedView(headerView, x, y);
				pressed = true;
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				View view = findTouchedView(headerView, x, y);
				// Never null: findTouchedView falls back to the header itself.
				if (view == pressedView && view.isClickable()) {
					view.performClick();
					headerClicked = true;
					// Redraw the header area after the click.
					invalidate(new Rect(0, 0, headerWidth, headerHeight));
				} else if (expandOnClick) {
					int groupPosition = getPackedPositionGroup(getExpandableListPosition(position));
					// pressed ensures the matching ACTION_DOWN also landed in the header band.
					if (groupPosition != INVALID_POSITION && pressed) {
						if (isGroupExpanded(groupPosition)) {
							collapseGroup(groupPosition);

						} else {
							expandGroup(groupPosition);
						}
					}
				}
				pressed = false;
			}
			// Every event in the header band is consumed, including moves.
			consumed = true;
		} else {
			// A press starting outside the header clears any leftover header press.
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				pressed = false;
				pressedView = null;
			}
			consumed = super.dispatchTouchEvent(ev);
		}
		return consumed;
	}

	/**
	 * Return true if view is clickable and contains the given point.
	 */
	private boolean isPointInView(View view, int x, int y) {
		return view.isClickable() && y >= view.getTop() && y <= view.getBottom() && x >= view.getLeft()
				&& x <= view.getRight();
	}

	/**
	 * Find the topmost clickable direct child of the given view under the point,
	 * or the view itself if there is none.
	 */
	private View findTouchedView(View view, int x, int y) {
		View ret = view;
		if(!(view instanceof ViewGroup)) {
			return ret;
		}
		ViewGroup vg = (ViewGroup)view;
		int count = vg.getChildCount();
		View child = null;
		boolean customChildOrder = isChildrenDrawingOrderEnabled();
		// Children are scanned from last to first, so the one drawn on top wins.
		for(int i = count - 1; i >= 0; i--) {
			child = vg.getChildAt(customChildOrder?getChildDrawingOrder(count, i):i);
			// The touch point is shifted into the group's own coordinates before the test.
			if(isPointInView(child, x - vg.getLeft(), y - vg.getTop())) {
				break;
			}
			child = null;
		}
		if(child != null) {
			ret = child;
		}
		return ret;
	}

	protected void refreshHeader() {
		if (headerView != null) {
			int firstVisiblePos = getFirstVisiblePosition();
			int firstVisibleGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos));
			int nextGroupPos = getPackedPositionGroup(getExpandableListPosition(firstVisiblePos + 1));
			Log.w("PinnedHeaderExpandableListView", "refreshHeader firstVisibleGroupPos=" + firstVisibleGroupPos);

			// The next row starts a new group, so the header may need pushing. Example:
			// headerHeight 60 and the second row's top at 40 give delta 20, so the header is laid
			// out from -20 to 40.
			if (nextGroupPos == firstVisibleGroupPos + 1) {
				View view = null;
				// Child 1 is the second visible row, the one that may collide with the header.
				if ((view = getChildAt(1)) == null) {
					Log.w("PinnedHeaderExpandableListView", "Warning : refreshHeader getChildAt(1)=null");
					return;
				}
				if (view.getTop() <= headerHeight) {
					int delta = headerHeight - view.getTop();
					headerView.layout(0, -delta, headerWidth, headerHeight - delta);
				} else {
					headerView.layout(0, 0, headerWidth, headerHeight);
				}
			} else {
				headerView.layout(0, 0, headerWidth, headerHeight);
			}
			if (headerAdapter != null) {
				// The adapter may change the header's content, so it is remeasured afterwards and
				// the click flag is consumed.
				headerAdapter.configurePinnedHeader(this, headerView, lastGroup, firstVisibleGroupPos, headerClicked);
				layoutHeader();
				headerClicked = false;
			}
			lastGroup = firstVisibleGroupPos;
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (externalScrollListener != null) {
			externalScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// An empty list skips the refresh, but outside listeners still get the event.
		if (totalItemCount > 0) {
			refreshHeader();
		}

		if (externalScrollListener != null) {
			externalScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

}
