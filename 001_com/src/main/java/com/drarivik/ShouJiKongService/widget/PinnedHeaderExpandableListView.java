/*
 * An expandable list that keeps a header view, supplied by a PinnedHeaderAdapter, drawn over its
 * top edge. The header is never added as a child: the list measures it in onMeasure, lays it out
 * by hand, draws it last in dispatchDraw and handles touches that fall on it. On each scroll,
 * onScroll shifts the header up as the next group's first row pushes into it, then asks the
 * adapter to refresh it for the current top group. Scroll events always come to the list itself,
 * which forwards them to any listener set from outside.
 */
package com.drarivik.ShouJiKongService.widget;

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
    /**
     * The outside listener that scroll events are forwarded to, or null when there is none.
     */
    private AbsListView.OnScrollListener scrollListener;
    private View pinnedHeader;
    private int headerWidth;
    private int headerHeight;
    private int parentWidthSpec;
    private int parentHeightSpec;
    /**
     * True between a DOWN and an UP on the header, so a group toggles only for a press that
     * started on the header.
     */
    private boolean pressed;
    /**
     * Lets an UP on the header's non-clickable area expand or collapse the group beneath it; false
     * by default.
     */
    protected boolean headerClickable;
    /**
     * The header child hit on DOWN, or the header itself; an UP must hit the same view to click
     * it.
     */
    private View touchedHeader;
    /**
     * Set by a header click, passed once to the next adapter update, then cleared.
     */
    private boolean headerClicked;
    private PinnedHeaderAdapter pinnedAdapter;
    /**
     * The top group seen at the previous refresh, or -1 before the first one.
     */
    private int lastGroupPosition;

    public PinnedHeaderExpandableListView(Context context) {
        super(context);
        this.pressed = false;
        this.headerClickable = false;
        this.headerClicked = false;
        this.lastGroupPosition = -1;
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pressed = false;
        this.headerClickable = false;
        this.headerClicked = false;
        this.lastGroupPosition = -1;
        init();
    }

    public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.pressed = false;
        this.headerClickable = false;
        this.headerClicked = false;
        this.lastGroupPosition = -1;
        init();
    }

    private void init() {
        setFadingEdgeLength(0);
        // Routes scroll events through this list from the start and leaves no outside listener.
        setOnScrollListener(this);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        // This list always stays the registered listener. Any other listener is kept and forwarded
        // to, and passing this list clears it.
        if (listener != this) {
            this.scrollListener = listener;
        } else {
            this.scrollListener = null;
        }
        super.setOnScrollListener(this);
    }

    public final void setPinnedHeaderAdapter(PinnedHeaderAdapter adapter) {
        this.pinnedAdapter = adapter;
        // A null adapter removes the header and zeroes its size, so drawing and touch handling
        // skip it.
        if (adapter == null) {
            this.pinnedHeader = null;
            this.headerHeight = 0;
            this.headerWidth = 0;
            return;
        }
        this.pinnedHeader = adapter.getPinnedHeader();
        // Fills the header for the current top group before it is first drawn.
        adapter.updatePinnedHeader(this, this.pinnedHeader, this.lastGroupPosition, getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition())), this.headerClicked);
        layoutPinnedHeader();
        this.headerClicked = false;
        requestLayout();
        postInvalidate();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.pinnedHeader != null) {
            measureChild(this.pinnedHeader, widthMeasureSpec, heightMeasureSpec);
            this.headerWidth = this.pinnedHeader.getMeasuredWidth();
            this.headerHeight = this.pinnedHeader.getMeasuredHeight();
            this.parentWidthSpec = widthMeasureSpec;
            this.parentHeightSpec = heightMeasureSpec;
        }
    }

    private void layoutPinnedHeader() {
        if (this.pinnedHeader != null) {
            // Uses the specs saved by the last onMeasure; before any measure they are 0, an
            // UNSPECIFIED spec of size 0.
            measureChild(this.pinnedHeader, this.parentWidthSpec, this.parentHeightSpec);
            this.headerWidth = this.pinnedHeader.getMeasuredWidth();
            this.headerHeight = this.pinnedHeader.getMeasuredHeight();
            int top = this.pinnedHeader.getTop();
            // Keeps the current top so that a push-up offset set in onScroll survives the
            // re-measure.
            this.pinnedHeader.layout(0, top, this.headerWidth, this.headerHeight + top);
        }
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (this.pinnedHeader != null) {
            // A normal layout pass also keeps the header's current top, which onScroll may have
            // made negative.
            top = this.pinnedHeader.getTop();
            this.pinnedHeader.layout(0, top, this.headerWidth, this.headerHeight + top);
        }
    }

    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it sits above them.
        if (this.pinnedHeader != null && this.pinnedHeader.getVisibility() == View.VISIBLE) {
            drawChild(canvas, this.pinnedHeader, getDrawingTime());
        }
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        int pos = pointToPosition(x, y);
        // Only the header's vertical band is checked; touches above or below it go to the list as
        // usual.
        if (this.pinnedHeader == null || y < this.pinnedHeader.getTop() || y > this.pinnedHeader.getBottom()) {
            return super.dispatchTouchEvent(ev);
        }
        // touches on the pinned header are handled here instead of by the list
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Remembers the clickable child under the finger, or the header itself when there is
            // none.
            this.touchedHeader = findTouchedChild(this.pinnedHeader, x, y);
            this.pressed = true;
        } else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // A click fires only when DOWN and UP found the same clickable view, and the header
            // itself counts when it is clickable.
            if (this.touchedHeader == findTouchedChild(this.pinnedHeader, x, y) && this.touchedHeader.isClickable()) {
                this.touchedHeader.performClick();
                this.headerClicked = true;
                invalidate(new Rect(0, 0, this.headerWidth, this.headerHeight));
            } else if (this.headerClickable) {
                // pos is the list row under the touch, beneath the header. An UP over no row
                // yields group -1 and is ignored.
                pos = getPackedPositionGroup(getExpandableListPosition(pos));
                if (pos != -1 && this.pressed) {
                    if (isGroupExpanded(pos)) {
                        collapseGroup(pos);
                    } else {
                        expandGroup(pos);
                    }
                }
            }
            this.pressed = false;
        }
        // Every event in the header band is consumed, including moves, so the list below neither
        // scrolls nor clicks from it.
        return true;
    }

    /**
     * Looks only at direct children, from the last index down, and returns the first clickable one
     * whose bounds contain the point, or the view itself when none does.
     */
    private View findTouchedChild(View view, int x, int y) {
        if (!(view instanceof ViewGroup)) {
            return view;
        }
        ViewGroup parent = (ViewGroup) view;
        int childCount = parent.getChildCount();
        boolean customOrder = isChildrenDrawingOrderEnabled();
        View target = null;
        int i = childCount - 1;
        while (i >= 0) {
            int j;
            View child = parent.getChildAt(customOrder ? getChildDrawingOrder(childCount, i) : i);
            if (child.isClickable() && y >= child.getTop() && y <= child.getBottom() && x >= child.getLeft() && x <= child.getRight()) {
                j = 1;
            } else {
                j = 0;
            }
            if (j != 0) {
                target = child;
                break;
            }
            i--;
        }
        if (target != null) {
            return target;
        }
        return view;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.scrollListener != null) {
            this.scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        refreshHeader:
        if (totalItemCount > 0 && this.pinnedHeader != null) {
            // curGroup is the group of the top row, and nextGroup is the group of the row below
            // it.
            int curGroup = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
            int nextGroup = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition() + 1));
            Log.w("PinnedHeaderExpandableListView", "refreshHeader firstVisibleGroupPos=" + curGroup);
            // The push-up happens only at a group boundary, when the second row starts the next
            // group.
            if (nextGroup == curGroup + 1) {
                // the next group's row pushes the pinned header up as it reaches it
                View firstVisibleChild = getChildAt(1);
                // Index 1 is the second visible row. If it is missing, the labeled break skips the
                // layout, the adapter update and lastGroupPosition, but scroll forwarding below
                // still runs.
                if (firstVisibleChild == null) {
                    Log.w("PinnedHeaderExpandableListView", "Warning : refreshHeader getChildAt(1)=null");
                    break refreshHeader;
                } else if (firstVisibleChild.getTop() <= this.headerHeight) {
                    // The header moves up by its overlap with that row: height 60 and row top 40
                    // give offset 20, so it spans -20 to 40.
                    int offset = this.headerHeight - firstVisibleChild.getTop();
                    this.pinnedHeader.layout(0, -offset, this.headerWidth, this.headerHeight - offset);
                } else {
                    this.pinnedHeader.layout(0, 0, this.headerWidth, this.headerHeight);
                }
            } else {
                // Anywhere else, the header sits flush with the top.
                this.pinnedHeader.layout(0, 0, this.headerWidth, this.headerHeight);
            }
            if (this.pinnedAdapter != null) {
                // The adapter gets the old and new top group on every scroll with items, not only
                // when they differ, and the re-measure that follows keeps the top just set.
                this.pinnedAdapter.updatePinnedHeader(this, this.pinnedHeader, this.lastGroupPosition, curGroup, this.headerClicked);
                layoutPinnedHeader();
                this.headerClicked = false;
            }
            this.lastGroupPosition = curGroup;
        }
        // Forwarded after the header work, whether or not that work ran.
        if (this.scrollListener != null) {
            this.scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
