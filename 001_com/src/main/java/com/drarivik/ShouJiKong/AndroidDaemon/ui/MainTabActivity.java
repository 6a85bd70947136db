/*
 * Runs the market's main screen: a bottom tab bar switches among five content areas
 * (recommendation web page, top-ten list, category list, search and app management), and a sixth
 * index opens a separate activity instead of a container. onCreate finds the views, adds the
 * recommendation and management fragments, and builds one FragmentStackManager for each of the
 * other three tabs. It registers with the download manager, push records and upgrade list, then
 * picks a first tab and lets setStatusFromIntent act on how the screen was launched (deep links,
 * notifications, pushes). setMainTabCurrentTab is the single route for every tab change; delayed
 * UiInstance messages come back through handleMessage to show upgrade popups or run pending
 * management actions. The back key goes through dispatchKeyEvent, which exits only on a second
 * press, and onDestroy undoes the registrations and clears the static instance.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppListStats;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.ThreadPoolManager;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbTextHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.FlagStore;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.FlyAnimator;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppBean2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.DownloadCardPanel;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadFileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadProgressListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushMessageIdManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush.MiPushHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.CustomTitileLayoutNew;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.MainTabSwitcher;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.RefreshListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.DialogHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.HomeKeyHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.dialog.OnInstallAppListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.DownloadTimeComparator;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.game.CatalogFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.manage.AppManageFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListTipHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RecommendationPanel;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.RemoveViewListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeDialogHelper2;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeListUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.UpgradeStateListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.webview.WebViewFragment;
import com.drarivik.ShouJiKong.AppTime.data.cache.AppStatCache;
import com.drarivik.ShouJiKong.AppTime.data.cache.ScreenUnlockCache;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.state.AppTimeState;
import com.drarivik.ShouJiKongService.selfupgrade.UpgradeManager;
import com.drarivik.root.core.RootChecker;
import com.drarivik.root.core.RootListener;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;
import com.drarivik.stat.StartupTimer;
import com.drarivik.stat.TabItem;
import com.drarivik.stat.timing.DialogTimeRecorder;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implements several listener and host interfaces so downloads, push records, recommendation
 * panels, the menu and UiInstance messages can all call back into this one activity.
 */
