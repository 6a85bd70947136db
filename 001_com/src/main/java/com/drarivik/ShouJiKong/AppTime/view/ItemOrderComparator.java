/*
 * Orders pager child views by their layout params: non-decor views sort before decor views, and
 * views of the same kind sort by ascending position.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.view.View;

import java.util.Comparator;

/**
 * Sorts pages by position, decor views last.
 */
class ItemOrderComparator implements Comparator<View> 
{
    
    ItemOrderComparator() {
        super();
    }

    @Override
    public int compare(View lhs, View rhs) 
    {
        return compareViews(lhs, rhs);
    }
    
    public int compareViews(View lhs, View rhs)
    {
        // Both views must carry VerticalViewPager.LayoutParams, or the cast fails.
        final VerticalViewPager.LayoutParams llp = ( VerticalViewPager.LayoutParams) lhs.getLayoutParams();
        final VerticalViewPager.LayoutParams rlp = ( VerticalViewPager.LayoutParams) rhs.getLayoutParams();
        if (llp.isDecor != rlp.isDecor) 
        {
            return llp.isDecor ? 1 : -1;
        }
        else
        {
        	// Subtraction gives ascending order; e.g. positions 2 and 5 yield -3.
        	return llp.position - rlp.position;
        }
    }
}
