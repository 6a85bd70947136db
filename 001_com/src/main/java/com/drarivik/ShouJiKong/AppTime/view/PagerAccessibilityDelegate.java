/*
 * Describes a VerticalViewPager to accessibility services as a standard ViewPager, reading the
 * pager's adapter and currentItem fields directly. Events and node info report the pager as
 * scrollable when the adapter holds more than one page. Scrolled events also carry the page count
 * and current index. Scroll-forward and scroll-backward actions move one page when the pager can
 * scroll that way.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.os.Bundle;
import android.support.v4.view.AccessibilityDelegateCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.view.accessibility.AccessibilityEventCompat;
import android.support.v4.view.accessibility.AccessibilityNodeInfoCompat;
import android.support.v4.view.accessibility.AccessibilityRecordCompat;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

class PagerAccessibilityDelegate extends AccessibilityDelegateCompat 
{
    
    PagerAccessibilityDelegate(VerticalViewPager pager) {
        super();
        this.pager = pager;
    }

    private final VerticalViewPager pager;

    @Override
    public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) 
    {
        super.onInitializeAccessibilityEvent(host, event);
        // Services see the standard ViewPager class name, not this pager's own class.
        event.setClassName(ViewPager.class.getName());
        final AccessibilityRecordCompat recordCompat = AccessibilityEventCompat.asRecord(event);
        recordCompat.setScrollable(hasMultiplePages());
        // Only scrolled events with an adapter get indices; from and to are both the current page.
        if (event.getEventType() == AccessibilityEvent.TYPE_VIEW_SCROLLED && pager.adapter != null) 
        {
            recordCompat.setItemCount(pager.adapter.getCount());
            recordCompat.setFromIndex(pager.currentItem);
            recordCompat.setToIndex(pager.currentItem);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(View host,AccessibilityNodeInfoCompat info) 
    {
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(ViewPager.class.getName());
        info.setScrollable(hasMultiplePages());
        // canScroll(1) checks forward and canScroll(-1) backward; each possible direction is
        // offered as an action.
        if (pager.canScroll(1)) 
        {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD);
        }
        if (pager.canScroll(-1)) 
        {
            info.addAction(AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD);
        }
    }

    @Override
    public boolean performAccessibilityAction(View host, int action,Bundle args) 
    {
        // The base delegate gets the first chance; only actions it leaves unhandled reach the
        // scroll cases.
        if (super.performAccessibilityAction(host, action, args)) 
        {
            return true;
        }
        switch (action) 
        {
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_FORWARD: 
            {
                // E.g. on page 2 with forward scrolling possible, the pager moves to page 3 and
                // the action reports handled; otherwise the case returns false.
                if (pager.canScroll(1)) {
                    pager.setCurrentItem(pager.currentItem + 1);
                    return true;
                }
            }
                return false;
            case AccessibilityNodeInfoCompat.ACTION_SCROLL_BACKWARD: 
            {
                if (pager.canScroll(-1)) {
                    pager.setCurrentItem(pager.currentItem - 1);
                    return true;
                }
            }
                return false;
        }
        return false;
    }

    private boolean hasMultiplePages() 
    {
        // A null adapter, or a single page, counts as not scrollable.
        return pager.adapter != null && pager.adapter.getCount() > 1;
    }
    
}
