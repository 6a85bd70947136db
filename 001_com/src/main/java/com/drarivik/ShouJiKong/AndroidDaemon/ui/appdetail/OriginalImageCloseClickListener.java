/*
 * Click handler set on every image page. A tap on a page asks UiInstance to finish the image
 * activity, passing 1 as its first argument.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

class OriginalImageCloseClickListener implements View.OnClickListener {
    
    OriginalImageCloseClickListener(AppOriginalImageActivity apporiginalimageactivity) {
        super();
        this$0 = apporiginalimageactivity;
    }

    @Override
    public void onClick(View view) {
        UiInstance.getInstance().finishActivity(1, this$0);
    }

    final AppOriginalImageActivity this$0;
}
