/*
 * Banner item for topics. parseJson adds topic fields to the shared ones, and onShow binds the
 * view through bindViews. loadImage and loadIcon fetch pictures through ImageLoader, showing a
 * cached bitmap at once or a placeholder until the ImageLoadCallback fires. Clicks go to
 * TopicBannerClickListener and the close button to TopicBannerCloseListener; both report through
 * reportAction. loadImage and loadIcon read the view holder, so bindViews must have built it
 * first.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.stat.KInfocHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

public class TopicBannerItem extends BannerItem2 {

	private String tag4 = TopicBannerItem.class.getSimpleName();
	
	protected String title = "";
	protected String notice = "";
	
	/**
	 * The click listener opens a topic page for 1 and a real-time page for 2; the value stays -1
	 * until parsed.
	 */
	int topicType = -1;
	String dataPath = "";
	String parameters = "";
	int tagId = -1;
	
	private BannerViewHolder2 viewHolder = null;
	
	BannerPauseListener listener = null;//点击关闭按钮时回调
	
	private View.OnClickListener itemClickListener = new TopicBannerClickListener(this);
	private View.OnClickListener closeClickListener = new TopicBannerCloseListener(this);
	
	private void bindViews(boolean reload) {
		// Without an item view, nothing is bound and no image is requested.
		if(itemView == null) {
			return;
		}

		// Views are looked up, texts set and listeners attached only on the first call. Later
		// calls reuse the holder and only reload pictures.
		if(viewHolder == null) {
			viewHolder = new BannerViewHolder2(this);

			viewHolder.mainImage = (ImageView)itemView.findViewById(IdRes.topic_image);
			viewHolder.closeButton = itemView.findViewById(IdRes.topic_close);
			viewHolder.dateView = (TextView)itemView.findViewById(IdRes.topic_date);
			viewHolder.iconImage = (ImageView)itemView.findViewById(IdRes.topic_icon);
			viewHolder.actionView = itemView.findViewById(IdRes.topic_action);
			viewHolder.titleView = (TextView)itemView.findViewById(IdRes.topic_title);
			viewHolder.noticeView = (TextView)itemView.findViewById(IdRes.topic_notice);

			viewHolder.titleView.setText(title);
			// With no noticeDesc, the notice shows the creation date through the
			// topic_notice_format string.
			if(TextUtils.isEmpty(notice)) {
				viewHolder.noticeView.setText(context.getResources().getString(StringRes.topic_notice_format, formatCreateDate()));
			} else {
				viewHolder.noticeView.setText(notice);
			}

			// Click listeners for the date, icon, action area and image are attached only in this
			// branch, so with the close button hidden none of them is set here.
			if(BannerConfig.isCloseButtonShown()) {
				viewHolder.closeButton.setVisibility(View.VISIBLE);
				viewHolder.closeButton.setOnClickListener(closeClickListener);

				viewHolder.dateView.setOnClickListener(itemClickListener);
				viewHolder.iconImage.setOnClickListener(itemClickListener);
				viewHolder.actionView.setOnClickListener(itemClickListener);
				viewHolder.mainImage.setOnClickListener(itemClickListener);
			} else {
				viewHolder.closeButton.setVisibility(View.GONE);
			}
		}

		if(!reload) {
			return;
		}

		// Resetting both counters before loading gives dispatchLoad a fresh set of reloads each
		// time the item is shown.
		if(!isNetworkAllowed()) {//重置计数后重新加载图片和图标
			imageShowCount = 0;
			loadImage(position);

			iconShowCount = 0;
			loadIcon(position);
		} else {
			//防止出现上次的占位符图像，手动set一次
			viewHolder.mainImage.setImageResource(ColorRes.banner_placeholder);
			viewHolder.mainImage.setBackgroundResource(DrawableRes.banner_image_bg);
			viewHolder.iconImage.setImageResource(DrawableRes.icon_placeholder);
		}
	}
	
	@Override
	protected void onShow() {
		super.onShow();
		bindViews(true);
	}
	
	private String formatCreateDate() {
		Date date = new Date(createTime);
		// Formats createTime with the yyyy-MM-dd pattern in the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);
		return dateFormat.format(date);
	}
	
	@Override
	public void parseJson(JSONObject obj) {
		// Runs the base parse first so shared fields such as createTime are set. A bad value here
		// stops only the topic fields.
		super.parseJson(obj);
		
		try {
			if(!obj.isNull("topicType")) {
				topicType = obj.getInt("topicType");
			}
			
			if(!obj.isNull("dataPath")) {
				dataPath = obj.getString("dataPath");
			}
			
			if(!obj.isNull("parameters")) {
				parameters = obj.getString("parameters");
			}
			
			if(!obj.isNull("tagId")) {
				tagId = obj.getInt("tagId");
			}
			
			if(!obj.isNull("name")) {
				title = obj.getString("name");
			}
			
			if(!obj.isNull("noticeDesc")) {
				notice = obj.getString("noticeDesc");
			}
		} catch (JSONException e) {
			Logger.e(tag4, e.getMessage());
		}
	}
	
	@Override
	protected void loadImage(int pos) {
		// Request type 16 ties a failed load back to the image counter in dispatchLoad.
		ImageLoadCallback callback = new ImageLoadCallback(this, viewHolder.mainImage, pos, 
				16);
		
		CachedBitmap bitmap = null;
		// useSyncLoad picks loadImageSimple, otherwise loadImageByUrl. Either result is checked
		// for an immediate bitmap.
		if(useSyncLoad) {
			bitmap = ImageLoader.getInstance().loadImageSimple(pos, getRawImageUrl(),
					getImageUrl(), 16, callback);
		} else {
			bitmap = ImageLoader.getInstance().loadImageByUrl(pos, getRawImageUrl(),
					getImageUrl(), 16, callback, true);
		}
		
		// A bitmap returned at once is shown now. Otherwise a placeholder stays until the callback
		// delivers.
		if(bitmap != null) {
			bitmap.showOnImageView(viewHolder.mainImage, pos);
		} else {
			viewHolder.mainImage.setImageResource(ColorRes.banner_placeholder);
			viewHolder.mainImage.setBackgroundResource(DrawableRes.banner_image_bg);
		}
	}
	
	@Override
	protected void loadIcon(int pos) {
		// Uses request type 15 for both the loader and the callback.
		final ImageLoadCallback callback = new ImageLoadCallback(this, viewHolder.iconImage, pos, 
				15);
		
		CachedBitmap bitmap = null;
		if(useSyncLoad) {
			bitmap = ImageLoader.getInstance().loadImageSimple(pos, getRawIconUrl(),
					getIconUrl(), 15, callback);
		} else {
			bitmap = ImageLoader.getInstance().loadImageByUrl(pos, getRawIconUrl(),
					getIconUrl(), 15, callback, true);
		}		
		
		if(bitmap != null) {
			bitmap.showOnImageView(viewHolder.iconImage, pos);
		} else {
			// With no bitmap returned at once, the icon shows the load-failed drawable.
			viewHolder.iconImage.setImageResource(DrawableRes.icon_load_failed);
		}
	}
	
	//进行点击和展示得计数
	final void reportAction(int actId) {
		// Sends fixed fields plus the title as the page name and the given action code, which
		// comes from the click and close listeners.
		Bundle bundle = new Bundle();
		bundle.putString("tabname", "n");
		bundle.putInt("softid", 0);
		bundle.putInt("area", 1002);
		bundle.putString("apppage", title);
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", 1);
		bundle.putInt("action", actId);
		KInfocHelper.reportTabShowBundle(bundle);
	}
}
