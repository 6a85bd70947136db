/*
 * Base for banner items: it parses shared fields from JSON, picks image and icon URLs by screen
 * width, and limits reloads. Subclasses supply the view and override onShow, loadImage and
 * loadIcon. dispatchLoad calls those hooks only while the host activity is alive and the view is
 * attached.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.content.Context;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.stat.PathTracker;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BannerItem2 {
	protected Context context;
	private String tag = BannerItem2.class.getSimpleName();
	
	protected int type = -1;
	protected long createTime = -1;
	
	/**
	 * Slots are indexed by resolution: 0 holds the 1080 variant, 1 the 720, 2 the 480 and 3 the
	 * 320. Each stays null when the JSON omits it.
	 */
	protected String[] imageUrls = new String[4];
	protected String[] iconUrls = new String[4];
	
	protected View itemView;
	protected PathTracker source = null;
	
	protected int imageShowCount = 0;
	protected int iconShowCount = 0;
	protected int position = -1;
	
	protected boolean useSyncLoad = false;
	protected BannerCallback callback = null;	

	public View getView() {
		return itemView;
	}
	
	protected void onShow() {}
	protected void loadImage(int index) {};
	protected void loadIcon(int index) {};
	
	// 每种请求最多重新加载三次
	protected void dispatchLoad(int reqestType, int index) {
		// Stops here when isActivityAlive is false, so a failed-load callback arriving after the
		// view is detached triggers no reload.
		if(isActivityAlive() == false) {
			return;
		}
		
		if(reqestType == 16) {
			// Type 16 is the image request and 17 the icon request. Each count allows a load at 0,
			// 1 and 2, so after three dispatched loads further calls do nothing until the count is
			// reset.
			if(imageShowCount <= 2) {
				++ imageShowCount;
				loadImage(index);
			}
		} else if(reqestType == 17) {
			if(iconShowCount <= 2) {
				++ iconShowCount;
				loadIcon(index);
			}
		}
	}
	
	protected void parseJson(JSONObject obj) {
		// Each key is read only when present and non-null, so absent keys keep their defaults. A
		// value of the wrong type throws, and the keys after it are skipped.
		try {
			if(!obj.isNull("type")) {
				type = obj.getInt("type");
			}
			
			if(!obj.isNull("createTime")) {
				createTime = obj.getLong("createTime");
			}
			
			if(!obj.isNull("img1080")) {// highest
				imageUrls[0] = obj.getString("img1080");
			}
			
			if(!obj.isNull("img720")) {
				imageUrls[1] = obj.getString("img720");
			}
			
			if(!obj.isNull("img480")) {
				imageUrls[2] = obj.getString("img480");
			}
			
			if(!obj.isNull("img320")) {
				imageUrls[3] = obj.getString("img320");
			}
			
			if(!obj.isNull("icon1080")) {// highest 
				iconUrls[0] = obj.getString("icon1080");
			}
			
			if(!obj.isNull("icon720")) {
				iconUrls[1] = obj.getString("icon720");
			}
			
			if(!obj.isNull("icon480")) {
				iconUrls[2] = obj.getString("icon480");
			}
			
			if(!obj.isNull("icon320")) {
				iconUrls[3] = obj.getString("icon320");
			}
		} catch (JSONException e) {
			Logger.e(tag, e.getMessage());
		}
	}
	
	protected boolean isNetworkAllowed() {
		// True only when AppConfig.isImgDisplayEnabled() is false and the current connection type
		// is mobile; TopicBannerItem then shows placeholders instead of loading.
		return !AppConfig.isImgDisplayEnabled() 
				&& NetworkUtils.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE);
	}
	
	protected String getImageUrl() {
		return StringUtil.urlToImageKey(getRawImageUrl());
	}
	
	protected String getRawImageUrl() {
		return imageUrls[getScreenIndex()];
	}
	
	protected String getIconUrl() {
		return StringUtil.urlToImageKey(getRawIconUrl());
	}
	
	protected String getRawIconUrl() {
		return iconUrls[getScreenIndex()];
	}
	
	private int getScreenIndex() {
		// Widths of 1080 and up use slot 0, 720 to 1079 slot 1, 320 to 479 slot 3, and all others
		// slot 2. A 600-pixel or a 300-pixel screen therefore gets the 480 variant.
		int index = 2;
		if(UiUtil.getScreenWidth() >= 1080) {
			index = 0;
		} else if(UiUtil.getScreenWidth() >= 720) {
			index = 1;
		} else if(UiUtil.getScreenWidth() < 480 && UiUtil.getScreenWidth() >= 320) {
			index = 3;
		}
		
		return index;
	}
	
	private boolean isActivityAlive() {
		// Alive means the context is a non-finishing MainTabActivity and the item view still has a
		// parent.
		return ((context == null || itemView == null) ? false :
			((context instanceof MainTabActivity) 
					&& !((MainTabActivity) context).isFinishing())
					&& !(itemView.getParent() == null));
	}
}
