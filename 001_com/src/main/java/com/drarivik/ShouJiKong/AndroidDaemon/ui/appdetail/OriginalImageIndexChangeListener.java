/*
 * Keeps the indicator bar in step with the pager, and loads images around the newly shown page.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.OnIndexChangeListener;

class OriginalImageIndexChangeListener implements OnIndexChangeListener {
    
    OriginalImageIndexChangeListener(AppOriginalImageActivity apporiginalimageactivity) {
        super();
        this$0 = apporiginalimageactivity;
    }

    @Override
    public void onIndexChanged(int pre, int cur) {
    	this$0.mNaviBar.setCurrentIndex(cur);
    	// The bar is updated before this check. Only an index inside the holder list reaches
    	// loadImage and its arrays.
    	if(cur >= 0 && cur < this$0.mOriginalImages.size()) {
    		this$0.loadImage(cur);
    	}
    }

    final AppOriginalImageActivity this$0;
}
