/*
 * Extends ListView so that a vertical swipe ending with the list at its top or bottom edge moves
 * the shared VerticalViewPager to the previous or next page. Every event is still passed to
 * ListView, so normal scrolling is kept.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * 应用时长列表
 */
public class AppTimeListView extends ListView {
    
    /**
     * Y of the last ACTION_DOWN, in view pixels.
     */
    private float mStartY;

    public AppTimeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppTimeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppTimeListView(Context context) {
        super(context);
    }

    
    @Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mStartY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float endY = ev.getY();
			float moveDis = endY - mStartY;
			// A positive distance means the finger ended lower than it started. An empty list
			// counts as both at the top and at the bottom, so any vertical swipe on it changes
			// page.
			if (moveDis > 0) {
				// 上滑，到达顶部
				if (!isNotAtTop()) {
					goToPrevPage();
				}
			} else if (moveDis < 0) {
				// 下滑，打到底部
				if (!isNotAtBottom()) {
					goToNextPage();
				}
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

    private void goToPrevPage() {
        if (VerticalViewPager.instance != null) {
            int curPage = VerticalViewPager.instance.getCurrentItem();
            // Never moves back past page 0.
            if (curPage > 0) {
                VerticalViewPager.instance.setCurrentItemInternal(curPage - 1, true, false, 5);
            }
        }
    }
    
    private void goToNextPage() {
        if (VerticalViewPager.instance != null) {
            int curPage = VerticalViewPager.instance.getCurrentItem();
            VerticalViewPager.instance.setCurrentItemInternal(curPage + 1, true, false, 5);
        }
    }
    
    /**
     * Looks only at the first visible child: the list counts as at the top once that child's top
     * edge is at or below the list's top.
     */
    public boolean isNotAtTop() {
        return (getChildCount() > 0)
                && (getChildAt(0).getTop() < 0);
    }

    /**
     * Allows 10px of slack: a last visible child ending up to 10px past the list's bottom still
     * counts as at the bottom.
     */
    public boolean isNotAtBottom() {
        return (getChildCount() > 0)
                && (getChildAt(getChildCount() - 1).getBottom() - getHeight() > 10);
    }

}
