/*
 * Banner entry that extends BannerItem2: parseJson fills its app, topic and page fields, and
 * onShow binds them to the banner layout through refresh(true). On its first pass, refresh looks
 * up the views into a ResponseCallback holder, wires click listeners on small screens and builds
 * an AppInfo from the parsed fields. Each refresh then recomputes that AppInfo's download type
 * from the installed-app list and the downloading table before handing it to a
 * DownloadButtonHolder. Clicks run the download action (getScreenIndex) or open a topic, page or
 * app detail according to bigType, and each click is reported through reportAction. Because the
 * AppInfo is built once, parseJson has to run before the first refresh.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonHolder;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerItem extends BannerItem2 {

	/**
	 * Log tag for parse errors.
	 */
	private String tag3 = BannerItem.class.getSimpleName();

	/**
	 * Chooses what a main-image click does: 1 runs the download action, 2 opens a topic, 3 opens
	 * pageUrl and 4 opens app detail. With the default -1, a click does nothing and reports
	 * nothing.
	 */
	int bigType = -1;
	/**
	 * In openTopic, 1 opens a tag topic page and 2 opens a data-path page; any other value opens
	 * nothing.
	 */
	private int topicType = -1;
	protected String topicName = "";
	private String dataPath = "";
	private String parameters = "";
	private int tagId = -1;
	String pageTitle = "";
	private String pageUrl = "";
	private String description = "";
	/**
	 * Rating on the bar; parseJson halves the JSON integer, so 7 becomes 3.5.
	 */
	private float appStar = 0;
	String appName = "";
	int appId = -1;
	private int catalogId = -1;
	private String pkname = "";
	private int versionCode = -1;
	private String signatureSha1 = "";
	private String officialSigSha1 = "";
	private int marketAppId = -1;
	private String downloadUrl = "";
	private long size = -1;
	/**
	 * Compared with SystemInfo.getSdkVersion() before a type -2 download starts.
	 */
	private short minsdkVersion = -1;

	/**
	 * Built from the parsed fields on the first refresh and reused afterwards; only its download
	 * type, progress, flags and action are recomputed on later refreshes.
	 */
	private AppInfo appBean = null;
	/**
	 * Created on the first refresh that has an itemView. loadIcon, loadImage and isActivityAlive
	 * dereference it, so they depend on that refresh having run.
	 */
	private ResponseCallback viewHolder = null;
	/**
	 * Lets the first refreshDownloadState adopt a downloading entry whose state is 2; later passes
	 * keep the current type for that state.
	 */
	private boolean isFirstBind = true;

	/**
	 * Given paused = true by the close button; when null, that step is skipped.
	 */
	BannerPauseListener pauseListener = null;

	/**
	 * Created once per item around the download button.
	 */
	private DownloadButtonHolder buttonHelper;

	/**
	 * Runs the download action and reports the action code it returns, together with appId and
	 * appName.
	 */
	private OnClickListener downloadClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int screenIndex = getScreenIndex();
			reportAction(appId, appName, screenIndex);
		}
	};

	private OnClickListener iconClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (bigType) {
			case 1:
				// The returned code is ignored here; the report below uses action 3.
				getScreenIndex();
				break;
			case 2:
				openTopic();
				break;
			case 3:
				openPageUrl();
				break;
			case 4:
				openAppDetail();
				break;
			}
			// App cases report appId and appName. Topic and page cases report id 0 with their
			// title. Any other bigType sends no report.
			if (bigType == 1 || bigType == 4) {
				reportAction(appId, appName, 3);
			} else if (bigType == 2) {
				reportAction(0, topicName, 3);
			} else if (bigType == 3) {
				reportAction(0, pageTitle, 3);
			}
		}
	};

	// 弹出popupWindow所需要的管理类
	private PopupWindowHost downloadCallback = null;

	/**
	 * Icon and info-area clicks open app detail and report action 2.
	 */
	private OnClickListener bannerClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			openAppDetail();
			reportAction(appId, appName, 2);
		}
	};

	/**
	 * Close click pauses through pauseListener and reports action 4 with id 0.
	 */
	private OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (pauseListener != null) {
				pauseListener.setPaused(true);
			}
			reportAction(0, appName, 4);
		}
	};

	/**
	 * Binds this item to itemView. Nothing happens while itemView is null. isReuse decides whether
	 * the images are reloaded or reset to placeholders.
	 */
	private void refresh(boolean isReuse) {

		if (itemView != null) {

			// Views are looked up once. Title and rating are set only here, so later field changes
			// do not reach those views.
			if (viewHolder == null) {
				viewHolder = new ResponseCallback(this);
				viewHolder.mainImage = (ImageView) itemView
						.findViewById(IdRes.banner_image);
				viewHolder.closeButton = itemView.findViewById(IdRes.banner_close);
				viewHolder.downloadButton = (ProgressButton) itemView
						.findViewById(IdRes.download_button);
				viewHolder.iconImage = (ImageView) itemView
						.findViewById(IdRes.app_icon);
				viewHolder.detailView = itemView.findViewById(IdRes.app_info_layout);
				viewHolder.titleView = (TextView) itemView
						.findViewById(IdRes.app_name);
				viewHolder.ratingBar = (RatingBarView) itemView
						.findViewById(IdRes.rating_bar);
				viewHolder.titleView.setText(appName);
				viewHolder.ratingBar.setRating(appStar);

				// Only on screens 320 px wide or less is the close button shown and are the image,
				// icon and info clicks wired. Wider screens hide the close button.
				if (BannerManager.isSmallScreen()) {
					viewHolder.closeButton.setVisibility(View.VISIBLE);
					viewHolder.closeButton.setOnClickListener(closeClickListener);
					viewHolder.downloadButton
							.setOnClickListener(downloadClickListener);
					viewHolder.iconImage.setOnClickListener(bannerClickListener);
					viewHolder.detailView.setOnClickListener(bannerClickListener);
					viewHolder.mainImage.setOnClickListener(iconClickListener);
				} else {
					viewHolder.closeButton.setVisibility(View.GONE);
				}
			}
			// Set on every refresh and on every screen size, so the download button always
			// responds.
			viewHolder.downloadButton.setOnClickListener(downloadClickListener);

			if (buttonHelper == null) {
				buttonHelper = new DownloadButtonHolder(context,
						viewHolder.downloadButton);
			}

			// When isNetworkAllowed() returns false, both images are reloaded with their
			// BannerItem2 show counters reset to 0. When it returns true, the default color,
			// background and icon placeholder are shown instead.
			if (isReuse) {
				if (!isNetworkAllowed()) {
					super.imageShowCount = 0;
					loadImage(position);

					super.iconShowCount = 0;
					loadIcon(position);
				} else {
					viewHolder.mainImage.setImageResource(ColorRes.banner_default_color);
					viewHolder.mainImage
							.setBackgroundResource(DrawableRes.banner_default_bg);
					viewHolder.iconImage.setImageResource(DrawableRes.icon_placeholder);
				}
			}

			// 加载下载按钮
			if (appBean == null) {
				// Snapshot of the parsed fields. The logo uses the raw icon URL rather than
				// getIconUrl().
				appBean = new AppInfo();
				appBean.setId(appId);
				appBean.setName(appName);
				appBean.setDescription(description);
				appBean.setCatalog(catalogId);
				appBean.setPkname(pkname);
				appBean.setVersioncode(versionCode);
				appBean.setSignatureSha1(signatureSha1);
				appBean.setOfficialSigSha1(officialSigSha1);
				appBean.setmMarketAppId(marketAppId);
				appBean.setDownloadUrl(downloadUrl);
				appBean.setSize(size);
				appBean.setmMinsdkVersion(minsdkVersion);
				appBean.setLogoUrl(getRawIconUrl());
				// Without a source, tab and path stay unset. With one, the path is the source path
				// name followed by "(1)", so "X" becomes "X(1)".
				if (source != null) {
					appBean.setTab1(source.getTabName());
					StringBuilder bu = new StringBuilder(source.getPathName())
							.append("(").append(1).append(")");
					appBean.setPath(bu.toString());
				}
			}

			// Must run before bindApp, so the helper gets the recomputed download type, progress
			// and action.
			refreshDownloadState();
			buttonHelper.bindApp(appBean);
			buttonHelper.refresh();
		}

	}

	@Override
	protected void onShow() {
		super.onShow();
		this.refresh(true);
	}

	/**
	 * Performs the download-button action chosen by appBean's download type and returns its action
	 * code. Type 0 removes the download (13). Type 1 starts a download with a popup and no host
	 * (14). Type 2 shows a signature dialog or starts a download task (9). Type 3 launches the app
	 * (11). Type -2 checks min SDK, then shows a dialog or downloads (10 for upgrades, else 8).
	 * Any other type downloads with a popup (8). appBean must already exist from refresh, and
	 * context must be a PopupWindowHost.
	 */
	final int getScreenIndex() {

		if (this.downloadCallback == null) {
			this.downloadCallback = (PopupWindowHost) context;
		}

		// Null when there is no icon view; it is passed on to the download and dialog calls as
		// given.
		AnimationParam param = isActivityAlive();
		int Action;
		// A fresh report record is attached to appBean on every click.
		ReportData reportData = new ReportData();
		reportData.setArea(1002);
		reportData.setContent1("n");
		reportData.setContent2("n");
		reportData.setApppage("n");
		reportData.setSite(1);
		appBean.setReportData(reportData);
		if (appBean.getDownLoadType() == 0) {
			DownloadManager.getInstance().removeDownload(appBean);
			Action = 13;
		} else if (appBean.getDownLoadType() == 1) {
			DownloadManager
					.getInstance()
					.startAppDownloadWithPopup(appBean, null,
							null, null);
			Action = 14;
		} else if (appBean.getDownLoadType() == 2) {

			// The dialogs only appear for upgrade-list apps with signature type 1 or 2. Every
			// other type-2 case starts the download task directly.
			if (appBean.getSignatureType() == 1
					&& appBean.isUpgradeListbean()) {
				UpgradeDialogHelper.showDialogForApp(appBean,
						StringRes.signature_conflict_reinstall_msg,
						StringRes.reinstall_positive,
						StringRes.reinstall_negative, downloadCallback, param,
						null, null, null);

			} else if (appBean.getSignatureType() == 2
					&& appBean.isUpgradeListbean()) {
				UpgradeDialogHelper.showDialogForApp(appBean,
						StringRes.official_signature_reinstall_msg,
						StringRes.reinstall_positive,
						StringRes.reinstall_negative, downloadCallback, param,
						null, null, null);

			} else {

				DownloadManager.getInstance()
						.startDownloadTask(context, appBean,
								false, true, downloadCallback, param,
								null, true);
			}
			Action = 9;
		} else if (appBean.getDownLoadType() == 3) { // 直接打开
			// If the launch returns false, the app is downloaded instead; the code stays 11.
			if (!AppInstallHelper.launchApp(appBean.getPkname(), context)) {
				DownloadManager.getInstance()
						.startDownloadTask(context, appBean,
								false, true, downloadCallback, param,
								null, true);
			}
			Action = 11;
		} else if (appBean.getDownLoadType() == -2) { // 直接下载

			// With minsdk 21 on SDK 19, only a toast is shown, but the returned code is still 8 or
			// 10.
			if (appBean.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
				Toast.makeText(context, StringRes.min_sdk_not_supported,
						Toast.LENGTH_SHORT).show();
			} else {

				if (appBean.getSignatureType() == 1
						&& appBean.isUpgradeListbean()) {
					UpgradeDialogHelper.showDialogForApp(appBean,
							StringRes.signature_conflict_download_msg,
							StringRes.download_positive,
							StringRes.download_negative,
							downloadCallback, param, null, null,
							null);

				} else if (appBean.getSignatureType() == 2
						&& appBean.isUpgradeListbean()) {

					UpgradeDialogHelper.showDialogForApp(appBean,
							StringRes.official_signature_download_msg,
							StringRes.download_positive,
							StringRes.download_negative,
							downloadCallback, param, null, null,
							null);

				} else {
					DownloadManager.getInstance()
							.startAppDownloadWithPopup(appBean,
									downloadCallback, param, null);
				}
			}
			Action = (appBean.isUpgradeListbean()) ? 10 : 8;
		} else {
			DownloadManager.getInstance().startAppDownloadWithPopup(
					appBean, downloadCallback, param, null);
			Action = 8;
		}
		return Action;
	}

	// 图标在屏幕上的位置和截图，交给下载弹窗使用
	private AnimationParam isActivityAlive() {
		int[] position = new int[2];
		AnimationParam param;
		if (viewHolder.iconImage != null) {
			viewHolder.iconImage.getLocationOnScreen(position);
			viewHolder.iconImage.buildDrawingCache();
			Bitmap img = viewHolder.iconImage.getDrawingCache();
			param = new AnimationParam(position[0], position[1],
					viewHolder.iconImage.getWidth(),
					viewHolder.iconImage.getHeight(), img);
		} else {
			param = null;
		}
		return param;
	}

	/**
	 * Derives appBean's download type, progress, upgrade flag, signature type and action from the
	 * installed-app list and the downloading table. Either source can set find; if neither
	 * matches, the type falls back to -2.
	 */
	private void refreshDownloadState() {

		int find = 0;
		// find becomes 1 whenever the package is listed, even when the entry or its signature is
		// null.
		if (AppUpgradeManager2.getInstance().hasApp(pkname)) { // 应用列表里找到了该应用
			AppInfo item = AppUpgradeManager2.getInstance().getApp(pkname);
			if (item != null && item.getSignatureSha1() != null) {

				// 签名一样
				if (item.getSignatureSha1().equals(
						appBean.getSignatureSha1())) {
					if (item.getVersioncode() < appBean.getVersioncode()) { // 低版本
						appBean.setUpgradeListbean(true);
						appBean.setSignatureType(0);
						AppUpgradeManager2.getInstance().syncAppFromCache(
								appBean);
					} else { // 相同或者更高 版本 直接打开
						appBean.setDownLoadType(3);
						appBean.setUpgradeListbean(false);
					}
				} else if (item.getIsSysApp() || appBean.getCatalog() == 2
						|| appBean.getVersioncode() <= item.getVersioncode()) {
					appBean.setSignatureType(3);
					appBean.setDownLoadType(3);
					appBean.setUpgradeListbean(false);
				} else { // 签名不一样，且是更高版本
					appBean.setUpgradeListbean(true);
					appBean.setSignatureType(1);
					if (appBean.getSignatureSha1() != null
							&& appBean.getSignatureSha1().equals(
									appBean.getOfficialSigSha1()))
						appBean.setSignatureType(2);
				}
			}
			find = 1;
		}

		ArrayList<DownloadInfo> list = (ArrayList<DownloadInfo>) DbInvokeManager
				.getInstance().runSql(
						"DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
						null, SQLType.QUERY,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		if (list != null) {
			// Entries are matched by app id; a later match overwrites an earlier one.
			for (int i = 0; i < list.size(); i++) {
				DownloadInfo downloadElem = list.get(i);
				if (appBean.getId() == downloadElem.getAppid()) {
					// State 3 on an upgrade, or state 2 with a different version code, resets to
					// type -2 with zero progress.
					if ((downloadElem.getDownloadstate() == 3 && appBean
							.isUpgradeListbean())
							|| (downloadElem.getDownloadstate() == 2 && downloadElem.versionCode != appBean
									.getVersioncode())) {
						appBean.setDownLoadType(-2);
						appBean.setTempprogressdata(0);
					} else {
						// State 2 is adopted only on the first bind; progress is copied in every
						// case.
						if (downloadElem.getDownloadstate() != 2
								|| isFirstBind) {
							appBean.setDownLoadType(downloadElem
									.getDownloadstate());
						}
						appBean.setTempprogressdata(downloadElem.getProgress());
					}
					find = 1;
				}
			}
		}

		if (find == 0) {
			appBean.setDownLoadType(-2);
			appBean.setTempprogressdata(0);
		}

		// Upgrade-list apps get action 5, others 3.
		if (appBean.isUpgradeListbean()) {
			appBean.setAction(5);
		} else {
			appBean.setAction(3);
		}

		isFirstBind = false;
	}

	/**
	 * Opens app detail for appId and catalogId. It launches from the parent Activity when there is
	 * one, else from context, so context must be an Activity.
	 */
	final void openAppDetail() {

		AppDetailData pageParam = new AppDetailData();
		pageParam.setArea(1000);
		pageParam.setContent1("n");
		pageParam.setContent2("n");
		pageParam.setAppId(appId);
		pageParam.setCatalog(catalogId);
		pageParam.setSourceFrom(1);

		Activity activity = ((Activity) context).getParent();
		if (activity == null) {
			activity = (Activity) context;
		}
		UiInstance.getInstance().startActivity(1, 1, pageParam, source,
				activity);
	}

	/**
	 * Opens pageUrl with pageTitle; source_from is passed as the string "1".
	 */
	final void openPageUrl() {

		Map<String, Object> param = new HashMap<String, Object>();
		param.put("pageUrl", pageUrl);
		param.put("title", pageTitle);
		param.put("source_from", String.valueOf(1));

		Activity activity = ((Activity) context).getParent();
		if (activity == null) {
			activity = (Activity) context;
		}
		UiInstance.getInstance().startActivity(20, 1, param, source,
				activity);
	}

	/**
	 * Opens the topic screen that topicType selects, from the parent Activity when present.
	 */
	final void openTopic() {

		Activity activity = ((Activity) context).getParent();
		if (activity == null) {
			activity = (Activity) context;
		}
		switch (topicType) {
		case 1:
			TopicPageParams pageParam = new TopicPageParams();
			pageParam.setTagId(tagId);
			pageParam.setTitle(topicName);
			pageParam.setAreaCode(1000);
			UiInstance.getInstance().startActivity(7, 1, pageParam, source,
					activity);
			break;
		case 2:
			Map<String, Object> mapParam = new HashMap<String, Object>();
			mapParam.put("dataPath", dataPath);
			mapParam.put("parameters", parameters);
			mapParam.put("title", topicName);

			// The week and date extras are formatted from createTime.
			Date date = new Date(createTime);
			String week = StringUtil.getWeekdayName(date);
			String day = StringUtil.formatMonthDay(date);
			mapParam.put("week", week);
			mapParam.put("date", day);
			mapParam.put("source_from", String.valueOf(1));
			mapParam.put("areacode", String.valueOf(1000));
			UiInstance.getInstance().startActivity(19, 1, mapParam, source,
					activity);
			break;
		default:
			break;
		}
	}

	/**
	 * Runs BannerItem2's parsing first. Each key is read only when present and non-null, so absent
	 * keys keep their defaults. A JSONException stops parsing at that key, leaves the rest at
	 * their defaults and is logged.
	 */
	@Override
	public void parseJson(JSONObject jsonObject) {
		super.parseJson(jsonObject);
		try {

			if (jsonObject.isNull("bigType")) {
			} else {
				bigType = jsonObject.getInt("bigType");
			}

			if (jsonObject.isNull("topicType")) {
			} else {
				topicType = jsonObject.getInt("topicType");
			}

			if (jsonObject.isNull("topicName")) {
			} else {
				topicName = jsonObject.getString("topicName");
			}

			if (jsonObject.isNull("dataPath")) {
			} else {
				dataPath = jsonObject.getString("dataPath");
			}

			if (jsonObject.isNull("parameters")) {
			} else {
				parameters = jsonObject.getString("parameters");
			}

			if (jsonObject.isNull("tagId")) {
			} else {
				tagId = jsonObject.getInt("tagId");
			}

			if (jsonObject.isNull("pageTitle")) {
			} else {
				pageTitle = jsonObject.getString("pageTitle");
			}

			if (jsonObject.isNull("pageUrl")) {
			} else {
				pageUrl = jsonObject.getString("pageUrl");
			}

			if (jsonObject.isNull("description")) {
			} else {
				description = jsonObject.getString("description");
			}

			if (jsonObject.isNull("appStar")) {
			} else {
				appStar = jsonObject.getInt("appStar") / (float) 2;
			}

			if (jsonObject.isNull("appName")) {
			} else {
				appName = jsonObject.getString("appName");
			}

			if (jsonObject.isNull("appId")) {
			} else {
				appId = jsonObject.getInt("appId");
			}

			if (jsonObject.isNull("catalogId")) {
			} else {
				catalogId = jsonObject.getInt("catalogId");
			}

			if (jsonObject.isNull("pkname")) {
			} else {
				pkname = jsonObject.getString("pkname");
			}

			if (jsonObject.isNull("versionCode")) {
			} else {
				versionCode = jsonObject.getInt("versionCode");
			}

			if (jsonObject.isNull("signatureSha1")) {
			} else {
				signatureSha1 = jsonObject.getString("signatureSha1");
			}

			if (jsonObject.isNull("officialSigSha1")) {
			} else {
				officialSigSha1 = jsonObject.getString("officialSigSha1");
			}

			if (jsonObject.isNull("marketAppId")) {
			} else {
				marketAppId = jsonObject.getInt("marketAppId");
			}

			if (jsonObject.isNull("downloadUrl")) {
			} else {
				downloadUrl = jsonObject.getString("downloadUrl");
			}

			if (jsonObject.isNull("size")) {
			} else {
				size = jsonObject.getLong("size");
			}

			if (jsonObject.isNull("minsdkversion")) {
			} else {
				// Cast to short, so values outside the short range wrap.
				minsdkVersion = (short) jsonObject.getInt("minsdkversion");
			}

		} catch (JSONException e1) {
			Logger.e(tag3, e1.getMessage());
		}
	}

	/**
	 * Loads the icon with type 15, synchronously when useSyncLoad is set. A bitmap returned at
	 * once is shown immediately; otherwise the default app icon stays until the callback fires.
	 */
	@Override
	protected void loadIcon(int preImageId) {
		ImageLoadCallback imageCb = new ImageLoadCallback(this,
				viewHolder.iconImage, preImageId, 15);
		CachedBitmap cb = null;
		if (useSyncLoad) {
			cb = ImageLoader.getInstance().loadImageSimple(preImageId,
					getRawIconUrl(), getIconUrl(), 15, imageCb);
		} else {
			cb = ImageLoader.getInstance().loadImageByUrl(preImageId,
					getRawIconUrl(), getIconUrl(), 15, imageCb, true);
		}
		if (cb != null) {
			cb.showOnImageView(viewHolder.iconImage, preImageId);
		} else {
			viewHolder.iconImage.setImageResource(DrawableRes.default_app_icon);
		}

	}

	/**
	 * Same flow as loadIcon for the main image with type 16. The fallback is the default banner
	 * color and background.
	 */
	@Override
	protected void loadImage(int preImageId) {
		ImageLoadCallback imageCb = new ImageLoadCallback(this,
				viewHolder.mainImage, preImageId, 16);
		CachedBitmap cb = null;
		if (useSyncLoad) {
			cb = ImageLoader.getInstance().loadImageSimple(preImageId,
					getRawImageUrl(), getImageUrl(), 16, imageCb);
		} else {
			cb = ImageLoader.getInstance().loadImageByUrl(preImageId,
					getRawImageUrl(), getImageUrl(), 16, imageCb, true);
		}
		if (cb != null) {
			cb.showOnImageView(viewHolder.mainImage, preImageId);
		} else {
			viewHolder.mainImage.setImageResource(ColorRes.banner_default_color);
			viewHolder.mainImage
					.setBackgroundResource(DrawableRes.banner_default_bg);
		}
	}

	/**
	 * Reports with fixed area 1002 and site 1, and opt as the action. softid and apppage come
	 * from sceneId and sceneName.
	 */
	final void reportAction(int sceneId, String sceneName, int opt) {
		Bundle bundle = new Bundle();
		// tabname, content1 and content2 are always the literal "n".
		bundle.putString("tabname", "n");
		bundle.putInt("softid", sceneId);
		bundle.putInt("area", 1002);
		bundle.putString("apppage", sceneName);
		bundle.putString("content1", "n");
		bundle.putString("content2", "n");
		bundle.putInt("site", 1);
		bundle.putInt("action", opt);
		// 上报
		KInfocHelper.reportTabShowBundle(bundle);
	}
}