public class MainTabActivity extends FragmentActivity implements DownloadProgressListener,
		PopupWindowHost, MainTabSwitcher, RefreshListener, MenuActionListener, MessageHandler, RemoveViewListener {

	private static final int EXIT_SHOW_TIME = 2000;
	/**
	 * Longest gap in milliseconds between two back presses that still counts as the confirming
	 * second press in dispatchKeyEvent.
	 */
	private static final long EXIT_TEIM_INTERVAL = 2000L;
	/**
	 * Delay in milliseconds before jumpFromPath retries the management fragment's pending action
	 * through MSG_INTENT_FROM.
	 */
	public static final int FROM_DELAY_MILLIS = 600;

	/**
	 * Tab indices stored in mCurrentTab and mPreTab, persisted as "MainTab_Index" and mapped to
	 * report area codes by getAreaCode; 0 to 4 each have their own container in the layout.
	 */
	public static final int INDEX_RECOMMENDATION = 0;
	public static final int INDEX_TOPTEN = 1;
	public static final int INDEX_CATEGORY = 2;
	public static final int INDEX_SEARCH = 3;
	public static final int INDEX_MANAGER = 4;
	/**
	 * Has no container: setMainTabCurrentTab opens a separate activity for it and does not record
	 * it in mPreTab, so the bar can return to the tab shown before.
	 */
	public static final int INDEX_TIME = 5;

	/**
	 * Message code that handleMessage uses to run the management fragment's pending action; codes
	 * 1 and 2 are used as plain numbers for the upgrade popups.
	 */
	private static final int MSG_INTENT_FROM = 3;
	private static final int MSG_INTENT_GUIDE = 4;

	/**
	 * State of the manager tab's red point; this class only ever assigns NO and UPDATE, and
	 * ReportManagerRedPoint reads it to choose what it reports.
	 */
	private static final int RED_POINT_TYPE_NO  = 0;
	private static final int RED_POINT_TYPE_NEW = 1;
	private static final int RED_POINT_TYPE_UPDATE  = 2;

	/**
	 * Action codes passed to sendAppTimeEntryReport; only the click code is sent, from
	 * GotoTimeTab.
	 */
	private static final byte REPORT_APP_TIME_ENTRY_ACTION_SHOW = 1;
	private static final byte REPORT_APP_TIME_ENTRY_ACTION_CLICK = 2;

	/**
	 * Values passed to KInfocHelper.reportRedPoint: whether a red point was showing, what kind it
	 * was, and whether it was shown or clicked.
	 */
	private static final byte REPORT_MANAGER_REDPOINT_HAD_YES = 1;
	private static final byte REPORT_MANAGER_REDPOINT_HAD_ON = 0;
	private static final byte REPORT_MANAGER_REDPOINT_NOTIFY_TYPE_ON = 0;
	private static final byte REPORT_MANAGER_REDPOINT_NOTIFY_TYPE_NEW = 3;
	private static final byte REPORT_MANAGER_REDPOINT_NOTIFY_TYPE_UPDATE = 4;
	private static final byte REPORT_MANAGER_REDPOINT_ACTION_SHOW = 1;
	private static final byte REPORT_MANAGER_REDPOINT_ACTION_CLICK = 2;

	/**
	 * 待加载的列表类型，-1表示无
	 */
	public static int mLoadDataType = -1;
	/**
	 * Screen y coordinate of the tab bar, captured once by the global layout listener in onCreate;
	 * being static and only filled while still zero or below, it keeps the first value across
	 * later instances.
	 */
	public static int tabTop = 0;
	/**
	 * Set true in onResume and false only in onDestroy, so it stays true while the activity is
	 * paused or stopped.
	 */
	public static boolean isShow = false;
	/**
	 * Static handle to the most recently created instance; onDestroy clears it only if it still
	 * points at the instance being destroyed, so a newer instance is not wiped.
	 */
	public static MainTabActivity instance = null;
	/**
	 * Package of the base activity of the top running task, recorded when the launch intent
	 * carries a data URI.
	 */
	public static String mFilterPkName = null;

	private ImageView animation_img;
	private ImageView downloadingView;
	private AppManageFragment mAppManageFragment;
	private FrameLayout mAppManageLayout;
	private ImageView mAppTimeHomeImageView;
	private ImageView mApplicationImageView;
	private TextView mApplicationTextView;
	private FragmentStackManager mCategoryFragmentController;
	private FrameLayout mCategoryLayout;
	private FragmentManager mFragmentManager;
	private ImageView mGameImageView;
	private TextView mGameTextView;
	/**
	 * 1 when the device has 50 apps or fewer, 2 otherwise; handed to the menu as its entry source.
	 */
	int mManageStateType;
	private ImageView mManagerImageView;
	private TextView mManagerTextView;
	private MenuPopup mMenu;
	private WebViewFragment mRecommendFragment;
	private FrameLayout mRecommendLayout;
	private ImageView mRecommendationImageView;
	private TextView mRecommendationTextView;
	private FragmentStackManager mSearchFragmentController;
	private ImageView mSearchImageView;
	private FrameLayout mSearchLayout;
	private TextView mSearchTextView;
	private CustomTitileLayoutNew mTitleLayout;
	private FrameLayout mTopTenLayout;
	private FragmentStackManager mToptenFragmentController;
	private ImageView mUpgradePointImageView;
	private UpdateCheckPopup updateCheckPopWindow;

	/**
	 * Starts at NO, so the first manager-tab click report says no red point was showing.
	 */
	private int mRedPointType = RED_POINT_TYPE_NO;
	/**
	 * Guard flags that limit the red point show report to the first time it appears for this
	 * activity instance.
	 */
	private boolean mFirstShowNewRedPoint = true;
	private boolean mFirstShowUpdateRedPoint = true;

	/**
	 * Starts at -1 so the first setMainTabCurrentTab call always counts as a tab change and builds
	 * the tab, instead of being treated as a click on the current tab.
	 */
	int mCurrentTab = -1;
	/**
	 * Last tab chosen other than INDEX_TIME; GotoTimeTab switches back to it after opening the
	 * time activity.
	 */
	int mPreTab = -1;

	private boolean isFromGameBox = false;
	/**
	 * Set in onResume when a forced-upgrade popup has been scheduled; notifyRemoveView reads it.
	 */
	private boolean mIsShowForceTip = false;
	/**
	 * True until the first resume without a forced upgrade that meets the feature-count and
	 * display-type conditions, or until notifyRemoveView clears it.
	 */
	private boolean isFirstOnResume = true;
	private boolean isFromSearch = false;

	private Toast exitToast = null;
	private long clickTime = 0;

	private NeedListTipHandler featureswidget = null;

	/**
	 * True only between onResume and onPause; read through isActive().
	 */
	private boolean isActive = false;

	/**
	 * Runnables queued by postResumeRunnable; onResume runs them in order once and drops the list,
	 * so each runs at most once.
	 */
	private List<Runnable> mResumePendingAction = null;

	/**
	 * Panel that may request a recommendation dialog on tab switches; set to null for the
	 * extra-flag and "guide" launches so setMainTabCurrentTab skips that request.
	 */
	private RecommendationPanel appsDailog = null;

	/**
	 * Set by a push whose page action is an install; makes the next jumpFromPath defer through a
	 * delayed message and is cleared there.
	 */
	private boolean isPushDownload = false;

	/**
	 * 退出时间
	 */
	private long mExitTime = 0;
	/**
	 * Toast shown on the first back press; cancelled when the second press within the interval
	 * exits.
	 */
	private Toast mExitToast = null;

	/**
	 * Number of upgrades the red point last reflected; loaded from and saved to AppConfig so a
	 * later count must exceed it before the point shows again.
	 */
	private int mUpgradeNum = 0;

	/**
	 * Built at field initialisation, when mCurrentTab is still -1; registered with
	 * YesterdayReportLoader in onCreate and removed in onDestroy.
	 */
	private TabIndexHandler mHandler = new TabIndexHandler(this, mCurrentTab);

	/**
	 * Stores the outcome of the asynchronous root check started by setRootStatue in AppConfig.
	 */
	private final RootListener mRootListener = new RootListener() {
		@Override
		public void onTryAllMethodFinished(boolean availableMethodExist) {
			AppConfig.setRootAvailable(availableMethodExist);
		}

		@Override
		public void onNoAvailableMethod() {
			AppConfig.setRootAvailable(false);
		}
	};

	/**
	 * Created on demand by initSelfUpdListener and released by unregisterSelfUpdListener in
	 * onDestroy.
	 */
	private UpgradeListener mSelfUpdListener = null;

	/**
	 * Maps a package name from a market link to whether that link carried "auto=1"; the launch
	 * branch for the hard-coded package reads it to turn on auto download.
	 */
	HashMap<String, Boolean> mAutoDownloadMap = new HashMap<String, Boolean>();
	/**
	 * Callbacks handed to AppManager.loadImageWithParams: the first for detail lookups from market
	 * links, the second for push installs (page action 2).
	 */
	private DetailResultListener mDetailCallBack = new DetailResultListener(this);
	private BindResultListener mOpenOrInstallAppCallBack = new BindResultListener(this);

	/**
	 * Maps the tapped view's id to a tab index; tapping the current tab resets that tab to its
	 * root through onCurrentTabClick instead of switching.
	 */
	private View.OnClickListener mOnMenuTabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			int tab = -1;
			int id = v.getId();
			if (id == IdRes.tab_recommendation) {
				tab = INDEX_RECOMMENDATION;
			} else if (id == IdRes.tab_game) {
				tab = INDEX_TOPTEN;
			} else if (id == IdRes.tab_application) {
				tab = INDEX_CATEGORY;
			} else if (id == IdRes.tab_manager) {
				tab = INDEX_MANAGER;
			} else if (id == IdRes.tab_search) {
				tab = INDEX_SEARCH;
			}

			if (mCurrentTab == tab) {
				onCurrentTabClick(tab);
			} else {
				setMainTabCurrentTab(tab);
			}
		}
	};

	private View.OnClickListener preformSearchOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setMainTabCurrentTab(INDEX_SEARCH);
		}
	};

	private View.OnClickListener feedBackTvClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickFeedbackItem();
		}
	};

	/**
	 * Set on the title layout while the management tab shows; opens the feedback activity.
	 */
	private View.OnClickListener feedBackImageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onClickFeedbackItem();
		}
	};

	/**
	 * Registered with UpgradeListUtils in initUpgradeNum and cleared in onDestroy; each reported
	 * upgrade count goes to updateUpgradeNumTextView, which decides whether the red point shows.
	 */
	private UpgradeStateListener mUpgradeNumListener = new UpgradeStateListener() {
		@Override
		public void onStateChanged(int upgradeNum) {
			updateUpgradeNumTextView(upgradeNum);
		}
	};

	/**
	 * Builds the screen in a fixed order: views and listeners first, then fragments and stack
	 * managers, then registrations, then the first tab, and last the launch intent, which may
	 * override that tab.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.main_tab_activity);
		// Registers with UiInstance, which later delivers this activity's delayed messages and
		// posts; popActivity in onDestroy undoes it.
		UiInstance.getInstance().pushActivity(this);
		instance = this;
		// Starts the self-upgrade module with upgrade type 2, while the menu item uses type 1.
		checkMajorSelfgrade();
		mTitleLayout = (CustomTitileLayoutNew) findViewById(IdRes.title_layout);
		initMenu();
		// 下面是设置各个模块的图标
		mRecommendationTextView = (TextView) findViewById(IdRes.tab_recommendation_text);
		mRecommendationImageView = (ImageView) findViewById(IdRes.tab_recommendation_image);

		mGameTextView = (TextView) findViewById(IdRes.tab_game_text);
		mGameImageView = (ImageView) findViewById(IdRes.tab_game_image);

		mApplicationTextView = (TextView) findViewById(IdRes.tab_application_text);
		mApplicationImageView = (ImageView) findViewById(IdRes.tab_application_image);

		mSearchTextView = (TextView) findViewById(IdRes.tab_search_text);
		mSearchImageView = (ImageView) findViewById(IdRes.tab_search_image);

		mManagerTextView = (TextView) findViewById(IdRes.tab_manager_text);
		mManagerImageView = (ImageView) findViewById(IdRes.tab_manager_image);

		mUpgradePointImageView = (ImageView) findViewById(IdRes.upgrade_point_image);

		findViewById(IdRes.tab_recommendation).setOnClickListener(mOnMenuTabClickListener);
		findViewById(IdRes.tab_game).setOnClickListener(mOnMenuTabClickListener);
		findViewById(IdRes.tab_application).setOnClickListener(mOnMenuTabClickListener);
		findViewById(IdRes.tab_search).setOnClickListener(mOnMenuTabClickListener);
		findViewById(IdRes.tab_manager).setOnClickListener(mOnMenuTabClickListener);
		findViewById(IdRes.tab_bar).getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Measures the bar only while tabTop is unset, so a later instance keeps the first
				// measured value.
				if (tabTop <= 0) {
					int[] location = new int[2];
					findViewById(IdRes.tab_bar).getLocationOnScreen(location);
					tabTop = location[1];
				}

				// 首次加载获取顶点位置后,取消添加的全局变化监听器
				if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					// The listener removes itself after the first layout; above JELLY_BEAN it uses
					// the current method name, otherwise the older deprecated one.
					findViewById(IdRes.tab_bar).getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					findViewById(IdRes.tab_bar).getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			}
		});
		// An empty click listener makes the bar clickable, so taps on its empty areas are consumed
		// by it and do not reach views underneath.
		findViewById(IdRes.tab_bar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});

		downloadingView = (ImageView) findViewById(IdRes.downloading_image);

		setAlertMark();

		animation_img = (ImageView) findViewById(IdRes.animation_image);

		// Only the recommendation and management fragments are added here; the other three tabs
		// get their root fragments lazily the first time they are shown.
		mFragmentManager = getSupportFragmentManager();
		mRecommendFragment = new WebViewFragment();

		mAppManageFragment = new AppManageFragment();
		mAppManageFragment.setViewId(18);

		// Each stack manager owns one container and shares the title layout; tab switches pause
		// and resume their top fragment instead of using fragment transactions.
		mToptenFragmentController = new FragmentStackManager(this, mTitleLayout, IdRes.topten_container);
		mCategoryFragmentController = new FragmentStackManager(this, mTitleLayout, IdRes.category_container);
		mSearchFragmentController = new FragmentStackManager(this, mTitleLayout, IdRes.search_container);

		// Both fragments are added at once and later shown or hidden with separate transactions by
		// showFragment and hideFragment.
		FragmentTransaction t = mFragmentManager.beginTransaction();
		t.replace(IdRes.recommend_container, mRecommendFragment);
		t.replace(IdRes.app_manage_container, mAppManageFragment);
		t.commit();

		mRecommendLayout = (FrameLayout) findViewById(IdRes.recommend_container);
		mTopTenLayout = (FrameLayout) findViewById(IdRes.topten_container);
		mCategoryLayout = (FrameLayout) findViewById(IdRes.category_container);
		mSearchLayout = (FrameLayout) findViewById(IdRes.search_container);
		mAppManageLayout = (FrameLayout) findViewById(IdRes.app_manage_container);

		// Needs mUpgradePointImageView, found above, and must precede setMainTab so its posted
		// check sees the tab chosen during onCreate.
		initUpgradeNum();

		updateLastEnterMarketTime();

		// Removed again in onDestroy, together with the push record listener below.
		DownloadManager.getInstance().addListener(this);
		setRootStatue();

		PushRecordManager.getInstance().addListener(this);
		appsDailog = new RecommendationPanel(this);
		// The must-have list's first-run check (message 10), handled once the tabs show.
		featureswidget = new NeedListTipHandler(this, this);
		Message needList = Message.obtain();
		needList.what = 10;
		UiInstance.getInstance().sendMessage(needList, featureswidget);

		//默认设置第一个tab
		setMainTab();

		// Runs after setMainTab so that intent handling (notifications, pushes, links) can switch
		// tabs or queue actions on top of the default tab.
		setStatusFromIntent(getIntent(), true);

		// Records the tab index set so far; later delayed switches are not reflected.
		StartupTimer.getInstance().setMainActivityCreateTime(System.currentTimeMillis());
		StartupTimer.getInstance().setFirstTabIndex(mCurrentTab);

		initCurrentManageStateType();

		// The downloaded-apps dialog is offered at most once per day; see
		// isNeedCheckDownloadAppState.
		if (isNeedCheckDownloadAppState()) {
			checkDownloadAppState(1);
		}
		// A launch from a shortcut marks badge display type 30, overriding what
		// setStatusFromIntent set.
		if (startFromShortCut()) {
			UpgradeBadgeView.setDisplayType(30);
		}
		// Unregistered in onDestroy when the shared receiver is not null.
		registerReceiver(HomeKeyHelper.receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

		// Both checks read the launch intent and can move the screen to the manager tab after the
		// intent handling above.
		tryJump2TimeFlowTab();
		gotoLieBaoWifi();
		YesterdayReportLoader.addHandler(mHandler);
		UpgradeDialogHelper2.showUpgradeDialog(this);
	}

	/**
	 * When the launch intent carries the boolean extra "fromLieBaoWifi", drops the recommendation
	 * panel so no recommendation request is made on the switch, asks the management fragment to
	 * run its pending check, and opens the manager tab; onNewIntent calls it again for each new
	 * intent.
	 */
	private void gotoLieBaoWifi() {
		if (getIntent().getBooleanExtra("fromLieBaoWifi", false)) {
			appsDailog = null;
			if (mAppManageFragment != null) {
				mAppManageFragment.setHasPendingCheck(true);
			}
			setMainTabCurrentTab(INDEX_MANAGER);
		}
	}

	/**
	 * A "guide" source opens the manager tab and drops the recommendation panel; the same source
	 * also suppresses the download card in setMainTabCurrentTab and marks the management fragment
	 * first-visible.
	 */
	private void tryJump2TimeFlowTab() {
		String source = getIntent().getStringExtra("source");
		if (!TextUtils.isEmpty(source) && "guide".equals(source)) {
			appsDailog = null;
			setMainTabCurrentTab(INDEX_MANAGER);
		}
	}

	/**
	 * Chooses the search tab once if isFromSearch is set, clearing the flag, and the
	 * recommendation tab otherwise.
	 */
	private void setMainTab() {
		if (isFromSearch) {
			isFromSearch = false;
			setMainTabCurrentTab(INDEX_SEARCH);
		} else {
			setMainTabCurrentTab(INDEX_RECOMMENDATION);
		}
	}

	/**
	 * 设置Root状态
	 */
	private void setRootStatue() {
		// The root check runs only below LOLLIPOP and when AppConfig asks for it; a known-root
		// result is stored at once, otherwise RootChecker reports later through mRootListener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && AppConfig.needRootCheck()) {
			if (RootChecker.isRootAvailable()) {
				AppConfig.setRootAvailable(true);
			} else {
				RootChecker.getInstance().checkRoot(mRootListener);
			}
		}
	}

	/**
	 * Refreshes usage data, schedules any forced-upgrade popup, runs queued resume actions and
	 * finishes a list load deferred from onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		isActive = true;
		MainTabActivity.isShow = true;

		UiInstance.getInstance().onActivityResume(this);

		YesterdayReportLoader.requestReportUpdate();
		updateAppTimeData();

		// The flag is written only on the first entry and stays set afterwards.
		if (!FlagStore.getFlag("enter_MainTabActivity")) {
			FlagStore.setFlag("enter_MainTabActivity", true);
		}

		if (AppConfig.getInt("firstShowSettingRedPos") == 1) {
		}

		mIsShowForceTip = false;
		// 强制更新
		if (UpgradeController.getInstance().isMandatory()) {
			// A mandatory upgrade with status above 10 schedules the downloading popup (message 2)
			// after 400 ms; one with upForce 1 and status below 10 schedules the update popup
			// (message 1) with its info; status exactly 10 schedules nothing.
			UpdateInfo updateInfo = UpgradeController.getInstance().getUpgradeInfo();
			if (updateInfo != null && updateInfo.getStatus() > 10) {
				mIsShowForceTip = true;
				Message msg = Message.obtain();
				msg.what = 2;
				UiInstance.getInstance().sendMessageDelayed(msg, 400L, this);
			} else if (updateInfo != null && updateInfo.getUpForce() == 1 && updateInfo.getStatus() < 10) {
				mIsShowForceTip = true;
				Message msg = Message.obtain();
				msg.obj = UpgradeController.getInstance().getUpgradeInfo();
				msg.what = 1;
				UiInstance.getInstance().sendMessageDelayed(msg, 400L, this);
			}
		} else if (AppConfig.getInt("featurestimes") >= 1 && UpgradeBadgeView.getDisplayType() != 6
				&& isFirstOnResume) {
			isFirstOnResume = false;
		}
		// Resets the stored background time each time the screen comes to the front.
		AppConfig.setBackgroundTime(0L);

		// Runs queued actions in order and then discards the list, so actions posted during this
		// loop's run start a fresh list for the next resume.
		if (mResumePendingAction != null) {
			for (Runnable r : mResumePendingAction) {
				r.run();
			}

			mResumePendingAction.clear();
			mResumePendingAction = null;
		}

		// mLoadDataType is set to 0 or 1 by setStatusFromIntent on first creation after a reduced
		// load; the full load for that type runs here on the first resume and the reset to -1
		// keeps it from running again.
		if (mLoadDataType == 0 || mLoadDataType == 1) {
			AppUpgradeManager2.getInstance().loadData(mLoadDataType, false);
			mLoadDataType = -1;
		}
	}

	private void updateAppTimeData() {
		ScreenUnlockCache.refresh();
		AppStatCache.refresh();
	}

	@Override
	protected void onPause() {
		super.onPause();
		isActive = false;
	}

	/**
	 * UiInstance is told of the pause in onStop, not onPause, so it treats the screen as away only
	 * once it is no longer visible.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		UiInstance.getInstance().onActivityPause();
	}

	/**
	 * From HONEYCOMB up the superclass is not called, so no fragment state is saved; onCreate
	 * always builds fresh fragments, and transactions use commitAllowingStateLoss.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			super.onSaveInstanceState(outState);
		}
	}

	private void checkSelfUpdate() {
		UpgradeController upgradeController = UpgradeController.getInstance();

		if (upgradeController.canRequest(1)) {
			initSelfUpdListener();

			UpgradeController.setListener(mSelfUpdListener);
			upgradeController.requestUpgrade(mSelfUpdListener.getState());
		}
	}

	private void initSelfUpdListener() {
		if (mSelfUpdListener == null) {
			mSelfUpdListener = new UpgradeListener() {
				// The automatic check asks with state 1, as checkSelfUpdate's canRequest(1).
				@Override
				public int getState() {
					return 1;
				}

				@Override
				public void onStateChanged(final int result, final UpdateInfo updateInfo) {

				}
			};
		}
	}

	/**
	 * Removes the self-upgrade listener from UpgradeController and drops it; does nothing when
	 * none was created.
	 */
	final void unregisterSelfUpdListener() {
		if (null != mSelfUpdListener) {
			UpgradeController.clearListener(mSelfUpdListener);
			mSelfUpdListener = null;
		}
	}

	/**
	 * Example: 50 installed apps gives 1, 51 gives 2.
	 */
	private void initCurrentManageStateType() {
		if (AppListStats.getAppCount() <= 50) {
			mManageStateType = 1;
		} else {
			mManageStateType = 2;
		}
	}

	/**
	 * Adds one blank item so the options menu exists; onMenuOpened below keeps the system menu
	 * from showing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("");
		return true;
	}

	/**
	 * 防止弹出默认的menu
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		return false;
	}

	/**
	 * Reused instances handle a new launch without re-creating fragments or reloading the upgrade
	 * list.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent first, because gotoLieBaoWifi, setMainTabCurrentTab and
		// showAppManageFragment read getIntent() rather than the parameter.
		setIntent(intent);
		setStatusFromIntent(intent, false);
		gotoLieBaoWifi();
	}

	/**
	 * 根据Intent设置当前状态
	 * @param intent
	 * @param isFirstCreated 是否第一次被自己创建
	 */
	@SuppressWarnings("unchecked")
	private void setStatusFromIntent(Intent intent, boolean isFirstCreated) {
		// Works in two stages: first it pulls a market link from the data URI or the
		// "SerializableParam" map and extracts a package name, then it branches on a source string
		// to set the badge display type, open pages or queue management actions. skipPathJump
		// records whether a branch handled the launch; if not, jumpFromPath runs the pending
		// management action. On first creation it also picks a full or reduced upgrade-list load.
		boolean skipPathJump = false;
		boolean isUrlInviteCode = false;
		boolean fromOwnWebView = false;
		String packageName = null;
		String source = null;

		//如果intent为空，或者intent.getFlags()==1048576则不处理
		if (null != intent && (0x00100000 & intent.getFlags()) != 1048576) {
			// Entered only for a non-null intent whose flags have bit 0x00100000 clear; 0x00100000
			// equals 1048576, so the comparison is false exactly when that bit is set.
			String url = null;
			new PathTracker().addTab(new TabItem(getString(StringRes.main_tab_name), 11, 0));

			// A data URI counts as an invite link; the base package of the top task
			// (getRunningTasks(1) gives at most one) is recorded in mFilterPkName.
			if (intent.getDataString() != null) {
				url = intent.getDataString();
				isUrlInviteCode = true;
				ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				List<ActivityManager.RunningTaskInfo> runningTask = manager.getRunningTasks(1);
				if (!(runningTask == null || runningTask.isEmpty())) {
					ActivityManager.RunningTaskInfo cinfo = runningTask.get(0);
					if (cinfo != null) {
						mFilterPkName = cinfo.baseActivity.getPackageName();
					}
				}
			} else if (null != intent.getExtras()) {
				// Reads getIntent() rather than the parameter; both callers make them the same
				// object, onNewIntent by calling setIntent first.
				HashMap<String, Object> param = (HashMap<String, Object>) getIntent().getExtras().get("SerializableParam");
				if (null != param) {
					url = (String) param.get("dataString");
					//CMS市场详情和下载页规范地址
					if (!StringUtil.isBlank(url) && (url.contains("marketlink://www.marketlink.example") || url.contains("market://details"))) {
						// A link opened from the app's own web view is not treated as an invite
						// and sets display type 9; any other market link is.
						if (param.get("fromOwnWebView") != null && (((String) param.get("fromOwnWebView")).equals("true"))) {
							fromOwnWebView = true;
							isUrlInviteCode = false;
							UpgradeBadgeView.setDisplayType(9);
						} else {
							isUrlInviteCode = true;
						}
					}
				}
			}

			// Only market detail links reach the parsing below; a link with "id=" names a package,
			// one with both "dataPath=" and "title=" only sets the invite flag.
			if (!StringUtil.isBlank(url) && (url.contains("marketlink://www.marketlink.example") || url.contains("market://details"))) {
				if (!StringUtil.isBlank(url) && url.contains("id=")) {//详情页和下载页跳转
					if (!fromOwnWebView) {
						isUrlInviteCode = true;
					} else {
						isUrlInviteCode = false;
					}
					int startIndex = url.indexOf("id=") + "id=".length();
					int endIndex = url.indexOf("&", startIndex);
					packageName = url.substring(startIndex, endIndex < 0 ? url.length() : endIndex);

					// For any package but the hard-coded one, requests its details through
					// mDetailCallBack, passing the installed copy's signature if known and an
					// empty string otherwise; for the hard-coded package the source is forced so
					// the launch branch below handles it.
					if (!url.contains("id=" + "com.drarivik.kbatterydoctor")) {
						if (!StringUtil.isBlank(packageName)) {
							AppInfo app = AppUpgradeManager2.getInstance().getApp(packageName);
							String signatureSha1 = app != null ? app.getSignatureSha1() : "";

							HashMap<String, Object> dataMap = new HashMap<String, Object>();
							dataMap.put("id", 0);
							dataMap.put("pkname", packageName);
							dataMap.put("signaturesha1", signatureSha1);

							if (null != intent.getExtras()) {
								HashMap<String, Object> param = (HashMap<String, Object>) intent.getExtras().get("SerializableParam");
								if (null != param) {
									String title = (String) param.get("title");
									mDetailCallBack.setLabel(title);
								}
							}
							AppManager.getInstance().loadImageWithParams(0, mDetailCallBack, 1, dataMap);
						}
						// Cleared so the source is read from the "from" extra below.
						source = null;
					} else {
						source = "kbatterydoctorlaunch";
						packageName = "com.drarivik.kbatterydoctor";
					}
					// Records whether the link asked for automatic download, e.g. "com.a.b" mapped
					// to true for the link above.
					mAutoDownloadMap.put(packageName, url.contains("auto=1"));
				} else if (!StringUtil.isBlank(url) && url.contains("dataPath=") && url.contains("title=")) {//其它页跳转
					if (!fromOwnWebView) {
						isUrlInviteCode = true;
					} else {
						isUrlInviteCode = false;
					}
				}
			}
		}

		// A source set by link parsing wins over the "from" extra.
		if (null != intent && StringUtil.isBlank(source)) {
			source = intent.getStringExtra("from");
		}

		// Same flag test as above; without a source, or with the bit set, the else branch at the
		// end chooses only a display type and a load.
		if (null != source && null != intent && (0x00100000 & intent.getFlags()) != 1048576) {
			final PathTracker tracker = new PathTracker();
			tracker.addTab(new TabItem(getString(StringRes.main_tab_name), 11, 0));

			// A self-upgrade notification queues the update popup (message 1) after one second and
			// reports action 4 for a forced upgrade, 2 otherwise; it sets skipPathJump even when
			// the bundle is missing.
			if (source.equals("selfUpdNotification")) {
				Bundle b = intent.getBundleExtra("verData");
				skipPathJump = true;
				if (null != b) {
					UpgradeBadgeView.setDisplayType(6);
					UpdateInfo updateInfo = new UpdateInfo(b);
					Message msg = Message.obtain();
					msg.obj = updateInfo;
					msg.what = 1;
					UiInstance.getInstance().sendMessageDelayed(msg, 1000L, this);
					if (1 == updateInfo.getUpForce()) {
						KInfocHelper.reportUserAction(4, "");
					} else {
						KInfocHelper.reportUserAction(2, "");
					}
				}
			} else if ("UpgradeNotification".equals(source)) {
				// The upgrade, download and uninstall notifications below set a badge display
				// type, pass a scan source to the management fragment and, for upgrades, queue a
				// pending action in AppUpgradeFragment's static fields; skipPathJump stays false,
				// so jumpFromPath later runs that action.
				AppUpgradeManager2.getInstance().updateLastClickAllTime();
				UpgradeBadgeView.setDisplayType(1);
				doFromPath(1);
				AppUpgradeFragment.setPendingAction(1);
				AppUpgradeFragment.sFirstMask = intent.getIntExtra("auto", 0);
				KInfocHelper.reportUserAction(100, intent.getExtras().getString("title"));
			} else if ("UpgradeQuitAppNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(1);
				doFromPath(1);
				AppUpgradeFragment.setPendingAction(4);
				AppUpgradeFragment.sSecondMask = intent.getIntExtra("auto", 0);
				AppUpgradeFragment.sPendingPkgName = intent.getStringExtra("pkName");
				KInfocHelper.reportUserAction(106, intent.getExtras().getString("title"));
			} else if ("UpgradeInstallAppNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(1);
				doFromPath(1);
				AppUpgradeFragment.setPendingAction(4);
				AppUpgradeFragment.sSecondMask = intent.getIntExtra("auto", 0);
				AppUpgradeFragment.sPendingPkgName = intent.getStringExtra("pkName");
				KInfocHelper.reportUserAction(107, intent.getExtras().getString("title"));
			} else if ("UpgradeNotificationApp".equals(source)) {
				UpgradeBadgeView.setDisplayType(10);
				doFromPath(1);
				AppUpgradeFragment.setPendingAction(2);
				AppUpgradeFragment.sSecondMask = intent.getIntExtra("auto", 0);
				AppUpgradeFragment.sPendingPkgName = intent.getStringExtra("pkName");
				KInfocHelper.reportUserAction(101, intent.getExtras().getString("title"));
			} else if ("DownloadingNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(4);
				doFromPath(4);
				KInfocHelper.reportUserAction(102, "");
			} else if ("AccessibilityServiceConnected".equals(source)) {
				// Starts installing the file named in the extras at once, without switching tabs.
				String downPath = intent.getStringExtra("downPath");
				String pkgName = intent.getStringExtra("apkName");
				AppInstallHelper.startInstall(downPath, pkgName);
			} else if ("PauseNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(5);
				doFromPath(5);
			} else if ("DownloadedNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(11);
				doFromPath(11);
				KInfocHelper.reportUserAction(104, "");
			} else if ("UninstallNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(1);
				doFromPath(1);
				AppUpgradeFragment.setPendingAction(1);
				AppUpgradeFragment.sFirstMask = intent.getIntExtra("auto", 0);
				KInfocHelper.reportUserAction(105, intent.getExtras().getString("title"));
			} else if ("CMSAppUpgrade".equals(source)) {
				UpgradeBadgeView.setDisplayType(1);
				doFromPath(1);
				AppUpgradeFragment.setPendingAction(3);
			} else if (source.equals("PushNotification")) {
				// Push notifications branch on the action number: 10000–10100 open template page
				// 19, 10101–10200 a web page, 10201–10300 a detail page, 10303 and 10304 special
				// cases, 10401–10500 a sub-source and page action; any other value only skips the
				// path jump.
				int action = intent.getIntExtra("action", -1);
				int notificationId = intent.getIntExtra("notificationid", -1);
				String createTime = intent.getStringExtra("createTime");
				int id = intent.getIntExtra("id", -1);
				int showType = intent.getIntExtra("showType", -1);
				String pushTitle = "";
				int miPushId = intent.getIntExtra("miPushId", 0);
				int popId = intent.getIntExtra("popid", 0);
				// A nonzero miPushId means the push came through MiPushHelper, which reports the
				// click.
				if (miPushId != 0) {
					MiPushHelper.reportClick(this, miPushId, popId, intent.getExtras().getString("title"));
				}
				// The title can hold HTML markup; it is converted to plain text before being
				// reported and passed on.
				if (10000 <= action && action <= 10100) {
					UpgradeBadgeView.setDisplayType(8);
					HashMap<String, Object> everychoiceTemplate = (HashMap<String, Object>) intent.getExtras().get(
							"everychoiceTemplate");
					pushTitle = (String) everychoiceTemplate.get("title");
					everychoiceTemplate.put("title", Html.fromHtml(pushTitle).toString());
					everychoiceTemplate.put("areacode", String.valueOf(600));
					KInfocHelper.reportUserAction(8, (String) everychoiceTemplate.get("title"));
					UiInstance.getInstance().startActivity(19, 1, everychoiceTemplate, tracker, this);
					skipPathJump = true;
				} else if (10201 <= action && action <= 10300) {
					// A detail push arriving with an invite link sets display type 15 instead of
					// 7.
					if (isUrlInviteCode) {
						UpgradeBadgeView.setDisplayType(15);
					} else {
						UpgradeBadgeView.setDisplayType(7);
					}
					AppDetailData appdetail = (AppDetailData) intent.getExtras().get("appdetailTemplate");
					appdetail.setEntryPage(205);
					appdetail.setContent1("n");
					appdetail.setContent2("n");
					AppDetailActivity.setFromPath(1);
					UiInstance.getInstance().startActivity(1, 1, appdetail, tracker, this);
					KInfocHelper.reportUserAction(7, intent.getExtras().getString("title"));
					skipPathJump = true;
				} else if (10101 <= action && action <= 10200) {
					UpgradeBadgeView.setDisplayType(9);
					HashMap<String, Object> webviewTemplate = (HashMap<String, Object>) intent.getExtras().get("webviewTemplate");
					webviewTemplate.put("source_from", String.valueOf(0));
					UiInstance.getInstance().startActivity(20, 1, webviewTemplate, tracker, this);
					KInfocHelper.reportUserAction(6, (String) webviewTemplate.get("title"));
					skipPathJump = true;
				} else if (10303 == action) {
					if (null != intent) {
						pushTitle = intent.getStringExtra("title");
					}
					KInfocHelper.reportString("2_" + getResources().getString(StringRes.main_tab_name)
							+ "_" + pushTitle);
					// Only id 10720 does more than report: it opens the app through UiUtil when
					// its package is installed, otherwise opens its detail page with a download
					// hint, and then deletes the push record.
					if (id == 10720) {
						if (AppUpgradeManager2.getInstance().hasApp(UiUtil.wechatPackage)) {
							UiUtil.openWechatOrUrl(this, null);
						} else {
							AppDetailData appdetail = new AppDetailData();
							appdetail.setAppId(10720); //微信id
							appdetail.setBrand(1); //默认品牌
							appdetail.setDownloadType(-2); //默认下载
							appdetail.setDisplayMode(50001);
							appdetail.setEntryPage(10);
							appdetail.setContent1("n");
							appdetail.setContent2("n");
							PathTracker tracker2 = new PathTracker();

							UiInstance.getInstance().startActivity(1, 1, appdetail, tracker2, this);

							BasicActivity.showToast(getResources().getString(StringRes.app_download_tip), Toast.LENGTH_SHORT);//提示一下
						}
						PushRecordManager.getInstance().deleteRecord(action, createTime);
						PushRecordManager.getInstance().removeBeanFromList(action, createTime);
						KInfocHelper.reportUserAction(11, pushTitle);
					}
					skipPathJump = true;
				} else if (10304 == action) {
					skipPathJump = true;
				} else if (10401 <= action && action <= 10500) {
					// subFrom picks the display type, scan source and report code; 1 and 4 share
					// display type 23 but report 19 and 21, and other values set nothing.
					int subFrom = intent.getExtras().getInt("subfrom");
					pushTitle = intent.getExtras().getString("title");
					if (pushTitle == null) pushTitle = "";

					switch (subFrom) {
					case 0:
						UpgradeBadgeView.setDisplayType(22);
						doFromPath(22);
						KInfocHelper.reportUserAction(18, pushTitle);
						break;
					case 1:
						UpgradeBadgeView.setDisplayType(23);
						doFromPath(23);
						KInfocHelper.reportUserAction(19, pushTitle);
						break;
					case 2:
						UpgradeBadgeView.setDisplayType(24);
						doFromPath(24);
						KInfocHelper.reportUserAction(20, pushTitle);
						break;
					case 4:
						UpgradeBadgeView.setDisplayType(23);
						doFromPath(23);
						KInfocHelper.reportUserAction(21, pushTitle);
						break;
					default:
						break;
					}

					// pageAction decides where the push leads; only case 2 (install) leaves
					// skipPathJump false, so the management action also runs.
					int pageAction = intent.getExtras().getInt("pageAction");

					switch (pageAction) {

					case 0: // 通用webView
					{
						HashMap<String, Object> webviewTemplate = (HashMap<String, Object>) intent.getExtras().get("webviewTemplate");
						webviewTemplate.put("source_from", String.valueOf(0));
						UiInstance.getInstance().startActivity(20, 1, webviewTemplate, tracker, this);
						skipPathJump = true;
					}
					break;

					case 1: // 应用详情页
					{
						AppDetailData appdetail = (AppDetailData) intent.getExtras().get("appdetailTemplate");
						appdetail.setEntryPage(205);
						appdetail.setContent1("n");
						appdetail.setContent2("n");
						UiInstance.getInstance().startActivity(1, 1, appdetail, tracker, this);
						skipPathJump = true;
					}
					break;

					case 2: // 安装app
					{
						String pkName = intent.getExtras().getString("pkName");
						intent.getExtras().getString("sha1");
						// The app id defaults to 0 when absent; the lookup result goes to
						// mOpenOrInstallAppCallBack.
						int appid = intent.getExtras().getInt("appId", 0);

						HashMap<String, Object> dataMap = new HashMap<String, Object>();
						dataMap.put("id", appid);
						dataMap.put("pkname", pkName);
						dataMap.put("signaturesha1", "");

						AppManager.getInstance().loadImageWithParams(0, mOpenOrInstallAppCallBack, 1, dataMap);

						skipPathJump = false;
						// Makes jumpFromPath defer through a delayed message rather than run the
						// pending action at once.
						isPushDownload = true;
					}
					break;

					case 3: // 跳转第三方
					{
						String pageUrl = intent.getExtras().getString("pageUrl");
						PackageUtils.openUrl(this, pageUrl);

						skipPathJump = true;
					}
					break;

					default:
						skipPathJump = true;
						break;
					}
				} else {
					skipPathJump = true;
				}

				// Expects the createTime extra to be a decimal string, as Long.parseLong requires;
				// every push action removes its message id and stores its title, including the
				// ranges that only skip the path jump.
				PushMessageIdManager.getInstance().removeMessage(notificationId, Long.parseLong(createTime), action);

				DbTextHelper.insert(DbTextHelper.createEntry(pushTitle, action));

				// 已读推送
				if (showType == 2) {
					// Push records shown with showType 2 are marked read when opened.
					PushRecordManager.getInstance().markRecordRead(action, createTime);
				}
			} else if ("kbatterydoctorlaunch".equals(source)) {
				// Opens the detail page of the hard-coded app, with auto download when its market
				// link carried "auto=1" in mAutoDownloadMap.
				UpgradeBadgeView.setDisplayType(12);
				skipPathJump = true;

				AppDetailData appdetail = new AppDetailData();
				appdetail.setAppId(318217);
				appdetail.setBrand(1);
				appdetail.setDownloadType(-2);
				appdetail.setEntryPage(204);
				appdetail.setContent1("n");
				appdetail.setContent2("n");

				Boolean autoDownload = mAutoDownloadMap.get("com.drarivik.kbatterydoctor");
				if (autoDownload != null && autoDownload) {
					appdetail.setAutoDownload(true);
				}
				appdetail.setDisplayMode(50002);

				UiInstance.getInstance().startActivity(1, 1, appdetail, tracker, this);
			} else if ("active".equals(source)) {
				// Action 10305 opens a web page and leaves skipPathJump false; any other action
				// shows the notice only when the stored active expiry time has passed.
				int action = intent.getIntExtra("action", -1);

				if (10305 == action) {
					UpgradeBadgeView.setDisplayType(25);
					HashMap<String, Object> webviewTemplate = (HashMap<String, Object>) intent.getExtras().get("webviewTemplate");
					String title = (String) webviewTemplate.get("title");
					webviewTemplate.put("source_from", String.valueOf(0));
					UiInstance.getInstance().startActivity(20, -1, webviewTemplate, tracker, this);
					KInfocHelper.reportUserAction(12, title);

					skipPathJump = false;
				} else {
					if (isUrlInviteCode) {
						UpgradeBadgeView.setDisplayType(15);
					}
					skipPathJump = true;
					if (AppConfig.getActiveExpireTime() <= System.currentTimeMillis()) {
						Toast.makeText(MainTabActivity.this, getResources().getString(StringRes.active_notice), Toast.LENGTH_SHORT).show();
					}
				}
			} else if ("clearmaster".equals(source)) {
				// Notify types 14 and 15 get their own display types, others 14; the switch to the
				// manager tab is delayed 700 ms.
				int notifyType = intent.getIntExtra("notify_type", -1);
				if (14 == notifyType) {
					UpgradeBadgeView.setDisplayType(16);
				} else if (15 == notifyType) {
					UpgradeBadgeView.setDisplayType(17);
				} else {
					UpgradeBadgeView.setDisplayType(14);
				}
				skipPathJump = true;

				UiInstance.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						setMainTabCurrentTab(INDEX_MANAGER);
					}
				}, 700L);
			} else if ("MediaTransferNotification".equals(source)) {
				// Unlike the branch above, keeps skipPathJump false, so the pending management
				// action also runs.
				UpgradeBadgeView.setDisplayType(21);
				doFromPath(21);
				UiInstance.getInstance().postDelayed(new Runnable() {
					@Override
					public void run() {
						setMainTabCurrentTab(INDEX_MANAGER);
					}
				}, 700L);
			} else if ("MemScanNotification".equals(source)) {
				// Switches to the manager tab before choosing the sub tab, because showing the
				// fragment resets it to sub tab 0 when already added; 2 selects the memory page
				// here and 3 the package-clean page below.
				UpgradeBadgeView.setDisplayType(33);
				doFromPath(33);
				KInfocHelper.reportUserAction(109, intent.getStringExtra("title"));
				setMainTabCurrentTab(INDEX_MANAGER);
				if (mAppManageFragment != null) {
					mAppManageFragment.setManageTab(2);
				}
			} else if ("PkgCleanScanNotification".equals(source)) {
				UpgradeBadgeView.setDisplayType(34);
				doFromPath(34);
				KInfocHelper.reportUserAction(110, intent.getStringExtra("title"));
				setMainTabCurrentTab(INDEX_MANAGER);
				if (mAppManageFragment != null) {
					mAppManageFragment.setManageTab(3);
				}
			}

			// Marks the upgrade badge visible, which suppresses the download card on the next tab
			// switch and makes back on the manager tab return to recommendations.
			if (!skipPathJump) {
				UpgradeBadgeView.isVisible = true;
				jumpFromPath();
			}
			// On first creation a handled path jump does the full load now; otherwise a reduced
			// load runs now and mLoadDataType 1 lets onResume finish it.
			if (isFirstCreated) {
				if (!skipPathJump) {
					AppUpgradeManager2.getInstance().loadData(1, false);
					mLoadDataType = -1;
				} else {
					AppUpgradeManager2.getInstance().loadDataWithNoSignatureMd5();
					mLoadDataType = 1;
				}
			}
		} else {
			// With no package from a link, the "inactive" extra gives type 18, a "desk_search"
			// search extra 19, the game-box flag 20 and anything else 2; a link package gives 15
			// unless it came from the own web view.
			if (packageName == null) {
				String activeStr = intent.getStringExtra("inactive");
				if (!StringUtil.isBlank(activeStr) && "inactive".equals(activeStr)) {
					UpgradeBadgeView.setDisplayType(18);
					KInfocHelper.reportUserAction(16, "");
				} else {
					if (!StringUtil.isBlank(intent.getStringExtra("search")) && "desk_search".equals(intent.getStringExtra("search"))) {
						UpgradeBadgeView.setDisplayType(19);
					} else if (isFromGameBox) {
						UpgradeBadgeView.setDisplayType(20);
					} else {
						UpgradeBadgeView.setDisplayType(2);
					}
				}
			} else if (!fromOwnWebView) {
				UpgradeBadgeView.setDisplayType(15);
			} else {
				UpgradeBadgeView.setDisplayType(2);
			}

			// mLoadDataType 0 makes onResume run loadData(0) after this reduced load.
			if (isFirstCreated) {
				AppUpgradeManager2.getInstance().loadDataWithNoSignatureMd5();
				mLoadDataType = 0;
			}
			// An invite link overrides whichever display type was chosen above.
			if (isUrlInviteCode) {
				UpgradeBadgeView.setDisplayType(15);
			}
		}
	}

	/**
	 * Tells the management fragment which notification led here; does nothing once the fragment
	 * reference is cleared.
	 */
	private void doFromPath(int fromPath) {
		if (mAppManageFragment != null) {
			mAppManageFragment.setScanSource(fromPath);
		}
	}

	/**
	 * Runs the pending action at once only when the fragment is attached and no push install is in
	 * progress; otherwise clears the push flag and retries once after FROM_DELAY_MILLIS through
	 * MSG_INTENT_FROM, which handleMessage runs only if the fragment is attached by then.
	 */
	private void jumpFromPath() {
		if (mAppManageFragment != null) {
			if (mAppManageFragment.isAdded() && !isPushDownload) {
				mAppManageFragment.openPendingAction();
			} else {
				isPushDownload = false;
				Message msg = Message.obtain();
				msg.what = MSG_INTENT_FROM;
				UiInstance.getInstance().sendMessageDelayed(msg, FROM_DELAY_MILLIS, MainTabActivity.this);
			}
		}
	}

	/**
	 * Receives the selection from the confirm dialog; an empty list or one whose first element is
	 * not an AppInfo does nothing.
	 */
	public void installApps(Object selectedList) {
		@SuppressWarnings("unchecked")
		ArrayList<Object> appsList = (ArrayList<Object>) selectedList;
		int listlen = appsList.size();
		if (listlen == 0 || appsList.get(0) == null || !(appsList.get(0) instanceof AppInfo)) {
			return;
		}
		// Fewer than four apps start downloading directly from the last one to the first (three
		// apps give indices 2, 1, 0); four or more open list activity 41 instead.
		if (listlen < 4) {
			for (int i = listlen - 1; i >= 0; i--) {
				AppInfo appinfo = (AppInfo) appsList.get(i);
				if (appinfo != null) {
					DownloadManager.getInstance().startDownloadTask(this, appinfo, false, true, null, null, null, false);
				}
			}
		} else {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("title", getString(StringRes.downloaded_apps_title));
			param.put("source", String.valueOf(3));

			UiInstance.getInstance().startActivity(41, 1, param, null, this);
		}
	}

	/**
	 * 86400000 ms is 24 × 60 × 60 × 1000, one day; e.g. a last popup 23 hours ago returns false,
	 * 25 hours ago true.
	 */
	public boolean isNeedCheckDownloadAppState() {
		AppMarketPreferences pref = new AppMarketPreferences();
		long lastPopTime = pref.getLong2("LastAppInstallDialogPopTime", 0L);
		if (System.currentTimeMillis() - lastPopTime < 86400000L) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the downloaded-apps confirm dialog unless the list is empty or the recommendation
	 * panel can show its own dialog; the popup time is saved only when the dialog is shown.
	 */
	public void checkDownloadAppState(final int from) {
		final ArrayList<AppInfo> downloadedAppList = getDownloadedApps();
		if (downloadedAppList != null && downloadedAppList.size() > 0) {
			// 若主推荐数据当前正在展示，则不再跳出应用下载弹窗
			if (appsDailog != null && appsDailog.canShowDialog()) {
				return;
			}
			DialogHelper.showConfirmAppList(
					this,
					downloadedAppList,
					new OnInstallAppListener() {
						@Override
						public void onInstall(Object selectedList) {
							installApps(selectedList);
						}
					});

			AppMarketPreferences pref = new AppMarketPreferences();
			long currentTime = System.currentTimeMillis();
			pref.getEditor().putLong("LastAppInstallDialogPopTime",
					currentTime).commit();
		}
	}

	/**
	 * Builds AppInfo rows from the downloading table, keeping only entries in download type 2 or
	 * 8, sorted by DownloadTimeComparator; returns an empty list, not null, when the query gives
	 * nothing.
	 */
	@SuppressWarnings("unchecked")
	private ArrayList<AppInfo> getDownloadedApps() {
		ArrayList<AppInfo> downloadedList = new ArrayList<AppInfo>();

		ArrayList<DownloadInfo> downloadingList = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
				SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		if (downloadingList != null) {
			for (int i = 0; i < downloadingList.size(); i++) {
				DownloadInfo appDownLoadInfo = downloadingList.get(i);
				// The market's own package is left out, compared without case.
				if (appDownLoadInfo.getPkname().compareToIgnoreCase(getPackageName()) == 0)
					continue;
				AppInfo appInfo = new AppInfo();
				appInfo.setId(appDownLoadInfo.getAppid());
				appInfo.setUpgradeListbean(appDownLoadInfo.getIsupgrade() == 1);
				appInfo.setDownLoadType(appDownLoadInfo.getDownloadstate());
				appInfo.setSignatureType(appDownLoadInfo.signatureType);
				appInfo.setLogoUrl(appDownLoadInfo.getLogoUrl());
				appInfo.setName(appDownLoadInfo.getAppname());
				appInfo.setDownloadSuccessTime(appDownLoadInfo.getDownloadSuccessTime());
				appInfo.setTempprogressdata(appDownLoadInfo.getProgress());
				appInfo.setDownloadUrl(appDownLoadInfo.getDownlaodurl());
				appInfo.setPkname(appDownLoadInfo.getPkname());
				appInfo.setVersioncode(appDownLoadInfo.versionCode);
				// 为了显示进度条
				appInfo.setSize((int) appDownLoadInfo.getFileSize());
				// Signature type 4 marks a patch download: the file size is the patch size and the
				// total size comes from getAllSize.
				if (4 == appDownLoadInfo.getSignatureType()) {
					appInfo.setPatchSize(appDownLoadInfo.getFileSize());
					appInfo.setSize(appDownLoadInfo.getAllSize());
				}

				// Apps selected in the upgrade list are shown as waiting (type 8) whatever their
				// stored state.
				if (AppUpgradeFragment.sSelectedIds.contains(appDownLoadInfo.appid)) { //置等待状态
					appInfo.setDownLoadType(8);
				}

				if (appInfo.getDownLoadType() != 2
						&& appInfo.getDownLoadType() != 8) {
					continue;
				}
				downloadedList.add(appInfo);
			}

			// 根据完成的时间排序
			DownloadTimeComparator downloadTimeComparator = new DownloadTimeComparator();
			Collections.sort(downloadedList, downloadTimeComparator);
		}

		return downloadedList;
	}

	/**
	 * Turns a server AppBean2 into an AppInfo, marking it as an upgrade or not by comparing it
	 * with the installed copy, then overlays any matching row from the downloading table; the size
	 * is set last from the bean.
	 */
	@SuppressWarnings("unchecked")
	final AppInfo bindData(AppBean2 appBean) {
		AppInfo appInfo = new AppInfo();
		PathTracker path = new PathTracker();
		path.addTab(new TabItem(getString(StringRes.main_tab_name), 11, 0));
		appInfo.setTab1(path.getTab1());
		appInfo.setPath(path.getPath());
		appInfo.setAction(6);

		appInfo.setId(appBean.getAppId());
		appInfo.setName(appBean.getName());

		appInfo.setPkname(appBean.getPkname());
		appInfo.setMarketname(appBean.getMarkNameByStr());
		appInfo.setSignatureSha1(appBean.getSignatureSha1());
		appInfo.setOfficialSigSha1(appBean.getOfficialSigSha1());
		appInfo.setDownloadUrl(appBean.getDownloadUrl());
		appInfo.setVersion(appBean.getVersion());
		appInfo.setVersioncode(appBean.getVersionCode());
		appInfo.setmMinsdkVersion((short) (appBean.getMinsdkversion()));
		appInfo.setLastUpdateTime(appBean.getLastUpdateTime());
		appInfo.setSubCatalog(appBean.getSubCatalog());
		appInfo.setLogoUrl(appBean.getLogoUrl());
		appInfo.setmMarketAppId(appBean.getmMarketAppId());

		// 设置更新信息
		if (AppUpgradeManager2.getInstance().hasApp(appInfo.getPkname())) {
			// Nothing is decided when the installed copy has no signature, leaving upgrade flag
			// and download type at their defaults.
			AppInfo appInfoOld = AppUpgradeManager2.getInstance().getApp(
					appInfo.getPkname());
			if (appInfoOld != null && appInfoOld.getSignatureSha1() != null) {
				// 签名相同
				if (appInfoOld.getSignatureSha1().equals(
						appInfo.getSignatureSha1())) {
					// Same signature: an upgrade if the version code is higher, or equal with a
					// version string that compares greater; the comparison is by characters, so
					// "1.10" is not greater than "1.9" ('1' is below '9').
					if (appInfoOld.getVersioncode() < appInfo.getVersioncode()
							|| (appInfoOld.getVersioncode() == appInfo
									.getVersioncode()
									&& !TextUtils.isEmpty(appInfo.getVersion())
									&& !TextUtils
											.isEmpty(appInfoOld.getVersion()) && appInfo
									.getVersion().compareTo(
											appInfoOld.getVersion()) > 0)) {
						appInfo.setUpgradeListbean(true);
						appInfo.setSignatureType(0);
						AppUpgradeManager2.getInstance().syncAppFromCache(appInfo);
					} else {
						appInfo.setDownLoadType(3);
						appInfo.setUpgradeListbean(false);
					}
				} else {
					// 签名不同,检查本地APP是否系统应用
					if (!appInfoOld.getIsSysApp()
							&& appInfo.getCatalog() != 2
							&& (appInfo.getVersioncode() > appInfoOld
									.getVersioncode())) {
						// Different signature: an upgrade only for a non-system installed app,
						// catalog other than 2 and a higher version code; type 1, or 2 when the
						// new signature equals the official one.
						appInfo.setUpgradeListbean(true);
						appInfo.setSignatureType(1);
						if (appInfo.getSignatureSha1() != null
								&& appInfo.getSignatureSha1().equals(
										appInfo.getOfficialSigSha1())) {
							appInfo.setSignatureType(2);
						}
					} else {
						// Otherwise the app is shown as not upgradable with signature type 3.
						appInfo.setSignatureType(3);
						appInfo.setDownLoadType(3);
						appInfo.setUpgradeListbean(false);
					}
				}
			}
		}

		// 设置下载信息
		ArrayList<DownloadInfo> downloadingList = (ArrayList<DownloadInfo>) DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP", null,
				SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
		// Matches downloading rows by app id; a later matching row overwrites an earlier one.
		if (downloadingList != null) {
			for (int i = 0; i < downloadingList.size(); i++) {
				DownloadInfo appDownLoadInfo = downloadingList.get(i);
				if (appInfo.getId() == appDownLoadInfo.getAppid()) {
					// 1、刚好下载中有升级版本
					// 2、刚好下载过老版本
					if ((appDownLoadInfo.getDownloadstate() == 3
							&& appInfo.isUpgradeListbean() == true)
							|| (appDownLoadInfo.getDownloadstate() == 2
							&& appDownLoadInfo.versionCode != appInfo.getVersioncode())) {
						// A finished older download (state 3) when an upgrade exists, or a state-2
						// row for a different version, is reset to -2 with zero progress so it is
						// not shown as this version's download.
						appInfo.setDownLoadType(-2);
						appInfo.setTempprogressdata(0);
					} else {
						appInfo.setDownLoadType(appDownLoadInfo
								.getDownloadstate());
						appInfo.setTempprogressdata(appDownLoadInfo
								.getProgress());
					}
				}
			}
		}
		appInfo.setSize(appBean.getsizeInt());
		return appInfo;
	}

	/**
	 * Undoes onCreate's registrations and shuts the shared thread pool; the stack managers are
	 * released and nulled, so nothing may use them after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShow = false;
		YesterdayReportLoader.removeHandler(mHandler);
		UiInstance.getInstance().popActivity(this);
		// Clears the static handle only if no newer instance has replaced it.
		if (instance == this) {
			instance = null;
		}

		if (AppTimeState.isRunning()) {
			AppTimeState.setRunning(false);
		}

		UpgradeListUtils.clearListeners();
		ThreadPoolManager.getInstance().shutdown();
		DownloadManager.getInstance().removeListener(this);
		unregisterSelfUpdListener();
		PushRecordManager.getInstance().removeListener(this);

		mToptenFragmentController.release();
		mToptenFragmentController = null;
		mCategoryFragmentController.release();
		mCategoryFragmentController = null;
		mSearchFragmentController.release();
		mSearchFragmentController = null;

		if (mFragmentManager != null) {
			mAppManageFragment = null;
			mRecommendFragment = null;
			mFragmentManager = null;
		}
		// Drops InputMethodManager's references to this activity's views so it can be collected.
		fixInputMethodManagerLeak(this);
		if (null != HomeKeyHelper.receiver) {
			unregisterReceiver(HomeKeyHelper.receiver);
		}
	}

	private void initMenu() {
		mMenu = new MenuPopup(this);
		mMenu.setMenuListener(this);
	}

	/**
	 * Toggles the popup menu, passing the manage state type each time it opens.
	 */
	public void showMenu(boolean showAnimation) {
		if (mMenu.isShowing()) {
			mMenu.hide();
		} else {
			mMenu.setEntrySource(mManageStateType);
			mMenu.show(showAnimation);
		}
		if (mCurrentTab == INDEX_MANAGER) {
		}
	}

	//根据id设置tab状态
	final void setTabMenuOn(int index) {
		// Highlights the text and icon of the given tab and clears the rest; an index with no
		// case, such as INDEX_TIME, leaves the bar unchanged.
		int iNotSelectedColor = getResources().getColor(ColorRes.tab_text_normal);
		int iSelectedColor = getResources().getColor(ColorRes.tab_text_selected);

		if (index == INDEX_RECOMMENDATION) {
			mRecommendationTextView.setTextColor(iSelectedColor);
			mGameTextView.setTextColor(iNotSelectedColor);
			mApplicationTextView.setTextColor(iNotSelectedColor);
			mSearchTextView.setTextColor(iNotSelectedColor);
			mManagerTextView.setTextColor(iNotSelectedColor);

			mRecommendationImageView.setSelected(true);
			mGameImageView.setSelected(false);
			mApplicationImageView.setSelected(false);
			mSearchImageView.setSelected(false);
			mManagerImageView.setSelected(false);

		} else if (index == INDEX_TOPTEN) {

			mRecommendationTextView.setTextColor(iNotSelectedColor);
			mGameTextView.setTextColor(iSelectedColor);
			mApplicationTextView.setTextColor(iNotSelectedColor);
			mSearchTextView.setTextColor(iNotSelectedColor);
			mManagerTextView.setTextColor(iNotSelectedColor);

			mRecommendationImageView.setSelected(false);
			mGameImageView.setSelected(true);
			mApplicationImageView.setSelected(false);
			mSearchImageView.setSelected(false);
			mManagerImageView.setSelected(false);

		} else if (index == INDEX_CATEGORY) {
			mRecommendationTextView.setTextColor(iNotSelectedColor);
			mGameTextView.setTextColor(iNotSelectedColor);
			mApplicationTextView.setTextColor(iSelectedColor);
			mSearchTextView.setTextColor(iNotSelectedColor);
			mManagerTextView.setTextColor(iNotSelectedColor);

			mRecommendationImageView.setSelected(false);
			mGameImageView.setSelected(false);
			mApplicationImageView.setSelected(true);
			mSearchImageView.setSelected(false);
			mManagerImageView.setSelected(false);

		} else if (index == INDEX_MANAGER) {
			mRecommendationTextView.setTextColor(iNotSelectedColor);
			mGameTextView.setTextColor(iNotSelectedColor);
			mApplicationTextView.setTextColor(iNotSelectedColor);
			mSearchTextView.setTextColor(iNotSelectedColor);
			mManagerTextView.setTextColor(iSelectedColor);

			mRecommendationImageView.setSelected(false);
			mGameImageView.setSelected(false);
			mApplicationImageView.setSelected(false);
			mSearchImageView.setSelected(false);
			mManagerImageView.setSelected(true);

			// Opening the manager tab hides the upgrade red point and saves the time and count,
			// which holds it back for a day in updateUpgradeNumTextView.
			setUpdateRedPointHide();
		} else if (index == INDEX_SEARCH) {
			mRecommendationTextView.setTextColor(iNotSelectedColor);
			mGameTextView.setTextColor(iNotSelectedColor);
			mApplicationTextView.setTextColor(iNotSelectedColor);
			mSearchTextView.setTextColor(iSelectedColor);
			mManagerTextView.setTextColor(iNotSelectedColor);

			mRecommendationImageView.setSelected(false);
			mGameImageView.setSelected(false);
			mApplicationImageView.setSelected(false);
			mSearchImageView.setSelected(true);
			mManagerImageView.setSelected(false);

		}
	}

	/**
	 * Sends the fixed report bundle for the time entry, with area 6000 and the given action.
	 */
	private void sendAppTimeEntryReport(int action) {
		final Bundle parm = new Bundle();
		parm.putInt("area", 6000);
		parm.putInt("source", 2);
		parm.putString("apppage", getString(StringRes.app_time_name));
		parm.putInt("action", action);
		parm.putString("tabname", getString(StringRes.app_time_name));
		parm.putInt("softid", 0);
		parm.putString("content1", "n");
		parm.putString("content2", "n");
		parm.putInt("site", 0);

		KInfocHelper.reportData(parm);
	}

	/**
	 * Each Goto method hides every other content area before showing its own, so only one is
	 * visible after a switch.
	 */
	private void GotoRecommendationTab() {
		hideToptenFragment();
		hideCategoryFragment();
		hideSearchFragment();
		hideAppManageFragment();

		showRecommendFragment();
	}

	private void GotoTopTenTab() {
		hideRecommendFragment();
		hideCategoryFragment();
		hideSearchFragment();
		hideAppManageFragment();

		showToptenFragment();
	}

	private void GotoSearchTab() {
		hideRecommendFragment();
		hideCategoryFragment();
		hideToptenFragment();
		hideAppManageFragment();

		showSearchFragment();
	}

	/**
	 * Opens the time activity and, one second later, switches back to mPreTab; mCurrentTab holds
	 * INDEX_TIME until then.
	 */
	private void GotoTimeTab() {
		sendAppTimeEntryReport(REPORT_APP_TIME_ENTRY_ACTION_CLICK);
		UiInstance.getInstance().startActivity(51, 1, null, null, this);
		refreshTabStatus(mPreTab);
	}

	/**
	 * Returns whatever DialogHelper.dismissDefault reports; setMainTabCurrentTab treats true as a
	 * dialog being up and skips the download card.
	 */
	private boolean isDialogShow() {
		return DialogHelper.dismissDefault();
	}

	/**
	 * The switch runs one second later through UiInstance, so it may happen after the user has
	 * moved on.
	 */
	public void refreshTabStatus(final int index) {
		UiInstance.getInstance().postDelayed(new Runnable() {
			@Override
			public void run() {
				setMainTabCurrentTab(index);
			}
		}, 1000L);
	}

	private void GotoCategoryTab() {
		hideRecommendFragment();
		hideToptenFragment();
		hideAppManageFragment();
		hideSearchFragment();

		showCategoryFragment();
	}

	/**
	 * Reports the click before setTabMenuOn hides the red point, so the report still carries
	 * whether a red point was showing.
	 */
	private void GotoManagerTab() {
		ReportManagerRedPoint(REPORT_MANAGER_REDPOINT_ACTION_CLICK);
		hideRecommendFragment();
		updateTitleView();
		hideToptenFragment();
		hideCategoryFragment();
		hideSearchFragment();
		showAppManageFragment();
	}

	/**
	 * Gives the recommendation fragment the shared title layout before showing it;
	 * hideRecommendFragment takes it back.
	 */
	private void showRecommendFragment() {
		mRecommendLayout.setVisibility(View.VISIBLE);
		mRecommendFragment.setTitleLayout(mTitleLayout);
		mTitleLayout.setVisibility(View.VISIBLE);

		showFragment(mRecommendFragment);
		mRecommendFragment.onShow();
	}

	/**
	 * Creates the root fragment on first show only; later shows resume whatever fragment is on top
	 * of the stack.
	 */
	private void showToptenFragment() {
		if (!mToptenFragmentController.isRootSet()) {
			RecommendationFragment fragment = new RecommendationFragment();
			fragment.setPageSize(271);
			fragment.setTabType(2);
			mToptenFragmentController.replaceFragment(fragment);
		}
		mTopTenLayout.setVisibility(View.VISIBLE);
		mToptenFragmentController.resumeTop();
	}

	private void showCategoryFragment() {
		if (!mCategoryFragmentController.isRootSet()) {
			CatalogFragment fragment = new CatalogFragment();
			fragment.setCatalogId(13);
			fragment.setType(1);
			mCategoryFragmentController.replaceFragment(fragment);
		}
		mCategoryLayout.setVisibility(View.VISIBLE);
		mCategoryFragmentController.resumeTop();
	}

	private void showSearchFragment() {
		if (!mSearchFragmentController.isRootSet()) {
			SearchFragment fragment = new SearchFragment();
			fragment.setTipHeaderId(2);
			mSearchFragmentController.replaceFragment(fragment);
		}

		mSearchLayout.setVisibility(View.VISIBLE);
		mSearchFragmentController.resumeTop();
	}

	/**
	 * Styles the shared title for management (own background, feedback button, no back or menu
	 * button); hideAppManageFragment restores the normal background and hides feedback.
	 */
	private void showAppManageFragment() {
		setTabTitle("");
		mTitleLayout.setBackgroundResource(ColorRes.manage_title_background);
		mTitleLayout.setBackVisibility(View.GONE);
		mTitleLayout.setMenuButtonVisibility(View.GONE);
		mTitleLayout.setFeedbackVisibility(View.VISIBLE);
		mTitleLayout.setFeedbackClickListener(feedBackImageClickListener);
		mTitleLayout.setVisibility(View.VISIBLE);

		// A "guide" launch marks the fragment's first showing.
		String source = getIntent().getStringExtra("source");
		if (!TextUtils.isEmpty(source) && "guide".equals(source)) {
			mAppManageFragment.setFirstVisible(true);
		}
		mAppManageLayout.setVisibility(View.VISIBLE);

		showFragment(mAppManageFragment);
		mAppManageFragment.setVisibleToUser(true);
		// Before the fragment is attached it is only shown and flagged visible; once attached it
		// is reset to sub tab 0 and refreshed.
		if (mAppManageFragment.isAdded()) {
			mAppManageFragment.setManageTab(0);
			mAppManageFragment.refreshContent();
		}
	}

	/**
	 * 设置标题栏显示文字
	 * @param title
	 */
	private void setTabTitle(String title) {
		mTitleLayout.setTitle(title);
		mTitleLayout.setBackVisibility(View.GONE);
		mTitleLayout.setMenuButtonVisibility(View.GONE);
	}

	private void updateTitleView() {

	}

	/**
	 * Uses commitAllowingStateLoss because switches can run from delayed posts after the activity
	 * has stopped, when a plain commit would throw.
	 */
	private void showFragment(Fragment fragment)
	{
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.show(fragment);
		ft.commitAllowingStateLoss();
	}

	private void hideFragment(Fragment fragment)
	{
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		ft.hide(fragment);
		ft.commitAllowingStateLoss();
	}

	private void hideRecommendFragment() {
		// Detaches the title layout first so the hidden web fragment no longer drives the shared
		// title.
		mRecommendFragment.setTitleLayout((CustomTitileLayoutNew) null);
		mRecommendFragment.onHide();
		hideFragment(mRecommendFragment);
		mRecommendLayout.setVisibility(View.GONE);
	}

	private void hideToptenFragment() {
		mTopTenLayout.setVisibility(View.GONE);
		mToptenFragmentController.pauseTop();
	}

	private void hideCategoryFragment() {
		mCategoryLayout.setVisibility(View.GONE);
		mCategoryFragmentController.pauseTop();
	}

	private void hideSearchFragment() {
		mSearchLayout.setVisibility(View.GONE);
		mSearchFragmentController.pauseTop();
	}

	/**
	 * Marks the fragment not visible after hiding so it can stop its own work.
	 */
	private void hideAppManageFragment() {
		mTitleLayout.setBackgroundResource(ColorRes.title_background);
		mTitleLayout.setFeedbackVisibility(View.GONE);
		hideFragment(mAppManageFragment);
		mAppManageLayout.setVisibility(View.GONE);
		mAppManageFragment.setVisibleToUser(false);
	}

	/**
	 * Self-upgrade with type 2 here at start-up; the menu item uses type 1.
	 */
	private void checkMajorSelfgrade() {
		UpgradeManager.setUpgradeType(2);
		ModuleLauncher.launchSelfUpgrade(this);
	}

	@Override
	public void onClickConnectPCItem() {
	}

	@Override
	public void onClickFeedbackItem() {
		UiInstance.getInstance().startActivity(9, 1, null, null, this);
	}

	@Override
	public void onClickSettingsItem() {
		UiInstance.getInstance().startActivity(10, 1, null, null, this);
	}

	@Override
	public void onClickMsgCenterItem() {
		AppConfig.setBoolean("firstShowMsgCenterRedPos", true);

		UiInstance.getInstance().startActivity(37, 1, null, null, this);
	}

	public void onClickTransferItem() {
		ModuleLauncher.launchTransferModule(this);
	}

	@Override
	public void onClickSelfUpgradeItem() {
		UpgradeManager.setUpgradeType(1);

		ModuleLauncher.launchSelfUpgrade(this);
	}

	@Override
	public void onClickQrcodeScanItem() {
		ModuleLauncher.openQrcodeScanPage(this);
	}

	@Override
	public void onClickAboutItem() {
		UiInstance.getInstance().startActivity(54, 1, null, null, this);
	}

	/**
	 * Same index as current is treated as a click and resets that tab; otherwise records the tab,
	 * decides whether the download card may load (any showing or queued dialog, the upgrade badge
	 * or a "guide" launch blocks it), shows the tab and updates the bar.
	 */
	@Override
	public void setMainTabCurrentTab(int index) {
		boolean needSendShow = false;
		if (mCurrentTab == index) {
			onCurrentTabClick(index);
		} else {
			// INDEX_TIME is not kept in mPreTab so GotoTimeTab can return to the tab before it.
			if (index != INDEX_TIME) {
				mPreTab = index;
			}
			mCurrentTab = index;
			AppConfig.setInteger("MainTab_Index", Integer.valueOf(mCurrentTab));
			boolean checkRecommendationDialog = true;
			// Outside the manager tab the recommendation panel may request a dialog; if it does,
			// the download card is skipped.
			if (mCurrentTab != INDEX_MANAGER && appsDailog != null && !isDialogShow()) {
				DialogTimeRecorder.getInstance().setLastCheckTime(System.currentTimeMillis());
				if (appsDailog.requestRecommendationIfNeeded()) {
					checkRecommendationDialog = false;
				}
			}

			if (isDialogShow()) {
				checkRecommendationDialog = false;
			}

			// Pending downloaded apps mean the daily confirm dialog may appear, so the card is
			// held back.
			if (isNeedCheckDownloadAppState()) {
				ArrayList<AppInfo> downloadedAppList = getDownloadedApps();
				if (downloadedAppList != null && downloadedAppList.size() > 0) {
					checkRecommendationDialog = false;
				}
			}

			//若此时有升级大泡泡弹出，则不再弹出其它弹窗
			if (UpgradeBadgeView.isVisible) {
				// While the upgrade badge is visible no other popup is started.
				checkRecommendationDialog = false;
			}

			String source = getIntent().getStringExtra("source");
			if (!TextUtils.isEmpty(source) && source.equals("guide")) {
				checkRecommendationDialog = false;
			}

			// The download card loads only on the recommendation tab.
			if (checkRecommendationDialog && mCurrentTab == INDEX_RECOMMENDATION) {
				new DownloadCardPanel().load();
			}

			if (index == INDEX_RECOMMENDATION) {
				GotoRecommendationTab();
				needSendShow = true;
			} else if (index == INDEX_TOPTEN) {
				GotoTopTenTab();
				needSendShow = true;
			} else if (index == INDEX_CATEGORY) {
				GotoCategoryTab();
				needSendShow = true;
			} else if (index == INDEX_MANAGER) {
				GotoManagerTab();
			} else if (index == INDEX_SEARCH) {
				GotoSearchTab();
				needSendShow = true;
			} else {
				if (index == INDEX_TIME) {
					GotoTimeTab();
				}
				needSendShow = true;
			}

			// A show report goes out for every switch except to the manager tab.
			if (needSendShow) {
				sendTabShow(1);
			}

			setTabMenuOn(index);
		}
	}

	/**
	 * Runs the fly animation on the overlay image; a missing animation parameter does nothing.
	 */
	@Override
	public void startPopupwindow(IAnimationPosParam animation, AnimationCallback callback) {
		if (animation != null && animation_img != null) {
			final FlyAnimator flyAnimator = new FlyAnimator(animation_img);
			flyAnimator.startFly(animation, callback);
		}
	}

	@Override
	public void notifyDownloading(int count) {
	}

	private void setAlertMark(boolean hasCount, boolean mediaDone) {
	}

	private void setAlertMark(int count) {
		setAlertMark(count > 0, AppConfig.getBoolean("newMediaTransferDone"));
	}

	private void setAlertMark() {
		setAlertMark(
			DownloadManager.getInstance().getActiveDownloadCount() > 0,
			AppConfig.getBoolean("newMediaTransferDone"));
	}

	/**
	 * Runs on UiInstance's delayed messages; the popup cases do nothing once the activity is
	 * finishing, and the popup is created once and reused.
	 */
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		// Shows the update popup with the info carried in the message and records the time it was
		// shown.
		case 1: {
			UpdateInfo updateInfo = (UpdateInfo) msg.obj;
			if (!MainTabActivity.this.isFinishing()) {
				if (updateCheckPopWindow == null) {
					updateCheckPopWindow = new UpdateCheckPopup(MainTabActivity.this);
				}
				updateCheckPopWindow.showUpdate(updateInfo);
				AppConfig.setUpdateTipTime(System.currentTimeMillis());
			}
			break;
		}

		// Shows the downloading popup with the controller's current upgrade info, not anything
		// carried in the message.
		case 2:
			if (!MainTabActivity.this.isFinishing())
			{
				if (updateCheckPopWindow == null) {
					updateCheckPopWindow = new UpdateCheckPopup(MainTabActivity.this);
				}
				UpdateInfo lastDownloadedUpdateInfo = UpgradeController.getInstance().getUpgradeInfo();
				updateCheckPopWindow.showDownloading(lastDownloadedUpdateInfo);
			}
			break;

		// Retry from jumpFromPath; dropped if the fragment still is not attached.
		case MSG_INTENT_FROM:
			if (mAppManageFragment != null && mAppManageFragment.isAdded()) {
				mAppManageFragment.openPendingAction();
			}
			break;

		default:
			break;
		}
	}

	private void onBackToParent() {
		DaemonApplication.onBackParentView(this, null);
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	/**
	 * A result whose "from" extra is "UpgradeHelper" opens the manager tab.
	 */
	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			String from = data.getStringExtra("from");// 哪里来的
			if (!StringUtil.isBlank(from) && from.equals("UpgradeHelper")) {
				setMainTabCurrentTab(INDEX_MANAGER);
			}
		}
	}

	/**
	 * Gives the key to the current tab's fragment stack, or to the management fragment on that
	 * tab; only an unhandled back press runs the steps below.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean isHandled = false;

		// Null for the recommendation, manager and time tabs; only the manager tab then has its
		// own handler.
		FragmentStackManager viewControl = getCurViewControl();
		if (viewControl != null) {
			isHandled = viewControl.dispatchKeyEvent(event);
		} else {
			if (mCurrentTab == INDEX_MANAGER) {
				if ((mAppManageFragment != null) && mAppManageFragment.handleKeyEvent(event)) {
					isHandled = true;
				}
			}
		}

		// Only the first back-key down counts; repeats and other keys go to the superclass.
		if (!isHandled) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0)
			{
				// Back first closes the menu, then lets the recommendation page go back, then
				// returns from the manager tab while the upgrade badge shows, and only then starts
				// the exit sequence.
				if (mMenu != null && mMenu.isShowing()) {
					mMenu.hide();
				}
				else if (mCurrentTab == INDEX_RECOMMENDATION && mRecommendFragment != null && mRecommendFragment.onRightButtonClick()) {
					// 推荐页已自行处理返回键
				}
				else if (UpgradeBadgeView.isVisible && mCurrentTab == INDEX_MANAGER) {
					// Clears the badge so the next back press on the manager tab falls through to
					// the exit path.
					UpgradeBadgeView.isVisible = false;
					setMainTabCurrentTab(INDEX_RECOMMENDATION);
				}
				else {
					// Before exiting, the daily downloaded-apps dialog is shown once, 300 ms
					// later, and this press is consumed.
					if (isNeedCheckDownloadAppState() && !isManagerActivityDownloadTab()) {
						ArrayList<AppInfo> downloadedAppList = getDownloadedApps();
						if (downloadedAppList != null && downloadedAppList.size() > 0) {
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									checkDownloadAppState(2);
								}
							}, 300L);
							return true;
						}
					}

					// A press more than two seconds after the last recorded one only shows the
					// exit hint and records the time; e.g. presses at 0 s and 1.5 s exit, presses
					// at 0 s and 3 s show the hint twice.
					if ((System.currentTimeMillis() - mExitTime) > EXIT_TEIM_INTERVAL) {
						mExitToast = Toast.makeText(getApplicationContext(), getString(StringRes.exit_tip), Toast.LENGTH_SHORT);
						mExitToast.show();
						mExitTime = System.currentTimeMillis();
					}
					else {
						// Active downloads decide how exit winds down; either way exit returns
						// true and the superclass then handles back.
						DownloadManager instance = DownloadManager.getInstance();
						boolean backStatue;

						if (instance.getActiveDownloadCount() > 0)
						{
							backStatue = exit(true);
						}
						else
						{
							backStatue = exit(false);
						}

						mExitToast.cancel();
						if (backStatue) {
							return super.dispatchKeyEvent(event);
						}
					}
				}
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return true;
	}

	/**
	 * Flushes reports and closes every other activity; with active downloads it starts
	 * NotificationUtil's background thread, otherwise it deletes orphan download files.
	 */
	private boolean exit(boolean isDlgShow) {
		KInfocHelper.flushOnExit();

		if (null != exitToast) {
			exitToast.cancel();
		}

		UiInstance.getInstance().clearActivitiesExcept(this, false);

		if (isDlgShow) {
			NotificationUtil.startBackgroundThread();
		} else {
			DownloadFileUtils.cleanOrphanFiles();
		}

		return true;
	}

	public boolean isRecommendActivityActived() {
		return mCurrentTab == INDEX_RECOMMENDATION;
	}

	public boolean isManagerActivityDownloadTab() {
		return false;
	}

	public int getCurrentTabIndex() {
		return mCurrentTab;
	}

	/**
	 * Recommendation resets its web page; the three stacked tabs pop to their root; the manager
	 * tab does nothing.
	 */
	public void onCurrentTabClick(int index) {
		if (index == INDEX_RECOMMENDATION) {
			mRecommendFragment.resetToHome();
		} else if (index == INDEX_TOPTEN) {
			mToptenFragmentController.popToRoot();
		} else if (index == INDEX_CATEGORY) {
			mCategoryFragmentController.popToRoot();
		} else if (index == INDEX_SEARCH) {
			mSearchFragmentController.popToRoot();
		}
	}

	public int getCurrentTabItem(int index) {
		if (mCurrentTab == INDEX_RECOMMENDATION || mCurrentTab == INDEX_TOPTEN || mCurrentTab == INDEX_CATEGORY
				|| mCurrentTab != INDEX_MANAGER) {
		}
		return 0;
	}

	/**
	 * Returns the stack manager for the top-ten, category or search tab and null for any other
	 * tab.
	 */
	public FragmentStackManager getCurViewControl() {
		FragmentStackManager vc = null;
		if (mCurrentTab == INDEX_TOPTEN) {
			vc = mToptenFragmentController;
		} else if (mCurrentTab == INDEX_CATEGORY) {
			vc = mCategoryFragmentController;
		} else if (mCurrentTab == INDEX_SEARCH) {
			vc = mSearchFragmentController;
		}

		return vc;
	}

	/**
	 * Report area per tab: 1000, 1100, 1400, 107, 4300 for tabs 0, 1, 2, 3, 4, and 0 otherwise.
	 */
	private int getAreaCode() {
		return mCurrentTab == INDEX_RECOMMENDATION ? 1000
				: (mCurrentTab == INDEX_TOPTEN ? 1100
				: (mCurrentTab == INDEX_CATEGORY ? 1400
				: (mCurrentTab == INDEX_SEARCH ? 107
				: (mCurrentTab == INDEX_MANAGER ? 4300
				: 0))));
	}

	/**
	 * Sends the tab show report with the current tab's area code; other fields are fixed
	 * placeholders.
	 */
	final void sendTabShow(final int action) {
		final Bundle parm = new Bundle();
		parm.putString("tabname", "n");
		parm.putInt("softid", 0);
		parm.putInt("area", getAreaCode());
		parm.putString("apppage", "n");
		parm.putString("content1", "n");
		parm.putString("content2", "n");
		parm.putInt("site", 0);
		parm.putInt("action", action);
		KInfocHelper.reportData(parm);
	}

	/**
	 * Clears isFirstOnResume once the panel is removed, unless a forced-upgrade popup was
	 * scheduled on this resume.
	 */
	@Override
	public void notifyRemoveView() {
		if (isFirstOnResume && !mIsShowForceTip) {
			isFirstOnResume = false;
		}
	}

	public int getManageStateType() {
		return mManageStateType;
	}

	public boolean isActive() {
		return isActive;
	}

	/**
	 * 在下次onResume时执行
	 *
	 * @param r
	 */
	public void postResumeRunnable(Runnable r) {
		// Null runnables are ignored; the list is created on first use and emptied by the next
		// onResume.
		if (r != null) {
			if (mResumePendingAction == null) {
				mResumePendingAction = new ArrayList<Runnable>();
			}

			mResumePendingAction.add(r);
		}
	}

	/**
	 * Closes the open menu when the settings red-point flag is 1.
	 */
	@Override
	public void refresh() {
		if (AppConfig.getInt("firstShowSettingRedPos") == 1 && mMenu != null && mMenu.isShowing()) {
			mMenu.hide();
		}
	}

	/**
	 * 更新首页最后一次进入应用市场的时间戳
	 */
	private void updateLastEnterMarketTime() {
		AppConfig.setLong("LastEnterMarketFromCMSTime", System.currentTimeMillis());
	}

	/**
	 * 是否是从快捷方式启动的
	 */
	private boolean startFromShortCut() {
		// Reads the boolean extra "fromShortCut"; with no extras it is false.
		boolean startFromShortCut = false;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			startFromShortCut = bundle.getBoolean("fromShortCut", false);
		}
		return startFromShortCut;
	}

	/**
	 * Starts with the red point hidden and the last shown count from AppConfig, then listens for
	 * new counts.
	 */
	private void initUpgradeNum() {
		mUpgradePointImageView.setVisibility(View.GONE);

		mUpgradeNum = AppConfig.getInt("MainTab_Manage_Update_RedPoint_Num");

		UpgradeListUtils.addListener(mUpgradeNumListener);

		// Posted so it runs after onCreate has chosen the tab; if that is the manager tab, the
		// point stays hidden and the count is saved.
		UiInstance.getInstance().post(new Runnable() {
			@Override
			public void run() {
				if (mCurrentTab == INDEX_MANAGER) {
					setUpdateRedPointHide();
				}
			}
		});
	}

	/**
	 * 设置升级红点不显示
	 */
	private void setUpdateRedPointHide() {
		// Saves the hide time and current count, which updateUpgradeNumTextView uses to hold the
		// point back for a day.
		noShowRedPoint();
		AppConfig.setLong("MainTab_Manage_Update_RedPoint_LastTime", System.currentTimeMillis());
		AppConfig.setInteger("MainTab_Manage_Update_RedPoint_Num", Integer.valueOf(mUpgradeNum));
	}

	/**
	 * Shows the point only for a count above the last one and more than a day after the last hide;
	 * e.g. stored 3, new 5, hidden 30 hours ago shows it and stores 5, while 10 hours ago keeps it
	 * hidden and 3 stored; a count of zero hides it.
	 */
	final void updateUpgradeNumTextView(int upgradeNum) {
		if (upgradeNum > 0) {
			if (upgradeNum > mUpgradeNum) {
				long lastTime = AppConfig.getLong("MainTab_Manage_Update_RedPoint_LastTime");
				if (System.currentTimeMillis() - lastTime > 86400000L) {
					mUpgradeNum = upgradeNum;
					showUpdateRedPoint(mUpgradeNum);
				}
			}
		} else {
			noShowRedPoint();
		}
	}

	/**
	 * Reports the show only the first time for this activity instance.
	 */
	private void showUpdateRedPoint(int upgradeNum) {
		mRedPointType = RED_POINT_TYPE_UPDATE;
		mUpgradePointImageView.setVisibility(View.VISIBLE);
		if (mFirstShowUpdateRedPoint) {
			mFirstShowUpdateRedPoint = false;
			ReportManagerRedPoint(REPORT_MANAGER_REDPOINT_ACTION_SHOW);
		}
	}

	private void noShowRedPoint() {
		mRedPointType = RED_POINT_TYPE_NO;
		mUpgradePointImageView.setVisibility(View.GONE);
	}

	/**
	 * 管理红点行为上报
	 *
	 * @param action
	 * 1，显示 2，点击
	 */
	private void ReportManagerRedPoint(byte action) {
		// Reports "none" unless the update red point is showing, in which case type UPDATE and
		// "had red point" are sent with the given action.
		byte notifyType = REPORT_MANAGER_REDPOINT_NOTIFY_TYPE_ON;
		byte hadRedPoint = REPORT_MANAGER_REDPOINT_HAD_ON;
		if (mRedPointType == RED_POINT_TYPE_UPDATE) {
			notifyType = REPORT_MANAGER_REDPOINT_NOTIFY_TYPE_UPDATE;
			hadRedPoint = REPORT_MANAGER_REDPOINT_HAD_YES;
		}
		KInfocHelper.reportRedPoint(notifyType, hadRedPoint, action);
	}

	/**
	 * 解决输入法服务InputMethodManager内存泄漏
	 */
	public static void fixInputMethodManagerLeak(Context destContext) {
		// Null context or no input method service does nothing.
		if (destContext == null) {
			return;
		}

		InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm == null) {
			return;
		}

		// Walks these InputMethodManager fields by reflection in order; any that hold a view of
		// destContext are set to null.
		String[] arr = new String[] { "mCurRootView", "mServedView", "mNextServedView" };

		Field f = null;
		Object obj_get = null;
		for (int i = 0; i < arr.length; i++) {
			String param = arr[i];
			try {
				// A missing or inaccessible field throws, which is printed and skipped, and the
				// loop moves to the next name.
				f = imm.getClass().getDeclaredField(param);
				if (f.isAccessible() == false) {
					f.setAccessible(true);
				}
				obj_get = f.get(imm);
				if (obj_get != null && obj_get instanceof View) {
					View v_get = (View) obj_get;
					// A view from another context means another screen holds input, so the walk
					// stops and later fields are left untouched.
					if (v_get.getContext() == destContext) { // 被InputMethodManager持有引用的context是想要目标销毁的
						f.set(imm, null); // 置空，破坏掉path to gc节点
					} else {
						// 不是想要目标销毁的，即为又进了另一层界面了，无需处理，跳出循环
						break;
					}
				}
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}
}
