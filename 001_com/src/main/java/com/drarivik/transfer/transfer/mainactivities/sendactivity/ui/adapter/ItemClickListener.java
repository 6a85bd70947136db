/*
 * Handles item taps in the send list when the adapter is not in edit mode. An image opens the
 * image browser over the adapter's first group, starting at the image's index and from the tapped
 * view's screen position. A video is opened with FileOpener. If the file is gone, a short toast
 * says it was deleted.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.drarivik.transfer.transfer.utils.FileOpener;
import com.drarivik.transfer.transfer.utils.ToastUtils;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;

import java.io.File;
import java.util.List;

class ItemClickListener implements View.OnClickListener {
	final SendListAdapter holder;

	ItemClickListener(SendListAdapter holder) {
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		// In edit mode, taps do nothing here.
		if (!this.holder.editMode)
			if ((v.getTag() instanceof ImageBean)) {
				final ImageBean bean = (ImageBean) v.getTag();
				if (new File(bean.getPath()).exists()) {
					List paths = this.holder.getChildren(0);
					// The browse list goes to the shared MediaDataSource singleton instead of
					// being passed with the launch call.
					MediaDataSource.getInstance().setBrowseImageList(paths);
					int[] touchPoint = new int[2];
					// Fills touchPoint with the view's x and y on screen, used as the browser's
					// start position.
					v.getLocationOnScreen(touchPoint);
					// The adapter's context must be an Activity, or the cast fails.
					ImageBrowseActivity.startActivity((Activity) this.holder.context, bean.getIndex(), touchPoint[0], touchPoint[1], 4);
				} else {
					ToastUtils.showToast(this.holder.context, "该图片已删除", Toast.LENGTH_SHORT);
				}
			} else if ((v.getTag() instanceof VideoBean)) {
				VideoBean videoBean = (VideoBean) v.getTag();
				if (new File(videoBean.getPath()).exists()) {
					FileOpener.open(this.holder.context, videoBean.getPath());
				} else {
					ToastUtils.showToast(this.holder.context, "该视频已删除", Toast.LENGTH_SHORT);
				}
			}
	}
}
