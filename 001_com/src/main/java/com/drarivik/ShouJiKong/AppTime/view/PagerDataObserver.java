/*
 * Forwards both adapter change and invalidation notices to the pager's dataSetChanged, so either
 * notice triggers the same refresh.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.database.DataSetObserver;

class PagerDataObserver extends DataSetObserver 
{
    
    PagerDataObserver(VerticalViewPager pager) {
        super();
        this.pager = pager;
    }

    private final VerticalViewPager pager;

    @Override
    public void onChanged() 
    {
        this.pager.dataSetChanged();
    }

    @Override
    public void onInvalidated() 
    {
        this.pager.dataSetChanged();
    }
    
}
