package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter;

import android.graphics.Bitmap;
import android.view.View;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader.NativeImageCallBack;
import com.drarivik.transfer.transfer.widget.ImageState;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

import java.util.List;

/**
 * One row of four image or video tiles in the receive list: each tile shows its item's receive
 * state and, once received, its thumbnail.
 */
class ChildViewHolder {
	final RecvFileAdapter adapter;
	final KTransferImageView[] imageViews = new KTransferImageView[4];
	View divider;

	ChildViewHolder(RecvFileAdapter adapter) {
		this.adapter = adapter;
	}

	/** Row childPosition shows items childPosition*4 to childPosition*4+3; empty tiles keep their place. */
	<T> void bind(int groupPosition, int childPosition, List<T> children, boolean selecting, boolean scrolling, boolean isVideo) {
		int count = children == null ? 0 : children.size();
		for (int i = 0; i < 4; i++) {
			final KTransferImageView view = imageViews[i];
			int index = childPosition * 4 + i;
			if (index >= count) {
				view.setVisibility(View.INVISIBLE);
				continue;
			}
			view.setVisibility(View.VISIBLE);
			MediaBean bean = (MediaBean) children.get(index);
			switch (bean.getState()) {
			case IDLE:
				view.setState(selecting ? ImageState.ERROR : ImageState.IDLE);
				break;
			case DOING:
				if (selecting) {
					view.setState(ImageState.DONE);
				} else {
					view.setState(ImageState.DOING);
					if (bean.getSize() > 0) {
						view.setProgress((int) (bean.getTransferedSize() * 100 / bean.getSize()));
					}
				}
				break;
			case DONE:
				view.setState(ImageState.DONE);
				break;
			case ERROR:
				view.setState(ImageState.ERROR);
				break;
			}
			view.setTag(bean);
			Bitmap bitmap = null;
			if (bean.getState() == TaskState.DONE && bean.getPath() != null) {
				if (isVideo) {
					bitmap = adapter.iconLoader.loadVideoIcon((VideoBean) bean, RecvFileAdapter.thumbSize,
							new VideoTileIconCallback(this, view), !scrolling);
				} else {
					final MediaBean shown = bean;
					bitmap = NativeImageLoader.getInstance().loadNativeImage(bean.getPath(), RecvFileAdapter.thumbSize,
							(NativeImageCallBack) (bm, path) -> new ImageTileIconCallback(ChildViewHolder.this, view).onIconLoaded(bm, shown), !scrolling);
				}
			}
			if (bitmap != null) {
				view.getImageView().setImageBitmap(bitmap);
			} else {
				view.getImageView().setImageResource(isVideo ? DrawableRes.videoPlaceholder : DrawableRes.imagePlaceholder);
			}
		}
	}
}
