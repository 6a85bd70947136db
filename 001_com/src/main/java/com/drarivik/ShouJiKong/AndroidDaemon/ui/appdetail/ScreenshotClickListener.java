/*
 * Opens the screenshot viewer for one tapped thumbnail. When the gallery sits in the app detail
 * page, the click is first reported to that page. The click then passes the app bean and the
 * thumbnail index as intent extras to UiInstance.startActivity with code 15.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

class ScreenshotClickListener implements View.OnClickListener {
	final ScreenshotGallery gallery;
	private AppBean2 appDetail;
	private int position;
	public ScreenshotClickListener(ScreenshotGallery gallery, AppBean2 appDetail, int position) {
		this.gallery = gallery;
		this.appDetail = appDetail;
        this.position = position;
    }

	@Override
	public void onClick(View arg0) {
		if (gallery.context instanceof AppDetailActivity) {
			((AppDetailActivity) gallery.context).sendActionTabShow(2, 3);
		}
		Intent intent = new Intent();
		intent.putExtra("bean", appDetail);
		intent.putExtra("index", position);
		// The context is cast to Activity without a check, so a gallery whose context is not an
		// Activity fails here on click.
		UiInstance.getInstance().startActivity(15, -1, intent, null, (Activity) gallery.context);
	}
}
