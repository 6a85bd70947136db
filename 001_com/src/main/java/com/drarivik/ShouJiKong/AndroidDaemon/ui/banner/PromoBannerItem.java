/*
 * A promotional banner item. It reads its page URL, active time window, name, notice and
 * description from JSON, fills a BannerViewHolder on first show, and loads a background image and
 * a thumbnail through ImageLoader. A click on the title, thumbnail, action view or image opens the
 * page through UiInstance, but only inside [startTime, endTime]. Every click is reported through
 * KInfocHelper with an action code. The close view pauses the banner through dismissListener. Both
 * click listeners are attached only on small screens.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.stat.KInfocHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广广告项
 */
public class PromoBannerItem extends BannerItem2 {
	private String tag2 = PromoBannerItem.class.getSimpleName();
	/**
	 * Empty defaults keep setText and the report bundle working when the JSON omits these keys.
	 */
	protected String title = "", notice = "", description = "";
	String pageUrl = "";
	/**
	 * With the -1 defaults the current time is always past endTime, so the page never opens unless
	 * the JSON supplies both bounds.
	 */
	long startTime = -1, endTime = -1;

	private BannerViewHolder viewHolder = null;

	/**
	 * A close click pauses through this listener only when one has been set; the click is reported
	 * either way.
	 */
	BannerPauseListener dismissListener = null;

	/**
	 * 内容视图点击事件监听
	 */
	private View.OnClickListener contentClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			long current = System.currentTimeMillis();

			// Both ends of the window are inclusive.
			if (current >= startTime && current <= endTime) {
				HashMap<String, String> htmlExtras = new HashMap<String, String>();
				htmlExtras.put("pageUrl", pageUrl);
				htmlExtras.put("title", title);
				htmlExtras.put("description", description);
				htmlExtras.put("source_from", String.valueOf(1));
				Activity activity = (Activity) context;
				Activity parent = activity.getParent();
				// If the item's activity is embedded in a parent activity, the parent starts the
				// new activity.
				if (parent != null) {
					activity = parent;
				}
				UiInstance.getInstance().startActivity(
						20, 1, htmlExtras,
						source, activity);
			}

