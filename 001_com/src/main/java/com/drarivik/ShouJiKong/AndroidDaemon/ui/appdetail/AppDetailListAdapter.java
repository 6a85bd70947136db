/*
 * Backs the list of recommended apps on an app detail page. Each AppInfo is drawn either as a
 * recommendation row with its own download button (type 1) or as a grid item (type 2). Tapping an
 * item opens that app's detail screen. Tapping a download button is debounced, stamped with
 * tracking and report data, and sent to DownloadManager, an upgrade dialog or an app launch,
 * depending on the app's download type. Download progress arrives through progressListener, which
 * updates the matching items and redraws the list; both click paths also send an analytics bundle
 * through reportEvent.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppGridItemView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListBaseAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ListItemCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;

public class AppDetailListAdapter extends ListBaseAdapter implements
		AdapterView.OnItemClickListener {

	/**
	 * Holder of the most recently inflated or recycled row; getView reassigns it on every call, so
	 * release only reaches the views of this last one.
	 */
	private AppDetailViewHolder holder;

	/**
	 * Backing list for getCount, getItem and getView; its contents are replaced only through
	 * setItems, and progressListener changes its items in place.
	 */
	private final ArrayList<AppInfo> items2;

	/**
	 * Area code given to grid items and to loadDetail, and set as the request key on
	 * recommendation rows.
	 */
	private final int sourceArea;

	private final Context context;

	private PathTracker statTracker;

	/**
	 * 1 selects the recommendation-row layout and 2 the grid layout; the constructor overwrites
	 * this default.
	 */
	private int listType = 2;

	private String pageTag;

	/**
	 * Source id reported on item clicks and given to grid items; findSectionIndex sets it to 200
	 * for type 1 and 3107 for type 2, and leaves it at 0 for other types.
	 */
	private int sourceId = 0;

	/** Name of the app whose detail page shows these recommendations. */
	private String appName;

	/**
	 * attach registers the host and activity with the base adapter, so context must be an Activity
	 * or the cast throws ClassCastException. findSectionIndex runs last because it reads the
	 * listType field set just before it.
	 */
	public AppDetailListAdapter(final PopupWindowHost host, Context context,
			final int type, final int sourceArea,
			final PathTracker statTracker, final String pageTag) {
		attach(host, null, (Activity) context);
		this.context = context;
		items2 = new ArrayList<AppInfo>();
		this.sourceArea = sourceArea;
		this.statTracker = statTracker;
		this.listType = type;
		this.pageTag = pageTag;
		findSectionIndex(type);
	}

	@Override
	public int getCount() {
		return items2.size();
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getPageTag() {
		return pageTag;
	}

	public void setPageTag(String pageTag) {
		this.pageTag = pageTag;
	}

	/**
	 * Returns null for an out-of-range position instead of throwing, which onItemClick relies on
	 * before it casts.
	 */
	@Override
	public Object getItem(int position) {
		final int size = items2.size();
		if (size > 0 && size > position && position >= 0) {
			return items2.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row gets a new holder stored in its tag, and a recycled row reuses that holder. For
	 * type 1, the download button carries the item, its position and the holder as tags, which
	 * onClick reads back.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo appInfo = items2.get(position);
		View itemView;
		if (convertView == null) {
			holder = new AppDetailViewHolder();
			if (listType == 1) {
				itemView = View.inflate(context, R.layout.appdetail_recmd_app_view, null);
				holder.recmdView = (AppdetailRecmdAppView) itemView;
				holder.downloadButton = holder.recmdView.getDownloadButton();
				holder.downloadButton.setTag(-1, "AppRecmdView");
				holder.recmdView.setRequestKey(sourceArea);
				holder.downloadButton.setTag(R.id.tag_item, appInfo);
				holder.downloadButton.setTag(R.id.tag_position, new Integer(position));
				holder.downloadButton.setTag(holder);
				holder.downloadButton.setOnClickListener(this);
			} else if (listType == 2) {
				itemView = View.inflate(context, R.layout.app_grid_item_view, null);
				holder.gridItemView = (AppGridItemView) itemView;
				holder.gridItemView.setArea(sourceArea);
			} else {
				itemView = convertView;
			}
			itemView.setTag(holder);
		} else {
			holder = (AppDetailViewHolder) convertView.getTag();
			itemView = convertView;
		}
		if (appInfo != null) {
			if (listType == 1) {
				holder.recmdView.bindApp(appInfo);
				// Item and position tags are rewritten on every bind because a recycled button
				// would otherwise still point at the app last shown in this row.
				holder.downloadButton.setTag(R.id.tag_item, appInfo);
				holder.downloadButton.setTag(R.id.tag_position, Integer.valueOf(position));
			} else if (listType == 2) {
				holder.gridItemView.bindItem(appInfo, true, listener, statTracker);
				holder.gridItemView.setSourceId(sourceId);
			}
		}
		return itemView;
	}

	/**
	 * Starts at construction time, so a click within 500 ms of creating the adapter is also
	 * ignored.
	 */
	private long lastClickTime = System.currentTimeMillis();

	/**
	 * Handles the download button of recommendation rows. A click within 500 ms of the last
	 * accepted one is dropped; the synchronized block makes the check and update one step. Upgrade
	 * items get action 5 and tracker action 11, others get 3 and 9; then report data is filled and
	 * the click is dispatched on getDownLoadType.
	 */
	@Override
	public void onClick(View view) {
		synchronized (this) {
			final long now = System.currentTimeMillis();
			if (now - lastClickTime <= 500) {
				return;
			}
			lastClickTime = now;
		}
		BasicActivity.hideInputMethod(context, view);
		AppInfo appInfo = (AppInfo) view.getTag(R.id.tag_item);

		// The action codes below are set on the tracker returned by derive, not on statTracker
		// itself.
		PathTracker tracker = statTracker.derive(statTracker);
		String tagapp = (String) view.getTag(-1);

		if (appInfo.isUpgradeListbean()) {
			appInfo.setAction(5); // 升级
			if(tracker != null){
				tracker.setAction(11);
			}
		}else {
			appInfo.setAction(3);
			if (tracker != null) {
				tracker.setAction(9);
			}
		}
		AppDetailViewHolder viewHolder = (AppDetailViewHolder) view.getTag();
		// Position from the tag is 0-based while the app's position is stored 1-based, so row 0
		// becomes position 1 and is reported at the end as site 3 via tagValuePos + 3.
		int tagValuePos = (Integer) view.getTag(R.id.tag_position);

		appInfo.setTab1(tracker.getTab1());
		appInfo.setPath(tracker.getPath());
		appInfo.setPosition(tagValuePos + 1);
		ReportData reportData = new ReportData();
		// A button tagged "MyAppendView" under key -1 reports area 202 with the page string from
		// tag -2, or "n" when that is empty; any other tag, including the "AppRecmdView" set in
		// getView, reports area 1000 with content "n".
		if (!StringUtil.isBlank(tagapp) && "MyAppendView".equals(tagapp)) { // MyAppendView
																			// 来源
			String area_page = (String) view.getTag(-2);
			String source = TextUtils.isEmpty(area_page) ? "n" : area_page;
			reportData.setArea(202); // 应用推荐的来源
			reportData.setContent1(source);
			reportData.setSite(appInfo.getPosition());
		} else {
			reportData.setArea(1000);
			reportData.setContent1("n");
			reportData.setSite(appInfo.getPosition());
		}
		reportData.setContent2("n");
		reportData.setApppage("n");
		appInfo.setReportData(reportData);
		// Download time in whole seconds since the epoch.
		appInfo.setDownloadTime(System.currentTimeMillis() / 1000);
		// Type 0 removes the app's download, 1 starts it through the popup path, 2 is
		// downloadable, 3 is installed and -2 is upgradable.
		if (appInfo.getDownLoadType() == 0) {
			DownloadManager.getInstance().removeDownload(appInfo);
		} else if (appInfo.getDownLoadType() == 1) {
			DownloadManager.getInstance().startAppDownloadWithPopup(
					appInfo, null, null, null);
		} else if (appInfo.getDownLoadType() == 2) { // 可下载
			// Upgrade items with signature type 1 or 2 go through a confirmation dialog, each with
			// its own message; everything else starts a download task directly.
			if (appInfo.getSignatureType() == 1 && appInfo.isUpgradeListbean()) { // 签名不同，可升级
				UpgradeDialogHelper
						.showDialogForApp(
								appInfo,
								R.string.upgrade_now_hint_with_signature_different_message,
								R.string.upgrade_now_allow_update,
								R.string.upgrade_now_not_allow_update, null,
								null, null, tracker, new ListItemCallback(this,
										appInfo, context));
			} else if (appInfo.getSignatureType() == 2 && appInfo.isUpgradeListbean()) { // 签名相同，但有降级风险
				UpgradeDialogHelper
						.showDialogForApp(
								appInfo,
								R.string.upgrade_now_hint_with_signature_same_message,
								R.string.upgrade_now_allow_update,
								R.string.upgrade_now_not_allow_update, null,
								null, null, tracker, new ListItemCallback(this,
										appInfo, context));
			} else {
				DownloadManager.getInstance().startDownloadTask(context, appInfo, false, 
						true, listener,buildAnimationParam(viewHolder), new ListItemCallback(
								this, appInfo, context),true);
			}
		} else if (appInfo.getDownLoadType() == 3) { // 已安装
			// If the installed package can't be launched, the app is downloaded again instead.
			if (!AppInstallHelper
					.launchApp(appInfo.getPkname(), context)) {
					DownloadManager.getInstance().startDownloadTask(context, appInfo, false, 
							true, listener, buildAnimationParam(viewHolder),
							new ListItemCallback(this, appInfo,
									context), true);
			}
		} else if (appInfo.getDownLoadType() == -2) { // 可升级
			if (appInfo.getSignatureType() == 1 && appInfo.isUpgradeListbean()) { // 签名不同，可升级
				// Each upgrade branch first refuses with a toast when the app's minimum SDK is
				// above the device's, for example minSdk 21 on an SDK 19 device.
				if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
					Toast.makeText(context, R.string.request_can_not_upgrade,
							Toast.LENGTH_SHORT).show();
				} else {
					tracker.setAction(11);
					UpgradeDialogHelper
							.showDialogForApp(
									appInfo,
									R.string.upgrade_hint_with_signature_different_message,
									R.string.upgrade_title_string,
									R.string.upgrade_cancel, listener,
									buildAnimationParam(viewHolder), null, tracker,
									new ListItemCallback(this, appInfo,
											context));
				}
			} else if (appInfo.getSignatureType() == 2 && appInfo.isUpgradeListbean()) { // 签名相同，但有降级风险
				if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
					Toast.makeText(context, R.string.request_can_not_upgrade,
							Toast.LENGTH_SHORT).show();
				} else {
					tracker.setAction(11);
					UpgradeDialogHelper
							.showDialogForApp(
									appInfo,
									R.string.upgrade_hint_with_signature_same_message,
									R.string.upgrade_title_string,
									R.string.upgrade_cancel, listener,
									buildAnimationParam(viewHolder), null, tracker,
									new ListItemCallback(this, appInfo,
											context));
				}
			} else { // 普通流程
				if (appInfo.getmMinsdkVersion() > SystemInfo.getSdkVersion()) {
					Toast.makeText(context, R.string.request_can_not_upgrade,
							Toast.LENGTH_SHORT).show();
				} else {
					// Normal upgrade: detail data is loaded first when children is null, then
					// action 7 and batch size 200 are set before the download starts.
					if (tracker != null) {
						applyStatAction(appInfo, tracker);
					}
					if (appInfo.children == null) { // 加载详细信息
						loadDetail(appInfo, sourceArea);
					}
					appInfo.setAction(7); // 模拟重新下载
					appInfo.setBatchSize(200);
					DownloadManager.getInstance().startAppDownloadWithPopup(
							appInfo, listener, buildAnimationParam(viewHolder),
							new ListItemCallback(this, appInfo, context));
				}
			}
			if (appInfo.isUpgradeListbean()) {
			}
		} else if (appInfo.getDownLoadType() == 9 && !AppUpgradeHelperActivity.isStarted
				|| appInfo.getDownLoadType() != 11) {
		}

		// Every click that passed the debounce reports action 37 under source 200, whichever
		// branch ran.
		reportEvent(appInfo.getId(), appInfo.getName(), tagValuePos + 3, 37,
				200);

	}

	/**
	 * Ignores its argument and reads the listType field instead; types other than 1 and 2 leave
	 * sourceId unchanged.
	 */
	public void findSectionIndex(int listType2) {
		if (listType == 1) {
			sourceId = 200;
		} else if (listType == 2) {
			sourceId = 3107;
		}
	}

	/**
	 * Takes the animation start from the recommendation row's icon: its on-screen position, its
	 * size and its drawable. Returns null for grid rows or when the icon is missing, and callers
	 * pass that null on.
	 */
	private AnimationParam buildAnimationParam(AppDetailViewHolder holder2) {
		AnimationParam animationParam = null;
		if(holder2 != null && holder2.recmdView != null){
			AppIconImageView appIcon = holder2.recmdView.appIcon;
			int[] location = new int[2];
			if (appIcon != null) {
				appIcon.getLocationOnScreen(location);
				animationParam = new AnimationParam(location[0], location[1],
						appIcon.getWidth(), appIcon.getHeight(),
						appIcon.getDrawable());
			}
		}
		return animationParam;
	}

	/**
	 * Same mapping as the start of onClick: 11 for upgrade items, 9 otherwise.
	 */
	private void applyStatAction(AppInfo appInfo, PathTracker tracker) {
		if (tracker != null) {
			if (appInfo.isUpgradeListbean()) {
				tracker.setAction(11);
			} else {
				tracker.setAction(9);
			}
		}
	}

	/**
	 * Starts the detail activity through UiInstance with the item's 1-based position, the
	 * adapter's sourceId and pageTag, and a tracker copied from statTracker with action 24. It
	 * then reports action 2 with site position + 3.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = getItem(position);
		if (item != null && item instanceof AppInfo) {
			AppInfo appInfo = (AppInfo) item;
			AppDetailData data = new AppDetailData();
			data.setCatalog(appInfo.getCatalog());
			data.setAppId(appInfo.getId());
			data.setPosition(position + 1);
			data.setFromType(1);
			data.setAppName(appInfo.getName());
			data.setTabName("");
			data.setAppPage("");
			data.setSourceId(sourceId);
			data.setPageTag(pageTag);
			data.setContent2("n");
			PathTracker tracker = new PathTracker();
			tracker.copyFrom(statTracker);
			tracker.setAction(24);
			UiInstance.getInstance().startActivity(1, 1, data, tracker,
					(Activity) context);
			reportEvent(appInfo.getId(), appInfo.getName(), position + 3, 2,
					sourceId);
		}
	}

	/**
	 * A null pageTag is sent as "n".
	 */
	private void reportEvent(int itemid, String appname, int tagValuePos,
			int action, int source) {

		Bundle bundle = new Bundle();
		bundle.putString("tabname", "n");
		bundle.putInt("softid", itemid);
		bundle.putInt("area", source);
		bundle.putString("apppage", appname);
		String pageTagV = (pageTag == null) ? "n" : pageTag;
		bundle.putString("content1", pageTagV);
		bundle.putString("content2", "n");
		bundle.putInt("site", tagValuePos);
		bundle.putInt("action", action);
		KInfocHelper.reportTabShowBundle(bundle);
	}

	@Override
	public void handleItem(Object obj) {
	}

	@Override
	public void notifyDataSetChanged() {

		super.notifyDataSetChanged();
	}

	/**
	 * A null or empty list is ignored, so the current items stay shown; otherwise the contents are
	 * replaced and the list is redrawn.
	 */
	public void setItems(ArrayList<AppInfo> arrayList) {
		if (arrayList != null && arrayList.size() != 0) {
			items2.clear();
			items2.addAll(arrayList);
			notifyDataSetChanged();
		}
	}

	/**
	 * Matches the update to appInfo by id, or by package name when the id is -1 or differs; an
	 * unmatched item returns early. Type 3 raises the stored version code to the installed one
	 * and, with root, shows an install toast. For type -2, an installed version equal to the
	 * stored one marks the item as installed and no longer an upgrade. The list is redrawn after
	 * each matched item.
	 */
	public void applyProgress(final int progress, AppInfo appInfo,
			final String pkName, final int appId, final int downloadType) {
		if (appInfo == null || appId == -1 || appInfo.getId() != appId) {
			if (pkName == null || pkName.length() <= 0 || !pkName.equals(appInfo.getPkname())) {
				return;
			}
		}
		appInfo.setTempprogressdata(progress);
		appInfo.setDownLoadType(downloadType);
		if (downloadType == 3) {
			int versioncode = UiUtil.getVersionCode(appInfo.getPkname(), DaemonApplication.mContext);
			if (appInfo.getVersioncode() < versioncode) {
				appInfo.setVersioncode(versioncode);
			}
			if (AppConfig.isGetRoot()) {
				BasicActivity.showToast(context.getString(R.string.text_app_notify_install, appInfo.getName()), Toast.LENGTH_SHORT);
			}
		} else if (downloadType == -2) {
			int versioncode = UiUtil.getVersionCode(appInfo.getPkname(), DaemonApplication.mContext);
			if (appInfo.getVersioncode() == versioncode) {
				appInfo.setUpgradeListbean(false);
				appInfo.setDownLoadType(3);
			}
		}
		notifyDataSetChanged();
	}

	/**
	 * Every item is checked, so each item that matches by id or package name is updated, and the
	 * list is redrawn once per match.
	 */
	@Override
	public void progressListener(final int progress, final String pkName,
			final int appId, final int downloadType) {
		if (items2 != null) {
			for (AppInfo element : items2) {
				if(element != null){
					applyProgress(progress, element, pkName, appId, downloadType);
				}
			}
		}
	}

	/**
	 * Releases only the views of the last holder and clears the reference, so a second call does
	 * no more than the base release.
	 */
	@Override
	public void release() {
		super.release();
		if (holder != null) {
			final AppGridItemView gridItemView = holder.gridItemView;
			if (gridItemView != null) {
				gridItemView.release();
			}
			final AppdetailRecmdAppView recmdView = holder.recmdView;
			if (recmdView != null) {
				recmdView.release();
			}
			holder = null;
		}
	}

}
