/*
 * Extends ListView to report touch gestures to a TouchEventListener and to draw an optional pinned
 * section header over the rows. onTouchEvent turns down, up and move events into listener calls.
 * On an upward move at the list's end, it asks onKeyPressed whether to consume the event, and
 * bottomPosition sets how many items before the end already count as the end. The pinned header is
 * measured and laid out with the list, placed by controlPinnedHeader from the adapter's header
 * state, and drawn after the children so it sits on top.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PullDownView.ListViewType;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.PinnedHeaderAdapter;

public class ScrollOverListView extends ListView {

	private int lastY;

	private int topPosition;
	
	private int bottomPosition;
	
	private int pinnedHeight;
	
	private int pinnedWidth;
	
	private View pinnedHeader;
	
	private PinnedHeaderAdapter pinnedAdapter;
	
	private boolean pinnedVisible = true;
	
	private ListViewType listViewType = null;

	/**
	 * The default listener consumes nothing, so events go to the list until setTouchListener
	 * replaces it.
	 */
	private TouchEventListener touchListener = new TouchEventListener() {

		public boolean onTouchDown(MotionEvent event) {
			return false;
		}

		public boolean onTouchMove(MotionEvent event) {
			return false;
		}

		public boolean onKeyPressed(int distance) {
			return false;
		}

		public boolean onTouchPointer(MotionEvent event, int key) {
			return false;
		}

	};

	
	public ScrollOverListView(Context context) {
		super(context);
		init();
	}

	
	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	
	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void setListViewType(ListViewType listViewType) {
		this.listViewType = listViewType;
	}

	public ListViewType getListViewType() {
		return this.listViewType;
	}

	private void init() {
		setScrollingCacheEnabled(false);
		topPosition = 0;
		bottomPosition = 0;
		setDivider(getContext().getResources().getDrawable(
				DrawableRes.LIST_DIVIDER));
		setDividerHeight(2);
		setFadingEdgeLength(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int actionPerformed = ev.getAction();
		int y = (int) ev.getRawY();
		boolean isHandled = false;
		switch (actionPerformed) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			if (touchListener.onTouchDown(ev)) {
				isHandled = true;
			}
			break;

		case MotionEvent.ACTION_UP:
			// ACTION_UP is reported through onTouchMove.
			if (touchListener.onTouchMove(ev)) {
				isHandled = true;
			}
			break;

		case MotionEvent.ACTION_MOVE:
			int count = getChildCount();

			// With no children there is nothing to test against, so the move goes straight to
			// ListView without updating lastY.
			if (count == 0) {
				return super.onTouchEvent(ev);
			}

			int delta = y - lastY;
			int bottomEdge = getChildAt(count - 1).getBottom();
			int screenHeigt = getHeight() - getPaddingBottom();
			int firstVisiblePos = getFirstVisiblePosition();

			if (touchListener.onTouchPointer(ev, delta)) {
				isHandled = true;
			} else {
				// End test, where getAdapter counts header and footer items. Example: 30 items,
				// bottomPosition 0, first visible 22 and 8 children give 30 >= 30. The last child
				// must also end within the padded height, and the finger must move up (delta < 0).
				if (count + firstVisiblePos >= getAdapter().getCount()
						- bottomPosition
						&& bottomEdge <= screenHeigt && delta<0) {
					if (touchListener.onKeyPressed(delta)) {
						isHandled = true;
					}
				}
			}

			break;

		}

		// Updated after every event, so delta is the movement since the previous event, not since
		// the press.
		lastY = y;
		// A consumed event skips ListView's own scrolling.
		return isHandled || super.onTouchEvent(ev);
	}

	/**
	 * A direction above zero asks whether content lies below the view; any other value asks
	 * whether content lies above. An empty list can scroll neither way.
	 */
	public boolean canScroll(int direction) {
		boolean could = false;
		int count = getChildCount();

		if (count == 0) {
			could = false;
		} else {
			int startPos = getFirstVisiblePosition();
			if (direction > 0) {
				int bottom = getChildAt(count - 1).getBottom();
				could = (count + startPos < getAdapter().getCount()
						- getHeaderViewsCount() - getFooterViewsCount())
						|| (bottom > getHeight() - getPaddingBottom());
			} else {
				int top = getChildAt(0).getTop();
				could = startPos > 0 || top < getPaddingTop();
			}
		}

		return could;
	}

	/**
	 * Requires an adapter to be set already; zero and larger values are accepted.
	 */
	public void setTopPosition(int position) {
		if (getAdapter() == null) {
			throw new NullPointerException(
					"You must set adapter before setTopPosition!");
		}

		if (position >= 0) {
			this.topPosition = position;
		} else {
			throw new IllegalArgumentException("Top position must > 0");
		}
	}

	public void setBottomPosition(int position) {
		if (getAdapter() == null) {
			throw new NullPointerException(
					"You must set adapter before setBottonPosition!");
		}

		if (position >= 0) {
			this.bottomPosition = position;
		} else {
			throw new IllegalArgumentException("Bottom position must > 0");
		}
	}

	public int getBottomPosition() {
		return bottomPosition;
	}

	public void setTouchListener(TouchEventListener listener) {
		this.touchListener = listener;
	}
	
	public void setPinnedHeader(View view){
		this.pinnedHeader = view;
		requestLayout();
	}
	
	/**
	 * The adapter is only taken as a PinnedHeaderAdapter when PINNEDHEARD was set beforehand.
	 * controlPinnedHeader relies on it once a pinned header is set.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if(listViewType == ListViewType.PINNEDHEARD)
		{
			pinnedAdapter = (PinnedHeaderAdapter)adapter;
		}
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(pinnedHeader != null)
		{
			measureChild(pinnedHeader, widthMeasureSpec, heightMeasureSpec);
			pinnedWidth = pinnedHeader.getMeasuredWidth();
			pinnedHeight = pinnedHeader.getMeasuredHeight();
		}
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if(pinnedHeader != null){
			// The header is placed at the top first, then adjusted for the first visible position.
			pinnedHeader.layout(0, 0, pinnedWidth, pinnedHeight);
			int firstVisiblePosition = getFirstVisiblePosition();
			controlPinnedHeader(firstVisiblePosition);
		}
	}
	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if(pinnedHeader!=null && pinnedVisible)
		{
			drawChild(canvas, pinnedHeader, getDrawingTime());
		}
	}
	
	
	/**
	 * Adapter header states: 0 hides the header, 1 refreshes it at the top, and 2 refreshes it and
	 * lets the first row push it up. Example: first row bottom 30 and header height 50 give y =
	 * -20, so the header spans -20 to 30.
	 */
	public void controlPinnedHeader(int pos)
	 {
	  if(pinnedHeader == null)
	  {
	   return;
	  }
	  
	  int adapterState = pinnedAdapter.getHeaderState(pos);
	  switch(adapterState)
	  {
	  case 0:
	   // 不显示Pinned Header
	   pinnedVisible = false;
	   
	   break;
	   
	  case 1:
	   //刷新Pinned Header视图
	   Logger.debug("", "scrollover controlPinnedHeader PINNED_HEADER_VISIBLE");
	   pinnedAdapter.configureHeader(pinnedHeader, pos, 0);
	   pinnedVisible = true;
	   pinnedHeader.layout(0, 0, pinnedWidth, pinnedHeight);
	   break;
	   
	  case 2:
	   Logger.debug("", "scrollover controlPinnedHeader PINNED_HEADER_PUSHED_UP");
	   //刷新Pinned Header视图
	   pinnedAdapter.configureHeader(pinnedHeader, pos, 0);
	   pinnedVisible = true;
	   
	   //Pinned Header往上推
	   View view = getChildAt(0);
	   if(view != null)
	   {
	    int y;
	    
	    int bottom = view.getBottom();
	    int pinnedHeaderHeight = pinnedHeader.getHeight();
	    if(bottom < pinnedHeaderHeight)
	    {
	     y = bottom - pinnedHeaderHeight;
	    }
	    else
	    {
	     y = 0;
	    }
	    if(pinnedHeader.getTop() != y)
	    {
	     pinnedHeader.layout(0, y, pinnedWidth, y + pinnedHeight);
	    }
	   }
	   break;
	   
	  default:
	   break;
	  }
	 }
}
