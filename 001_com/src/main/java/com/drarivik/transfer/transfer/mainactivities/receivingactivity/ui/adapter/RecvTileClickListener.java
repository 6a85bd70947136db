package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter;

import android.view.View;
import android.widget.Toast;

import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.drarivik.transfer.transfer.utils.FileOpener;
import com.drarivik.transfer.transfer.utils.ToastUtils;

import java.io.File;
import java.util.List;

/**
 * Tile click in the receive list: once the transfer is over, a received image opens in the image
 * browser (over all received images) and a video in the system player.
 */
class RecvTileClickListener implements View.OnClickListener {
	final RecvFileAdapter adapter;

	RecvTileClickListener(RecvFileAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		if (KRecvFileActivity.mTransfering) {
			return;
		}
		Object tag = view.getTag();
		if (tag instanceof ImageBean) {
			ImageBean image = (ImageBean) tag;
			if (new File(image.getPath()).exists()) {
				List<ImageBean> images = adapter.getChildren(0);
				MediaDataSource.getInstance().setBrowseImageList(images);
				ImageBrowseActivity.startActivity(adapter.activity, image.getIndex(), RecvFileAdapter.thumbSize.x,
						RecvFileAdapter.thumbSize.y, 4);
			} else {
				ToastUtils.showToast(adapter.activity, "该图片已删除", Toast.LENGTH_SHORT);
			}
		} else if (tag instanceof VideoBean) {
			VideoBean video = (VideoBean) tag;
			if (!FileOpener.open(adapter.activity, video.getPath())) {
				ToastUtils.showToast(adapter.activity, "该视频已删除", Toast.LENGTH_SHORT);
			}
		}
	}
}
