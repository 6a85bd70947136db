/*
 * Shows one app banner entry and handles taps on it. parseJson fills the flat fields from a server
 * JSON object. createView inflates the layout, and bindViews caches the child views in an
 * ItemHolder, builds an AppInfo2 from the fields once, works out its download state and hands it
 * to a DownloadButtonController. Taps on the action button, image, icon, content or close button
 * route by bigType and download type to DownloadManager2, UpgradeDialog or ActionDispatcher, and
 * most then send a StatReporter report. parseJson must run before the first bind, because appInfo
 * is built only from the field values present then.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutIds;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AppActionCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppTrackingBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.DownloadManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.util.ImageRequest;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.DownloadButtonController;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.ActionDispatcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicPageParams;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialog;
import com.drarivik.stat.report.StatReporter;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AppBannerItem extends BannerItem2 {

	private String logTag = AppBannerItem.class.getSimpleName();

	/**
	 * Chooses what a tap on the banner image does: 1 runs the download action, 2 opens a topic, 3
	 * opens a page and 4 opens app detail. Any other value, including the default -1, does nothing
	 * and reports nothing.
	 */
	int bigType = -1;
	/**
	 * Read by openTopic: 1 dispatches TopicPageParams and 2 dispatches a map with path and date;
	 * other values dispatch nothing.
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
	 * Half of the server's integer appStar, e.g. 7 becomes 3.5, shown on the rating bar.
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
	 * Compared with SystemInfo.getSdkVersion() before installing; narrowed from the JSON int.
	 */
	private short minsdkVersion = -1;

	/**
	 * Built once on the first bind, so later parseJson calls don't reach it, but
	 * refreshDownloadState rewrites its download type, progress, upgrade flag and action on every
	 * bind.
	 */
	private AppInfo2 appInfo = null;

	/**
	 * Created once in bindViews; onClicked, onExposed and getIconBounds dereference it, so they
	 * need a bind first.
	 */
	private ItemHolder holder = null;

	private DownloadButtonController downloadButtonController;
	/**
	 * True until the first refreshDownloadState finishes; only on that pass may a downloading row
	 * in state 2 overwrite the download type.
	 */
	private boolean firstBind = true;

	/**
	 * Gets onSwitch(true) when the close button is tapped.
	 */
	AutoSwitchListener autoSwitchListener = null;

	/**
	 * Reuses an already inflated view, so repeated calls rebind the same layout; context is stored
	 * first because bindViews and the click handlers cast and use it.
	 */
	@Override
	public synchronized View createView(Context context, AutoSwitchListener autoSwitchListener, boolean readMode) {
		this.context = context;

		if (itemView == null) {
			itemView = (View) LayoutInflater.from(context).inflate(LayoutIds.banner_app_item, null);
		}

		this.autoSwitchListener = autoSwitchListener;

		bindViews(readMode);
		return itemView;
	}

	/**
	 * Resets visible to false, then either shows placeholders when isNetworkAllowed() is true, or
	 * sets visible only for a shown item outside read mode and loads both images with the report
	 * counters zeroed. visible picks the ImageLoader.load overload in onExposed and onClicked.
	 */
	@Override
	public void onVisibilityChanged(boolean isVisible, boolean readMode) {
		// Returns before anything is bound, since the image steps use the holder's views.
		if (null == itemView) {

			return;
		}

		if (null == holder) {

			return;
		}

		visible = false;
		boolean isWifi = isNetworkAllowed();
		if (isWifi) {

			holder.tagView.setImageResource(ColorRes.image_placeholder);
			holder.tagView.setBackgroundResource(DrawableRes.image_placeholder_bg);
			holder.iconView.setImageResource(DrawableRes.icon_placeholder);			
		} else {

			if (isVisible && !readMode) {
				visible = true;
			}
			showReportCount = 0;
			onExposed(position);
			clickReportCount = 0;
			onClicked(position);
		}
	}

	/**
	 * Finds the child views on the first call, then on every call re-attaches the download
	 * listener, makes the button controller once, handles images in read mode, builds appInfo once
	 * and refreshes its state.
	 */
	private void bindViews(boolean readMode) {
		if (null == itemView) {
			return;
		}
		if (null == holder) {
			holder = new ItemHolder(this);
			holder.tagView = (ImageView) itemView.findViewById(IdRes.banner_image);
			holder.closeView = (View) itemView.findViewById(IdRes.close_button);
			holder.actionButton = (ProgressButton) itemView.findViewById(IdRes.action_button);
			holder.iconView = (ImageView) itemView.findViewById(IdRes.app_icon);
			holder.contentView = (View) itemView.findViewById(IdRes.app_content);
			holder.titleText = (TextView) itemView.findViewById(IdRes.app_name);
			holder.ratingBar = (RatingBarView) itemView.findViewById(IdRes.app_rating);
			holder.titleText.setText(appName);
			holder.ratingBar.setRating(appStar);

			// Close, icon, content and image listeners are attached only on small screens and only
			// when the holder is first built; otherwise the close button is hidden.
			if (BannerView.isSmallScreen()) {
				holder.closeView.setVisibility(View.VISIBLE);
				holder.closeView.setOnClickListener(closeClickListener);
				holder.actionButton.setOnClickListener(downloadClickListener);
				holder.iconView.setOnClickListener(detailClickListener);

				holder.contentView.setOnClickListener(detailClickListener);

				holder.tagView.setOnClickListener(tagClickListener);
			} else {
				holder.closeView.setVisibility(View.GONE);
			}
		}

		// Set on every bind, outside the holder block, so the action button responds on any screen
		// size.
		holder.actionButton.setOnClickListener(downloadClickListener);

		if (null == downloadButtonController) {
			downloadButtonController = new DownloadButtonController(context, holder.actionButton);
		}

		// Same image branch as onVisibilityChanged, but visible is left as it is, so loads use
		// whichever overload the last visibility change chose.
		if (readMode) {

			boolean isWifi = isNetworkAllowed();
			if (isWifi) {

				holder.tagView.setImageResource(ColorRes.image_placeholder);
				holder.tagView.setBackgroundResource(DrawableRes.image_placeholder_bg);
				holder.iconView.setImageResource(DrawableRes.icon_placeholder);				
			} else {

				showReportCount = 0;
				onExposed(position);
				clickReportCount = 0;
				onClicked(position);
			}
		}

		// Later binds keep this object, so its download state persists between refreshes.
		if (null == appInfo) {
			appInfo = new AppInfo2();
			appInfo.setId(appId);
			appInfo.setName(appName);
			appInfo.setDescription(description);
			appInfo.setCatalog(catalogId);
			appInfo.setPkname(pkname);
			appInfo.setVersioncode(versionCode);
			appInfo.setSignatureSha1(signatureSha1);
			appInfo.setOfficialSigSha1(officialSigSha1);
			appInfo.setmMarketAppId(marketAppId);
			appInfo.setDownloadUrl(downloadUrl);
			appInfo.setSize(size);
			appInfo.setmMinsdkVersion(minsdkVersion);
			appInfo.setLogoUrl(getScreenIconUrl());

			if (request != null) {
				appInfo.setTab1(request.getTabName());
				// Appends a fixed "(1)" to the request's page path, e.g. "home" becomes "home(1)".
				StringBuilder path = new StringBuilder(request.getPagePath()).append("(").append(1).append(")");
				appInfo.setPath(path.toString());
			}
		}

		// State is refreshed before setBean so the controller shows the download type and progress
		// just computed.
		refreshDownloadState();
		downloadButtonController.setBean(appInfo);
		downloadButtonController.refresh();

	}

	/**
	 * Binds in read mode, so images load or placeholders show according to isNetworkAllowed().
	 */
	@Override
	protected void onBindView() {
		super.onBindView();

		bindViews(true);
	}

	@Override
	protected void clearView() {
		super.clearView();

	}

	private View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The returned code becomes the report action, e.g. 13 after a new download starts.
			int result = handleDownloadAction();

			reportAction(appId, appName, result);
		}
	};

	private View.OnClickListener tagClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// For type 1 the download result code is dropped; the report below uses 3 in every
			// handled case.
			switch (bigType) {
			case 1:
				handleDownloadAction();
				break;
			case 2:
				openTopic();
				break;
			case 3:
				openPage();
				break;
			case 4:
				openAppDetail();
				break;
			}

			// Types 1 and 4 report the app id and name; types 2 and 3 report id 0 with the topic
			// name or page title.
			if (bigType == 1 || bigType == 4) {
				reportAction(appId, appName, 3);
			} else if (bigType == 2) {
				reportAction(0, topicName, 3);
			} else if (bigType == 3) {
				reportAction(0, pageTitle, 3);
			}
		}
	};

	/**
	 * Same routing and reporting as tagClickListener.
	 */
	private void handleClickAction() {
		switch (bigType) {
		case 1:
			handleDownloadAction();
			break;
		case 2:
			openTopic();
			break;
		case 3:
			openPage();
			break;
		case 4:
			openAppDetail();
			break;
		}

		if (bigType == 1 || bigType == 4) {
			reportAction(appId, appName, 3);
		} else if (bigType == 2) {
			reportAction(0, topicName, 3);
		} else if (bigType == 3) {
			reportAction(0, pageTitle, 3);
		}
	}

	/**
	 * Taken lazily from context, so the hosting context must implement PopupCallback or the cast
	 * throws ClassCastException.
	 */
	private PopupCallback popupCallback = null;

	/**
	 * Tags appInfo with area 1002 report data, then acts on its download type and returns a report
	 * code: 0 starts (13), 1 resumes (14), 2 shows a dialog or calls downloadApp (9), 3 downloads
	 * only if not installed (11), -2 installs or shows a dialog (10 for upgrade entries, else 8),
	 * any other installs (8).
	 */
	final int handleDownloadAction() {

		if (null == popupCallback) {

			popupCallback = (PopupCallback) context;
		}

		// Icon position and bitmap passed to the dialogs and managers; null when there is no icon
		// view.
		AppActionCallback end = getIconBounds();

		AppTrackingBean reportData = new AppTrackingBean();
		reportData.setArea(1002);
		reportData.setContent1("n");
		reportData.setContent2("n");
		reportData.setApppage("n");
		reportData.setSite(1);
		appInfo.setReportData(reportData);

		int result = -1;
		if (appInfo.getDownLoadType() == 0) {
			// 开始下载
			DownloadManager2.getInstance().startDownload(appInfo);
			result = 13;
		} else if (appInfo.getDownLoadType() == 1) {
			// 继续下载
			DownloadManager2.getInstance().resumeDownload(appInfo, null, null, null);
			result = 14;
		} else if (appInfo.getDownLoadType() == 2) {
			// Signature types 1 and 2, set by refreshDownloadState for an upgrade with a different
			// signature, ask for confirmation in a dialog instead of acting directly.
			if ((appInfo.getSignatureType() == 1) && appInfo.isUpgradeListbean()) {
				UpgradeDialog
						.show(appInfo, StringRes.upgrade_sig_mismatch_msg, StringRes.upgrade_dialog_ok,
								StringRes.upgrade_dialog_cancel, popupCallback, end, null, null,
								null);
			} else if ((appInfo.getSignatureType() == 2) && appInfo.isUpgradeListbean()) {
				UpgradeDialog
						.show(appInfo, StringRes.upgrade_official_sig_msg, StringRes.upgrade_dialog_ok,
								StringRes.upgrade_dialog_cancel, popupCallback, end, null, null,
								null);
			} else {
				DownloadManager2.getInstance().downloadApp(context, appInfo, false, true, popupCallback, end,
						null, true);
			}

			result = 9;
		} else if (appInfo.getDownLoadType() == 3) {
			if (!AppInstallChecker.isAppInstalled(appInfo.getPkname(), context)) {
				DownloadManager2.getInstance().downloadApp(context, appInfo, false, true, popupCallback, end,
						null, true);
			}
			result = 11;
		} else if (appInfo.getDownLoadType() == -2) {
			// Shows a toast when the app needs a newer SDK, e.g. minimum 21 on SDK 19; the result
			// code below is still returned.
			if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
				Toast.makeText(context, StringRes.sdk_version_too_low, Toast.LENGTH_SHORT).show();
			} else {
				if ((appInfo.getSignatureType() == 1) && appInfo.isUpgradeListbean()) {
					UpgradeDialog.show(appInfo, StringRes.download_sig_mismatch_msg, StringRes.download_dialog_ok,
							StringRes.download_dialog_cancel, popupCallback, end, null, null, null);
				} else if ((appInfo.getSignatureType() == 2) && appInfo.isUpgradeListbean()) {
					UpgradeDialog.show(appInfo, StringRes.download_official_sig_msg, StringRes.download_dialog_ok,
							StringRes.download_dialog_cancel, popupCallback, end, null, null, null);
				} else {
					DownloadManager2.getInstance().installApp(appInfo, popupCallback, end, null);
				}
			}

			result = appInfo.isUpgradeListbean() ? 10 : 8;
		} else {
			DownloadManager2.getInstance().installApp(appInfo, popupCallback, end, null);
			result = 8;
		}
		return result;
	}

	/**
	 * Captures the icon's on-screen x, y, width, height and drawing-cache bitmap into an
	 * AppActionCallback; holder must already exist.
	 */
	private AppActionCallback getIconBounds() {
		AppActionCallback end = null;
		int[] location = new int[2];
		if (holder.iconView != null) {
			holder.iconView.getLocationOnScreen(location);
			holder.iconView.buildDrawingCache();
			Bitmap iconBitmap = holder.iconView.getDrawingCache();
			end = new AppActionCallback(location[0], location[1],
					holder.iconView.getWidth(), holder.iconView.getHeight(),
					iconBitmap);

		}
		return end;
	}

	/**
	 * Derives appInfo's download type, progress, upgrade flag, signature type and action from the
	 * installed app with the same package name and from the downloading table.
	 */
	private void refreshDownloadState() {
		boolean isInstalled = DownloadManager.getInstance().isInstalled(pkname);
		if (isInstalled) {
			AppInfo2 mInstalledApp = DownloadManager.getInstance().getInstalledApp(pkname);
			if (mInstalledApp != null && mInstalledApp.getSignatureSha1() != null) {
				// Same signature: e.g. installed version 5 and server version 7 gives an upgrade
				// with signature type 0; equal or older gives download type 3.
				if (mInstalledApp.getSignatureSha1().equals(appInfo.getSignatureSha1())) {
					if (mInstalledApp.getVersioncode() < appInfo.getVersioncode()) {
						// 可以升级
						appInfo.setUpgradeListbean(true);
						appInfo.setSignatureType(0);
						DownloadManager.getInstance().saveInstalledApp(appInfo);
					} else {
						// 已经安装
						appInfo.setDownLoadType(3);
						appInfo.setUpgradeListbean(false);
					}
				} else {
					// 已经安装,但是不能升级
					if (mInstalledApp.getIsSysApp() || appInfo.getCatalog() == 2
							|| appInfo.getVersioncode() <= mInstalledApp.getVersioncode()) {
						appInfo.setSignatureType(3);
						appInfo.setDownLoadType(3);
						appInfo.setUpgradeListbean(false);
					} else {
						// 可以升级
						appInfo.setUpgradeListbean(true);
						appInfo.setSignatureType(1);
						if (appInfo.getSignatureSha1() != null
								&& appInfo.getSignatureSha1().equals(
										appInfo.getOfficialSigSha1())) {
							// 官方版本
							appInfo.setSignatureType(2);
						}
					}

				}

			}

		}

		// Every downloading row is scanned, and rows whose appid matches appInfo's id set its
		// state.
		ArrayList<DownloadInfo> downloadingList = (ArrayList<DownloadInfo>) DbManager
				.getInstance()
				.query("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
						null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

		boolean isDownLoading = false;
		if (downloadingList != null) {

			for (int g = 0; g < downloadingList.size(); g++) {
				DownloadInfo info = downloadingList.get(g);
				if (appInfo.getId() == info.getAppid()) {
					// A row in state 3 for an upgrade entry, or in state 2 for a different version
					// code, is not reused: the type goes back to -2 with zero progress.
					if (((info.getDownloadstate() == 3) && appInfo.isUpgradeListbean())
							|| ((info.getDownloadstate() == 2) && (info.versionCode != appInfo.getVersioncode()))) {
						appInfo.setDownLoadType(-2);
						appInfo.setTempprogressdata(0);
						isDownLoading = true;
					} else {
						// State 2 sets the type only on the first bind, other states always do,
						// and progress is copied either way.
						if (((info.getDownloadstate() == 2) && firstBind) || info.getDownloadstate() != 2) {
							appInfo.setDownLoadType(info.getDownloadstate());
						}
						appInfo.setTempprogressdata(info.getProgress());
						isDownLoading = true;
					}
				}
			}
		}
		// Neither installed nor in the table: type -2 with no progress, which handleDownloadAction
		// sends to its install branch.
		if (!isInstalled && !isDownLoading) {
			appInfo.setDownLoadType(-2);
			appInfo.setTempprogressdata(0);
		}

		// Action 5 marks upgrade entries and 3 all others.
		if (appInfo.isUpgradeListbean()) {
			appInfo.setAction(5);
		} else {
			appInfo.setAction(3);
		}

		// From here on, a state-2 row no longer overrides the type that the controller already
		// holds.
		firstBind = false;
	}

	/**
	 * Opens app detail and reports action 2 with the app's id and name.
	 */
	private View.OnClickListener detailClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			openAppDetail();
			reportAction(appId, appName, 2);
		}
	};

	/**
	 * Asks the banner to switch away and reports action 4 with id 0.
	 */
	private View.OnClickListener closeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (autoSwitchListener != null) {
				autoSwitchListener.onSwitch(true);
			}

			reportAction(0, appName, 4);
		}
	};

	/**
	 * Dispatches action 1 with appId as item type and catalogId as page size. The host is the
	 * parent activity when there is one, else the context, which must be an Activity.
	 */
	final void openAppDetail() {
		AppDetailInfo input = new AppDetailInfo();
		input.setFlags(1000);
		input.setExtraText("n");
		input.setExtraUrl("n");
		input.setItemType(appId);
		input.setPageSize(catalogId);
		input.setSortOrder(1);

		Activity activity = ((Activity) context).getParent();

		if (activity == null) {

			activity = (Activity) context;
		}

		ActionDispatcher.getInstance().dispatch(1, 1, input, request, activity);
	}

	/**
	 * Dispatches action 20 with the page URL, title and source 1, from the same host activity as
	 * openAppDetail.
	 */
	final void openPage() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("pageUrl", pageUrl);
		data.put("title", pageTitle);
		data.put("source_from", String.valueOf(1));

		Activity activity = ((Activity) context).getParent();

		if (activity == null) {

			activity = (Activity) context;
		}

		ActionDispatcher.getInstance().dispatch(20, 1, data, request, activity);
	}

	final void openTopic() {
		Activity activity = ((Activity) context).getParent();

		if (activity == null) {

			activity = (Activity) context;
		}

		// Type 1 dispatches action 7 with tag id and topic name; type 2 dispatches action 19 with
		// data path, parameters, title, and the weekday and month-day of createTime.
		switch (topicType) {
		case 1:
			TopicPageParams params = new TopicPageParams();
			params.setTagId(tagId);
			params.setTopicName(topicName);
			params.setAreaCode(1000);

			ActionDispatcher.getInstance().dispatch(7, 1, params, request, activity);
			break;
		case 2:
			Map<String, String> data = new HashMap<String, String>();
			data.put("dataPath", dataPath);
			data.put("parameters", parameters);
			data.put("title", topicName);
			// createTime is read as milliseconds since the epoch by Date.
			Date date = new Date(createTime);
			String week = StringUtil.getWeekdayName(date);
			String day = StringUtil.formatMonthDay(date);
			data.put("week", week);
			data.put("date", day);
			data.put("source_from", String.valueOf(1));
			data.put("areacode", String.valueOf(1000));

			ActionDispatcher.getInstance().dispatch(19, 1, data, request, activity);
			break;
		}
	}

	/**
	 * Sets each field only when its key is present and not null, so absent keys keep the defaults.
	 * A JSONException, e.g. a non-numeric appId, is logged and ends parsing, so the fields after
	 * it keep their previous values.
	 */
	@Override
	public void parseJson(JSONObject source) {
		super.parseJson(source);

		try {

			if (!source.isNull("bigType")) {

				bigType = source.getInt("bigType");
			}

			if (!source.isNull("topicType")) {

				topicType = source.getInt("topicType");
			}

			if (!source.isNull("topicName")) {

				topicName = source.getString("topicName");
			}

			if (!source.isNull("dataPath")) {

				dataPath = source.getString("dataPath");
			}

			if (!source.isNull("parameters")) {

				parameters = source.getString("parameters");
			}

			if (!source.isNull("tagId")) {

				tagId = source.getInt("tagId");
			}

			if (!source.isNull("pageTitle")) {

				pageTitle = source.getString("pageTitle");
			}

			if (!source.isNull("pageUrl")) {

				pageUrl = source.getString("pageUrl");
			}

			if (!source.isNull("description")) {

				description = source.getString("description");
			}

			if (!source.isNull("appStar")) {

				appStar = source.getInt("appStar") / 2.0f;
			}

			if (!source.isNull("appName")) {

				appName = source.getString("appName");
			}

			if (!source.isNull("appId")) {

				appId = source.getInt("appId");
			}

			if (!source.isNull("catalogId")) {

				catalogId = source.getInt("catalogId");
			}

			if (!source.isNull("pkname")) {

				pkname = source.getString("pkname");
			}

			if (!source.isNull("versionCode")) {

				versionCode = source.getInt("versionCode");
			}

			if (!source.isNull("signatureSha1")) {

				signatureSha1 = source.getString("signatureSha1");
			}

			if (!source.isNull("officialSigSha1")) {

				officialSigSha1 = source.getString("officialSigSha1");
			}

			if (!source.isNull("marketAppId")) {

				marketAppId = source.getInt("marketAppId");
			}

			if (!source.isNull("downloadUrl")) {

				downloadUrl = source.getString("downloadUrl");
			}

			if (!source.isNull("size")) {

				size = source.getLong("size");
			}

			if (!source.isNull("minsdkversion")) {

				// The cast keeps only the low 16 bits of the JSON int.
				minsdkVersion = (short) source.getInt("minsdkversion");
			}
		} catch (JSONException e) {

			Logger.e(logTag, e.getMessage());
		}
	}

	/**
	 * Loads the app icon with the constant 15 into iconView; when visible is false, the overload
	 * with the extra true flag is used. A null request shows the default icon.
	 */
	@Override
	protected void onClicked(int position) {
		BannerImageCallback2 imageCallback = new BannerImageCallback2(this, holder.iconView, position, 15);
		ImageRequest request = null;
		if (visible) {

			request = ImageLoader.getInstance().load(position, getScreenIconUrl(), getIconUrl(), 15,
					imageCallback);
		} else {

			request = ImageLoader.getInstance().load(
					position,
					getScreenIconUrl(),
					getIconUrl(),
					15,
					imageCallback, true);
		}

		if (null != request) {
			request.bind(holder.iconView, position);
		} else {

			holder.iconView.setImageResource(DrawableRes.default_icon);
		}
	}

	/**
	 * Loads the banner image with the constant 16 into tagView, picking the overload by visible
	 * like onClicked; a null request shows the placeholder image and background.
	 */
	@Override
	protected void onExposed(int position) {
		BannerImageCallback2 imageCallback = new BannerImageCallback2(this, holder.tagView, position, 16);
		ImageRequest request = null;
		if (visible) {

			request = ImageLoader.getInstance().load(position, getScreenImageUrl(), getImageUrl(), 16,
					imageCallback);
		} else {

			request = ImageLoader.getInstance().load(
					position,
					getScreenImageUrl(),
					getImageUrl(),
					16,
					imageCallback, true);
		}

		if (null != request) {
			request.bind(holder.tagView, position);
		} else {

			holder.tagView.setImageResource(ColorRes.image_placeholder);
			holder.tagView.setBackgroundResource(DrawableRes.image_placeholder_bg);
		}
	}

	/**
	 * Every report carries softid, softname, area 1002 and site 1. The action is 2 details, 3
	 * banner, 4 close, or a download result code.
	 */
	private void reportAction(int softid, String softname, int action) {
		Bundle para = new Bundle();
		// tabname, content1 and content2 are always "n"; apppage carries softname.
		para.putString("tabname", "n");
		para.putInt("softid", softid);
		para.putInt("area", 1002);
		para.putString("apppage", softname);
		para.putString("content1", "n");
		para.putString("content2", "n");
		para.putInt("site", 1);
		para.putInt("action", action);

		StatReporter.report(para);
	}

	@Override
	protected void onRecycle() {
		super.onRecycle();
	}

	@Override
	protected void onDetach() {
		super.onDetach();
	}
}
