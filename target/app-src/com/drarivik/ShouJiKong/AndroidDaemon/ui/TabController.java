package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

/**
 * Base for tab hosts bound to a ViewPager. Subclasses supply init, bindView, onShow and key
 * handling.
 */
public abstract class TabController {

    public abstract void init();

    public abstract void bindView(LinearLayout layout);

    public abstract void onShow();

    public abstract boolean onKeyEvent(KeyEvent event);

    /**
     * Stays -1 unless a subclass sets it; this class never changes it.
     */
    protected int currentIndex = -1;
    public ViewPager viewPager = null;
    protected FragmentActivity activity;

    public TabController(FragmentActivity activity, ViewPager pager) {
        this.activity = activity;
        this.viewPager = pager;
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public int getCurrentPage() {
        // Falls back to page 0 without a pager.
        return viewPager != null ? viewPager.getCurrentItem() : 0;

    }

    public void setCurrentPage(int index) {
        if (viewPager != null) {
            viewPager.setCurrentItem(index);
        }
    }

    protected String getStringById(int resourceId) {
        // Returns an empty string when no activity is set.
        return activity != null ? activity.getResources().getString(resourceId) : ""; 
    }

    public void onPause() {

    }
}
