/*
 * Adapts two AppInfo lists, pending upgrades and ignored apps, into a list view and drives the
 * upgrade-all button and the related dialogs. Rows come from getItem, which puts upgrades first,
 * then either one StatusItem header row or the full ignored list, depending on showIgnoredItems.
 * Download progress arrives through a DownloadAppReceiver observer that updates the matching row
 * and the button. Clicks on rows, dialogs and the button end in DownloadManager calls, database
 * writes or messages sent to the shared MessageHandler. The observer is registered in the
 * constructor and removed in clearData, so the two must be paired.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogClickListener;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil.ClickButton;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog.DialogTag;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.StatusItem;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.DownloadRecommend;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.RootInstallTask;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppCardViewNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.manage.ManageBaseActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.UpgradeClickCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchResultItemListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.uninstall.AppUninstallItem.OnExpendViewOpen;
import com.drarivik.root.core.RootChecker;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.util.ArrayList;

/**
 * Acts as the list adapter, the row click handler, the scroll listener and the dialog callback, so
 * all of these share the same list and button state.
 */
public class UpgradeDialogHelper extends BaseAdapter implements OnClickListener, OnScrollListener,
DialogClickListener, PopupCallback {
	private static final String TAG = UpgradeDialogHelper.class.getSimpleName();
	/**
	 * Holds the list passed to updateData by reference, not a copy, so changes here are seen by
	 * whoever supplied it.
	 */
	ArrayList<AppInfo> upgradeList = null;
	/**
	 * After updateData, index 0 holds the StatusItem whenever the list has any entries, so the
	 * real ignored apps start at index 1.
	 */
	ArrayList<AppInfo> ignoredList = null;
	private StatusItem statusItem = null;
	/**
	 * Time of the last accepted upgrade-all click, used by handleDownloadClick to drop clicks that
	 * come within 500 ms of it.
	 */
	private long lastClickTime = 0;
	private Button actionButton = null;
	private OnExpendViewOpen expendViewOpenListener = null;
	private boolean visibleFlag = true;
	private boolean refreshOnEmpty = false;
	boolean showIgnoredItems = false;
	private PopupWindowHost popupHost = null;
	/**
	 * Passed to every row bind, and false only while the list is flinging.
	 */
	private boolean scrollIdle = true;
	private int tabType = -1;
	Context context;

	/**
	 * Finds the first row whose id matches appId (when appId is not -1), or whose trimmed package
	 * name matches pkname ignoring case. It copies the progress and download type onto that row
	 * and resyncs the action button.
	 */
	private DownloadProgressListener downloadProgressListener = new DownloadProgressListener() {
		@Override
		public void progressListener(int progress, String pkname, int appId, int downLoadType) {
			if (upgradeList == null) {
				return;
			}
			for (int index = 0; index < upgradeList.size(); ++index) {
				AppInfo appInfo = upgradeList.get(index);
				if ((appId != -1 && appInfo.getId() == appId)
						|| (pkname != null && pkname.length() > 0 && pkname
								.equalsIgnoreCase(appInfo.getPkname().trim()))) {
					appInfo.setTempprogressdata(progress);
					appInfo.setDownLoadType(downLoadType);
					refreshButtonState();
					// With type 3 the entry leaves the upgrade list. When root is held, a toast is
					// shown and message 1 is sent. If that leaves the list empty, the method
					// returns before notifyDataSetChanged.
					if (downLoadType == 3) {
						upgradeList.remove(index);
						if (AppConfig.isGetRoot()){
							BasicActivity.showToast(context.getString(StringRes.app_upgraded, appInfo.getName()), Toast.LENGTH_SHORT);
							Message msg = new Message();
							msg.what = 1;
							UiInstance.getInstance().dispatchMessageTo(msg, messageHandler);
							if (upgradeList.size() == 0){
								return;
							}
						}
					}
					// The rows are only refreshed when the app detail screen is not on top.
					if (!UiInstance.getInstance().isAppDetailOnTop()) {
						notifyDataSetChanged();
					}
					// Stops at the first match, which also keeps the loop from going on after an
					// element has been removed.
					break;
				}
			}
		}
	};

	/**
	 * Called by the ignore header row to expand or collapse the ignored section. When it expands
	 * and there are upgrades, the count reported to downloadListener includes one extra row. For
	 * example, 4 upgrades gives 5.
	 */
	UpgradeResultListener resultListener = new UpgradeResultListener() {

		@Override
		public void onResult(boolean show) {
			showIgnoredItems = show;
			updateData(upgradeList, ignoredList);
			if (show && downloadListener != null && upgradeList != null && ignoredList != null && ignoredList.size() > 0) {
				int count = upgradeList.size();
				if (count > 0) {
					downloadListener.onItemCountChanged(count + 1);
				}
			}
		}
	};
	MessageHandler messageHandler;

	public UpgradeDialogHelper(Context ctx, PathTracker pathTracker,
			MessageHandler messageHandler) {
		context = ctx;
		upgradeList = new ArrayList<AppInfo>();
		ignoredList = new ArrayList<AppInfo>();
		statusItem = createStatusItem();
		// Resets the checked state that UpdateItemView keeps at class level, so checks from an
		// earlier adapter do not carry over.
		UpdateItemView.clearChecked();
		this.pathTracker = pathTracker;
		this.messageHandler = messageHandler;
		// Starts progress callbacks, which continue until clearData unregisters them.
		DownloadAppReceiver.regObserver(downloadProgressListener);
		this.itemCheckables = new ArrayList<ItemCheckable>();
	}

	public void setTabType(int tabType) {
		this.tabType = tabType;
	}

	private StatusItem createStatusItem() {
		return new StatusItem();
	}

	@Override
	public int getCount() {
		int cnt = 0;
		if (upgradeList != null) {
			cnt += upgradeList.size();
		}
		if (ignoredList != null && ignoredList.size() > 1) {
			if (showIgnoredItems) {
				cnt += ignoredList.size();
			} else {
				++cnt;// the StatusItem
			}
		}
		return cnt;
	}

	@Override
	public Object getItem(int position) {
		// Maps a position to an upgrade first, then to ignoredList at offset position minus
		// upgradeCount. When the section is collapsed, the one extra position lands on index 0,
		// the StatusItem.
		Object obj = null;
		int count = getCount();
		if (position >= 0 && position < count) {
			int upgradeCount = 0;
			if (upgradeList != null) {
				upgradeCount = upgradeList.size();
			}
			if (upgradeList != null && position < upgradeCount) {
				obj = upgradeList.get(position);
			} else {
				if (ignoredList != null && ignoredList.size() > 0) {
					int index = position - upgradeCount;
					obj = ignoredList.get(index);
				}
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppInfo appInfo = (AppInfo) getItem(position);
		final int viewType = getItemViewType(position);
		View view = convertView;
		ViewHolder holder = null;
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			switch (viewType) {
			case 0:
				UpdateItemView upgradeItemView = (UpdateItemView) layoutInflater.inflate(
						LayoutRes.upgrade_item, null);
				view = upgradeItemView;
				holder = new ViewHolder();
				holder.upgradeItemView = upgradeItemView;
				upgradeItemView.setButtonClickListener(this);
				upgradeItemView.setExpendViewListener(expendViewOpenListener);
				upgradeItemView.setPosition(tabType);
				// The row receives the ignored count (StatusItem included), whether it lies in the
				// ignored section, and the current scroll state, so its look depends on these at
				// bind time.
				upgradeItemView.bind(appInfo, position, false, getIgnoredCount(),
						isIgnoredPosition(position), refreshOnEmpty, scrollIdle);
				view.setTag(holder);
				break;
			case 1:

				UpdateIgnoreTitleView ignoreTitleView = (UpdateIgnoreTitleView) layoutInflater
						.inflate(LayoutRes.upgrade_ignore_title, null);
				view = ignoreTitleView;
				holder = new ViewHolder();
				holder.ignoreTitleView = ignoreTitleView;
				ignoreTitleView.setOnIgnoreListener(resultListener);
				ignoreTitleView.bindItem(appInfo);
				view.setTag(holder);
				break;
			}
		} else {
			switch (viewType) {
			case 0:
				holder = (ViewHolder) view.getTag();
				if (holder != null && holder.upgradeItemView != null) {
					UpdateItemView upgradeView = holder.upgradeItemView;
					upgradeView.setButtonClickListener(this);
					upgradeView.setExpendViewListener(expendViewOpenListener);
					upgradeView.setPosition(tabType);
					upgradeView.bind(appInfo, position, false, getIgnoredCount(),
							isIgnoredPosition(position), refreshOnEmpty, scrollIdle);
				}
				break;
			case 1:
				holder = (ViewHolder) view.getTag();
				if (holder != null && holder.ignoreTitleView != null) {
					UpdateIgnoreTitleView ignoreTitleView = holder.ignoreTitleView;
					ignoreTitleView.setOnIgnoreListener(resultListener);
					ignoreTitleView.bindItem(appInfo);
				}
				break;
			}
		}
		return view;
	}
	public void setActionButton(View view) {
		this.actionButton = (Button) view;
	}

	@Override
	public int getItemViewType(int position) {

		AppInfo appInfo = (AppInfo) getItem(position);
		// Returns 1 for the StatusItem header and 0 for every other row, including a position that
		// maps to null. This agrees with getViewTypeCount of 2.
		return appInfo != null ? (appInfo instanceof StatusItem ? 1 : 0) : 0;
	}

	/**
	 * A position counts as ignored when it is at or past the end of the upgrade list and the
	 * ignored list is not empty.
	 */
	private boolean isIgnoredPosition(int position) {

		boolean b = false;
		if (ignoredList != null && ignoredList.size() > 0) {

			int count = upgradeList != null ? upgradeList.size() : 0;
			if (position >= count) {
				b = true;
			}
		}
		return b;
	}

	private int getIgnoredCount() {
		return ignoredList != null ? ignoredList.size() : 0;
	}

	/**
	 * Replaces both lists and makes sure the StatusItem is present only once, at index 0. It then
	 * sets its count to the list size minus one so that the header excludes itself. For example, 2
	 * ignored apps give a size of 3 and a count of 2.
	 */
	public void updateData(ArrayList<AppInfo> upgradeList, ArrayList<AppInfo> ignoredList) {
		this.upgradeList = upgradeList;
		this.ignoredList = ignoredList;
		if (ignoredList != null && ignoredList.size() > 0 && statusItem != null) {

			if (!this.ignoredList.contains(statusItem)) {
				this.ignoredList.add(0, statusItem);
			}
		}
		statusItem.setCount(ignoredList.size() - 1);
		notifyDataSetChanged();
	}

	/**
	 * Clears the lists themselves, which are shared with the caller of updateData, and unregisters
	 * the progress observer. After this the adapter stops getting progress updates.
	 */
	public void clearData() {
		if (upgradeList != null) {
			upgradeList.clear();
		}
		if (ignoredList != null) {
			ignoredList.clear();
		}
		DownloadAppReceiver.unRegObserver(downloadProgressListener);
		if (itemCheckables != null) {
			itemCheckables.clear();
		}
	}

	private PathTracker pathTracker;

	@Override
	public void onClick(View view) {
		Object tag = view.getTag();
		int position = -1;
		Object o = view.getTag(IdRes.download_button);
		if (o instanceof Integer) {
			position = (Integer) o;
		}
		if (tag != null) {
			int id = view.getId();
			if (id == IdRes.download_button) {
				AppInfo appInfo = (AppInfo) tag;
				if(this.pathTracker != null){
					pathTracker.setTabCode(11);
					appInfo.setTab1(pathTracker.getTab1());
					appInfo.setPath(pathTracker.getPath());
				}
				// Before any download action, the app is stamped with a 1-based list position,
				// report data for area 4000, and action 5.
				appInfo.setPosition(position + 1);
				ReportData reportData = new ReportData();
				reportData.setArea(4000);
				reportData.setContent1("n");
				reportData.setContent2("n");
				reportData.setApppage("n");
				reportData.setSite(appInfo.getPosition());
				appInfo.setReportData(reportData);
				appInfo.setAction(5);
				// For download type 2 and -2, apps with signature type 1 or 2 get a confirmation
				// dialog instead of a direct start. Type 2 uses the install strings and type -2
				// uses the upgrade strings.
				if (appInfo.getDownLoadType() == 2) {
					if (appInfo.getSignatureType() == 1) {
						showDialogForApp(appInfo, StringRes.install_signature_type1_msg, StringRes.install_dialog_title,
								StringRes.install_dialog_ok, null, null, null, pathTracker, null);
					} else if (appInfo.getSignatureType() == 2) {
						showDialogForApp(appInfo, StringRes.install_signature_type2_msg, StringRes.install_dialog_title,
								StringRes.install_dialog_ok, null, null, null, pathTracker, null);
					} else {
						DownloadManager.getInstance().startDownloadTask(context, appInfo, false, true,
								null, null, null, true);
					}
				} else if (appInfo.getDownLoadType() == -2) {
					if (canDownload()) {
						if (appInfo.getSignatureType() == 1) {
							showDialogForApp(appInfo, StringRes.upgrade_signature_type1_msg, StringRes.upgrade_dialog_title,
									StringRes.upgrade_dialog_ok, null, null, null, pathTracker, null);
						} else if (appInfo.getSignatureType() == 2) {
							showDialogForApp(appInfo, StringRes.upgrade_signature_type2_msg, StringRes.upgrade_dialog_title,
									StringRes.upgrade_dialog_ok, null, null, null, pathTracker, null);
						} else {
							// The card view beside the button is captured so that the download
							// popup can animate from it.
							DownloadManager.getInstance().startAppDownloadWithPopup(appInfo,popupHost,buildAnimationParam((AppCardViewNew)((View)view.getParent()).findViewById(IdRes.app_card)),null);
						}
					}
				} else if (appInfo.getDownLoadType() == 0
						 || appInfo.getDownLoadType() == -1) {
					DownloadManager.getInstance().removeDownload(appInfo);
				} else if (appInfo.getDownLoadType() == 1
						|| appInfo.getDownLoadType() == -3) {

					// Only type -3 sends a report update before the download is started again.
					if (appInfo.getDownLoadType() == -3) {
						KInfocHelper.updateReportApp(appInfo.getId(), 5, 0, appInfo.getReportData());
					}
					
					if (canDownload()) {
						DownloadManager.getInstance().startAppDownloadWithPopup(appInfo,null,null,null);
					}
				}
			} else if (id == IdRes.app_item) {
				// Builds the detail data from the row, but navigation only passes the app id to
				// the hosting ManageBaseActivity. This means the context must be that activity.
				AppInfo appInfo = (AppInfo) tag;
				
				AppDetailData appData = new AppDetailData();
				appData.setId(appInfo.getId());
				appData.setCatalog(appInfo.getCatalog());
				appData.setDownloadType(appInfo.getDownLoadType());
				appData.setPosition(position+1);
				appData.setFromType(6);
				appData.setAppName(appInfo.getName());
				appData.setDownloadRank(appInfo.getDownloadRankInt());
				appData.setLastUpdateTime(appInfo.getLastUpdateTime());
				appData.setVersion(appInfo.getVersion());
				appData.setFromTag("upgradeList");
				appData.setPackageName(appInfo.getPkname());
				appData.setSize(String.valueOf(appInfo.getSize()));
				appData.setPatchSize(String.valueOf(appInfo.getPatchSize2()));
				appData.setArea(4000);
				appData.setContent1("n");
				appData.setContent2("n");
				if (pathTracker != null) {
					pathTracker.setTabCode(2);
				}
				((ManageBaseActivity)this.context).gotoDetailFragment(appInfo.getId());
				SearchResultItemListener.findSectionIndex(-1);
			} else if (id == IdRes.ignore_button || id == IdRes.unignore_button) {
				AppInfo appInfo = (AppInfo) tag;
				// Unignoring moves the app back into the upgrade list, re-sorts it, and deletes
				// its ignored row in the database. It also expands the ignored section and
				// publishes the new upgrade count.
				if (id == IdRes.unignore_button) {
					// unignore
					if (ignoredList != null) {
						ignoredList.remove(appInfo);
					}
					if (upgradeList == null) {
						upgradeList = new ArrayList<AppInfo>(1);
					}
					upgradeList.add(appInfo);
					// The sorted list that is returned replaces the field, so later reads use the
					// new order.
					upgradeList = AppUpgradeManager2.getInstance().sortUpgradeList(upgradeList, false);
					DbInvokeManager.getInstance().runSql("AppDbAdapter.DEL_IGNORED_APP_BY_PKNAME",
							appInfo.getPkname(), SQLType.DELETE, "TABLE_NAME_MARKETAPPLIST");
					showIgnoredItems = true;
					AppUpgradeFragment.sUpgradeAll = true;
					AppUpgradeManager2.getInstance().saveUpgradeNum(null, 3, true);
					UpgradeListUtils.notifyListeners(upgradeList.size());
				} else {
					// ignore
					if (appInfo.getDownLoadType() == 8) {
						return;
					}
					if (upgradeList != null) {
						upgradeList.remove(appInfo);
					}
					if (ignoredList == null) {
						ignoredList = new ArrayList<AppInfo>(1);
					}
					AppUpgradeFragment.sUpgradeAll = true;
					ignoredList.add(appInfo);
					AppUpgradeManager2.getInstance().sortUpgradeList(ignoredList, false);
					DbInvokeManager.getInstance().runSql("AppDbAdapter.INSERT_IGNORED_APP",
							appInfo.getPkname(), SQLType.INSERT, "TABLE_NAME_MARKETAPPLIST");
					// A download in progress (type -1 or 0) is cancelled when its app is ignored.
					if ((appInfo.getDownLoadType() == -1)
							|| appInfo.getDownLoadType() == 0) {
						DownloadManager.getInstance().cancelDownload(appInfo);
					}
					// The section stays expanded after an ignore only if the StatusItem reports
					// itself as enabled.
					if (statusItem != null) {
						if (statusItem.isEnabled()) {
							showIgnoredItems = true;
						} else {
							showIgnoredItems = false;
						}
					} else {
						showIgnoredItems = false;
					}
					AppUpgradeManager2.getInstance().saveUpgradeNum(upgradeList, 3, false);
					UpgradeListUtils.notifyListeners(upgradeList.size());
				}
				// Message 3 carries whether any upgrades remain, as a Boolean.
				Message msg = new Message();
				if (upgradeList != null && upgradeList.size() != 0) {
					msg.what = 3;
					msg.obj = true;
				}else {
					msg.what = 3;
					msg.obj = false;
				}
				UiInstance.getInstance().dispatchMessageTo(msg, messageHandler);
				UpdateItemView.removeChecked(appInfo.getPkname());
			}
			// Rebinding here puts the StatusItem back at index 0 and refreshes the rows after any
			// of the branches above.
			updateData(upgradeList, ignoredList);
		}
	}

	/**
	 * Accepts one click per 500 ms and returns false only for a dropped click. For example, clicks
	 * at 1000 ms, 1300 ms and 1600 ms keep the first and third. This is because lastClickTime is
	 * updated only on an accepted click, and 1600 minus 1000 is more than 500.
	 */
	public boolean handleDownloadClick(int type /* 0 is download, 1 is cancel & 2 is delete */,
			final Button button) {

		boolean rtn = false;
		if (System.currentTimeMillis() - lastClickTime > 500) {
			lastClickTime = System.currentTimeMillis();
		} else {
			return rtn;
		}
		if (upgradeList != null && upgradeList.size() > 0) {
			if (type == 0) {
				if (canDownload()) {
					// On a mobile network the size confirmation is shown, unless every item
					// already has type 3 or 2. Otherwise the batch starts directly.
					int network = checkNetwork();
					if (NetworkUtils.isMobileNetworkType(network)) {
						if (!allItemsPending()) {

							showDownloadSizeConfirm(button);
						} else {
							startUpgradeDownload(button);
						}
					} else {

						startUpgradeDownload(button);
					}
				}
			} else {

				// For cancel and delete, every upgrade gets tab code 16 and fresh report data.
				// Signature types 1 to 3 are then skipped. Cancel collects types -1 and 0, and
				// delete also collects type 1.
				ArrayList<AppInfo> list = new ArrayList<AppInfo>();
				for (int index = 0; index < upgradeList.size(); ++index) {
					AppInfo info = upgradeList.get(index);
					pathTracker.setTabCode(16);
					info.setPath(pathTracker.getPath());
					ReportData reportData = new ReportData();
					reportData.setArea(4000);
					reportData.setContent1("n");
					reportData.setContent2("n");
					reportData.setApppage("n");
					reportData.setSite(info.getPosition());
					info.setReportData(reportData);
					if (info.getSignatureType() == 1 || info.getSignatureType() == 2
							|| info.getSignatureType() == 3) {

						continue;
					}
					if (type == 1) {

						if (info.getDownLoadType() == -1
								|| info.getDownLoadType() == 0) {
							list.add(info);
						}
					} else {

						if (type == 2) {

							if (info.getDownLoadType() == -1
									|| info.getDownLoadType() == 0
									|| info.getDownLoadType() == 1) {
								list.add(info);
							}
						}
					}
				}
				if (type == 1) {
					DownloadManager.getInstance().cancelDownloads(list);
				} else if (type == 2) {
					DownloadManager.getInstance().removeDownloads(list);
				}
				notifyDataSetChanged();
			}
		}
		rtn = true;
		return rtn;
	}

	/**
	 * 按app的downType显示对应的弹窗
	 * @param appInfo
	 * @param messageSringId
	 *            dialog上显示的文字
	 * @param title
	 *            dialog标题
	 * @param okButton
	 *            ok按钮上显示的文字
	 * @param pathTracker 为null时tab和path上报为"error"
	 */
	public static void showDialogForApp(final AppInfo appInfo, int messageSringId, int title, int okButton,
			PopupWindowHost popupHost,
			AnimationParam parent,
			UpgradeClickCallback callback,
			PathTracker pathTracker, AnimationCallback animationCallback) {

		// With no tracker, both the tab and the path are reported as the literal "error".
		if(pathTracker==null){
			DialogUtil.showActionDialog(appInfo, messageSringId, title, okButton,
					popupHost, parent, "error","error", callback, animationCallback);
			
		}else{
			DialogUtil.showActionDialog(appInfo, messageSringId, title, okButton,
					popupHost, parent, pathTracker.getTab1(),pathTracker.getPath(), callback, animationCallback);
		}
	}

	/**
	 * Starts the batch only when the network state is 3 and there are upgrades to start.
	 */
	public void startDownloadIfReady(Button button) {
		if (upgradeList != null && upgradeList.size() > 0) {
			if (canDownload()) {
				int type = checkNetwork();
				if (type == 3) {
					startUpgradeDownload(button);
				}
			}
		}
	}

	/**
	 * Rewrites the label only while it still shows one of the upgrade-all texts, so any other
	 * label is left as it is.
	 */
	public void updateButtonText() {
		String s = actionButton.getText().toString();
		if (s.equals(context.getResources().getString(StringRes.upgrade_all))
				||s.equals(context.getResources().getString(StringRes.upgrade_all_started))
				||s.startsWith(context.getResources().getString(StringRes.upgrade_all_size))
				|| s.startsWith(context.getResources().getString(StringRes.upgrade_all_patch_size))) {
			if (upgradeList == null) {
				return;
			}
			if (upgradeList.size() == 0) {
				UpgradeListUtils.notifyListeners(0);
				return;
			}
			// Sums the full sizes, and the savings of patched apps as size minus patch size. For
			// example, apps of 10 MB and 6 MB where the first has a 2 MB patch give a total of 16
			// and a saving of 8. The label then shows 8M to download and 8M saved.
			int total = 0;
			int totalPatch = 0;
			for (int i = 0; i < upgradeList.size(); i++) {
				AppInfo info = upgradeList.get(i);
				total += info.getSizeInt();
				if (upgradeList.get(i).getPatchSize() > 0) {
					totalPatch += info.getSizeInt() - info.getPatchSize();
				}
			}
			if (totalPatch > 0) {
				actionButton.setText(context.getResources().getString(StringRes.upgrade_all_patch_size)
						+ StringUtil.bytesToMb(total - totalPatch) + "M  "
						+ context.getResources().getString(StringRes.patch_saved_size)
						+ StringUtil.bytesToMb(totalPatch) + "M)");
			} else {
				actionButton.setText(context.getResources().getString(StringRes.upgrade_all_size)
						+ StringUtil.bytesToMb(total) + "M");
			}
			UpgradeListUtils.notifyListeners(upgradeList.size());
		}
	}

	private boolean canDownload() {
		return true;
	}

	private int checkNetwork() {
		// A state of 4 shows the network tip toast, and the state is still returned to the caller.
		int rtn = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
		if (rtn == 4) {
			BasicActivity.showToast(DaemonApplication.mContext.getString(StringRes.network_state_tip), Toast.LENGTH_SHORT);
		}
		return rtn;
	}

	private void showDownloadSizeConfirm(Button button) {
		// Needs a live top activity, because the dialog is shown on it. Dialog index 2 sends the
		// result back to onClick with dialogType 2, with the button as the data.
		Activity activity = UiInstance.getInstance().getTopActivity();
		if (activity != null && !activity.isFinishing()) {
			double size = calcTotalSize(upgradeList);
			DialogConfig dialogConfig = new DialogConfig();
			dialogConfig.message = activity.getString(StringRes.download_size_confirm, size);
			dialogConfig.data = button;
			dialogConfig.positiveText = activity.getString(StringRes.download_confirm_left);
			dialogConfig.negativeText = activity.getString(StringRes.download_confirm_right);
			dialogConfig.index = 2;
			DialogUtil.showCustomDialog(activity, dialogConfig, this);
		}
	}

	/**
	 * Adds the download size of items with type -2 or 1 and rounds to one decimal. For example,
	 * 12.345 becomes 123.45, rounds to 123, and gives 12.3.
	 */
	private double calcTotalSize(ArrayList<AppInfo> list) {
		double rtn = 0;
		if (list != null && list.size() > 0) {
			for (AppInfo info : list) {
				if (info.getDownLoadType() == -2
						|| info.getDownLoadType() == 1) {

					rtn += info.getNeedDownloadSize();
				}
			}
		}
		return (Math.round(rtn * 10.0) / 10.0);
	}

	/**
	 * True when every upgrade has type 3 or 2, which includes a null or empty list.
	 */
	private boolean allItemsPending() {
		boolean rtn = false;
		rtn = true;
		if (upgradeList != null) {
			for (int index = 0; index < upgradeList.size(); ++index) {
				int type = upgradeList.get(index).getDownLoadType();
				if (type != 3 && type != 2) {
					rtn = false;
					break;
				}
			}
		}
		return rtn;
	}

	@Override
	public void onItemsChanged(ArrayList<AppInfo> list) {
		int type = ConnectionChangedReceiver
				.getNetworkState(DaemonApplication.mContext);
		if (type != 0 && type != 4) {

			DownloadManager.getInstance().replaceDownloadList(list);
			if (actionButton != null) {
				actionButton.setText(context.getString(StringRes.upgrade_all_started));
				actionButton.setBackgroundDrawable(context.getResources().getDrawable(
						DrawableRes.upgrade_button_busy));
			}
		} else {

			DownloadManager.getInstance().queueDownloadList(list, false);

			if (actionButton != null) {
				updateButtonText();
				actionButton.setBackgroundDrawable(context.getResources().getDrawable(
						DrawableRes.upgrade_button_normal));
			}
		}
		notifyDataSetChanged();
	}

	public void setExpendViewListener(OnExpendViewOpen listener) {
		expendViewOpenListener = listener;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		boolean idle = false;
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			scrollIdle = true;
			break;
		case OnScrollListener.SCROLL_STATE_IDLE:
			scrollIdle = true;
			notifyDataSetChanged();
			idle = true;
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			scrollIdle = false;
			break;
		}
		for (ItemCheckable itemCheckable : itemCheckables) {
			itemCheckable.setVisibleFlag(idle);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Sends message 2 with the first visible index on each scroll callback.
		Message msg = new Message();
		msg.what = 2;
		msg.obj = firstVisibleItem;
		UiInstance.getInstance().dispatchMessageTo(msg, messageHandler);
	}

	private ArrayList<ItemCheckable> itemCheckables;

	@Override
	public void onClick(ClickButton button, Object object, int dialogType) {

		// Type 1 comes from dialogs that carry a DialogTag. Type 2 comes from the size
		// confirmation, whose data is the action button.
		switch (dialogType) {
		case 1:
			if (object instanceof DialogTag) {
				handleDialogClick(button, (DialogTag) object);
			}
			break;
		case 2:
			if (object instanceof Button) {
				Button b = (Button) object;
				switch (button) {
				case left:
					// Queues the eligible items of type -2 or 1 with the flag set to true and
					// shows a toast with the count. Signature types 1 to 3 are skipped.
					ArrayList<AppInfo> list = new ArrayList<AppInfo>();
					for (int index = 0; index < upgradeList.size(); ++index) {
						AppInfo info = upgradeList.get(index);
						if (info.getSignatureType() == 1 || info.getSignatureType() == 2
								|| info.getSignatureType() == 3) {

							continue;
						}
						info.setTab1(pathTracker.getTab1());
						info.setPath(pathTracker.getPath());
						info.setAction(5);
						ReportData reportData = new ReportData();
						reportData.setArea(4000);
						reportData.setContent1("n");
						reportData.setContent2("n");
						reportData.setApppage("n");
						reportData.setSite(info.getPosition());
						info.setReportData(reportData);
						if (info.getDownLoadType() == -2
								|| info.getDownLoadType() == 1) {
							list.add(info);
						}
					}
					if (list.size() > 0) {
						DownloadManager.getInstance().queueDownloadList(list, true);
						Toast.makeText(
								context,
								context.getString(StringRes.download_queued_count,
										list.size()), Toast.LENGTH_SHORT).show();
					}
					break;
				case right:

					// Sets downloads to wifi only. Type 2 items start directly, and the others of
					// type -2 or 1 go through the same root or recommendation step as
					// startUpgradeDownload.
					DownloadManager.getInstance().setDownloadOnWifiOnly(true);
					if (upgradeList != null) {
						ArrayList<AppInfo> getRootList = new ArrayList<AppInfo>();
						for (int index = 0; index < upgradeList.size(); ++index) {
							AppInfo info = upgradeList.get(index);
							if (info.getSignatureType() == 1 || info.getSignatureType() == 2
									|| info.getSignatureType() == 3) {

								continue;
							}
							info.setTab1(pathTracker.getTab1());
							info.setPath(pathTracker.getPath());
							info.setAction(5);
							ReportData reportData = new ReportData();
							reportData.setArea(4000);
							reportData.setContent1("n");
							reportData.setContent2("n");
							reportData.setApppage("n");
							reportData.setSite(info.getPosition());
							info.setReportData(reportData);
							if (info.getDownLoadType() == -2
									|| info.getDownLoadType() == 1) {
								getRootList.add(info);
							} else if (info.getDownLoadType() == 2) {
								DownloadManager.getInstance().startDownloadTask(context, info, false, true,
										null, null, null, false);
							}
						}
						if (getRootList.size() > 0) {
							// When root is supported, not yet held, and the one-key tip is on,
							// root is requested, or the task's callbacks run when root is already granted.
							if (RootChecker.isSupported() && !AppConfig.isGetRoot() && AppConfig.shouldShowRootTipsOnekey()) {
								RootChecker.refresh();
								boolean isRootGranted = RootChecker.isRootGranted();
								if (!isRootGranted) {
									new RootInstallTask(getRootList, UpgradeDialogHelper.this).show();
								} else {
									new RootInstallTask(getRootList, UpgradeDialogHelper.this).notifyCallbacks();
								}
							}else{
								new DownloadRecommend(getRootList).show();
								DownloadManager.getInstance().replaceDownloadList(getRootList);
							}
							KInfocHelper.reportOneKeyUp(UpgradeBadgeView.getDisplayType(), 2);
							b.setText(context.getString(StringRes.upgrade_all_started));
							b.setBackgroundDrawable(context.getResources().getDrawable(
									DrawableRes.upgrade_button_busy));
						}
					}

					break;
				default:
					break;
				}
			}
			break;
		}
	}

	/**
	 * The left button clears the upgrade-all flag. The right button repeats the network check from
	 * handleDownloadClick with the network type stored in the tag.
	 */
	private void handleDialogClick(ClickButton button, DialogTag tag) {

		int networkType = tag.networkType;
		Button updateButton = tag.button;
		switch (button) {
		case left:
			AppUpgradeFragment.sUpgradeAll = false;
			break;
		case right:
			if (NetworkUtils.isMobileNetworkType(networkType)) {
				if (!allItemsPending()) {

					showDownloadSizeConfirm(updateButton);
				} else {
					startUpgradeDownload(updateButton);
				}
			} else {
				startUpgradeDownload(updateButton);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Skips signature types 1 to 3 and shows how many were skipped. Type 2 items start one by one,
	 * and types -2, 1 and -3 are gathered for one batch.
	 */
	private void startUpgradeDownload(Button updateButton) {
		ArrayList<AppInfo> canDownloadList = new ArrayList<AppInfo>();
		int specialCount = 0;
		for (int index = 0; index < upgradeList.size(); ++index) {
			AppInfo info = upgradeList.get(index);
			if (info.getSignatureType() == 1 || info.getSignatureType() == 2
					|| info.getSignatureType() == 3) {
				++specialCount;
				continue;
			}
			// A copy of the tracker takes tab code 16, so the shared pathTracker keeps its own
			// code.
			PathTracker tracker = new PathTracker();
			tracker.copyFrom(pathTracker);
			tracker.setTabCode(16);
			info.setTab1(tracker.getTab1());
			info.setPath(tracker.getPath());
			info.setAction(5);
			ReportData reportData = new ReportData();
			reportData.setArea(4000);
			reportData.setContent1("n");
			reportData.setContent2("n");
			reportData.setApppage("n");
			reportData.setSite(info.getPosition());
			info.setReportData(reportData);

			int type = info.getDownLoadType();
			if (type == -2
					|| type == 1
					|| type == -3) {
				canDownloadList.add(info);
			} else if (info.getDownLoadType() == 2) {
				DownloadManager.getInstance().startDownloadTask(context, info, false, true,
						null, null, null, false);
			}
		}
		if (specialCount > 0) {
			BasicActivity.showToast(context.getString(StringRes.special_apps_skipped, specialCount), Toast.LENGTH_SHORT);
		}
		if (canDownloadList.size() > 0) {
			// This button becomes the one that later progress and button refreshes update.
			this.actionButton = updateButton;
			// When root is supported but not held and the one-key tip is enabled, a root install
			// task takes the batch. The task receives this helper, whose onItemsChanged sets the
			// button state. Otherwise the batch is replaced or queued directly, using the same
			// network rule as onItemsChanged.
			if (RootChecker.isSupported() && !AppConfig.isGetRoot() && AppConfig.shouldShowRootTipsOnekey()) {
				RootInstallTask rootTask = new RootInstallTask(canDownloadList, UpgradeDialogHelper.this);
				RootChecker.refresh();
				boolean isRootGranted = RootChecker.isRootGranted();
				if (!isRootGranted) {
					rootTask.show();
				} else {
					rootTask.notifyCallbacks();
				}
			} else {
				new DownloadRecommend(canDownloadList).show();
				int type = ConnectionChangedReceiver
						.getNetworkState(DaemonApplication.mContext);
				if (type != 0 && type != 4) {
					DownloadManager.getInstance().replaceDownloadList(canDownloadList);
				} else {
					DownloadManager.getInstance().queueDownloadList(canDownloadList, false);
				}

				updateButton.setText(context.getString(StringRes.upgrade_all_started));
				updateButton
						.setBackgroundDrawable(context.getResources().getDrawable(DrawableRes.upgrade_button_busy));
			}
			KInfocHelper.reportOneKeyUp(UpgradeBadgeView.getDisplayType(), 2);
		}
	}

	//sync the buttontext and button background drawable
	final void refreshButtonState() {

		// Counts upgrades of type -1, 0 or 8. With none, the button goes back to normal, through
		// message 4 when refreshOnEmpty is set and through updateButtonText otherwise. When all of
		// them have these types, the button shows busy and the check-all listener is told. A mix
		// of types leaves the button unchanged.
		if (actionButton != null) {
			actionButton.setVisibility(View.VISIBLE);

			if (upgradeList != null && upgradeList.size() > 0) {
				int count = 0;
				for (int index = 0; index < upgradeList.size(); ++index) {
					AppInfo info = upgradeList.get(index);
					if (info.getDownLoadType() == -1 || info.getDownLoadType() == 0 || info.getDownLoadType() == 8) {
						++count;
					}
				}
				if (count == 0) {
					if (refreshOnEmpty) {
						Message msg = new Message();
						msg.what = 4;
						UiInstance.getInstance().dispatchMessageTo(msg, messageHandler);
					} else {
						updateButtonText();
					}
					actionButton.setBackgroundDrawable(context.getResources().getDrawable(
							DrawableRes.upgrade_button_normal));
				} else {
					if (count == upgradeList.size()) {
						if(checkAllListener != null){
							checkAllListener.onCheckAllChanged(true);
						}
						actionButton.setText(context
								.getString(StringRes.upgrade_all_started));
						actionButton.setBackgroundDrawable(context.getResources().getDrawable(
								DrawableRes.upgrade_button_busy));
					}
				}
			}
		}
	}

	public void setVisibleFlag(boolean visibleFlag) {
		this.visibleFlag = visibleFlag;
	}

	private CheckAllListener checkAllListener;

	private PageCallback pageCallback;

	public void setPageCallback(PageCallback pageCallback) {
		this.pageCallback = pageCallback;
	}

	public void setCheckAllListener(CheckAllListener checkAllListener) {
		this.checkAllListener = checkAllListener;
	}

	/**
	 * Records the card's screen position, size and drawing-cache bitmap for the popup animation.
	 * The cache is enabled only around the capture, and a null view gives null.
	 */
	private AnimationParam buildAnimationParam(AppCardViewNew view){

		AnimationParam animationParam = null;
		if(view != null){

			int[] location = new int[2];
			if(view != null){
				view.getLocationOnScreen(location);
				view.setDrawingCacheEnabled(true);
				animationParam = new AnimationParam(location[0], location[1],
						view.getWidth(), view.getHeight(), view.getDrawingCache());
				view.setDrawingCacheEnabled(false);
			}
		}
		return animationParam;
	}

	@Override
	public void onItemAction(AppInfo appInfo,
							 PopupWindowHost popupHost, IAnimationPosParam animationParam, AnimationCallback animationCallback) {

	}

	DownloadListener downloadListener;

	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

}
