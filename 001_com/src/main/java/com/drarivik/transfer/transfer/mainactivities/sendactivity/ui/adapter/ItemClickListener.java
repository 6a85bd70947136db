package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.app.Activity;
import android.view.View;

import com.drarivik.transfer.transfer.util.FileOpenUtil;
import com.drarivik.transfer.transfer.util.ToastUtil;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;

import java.io.File;
import java.util.List;

class ItemClickListener implements View.OnClickListener {
	final TransferListAdapter holder;

	ItemClickListener(TransferListAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// Clicks do nothing while clickEnabled is false, or when the tag is neither an ImageBean
		// nor a VideoBean.
		if (this.holder.clickEnabled)
			if ((v.getTag() instanceof ImageBean)) {
				final ImageBean bean = (ImageBean) v.getTag();
				// A file deleted since it was listed shows a toast instead of opening.
				if (new File(bean.getPath()).exists()) {
					List paths = this.holder.getMediaList(0);
					// The browse list is set before the viewer starts, which opens with the bean's
					// index and the recorded touch point.
					MediaDataSource.getInstance().setBrowseImageList(paths);
					ImageBrowseActivity.startActivity((Activity) this.holder.context, bean.getIndex(), TransferListAdapter.touchPoint.x, TransferListAdapter.touchPoint.y, 4);
				} else {
					ToastUtil.show(this.holder.context, "该图片已删除", 0);
				}
			} else if ((v.getTag() instanceof VideoBean)) {
				VideoBean videoBean = (VideoBean) v.getTag();
				if (new File(videoBean.getPath()).exists()) {
					FileOpenUtil.playVideo(this.holder.context, videoBean.getPath());
				} else {
					ToastUtil.show(this.holder.context, "该视频已删除", 0);
				}
			}
	}
}
