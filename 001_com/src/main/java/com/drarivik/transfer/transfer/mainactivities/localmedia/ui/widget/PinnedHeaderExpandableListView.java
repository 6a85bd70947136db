package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

/**
 * Expandable list of the media picker that keeps the header of the group at the top drawn over
 * the list; the listener gives the header view and fills it for the group shown.
 */
public class PinnedHeaderExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

	/** Supplies and fills the pinned header. */
	public interface OnHeaderUpdateListener {
		View getPinnedHeader();

		void updatePinnedHeader(View headerView, int groupPosition);
	}

	private OnHeaderUpdateListener headerListener;
	private View headerView;
	private AbsListView.OnScrollListener scrollListener;

	public PinnedHeaderExpandableListView(Context context) {
		this(context, null);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(this);
	}

	public PinnedHeaderExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		super.setOnScrollListener(this);
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener l) {
		scrollListener = l;
	}

	public void setOnHeaderUpdateListener(OnHeaderUpdateListener listener) {
		headerListener = listener;
		headerView = listener == null ? null : listener.getPinnedHeader();
		refreshHeader();
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (headerView != null) {
			measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (headerView != null) {
			headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (headerView != null && headerView.getVisibility() == View.VISIBLE && getChildCount() > 0) {
			drawChild(canvas, headerView, getDrawingTime());
		}
	}

	/** Fills the header for the group of the first visible row; hidden while the list is empty. */
	void refreshHeader() {
		if (headerView == null) {
			return;
		}
		int group = getPackedPositionGroup(getExpandableListPosition(getFirstVisiblePosition()));
		if (group >= 0 && getExpandableListAdapter() != null && group < getExpandableListAdapter().getGroupCount()) {
			headerView.setVisibility(View.VISIBLE);
			headerListener.updatePinnedHeader(headerView, group);
		} else {
			headerView.setVisibility(View.GONE);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (totalItemCount > 0) {
			refreshHeader();
		}
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}
}
