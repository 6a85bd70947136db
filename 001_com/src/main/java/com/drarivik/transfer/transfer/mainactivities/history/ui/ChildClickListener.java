/*
 * Handles taps on image and video thumbnails in the transfer history list, reading the tapped item
 * from the tag on the thumbnail view. An existing image hands the adapter's whole image list to
 * the shared MediaDataSource and opens ImageBrowseActivity. An existing video opens through
 * FileOpener, and a missing file only shows a short toast.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.view.View;
import android.widget.Toast;

import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;
import com.drarivik.transfer.transfer.utils.FileOpener;
import com.drarivik.transfer.transfer.utils.ToastUtils;
import com.drarivik.transfer.common.utils.AppLog;

import java.io.File;
import java.util.List;

class ChildClickListener implements View.OnClickListener {
    final FileHistoryAdapter adapter;

    ChildClickListener(FileHistoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        if (v.getTag() instanceof ImageBean) {
            ImageBean image = (ImageBean) v.getTag();
            File file = new File(image.getPath());
            AppLog.error("KSendHistoryFileActivity", "[mChildClickListener] >>>>> ImageBean => " + image.getIndex());
            if (file.exists()) {
                // Group id 0 is the image group built in FileHistoryAdapter.setData. The list is
                // stored before the activity starts because the activity gets only an index and
                // sizes, not the list.
                List images = FileHistoryAdapter.childrenOf(this.adapter, 0);
                MediaDataSource.getInstance().setBrowseImageList(images);
                // The adapter's thumbSize is 120x120, so the browser receives 120 and 120 here.
                ImageBrowseActivity.startActivity(this.adapter.activity, image.getIndex(), this.adapter.thumbSize.x, this.adapter.thumbSize.y, 4);
                return;
            }
            // Reached only when the image file no longer exists on disk, and the toast says the
            // image was deleted.
            ToastUtils.showToast(this.adapter.activity, "该图片已删除", Toast.LENGTH_SHORT);
        } else if (v.getTag() instanceof VideoBean) {
            VideoBean video = (VideoBean) v.getTag();
            File file2 = new File(video.getPath());
            if (file2.exists()) {
                FileOpener.openFile(this.adapter.activity, video.getPath());
            } else {
                ToastUtils.showToast(this.adapter.activity, "该视频已删除", Toast.LENGTH_SHORT);
            }
        }
    }
}
