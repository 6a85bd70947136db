/*
 * A LinearLayout row for one recommended app. After inflation it finds its icon, name and
 * ProgressButton, and wraps the button in a DownloadButtonHolder. bindApp stores the AppInfo,
 * marks it selected, binds and refreshes the holder, loads the icon and sets the name. Every
 * detach releases the holder, and bindApp creates a new one, so a reattached row needs bindApp
 * again. requestKey is -1 until setRequestKey is called, and it is passed to both the image loader
 * and applyImage.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;

public class AppdetailRecmdAppView extends LinearLayout {

	private AppInfo appInfo;
	public AppIconImageView appIcon;
	private TextView nameView;
	private ProgressButton downloadButton;
	private DownloadButtonHolder holder;
	int requestKey = -1;
	private Context context;


	public AppdetailRecmdAppView(Context context) {
		super(context);
		this.context = context;
	}

	public AppdetailRecmdAppView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public AppdetailRecmdAppView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// Child views exist only after inflation. A row built in code without inflating never gets
		// this call, so its child fields stay null.
		initViews();
	}

	private void initViews() {
		appIcon = (AppIconImageView) findViewById(IdRes.app_icon);
		nameView = (TextView) findViewById(IdRes.app_name);
		downloadButton = (ProgressButton) findViewById(IdRes.download_button);
		holder = new DownloadButtonHolder(context, downloadButton);
	}

	public void bindApp(AppInfo bean) {
		setAppBean(bean);
		// Sets the flag on the caller's AppInfo object itself, not on a copy.
		bean.setSelected(true);
		// Recreates the holder after release() or a detach has set it to null.
		if (holder == null) {
			holder = new DownloadButtonHolder(context, downloadButton);
		}
		holder.bindApp(bean);
		// Must follow setAppBean, because loadIcon reads appInfo, not bean. The thumbnail URL is
		// built from the logo URL and its thumbnail variants.
		loadIcon(appIcon, BitmapUtils.buildThumbnailUrl(appInfo.getLogoUrl(),
				appInfo.getLogoThUrls()), appInfo);
		nameView.setText(bean.getName());
		holder.refresh();
	}

	public void setAppBean(AppInfo appBean) {
		this.appInfo = appBean;
	}

	private void loadIcon(AppIconImageView icon, String iconUrl, AppInfo app) {
		if (icon == null || app == null) {
			return;
		}
		// When AppConfig has image display off and the network type is mobile, a fixed no-image
		// drawable is shown and no request is made. Any other combination loads the icon.
		if (!AppConfig.isImgDisplayEnabled()
				&& NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)){
			icon.setImageResource(DrawableRes.icon_no_image);
		}else {
			// The expected id is the app id, the same id passed to loadImageByNumber and
			// applyImage.
			icon.setExpectedId(app.getId());

			AppImageCallback callback = new AppImageCallback(this, icon, app);
			CachedBitmap bmp = ImageLoader.getInstance().loadImageByNumber(requestKey,
					iconUrl, app.getId(), 1, callback, true);

			// A bitmap that is present and not recycled is shown at once. Otherwise the default
			// icon is shown.
			if (bmp != null && !bmp.isRecycled()) {
				icon.applyImage(app.getId(), bmp, requestKey);
			} else {
				icon.setImageResource(DrawableRes.icon_default);
			}
		}
	}

	public View getDownloadButton() {
		return downloadButton;
	}

	public void setRequestKey(int requestKey) {
		this.requestKey = requestKey;
	}

	/**
	 * Safe to call twice, since holder is nulled. After release, bindApp creates a new holder.
	 */
	public void release() {
		if (holder != null) {
			holder.release();
			holder = null;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The download holder is released on every detach; bindApp creates it again when a
		// reattached view is reused.
		release();
	}
}
