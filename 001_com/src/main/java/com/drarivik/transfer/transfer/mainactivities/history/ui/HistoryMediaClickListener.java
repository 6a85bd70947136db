/*
 * Handles taps on image and video items in the history list, and does nothing while the adapter is
 * in edit mode. The view's tag decides the action. For an image whose file exists, a list from the
 * adapter is handed to the shared MediaDataSource, and the image browser opens at the bean's index
 * with the adapter's thumbnail size. For an existing video, the file is opened through FileOpener.
 * A missing file shows a short toast instead.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.view.View;
import android.widget.Toast;

import com.drarivik.transfer.common.utils.AppLog;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;
import com.drarivik.transfer.transfer.utils.FileOpener;
import com.drarivik.transfer.transfer.pkginfo.ToastUtil;

import java.io.File;
import java.util.List;

/**
 * 历史记录中图片、视频的点击监听
 */
class HistoryMediaClickListener implements View.OnClickListener {
    final HistoryExpandableAdapter adapter;

    HistoryMediaClickListener (HistoryExpandableAdapter expandableadapter) {
        adapter = expandableadapter;
    }

    @Override
    public void onClick(View view) {
		if (adapter.editMode) {
			return;
        }

        if (view.getTag() instanceof ImageBean) {
			ImageBean bean = (ImageBean) view.getTag();
			File image = new File(bean.getPath());
			AppLog.d("KRecvHistoryFileActivity", "[mChildClickListener] >>>>> ImageBean => " + bean.getIndex());
			if (image.exists()) {
                // The browse list is set before the browser starts, because the browser call
                // receives only an index and the thumbnail size.
                List list = HistoryExpandableAdapter.access$3500(adapter,
                        0);
				MediaDataSource.getInstance().setBrowseImageList(list);
				ImageBrowseActivity.startActivity(adapter.context, bean.getIndex(),
						HistoryExpandableAdapter.thumbSize.x, HistoryExpandableAdapter.thumbSize.y,
						4
                );
			} else {
				ToastUtil.show(adapter.context, "该图片已删除", Toast.LENGTH_SHORT);
			}
        } else if (view.getTag() instanceof VideoBean) {
			VideoBean bean = (VideoBean) view.getTag();
			File video = new File(bean.getPath());
			if (video.exists()) {
				FileOpener.openFile(adapter.context, bean.getPath());
			} else {
				ToastUtil.show(adapter.context, "该视频已删除", Toast.LENGTH_SHORT);
			}
        }
    }
}
