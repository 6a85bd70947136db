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

	public VerticalViewPager(Context context) {
		super(context);
	}

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
