/*
 * A VerticalViewPager whose paging can be switched off. While scrollEnabled is false it neither
 * intercepts nor handles touches, so they go to its child views and swipes no longer page until
 * setScrollEnabled(true).
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AppTimeViewPage extends VerticalViewPager {
    
    private boolean scrollEnabled = true;

    public AppTimeViewPage(Context context) {
        super(context);
    }

    public AppTimeViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }
}
