/*
 * Callback for asynchronous icon loading that sets a loaded bitmap on an app view.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor.LoadIconCallBack;
import com.drarivik.transfer.transfer.widget.KTransferAppView;

class IconLoadListener implements LoadIconCallBack {
	final SendListAdapter holder;
	final KTransferAppView view;

	IconLoadListener(SendListAdapter holder, KTransferAppView view) {
		this.holder = holder;
		this.view = view;
	}

	@Override
	public void onIconLoader(Bitmap bmp, String path) {
		AppBean bean = (AppBean) view.getTag();
		// The view's tag may have moved to another app by the time loading ends; matching the path
		// avoids showing a stale icon.
		if (bmp != null && path != null && path.equals(bean.getPath())) {
			view.setIconBitmap(bmp);
		}
	}
}
