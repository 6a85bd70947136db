/*
 * A LinearLayout item that shows one banner tag's icon and label. After inflation it looks up its
 * icon and label children. refresh() then loads the tag's icon through the shared ImageLoader,
 * keyed by the tag id. A cached bitmap is applied at once; otherwise a placeholder is shown and a
 * BannerIconLoadCallback is handed to the loader. When image display is turned off and the current
 * network is mobile, a fixed no-image drawable is shown and nothing is loaded.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

public class BannerTagItemView extends LinearLayout {
	private BannerData tag;

	private AppIconImageView icon;
	private TextView label;
	private int size;
	private Context context;

	public BannerTagItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public BannerTagItemView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Children only exist once inflation is finished, so looking them up any earlier would
		// leave icon and label null.
		bindViews();
	}

	private void bindViews() {
		icon = (AppIconImageView) findViewById(IdRes.tag_icon);
		label = (TextView) findViewById(IdRes.tag_label);
	}

	public void refresh() {
		// Does nothing until the icon has been bound and a tag has been set.
		if (icon != null && tag != null) {
			loadTagIcon(icon, pickImageUrl(), tag);
		}
	}

	private void loadTagIcon(AppIconImageView icon, String imgUrl,
			BannerData tag2) {
		// 网络状态与图片显示设置限制
		if (!AppConfig.isImgDisplayEnabled()
				&& NetworkUtils
						.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE)) {
			icon.setImageResource(DrawableRes.icon_no_image);
			return;
		}

		// 加载缓存列表图片
		int key = tag2.getId();
		// The tag id is the cache key for the loader and is recorded on the view before loading;
		// applyImage receives the same key.
		icon.setExpectedId(key);
		if (imgUrl != null) {
			// The callback holds this view, the icon, the tag and the current size, so the loader
			// can deliver the image after this method has returned.
			BannerIconLoadCallback callback = new BannerIconLoadCallback(this,
					icon, tag2, size);
			CachedBitmap bm = ImageLoader.getInstance().loadImageByNumber(size,
					imgUrl, key, 15, callback, true);
			if (bm != null) {
				icon.applyImage(key, bm, size);
			} else {
				icon.setImageResource(DrawableRes.icon_placeholder);
			}
		} else {
			icon.setImageResource(DrawableRes.icon_placeholder);
		}
	}

	/**
	 * Every width of 480 px or more returns the icon URL; only narrower screens get the preview
	 * URL. For example, 720 gives the icon URL and 320 gives the preview URL.
	 */
	private String pickImageUrl() {
		int width = UiUtil.getScreenWidth();
		return width >= 1080 ? tag.getIconUrl()
				: (width >= 720 ? tag
						.getIconUrl()
						: (width >= 480 ? tag
								.getIconUrl() : tag.getPreviewUrl()));
	}
}
