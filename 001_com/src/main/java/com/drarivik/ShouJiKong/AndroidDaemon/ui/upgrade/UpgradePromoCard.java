/*
 * Shows one promotional image card in the upgrade list and opens a web page, app detail or topic
 * when it is tapped. parseJson fills the type, title, target and three image URLs; createView
 * inflates the layout once and binds the image, and refresh reloads it. The URL is picked by
 * screen width and loaded through ImageLoader with PromoImageCallback, and a failed load comes
 * back through retryLoad for a few retries. Shows and clicks are reported with event codes 0 and
 * 1.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradePromoCard {
	private String logTag = UpgradePromoCard.class.getSimpleName();
	protected Context context;
	protected View rootView;
	protected PathTracker listener = null;
	private ImageView iconView;
	protected int itemId = -1;
	protected int promoType = -1;
	protected String title = "";
	private String targetUrl = "";
	/**
	 * Index 0 holds img1080, 1 img720 and 2 img480, as filled by parseJson and read through
	 * pickImageIndex.
	 */
	protected String[] imageUrls = new String[3];
	/**
	 * Retries done for the current load; reset before each fresh load and capped in retryLoad.
	 */
	protected int retryCount = 0;
	/**
	 * When true, loadImage uses loadImageSimple instead of loadImageByUrl.
	 */
	protected boolean skipNetwork = false;

	/**
	 * Synchronized so concurrent callers cannot inflate two root views. A null context falls back
	 * to the application context, and later calls reuse the inflated view but rebind the icon and
	 * click listener.
	 */
	public synchronized View createView(Context context, boolean needLoadBitmap) {
		if (context == null) {
			this.context = DaemonApplication.mContext;
		} else
			this.context = context;
		if (rootView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rootView = inflater.inflate(LayoutRes.upgrade_promo_card, null);
		}
		bindIcon(needLoadBitmap);
		return rootView;
	}

	private void bindIcon(boolean needLoadBitmap) {
		if (rootView != null) {
			iconView = (ImageView) rootView.findViewById(IdRes.upgrade_promo_image);
			iconView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					handleClick();
				}

			});
			// The image is fetched only when canLoadImage() returns false; it returns true when
			// AppConfig.isImgDisplayEnabled() is false on a mobile network, and then the default
			// image is set instead.
			if (needLoadBitmap) {
				if (!canLoadImage()) {
					retryCount = 0;
					loadImage(itemId);
				} else
					iconView.setBackgroundResource(DrawableRes.promo_default_image);
			}
		}
	}

	public void setItemId(int id) {
		itemId = id;
	}

	public void setListener(PathTracker listener) {
		this.listener = listener;
	}

	/**
	 * skipNetwork is cleared on every call and set only for an initial load without a network
	 * check.
	 */
	public void refresh(boolean initLoaded, boolean checkNetwork) {
		if (rootView == null || iconView == null)
			return;
		skipNetwork = false;
		if (!canLoadImage()) {
			if (initLoaded && !checkNetwork)
				skipNetwork = true;
			retryCount = 0;
			loadImage(itemId);
		} else
			iconView.setImageResource(DrawableRes.promo_default_image);
	}

	protected void loadImage(int id) {
		ImageCallback cb;
		// Cache source 16 is also what retryLoad checks and reportShow trims, so these must change
		// together.
		int source = 16;
		cb = new PromoImageCallback(this, iconView, id, source);
		CachedBitmap cb2 = null;
		if (skipNetwork) {
			cb2 = ImageLoader.getInstance().loadImageSimple(id,
					getCurrentUrl(), getImageUrl(), source, cb);
		} else {
			cb2 = ImageLoader.getInstance().loadImageByUrl(id, getCurrentUrl(),
					getImageUrl(), source, cb, true);
		}
		// A bitmap returned at once is drawn directly; otherwise the default image shows until the
		// callback delivers one.
		if (cb2 != null) {
			cb2.showOnImageView(iconView, id);
		} else {
			iconView.setImageResource(DrawableRes.promo_default_image);
		}
	}

	public void reportShow() {
		ResourceCache.trimEntry(itemId, 16, getImageUrl());
	}

	protected boolean canLoadImage() {
		return !AppConfig.isImgDisplayEnabled() && NetworkUtils
				.isMobileNetworkType(ConnectionChangedReceiver.APP_NETTYPE);
	}

	protected String getImageUrl() {
		return StringUtil.urlToImageKey(getCurrentUrl());
	}

	protected String getCurrentUrl() {
		return this.imageUrls[pickImageIndex()];
	}

	/**
	 * Width 1080 or more picks 0, 720 to 1079 picks 1, anything narrower picks 2; e.g. 800 pixels
	 * selects the img720 URL.
	 */
	private int pickImageIndex() {
		int index = 2;
		if (UiUtil.getScreenWidth() >= 1080) {
			index = 0;
		} else if (UiUtil.getScreenWidth() >= 720) {
			index = 1;
		} else if (UiUtil.getScreenWidth() >= 480) {
			index = 2;
		}
		return index;
	}

	/**
	 * Retries are allowed only while the card's view has a parent inside a MainTabActivity that is
	 * not finishing.
	 */
	private boolean isAttachedToMainTab() {
		boolean attachedToMainTab = false;
		if (context == null || rootView == null)
			return attachedToMainTab;
		if (context instanceof MainTabActivity) {
			if (!((MainTabActivity) context).isFinishing())
				if (rootView.getParent() != null)
					attachedToMainTab = true;
		}
		return attachedToMainTab;
	}

	/**
	 * Types other than 1, 2 and 3 open nothing, but the click is still reported with event 1.
	 */
	final void handleClick() {
		switch (promoType) {
		case 1:
			openWebPage();
			break;
		case 2:
			openAppDetail();
			break;
		case 3:
			openTopic();
			break;
		}
		reportStat(promoType, title, 1);
	}

	private void openWebPage() {
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("pageUrl", targetUrl);
		param.put("title", title);
		param.put("source_from", String.valueOf(1));

		// Launches from the parent activity when there is one, otherwise from the context itself;
		// a context that is not an Activity opens nothing.
		if (!(context instanceof Activity))
			return;
		Activity topActivity = ((Activity) context).getParent();
		Activity activity = topActivity == null ? (Activity) context
				: topActivity;
		UiInstance.getInstance().startActivity(20, 1, param, listener, activity);
	}

	private void openTopic() {

		if (!(context instanceof Activity))
			return;
		Activity topActivity = ((Activity) context).getParent();
		Activity activity = topActivity == null ? (Activity) context
				: topActivity;
		TopicPageParams topicPageParams = new TopicPageParams();
		try {
			// targetUrl must parse as an integer topic id; otherwise the stack trace is printed
			// and nothing opens.
			int id = Integer.parseInt(targetUrl);
			topicPageParams.setTopicId(id);
			topicPageParams.setTitle(title);
			topicPageParams.setSource(4002);

			UiInstance.getInstance().startActivity(7, 1, topicPageParams,
					listener, activity);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	private void openAppDetail() {
		AppDetailData appDetailData = new AppDetailData();
		appDetailData.setSource(4002);
		appDetailData.setSourceTag("n");
		appDetailData.setSubSourceTag("n");
		appDetailData.setSourceFrom(1);
		if (!(context instanceof Activity))
			return;
		Activity topActivity = ((Activity) context).getParent();
		Activity activity = topActivity == null ? (Activity) context
				: topActivity;
		try {
			// targetUrl must parse as an integer app id; otherwise the stack trace is printed and
			// nothing opens.
			appDetailData.setAppId(Integer.parseInt(targetUrl));

			UiInstance.getInstance().startActivity(1, 1, appDetailData,
					listener, activity);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Keys that are missing or null keep the field's earlier value; a JSONException is logged and
	 * leaves the fields set before it.
	 */
	protected void parseJson(JSONObject json) {
		try {
			if (!json.isNull("type")) {
				promoType = json.getInt("type");
			}
			if (!json.isNull("title")) {
				title = json.getString("title");
			}
			if (!json.isNull("target")) {
				targetUrl = json.getString("target");
			}
			if (!json.isNull("img1080")) {
				imageUrls[0] = json.getString("img1080");
			}
			if (!json.isNull("img720")) {
				imageUrls[1] = json.getString("img720");
			}
			if (!json.isNull("img480")) {
				imageUrls[2] = json.getString("img480");
			}
		} catch (JSONException e) {
			Logger.e(logTag, e.getMessage());
		}
	}

	public void reportPromo() {
		Log.d("promo_debug", "sendUpgradePromo :" + promoType);
		KInfocHelper.reportUpdatePromo2(promoType, title, 0);
	}

	private void reportStat(int showType, String promoContent, int event) {
		KInfocHelper.reportUpdatePromo2(showType, promoContent, event);
	}

	/**
	 * Called by PromoImageCallback after a failed load. With retryCount starting at 0, the checks
	 * at 0, 1 and 2 pass, so at most three retries follow the first load.
	 */
	protected void retryLoad(int source, int id) {
		if (isAttachedToMainTab() && source == 16 && retryCount <= 2) {
			retryCount++;
			loadImage(id);
		}
	}
}