			// Codes: title 12, thumbnail or action view 2, image 3, anything else 0. The click is
			// reported even outside the time window.
			int action = 0;
			int id = v.getId();
			if (id == IdRes.banner_title) {
				action = 12;
			} else if (id == IdRes.banner_thumb || id == IdRes.banner_action) {
				action = 2;
			} else if (id == IdRes.banner_image) {
				action = 3;
			}
			reportAction(action);
		}
	};

	/**
	 * 关闭视图点击事件监听
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if (dismissListener != null) {
				dismissListener.setPaused(true);
			}

			// Close clicks are reported as action 4.
			reportAction(4);
		}
	};

	/**
	 * 刷新子视图
	 * 
	 * @param reload
	 */
	private void refreshViews(boolean reload) {
		// Does nothing before the item view exists.
		if (itemView == null) {
			return;
		}

		// The lookups, texts and listeners are set only on the first call. Later calls reuse the
		// holder, so text changes made after the first show are not applied here.
		if (viewHolder == null) {
			viewHolder = new BannerViewHolder(this);
			viewHolder.icon = (ImageView) itemView.findViewById(IdRes.banner_image);
			viewHolder.container = itemView.findViewById(IdRes.banner_close);
			viewHolder.titleView = (TextView) itemView.findViewById(IdRes.banner_title);
			viewHolder.thumb = (ImageView) itemView.findViewById(IdRes.banner_thumb);
			viewHolder.actionView = itemView.findViewById(IdRes.banner_action);
			viewHolder.nameView = (TextView) itemView.findViewById(IdRes.banner_name);
			viewHolder.noticeView = (TextView) itemView.findViewById(IdRes.banner_notice);

			viewHolder.nameView.setText(title);
			// An empty notice falls back to the formatted creation date.
			if (TextUtils.isEmpty(notice)) {
				viewHolder.noticeView.setText(context.getResources().getString(
						StringRes.banner_notice_format, getScreenIndex()));
			} else {
				viewHolder.noticeView.setText(notice);
			}

			// On other screens the close view is hidden and no click listeners are attached here.
			if (BannerManager.isSmallScreen()) {
				viewHolder.container.setVisibility(View.VISIBLE);
				viewHolder.container.setOnClickListener(closeClickListener);
				viewHolder.titleView.setOnClickListener(contentClickListener);
				viewHolder.thumb.setOnClickListener(contentClickListener);
				viewHolder.actionView.setOnClickListener(contentClickListener);
				viewHolder.icon.setOnClickListener(contentClickListener);
			} else {
				viewHolder.container.setVisibility(View.GONE);
			}
		}

		if (reload) {
			// When isNetworkAllowed() returns true, only placeholders are set. Otherwise both show
			// counters are reset and both images are loaded for position.
			if (isNetworkAllowed()) {
				viewHolder.icon.setImageResource(ColorRes.banner_image_placeholder);
				viewHolder.icon.setBackgroundResource(DrawableRes.banner_image_background);
				viewHolder.thumb.setImageResource(DrawableRes.banner_thumb_placeholder);
			} else {
				imageShowCount = 0;
				loadImage(position);
				iconShowCount = 0;
				loadIcon(position);
			}
		}
	}

	@Override
	protected void onShow() {
		super.onShow();

		// Each show refreshes the holder and reloads the images.
		refreshViews(true);
	}

	/**
	 * Formats createTime as year-month-day, for example "2015-03-07".
	 */
	private String getScreenIndex() {
		Date date = new Date(createTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
				Locale.CHINESE);
		return format.format(date);
	}

	@Override
	public void parseJson(JSONObject itemJsonObject) {
		super.parseJson(itemJsonObject);
		try {
			if (!itemJsonObject.isNull("pageUrl")) {
				this.pageUrl = itemJsonObject.getString("pageUrl");
			}
			if (!itemJsonObject.isNull("startTime")) {
				this.startTime = itemJsonObject.getLong("startTime");
			}
			if (!itemJsonObject.isNull("endTime")) {
				this.endTime = itemJsonObject.getLong("endTime");
			}
			if (!itemJsonObject.isNull("name")) {
				this.title = itemJsonObject.getString("name");
			}
			if (!itemJsonObject.isNull("noticeDesc")) {
				this.notice = itemJsonObject.getString("noticeDesc");
			}
			if (!itemJsonObject.isNull("description")) {
				this.description = itemJsonObject.getString("description");
			}
		} catch (JSONException e) {
			Logger.e(tag2, e.getMessage());
		}
	}

	/* 加载背景图片 */
	@Override
	protected void loadImage(int screenSize) {
		// Requires refreshViews to have built viewHolder first. The same constant goes to both the
		// callback and the loader.
		ImageLoadCallback callback = new ImageLoadCallback(this,
				viewHolder.icon, screenSize,
				16);
		CachedBitmap cachedImg = null;
		// useSyncLoad selects loadImageSimple; otherwise loadImageByUrl is called with its extra
		// true flag.
		if (useSyncLoad) {
			cachedImg = ImageLoader.getInstance().loadImageSimple(screenSize,
					getRawImageUrl(), getImageUrl(),
					16, callback);
		} else {
			cachedImg = ImageLoader.getInstance().loadImageByUrl(screenSize,
					getRawImageUrl(), getImageUrl(),
					16, callback, true);
		}

		// A cached bitmap is shown at once; otherwise the placeholder stays until the callback
		// delivers the image.
		if (cachedImg != null) {
			cachedImg.showOnImageView(viewHolder.icon, screenSize);
		} else {
			viewHolder.icon.setImageResource(ColorRes.banner_image_placeholder);
			viewHolder.icon.setBackgroundResource(DrawableRes.banner_image_background);
		}
	}

	/* 加载缩略图片 */
	@Override
	protected void loadIcon(int screenSize) {
		ImageLoadCallback callback = new ImageLoadCallback(this,
				viewHolder.thumb, screenSize, 15);
		CachedBitmap cachedImg = null;
		if (useSyncLoad) {
			cachedImg = ImageLoader.getInstance().loadImageSimple(screenSize,
					getRawIconUrl(), getIconUrl(),
					15, callback);
		} else {
			cachedImg = ImageLoader.getInstance().loadImageByUrl(screenSize,
					getRawIconUrl(), getIconUrl(),
					15, callback, true);
		}

		if (cachedImg != null) {
			cachedImg.showOnImageView(viewHolder.thumb, screenSize);
		} else {
			// The thumbnail falls back to its own default drawable, not to the placeholder used by
			// the background image.
			viewHolder.thumb.setImageResource(DrawableRes.banner_thumb_default);
		}
	}

	final void reportAction(int action) {
		// Every field is fixed except apppage, which carries the title, and action.
		Bundle bundle = new Bundle();
		bundle.putString("tabname", "n");

		bundle.putInt("softid", 0);
		bundle.putInt("area", 1002);
		bundle.putString("apppage", title);
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", 1);
		bundle.putInt("action", action);

		KInfocHelper.reportTabShowBundle(bundle);
	}
}
