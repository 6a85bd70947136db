package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.graphics.Bitmap;
import android.view.View;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader.NativeImageCallBack;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

import java.util.List;

/** One row of four photo or video cells of a sent record; each cell shows its item's thumbnail. */
class ChildViewHolder2 {
	final FileHistoryAdapter adapter;
	final KTransferImageView[] views = new KTransferImageView[4];
	View divider;

	ChildViewHolder2(FileHistoryAdapter adapter) {
		this.adapter = adapter;
	}

	/** Row childPosition shows items childPosition*4 to childPosition*4+3. */
	<T> void bind(int groupPosition, int childPosition, List<T> children, boolean selecting, boolean scrolling, boolean isVideo, IconLoader loader) {
		int count = children == null ? 0 : children.size();
		for (int i = 0; i < 4; i++) {
			final KTransferImageView view = views[i];
			int index = childPosition * 4 + i;
			if (index >= count) {
				view.setVisibility(View.INVISIBLE);
				continue;
			}
			view.setVisibility(View.VISIBLE);
			final MediaBean bean = (MediaBean) children.get(index);
			view.setTag(bean);
			Bitmap bitmap;
			if (isVideo) {
				bitmap = loader.loadVideoIcon((VideoBean) bean, adapter.thumbSize,
						(IconCallback) (bm, shown) -> show(view, bm, shown), !scrolling);
			} else {
				bitmap = NativeImageLoader.getInstance().loadNativeImage(bean.getPath(), adapter.thumbSize,
						(NativeImageCallBack) (bm, path) -> show(view, bm, bean), !scrolling);
			}
			if (bitmap != null) {
				view.getImageView().setImageBitmap(bitmap);
			} else {
				view.getImageView().setImageResource(isVideo ? DrawableRes.videoPlaceholder : DrawableRes.imagePlaceholder);
			}
		}
	}

	/** A thumbnail that arrives after the cell was reused for another item is dropped. */
	static void show(KTransferImageView view, Bitmap bm, MediaBean bean) {
		if (bm != null && view.getTag() == bean) {
			view.getImageView().setImageBitmap(bm);
		}
	}
}
