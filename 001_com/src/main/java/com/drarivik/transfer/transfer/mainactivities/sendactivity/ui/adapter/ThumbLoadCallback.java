/*
 * Receives a finished thumbnail load for one grid slot. It shows the bitmap only if the slot's
 * current tag still has the path the load was for, because a recycled slot may by then show
 * another file. A null bitmap is ignored, and any exception while reading the tag or comparing
 * paths is caught and dropped.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

/**
 * <B>类说明</B> ： 缩略图加载完成后，若视图仍对应同一文件则显示该缩略图
 */
class ThumbLoadCallback implements NativeImageLoader.NativeImageCallBack {
    final GridViewHolder holder;
    final KTransferImageView view;

    ThumbLoadCallback(GridViewHolder holder, KTransferImageView view) {
        this.holder = holder;
        this.view = view;
    }

    @Override
    public void onImageLoader(Bitmap cacheThumb, String thumbUrl) {
        try {
            MediaBean info = (MediaBean) view.getTag();
            if (cacheThumb != null && info.getPath().equals(thumbUrl)) {
                view.getImageView().setImageBitmap(cacheThumb);
            }
        } catch (Exception e) {
        }
    }

}
