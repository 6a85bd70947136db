package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Stand-in for the open-source VerticalViewPager the AppTime screens page with (not to be had):
 * the support library's ViewPager, with its adapter, current item, offscreen limit and page
 * listener. Pages change by horizontal swipes here, since support-v4 r7 has no page transformer.
 */
public class VerticalViewPager extends ViewPager {
	/** The pager made last, which the app-time lists page from their over-scroll. */
	public static VerticalViewPager instance;

	public VerticalViewPager(Context context) {
		super(context);
		instance = this;
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		instance = this;
	}

	/** Goes to the item, smoothly or not; always and velocity don't change what r7's pager does. */
	public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
		setCurrentItem(item, smoothScroll);
	}
}
