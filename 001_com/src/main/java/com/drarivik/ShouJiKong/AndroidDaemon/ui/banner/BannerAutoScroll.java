/*
 * A Runnable that, for one banner item, updates every item in the adapter's list according to its
 * position relative to that item, wrapping around the ends. The item itself gets
 * onVisibilityChanged(false, ...), its two neighbours get true, and all other items get
 * reportExposure. Network availability is read once per run and passed to each item. cancel only
 * sets a flag, and run checks it once before the loop starts.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;

class BannerAutoScroll implements Runnable {
    final BannerAdapter adapter;
    
    private BannerItem2 item = null;
    
    private boolean cancelled = false;
    
    public BannerAutoScroll(BannerAdapter adapter, BannerItem2 item) {
        this.adapter = adapter;
        this.item = item;
    }
    
    public void cancel() {
        this.cancelled = true;
    }
    
    @Override
    public void run() {
        // Does nothing if cancelled, if the list is null or empty, or if no item was given.
        if(cancelled || adapter.items == null || adapter.items.size() <= 0 || item == null)
        {
            return;
        }
        
        int index = adapter.items.indexOf(item);
        // An item no longer in the list is skipped.
        if(index < 0)
        {
            return;
        }
        
        int count = adapter.items.size();
        int lastPos = count - 1;
        // With count 5, index 0 gives leftPos 4 and rightPos 1, and index 4 gives rightPos 0. With
        // count 1 both neighbours equal index, so the first branch below wins.
        int leftPos = index - 1 >= 0 ? index - 1 : lastPos;
        int rightPos = index + 1 > lastPos ? 0 : index + 1;
        
        boolean isNetworkAllowed = NetworkUtils.isNetworkAvailable(adapter.context);
        
        // 遍历集合设置item的可见性
        for (int i = 0; i < count; ++i) {
            BannerItem2 itemPtr = adapter.items.get(i);
            if (itemPtr != null) {
                if(i == index)
                {
                    itemPtr.onVisibilityChanged(false, isNetworkAllowed);
                }
                else if(i == leftPos || i == rightPos)
                {
                    itemPtr.onVisibilityChanged(true, isNetworkAllowed);
                }
                else
                {
                    itemPtr.reportExposure();
                }
            }
        }
    }
}
