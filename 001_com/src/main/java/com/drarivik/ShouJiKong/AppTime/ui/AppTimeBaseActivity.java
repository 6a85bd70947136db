/*
 * Hosts three app-time pages in a pager and keeps their data current. It refreshes the caches and
 * pages on resume, every minute through UpdateTimer, on each day change, when the screen turns on,
 * and when YesterdayReportLoader reports a new report through ActivityHandler. onCreate registers
 * those listeners and a system-dialog receiver, and onDestroy removes each of them. Page views and
 * exit-dialog actions are reported through KInfocHelper, tagged with the entry source saved in
 * AppTimePrefs.
 */
package com.drarivik.ShouJiKong.AppTime.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.ViewIds;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenEventListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppMarketPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AppTime.adapter.FragmentTabAdapter;
import com.drarivik.ShouJiKong.AppTime.boardcast.DateChangedListener;
import com.drarivik.ShouJiKong.AppTime.boardcast.DateChangedReceiver;
import com.drarivik.ShouJiKong.AppTime.data.cache.AppStatCache;
import com.drarivik.ShouJiKong.AppTime.data.cache.ScreenUnlockCache;
import com.drarivik.ShouJiKong.AppTime.prefs.AppTimePrefs;
import com.drarivik.ShouJiKong.AppTime.report.AppStatHelper;
import com.drarivik.ShouJiKong.AppTime.report.DailyUsageSummary;
import com.drarivik.ShouJiKong.AppTime.report.ScreenUnlockHelper;
import com.drarivik.ShouJiKong.AppTime.report.YesterdayReportLoader;
import com.drarivik.ShouJiKong.AppTime.ui.chart.ChartPagerFragment;
import com.drarivik.ShouJiKong.AppTime.ui.fragments.AppTimeFragment;
import com.drarivik.ShouJiKong.AppTime.ui.summary.AppTimePagerFragment;
import com.drarivik.ShouJiKong.AppTime.view.AppTimeViewPage;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;

public class AppTimeBaseActivity extends FragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener, ScreenEventListener, DateChangedListener{
	/**
	 * Index 0 is AppTimeFragment, 1 is AppTimePagerFragment and 2 is ChartPagerFragment; each
	 * entry is cast to BaseTimeFragment when refreshed, so every page must extend it.
	 */
	private ArrayList<Fragment> mFragments;
	
	private Fragment mAppUseTimesFragement;
	private Fragment mAppRunTimeFragment;
	private Fragment mUnLockScreenFragment;

	private FragmentTabAdapter mAppTimeRunAdapter;
	private FragmentManager mFragmentManager;
	private AppTimeViewPage mVerticalViewPager;
	
	/**
	 * These values equal pager position + 1, the form sendTimeDataReport expects.
	 */
	protected static final int TAB_USED_TIME_LONG = 1;
	protected static final int TAB_USED_TIME_NUM = 2;
	protected static final int TAB_UNLOCK_SCREEN = 3;
    
	/**
	 * Created with the activity on the main thread, so its messages and posted runnables run
	 * there.
	 */
	private ActivityHandler mHandler = new ActivityHandler(this);
	
	private String mFromStr;
	private int mSource;
	/**
	 * Stays at the first tab when the intent carries no tab index.
	 */
	private int tabIndex = TAB_USED_TIME_LONG;
	
	Dialog mDialog;
	private UpdateTimer mUpdateDataTimer = new UpdateTimer(this);
	
	private static final byte REPORT_APP_TIME_ACTION_SHOW = 1;
	private static final byte REPORT_APP_TIME_ACTION_BUTTON_CLICK = 2;
	private static final byte REPORT_APP_TIME_ACTION_PHYSICS_BACK = 3;
	private static final byte REPORT_APP_TIME_ACTION_EXIT = 4;
	private static final byte REPORT_APP_TIME_ACTION_FEED_BACK = 5;
	
	private ImageView mFeedBackImage;
 	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutRes.activityAppTime);
		// initIntent must run before initView, because initFragment reads mFromStr and tabIndex to
		// build the first page's arguments.
		initIntent();
		initView();
		IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	    registerReceiver(mHomeKeyEventReceiver, filter);
	    // Registered here and removed in onDestroy; the loader's message 100 reaches this handler
	    // and refreshes the current page.
	    YesterdayReportLoader.addHandler(mHandler);
	    ScreenBroadcastReceiver.registerReceiver(this);
	    ScreenBroadcastReceiver.addScreenEventListener(this);
	    DateChangedReceiver.addScreenEventListener(this);
	}

 	@Override
	protected void onResume() {
		super.onResume();
		// Queues one background fetch of yesterday's report, then refreshes all pages from fresh
		// caches without waiting for that fetch.
		YesterdayReportLoader.requestReportUpdate();
		updateData(true);
		// The first tick comes one minute after this call, then one every minute.
		mUpdateDataTimer.start();
	}


	private void initView() {
		initFragment();
		findViewById(IdRes.backButton).setOnClickListener(this);
		mFeedBackImage = (ImageView)findViewById(IdRes.feedbackImage);
		mFeedBackImage.setOnClickListener(this);
		mVerticalViewPager =(AppTimeViewPage)findViewById(IdRes.viewPager);
		mVerticalViewPager.setOnPageChangeListener(this);
		mVerticalViewPager.setAdapter(mAppTimeRunAdapter);
		mVerticalViewPager.setCurrentItem(0);
		// With two pages kept off screen, all three fragments stay attached, so updateAllData can
		// refresh each of them.
		mVerticalViewPager.setOffscreenPageLimit(2);
	}
	private void initFragment() {
		mFragmentManager = getSupportFragmentManager();
		mFragments = new ArrayList<Fragment>();
		mAppUseTimesFragement = new AppTimeFragment();
		// Only the notification and dialog entry points pass tabIndex to the first page; other
		// sources leave it without arguments.
		if (!TextUtils.isEmpty(mFromStr)) {
			if ("YestReportNofitification".equals(mFromStr) || "YestReportDialog".equals(mFromStr)) {
				Bundle bundle = new Bundle();
				bundle.putInt("tabIndex", tabIndex);
				mAppUseTimesFragement.setArguments(bundle);
			}
		}
		mAppRunTimeFragment = new AppTimePagerFragment();
		mUnLockScreenFragment = new ChartPagerFragment();

		mFragments.add(mAppUseTimesFragement);
		mFragments.add(mAppRunTimeFragment);
		mFragments.add(mUnLockScreenFragment);
		mAppTimeRunAdapter = new FragmentTabAdapter(mFragmentManager, mFragments);
		
		// The first page is reported once here; later page changes are reported from
		// onPageSelected.
		sendTimeDataReport(1);
	}
	
	public void goToNextPage() {
		int curItem = mVerticalViewPager.getCurrentItem();
		mVerticalViewPager.setCurrentItem(curItem+1, true);
	}
	
	public void hideFeedBackImage() {
		mFeedBackImage.setVisibility(View.INVISIBLE);
	}
	
	public void showFeedBackImage() {
		mFeedBackImage.setVisibility(View.VISIBLE);
	}
	
	public void initIntent() {
		// All extras come from an Intent nested under ParcelableParam. Without it, mSource stays
		// 0, tabIndex stays the first tab, and the saved entry source keeps its previous value.
		Intent paramIntent = getIntent().getParcelableExtra("ParcelableParam");
		if (paramIntent != null) {
			// A missing source is saved as -1.
			mSource = paramIntent.getIntExtra("source", -1);
			tabIndex = paramIntent.getIntExtra("tabIndex", TAB_USED_TIME_LONG);
			mFromStr = paramIntent.getStringExtra("from");
			// 处理不同渠道打开进来通知
			handleMutilFrom(paramIntent, mFromStr);
			AppTimePrefs.setOpenMainPageSource(mSource);
		}
	}
	
	private void handleMutilFrom(Intent paramIntent, String fromStr) {
		if (!TextUtils.isEmpty(fromStr) && fromStr.equals("YestReportNofitification")) {
			// Only a launch from the yesterday-report notification reports its popid, which
			// defaults to 0, and its title.
			int popId = paramIntent.getIntExtra("popid", 0);
			String title = paramIntent.getStringExtra("title");
			KInfocHelper.scheduleNotifyReport(popId, title);
		}
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}




	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}




	@Override
	public void onPageSelected(int position) {
		// Pager positions 0 to 2 become 1 to 3, matching the tab constants.
		sendTimeDataReport(position + 1);
	}
	
	private void sendTimeDataReport(int position) {
		// All three of today's figures are queried on every call, though only the one for this
		// position is sent.
		ScreenUnlockData unlockData = ScreenUnlockHelper.queryUnlockData(Long.valueOf(DateUtils.todayAsLong()));
		DailyUsageSummary summary = AppStatHelper.buildSummary(DateUtils.todayAsLong());
		int unlockCount = ScreenUnlockHelper.getUnlockCount(DateUtils.todayAsLong());

		// Without today's unlock record nothing is reported, even for the run-count and
		// unlock-count pages.
		if (unlockData != null) {
			
			if (TAB_USED_TIME_LONG == position) {
				// The first page reports today's unlock duration, converted from seconds to
				// minutes by DateUtils.
				KInfocHelper.reportTimeData(1, DateUtils.secondsToMinutes((long) unlockData.getUnlockDuration()),
						YesterdayReportLoader.isSameUnlockSession(),AppTimePrefs.getApartLastTimeEntryDays(),AppTimePrefs.getOpenMainPageSource());
			}else if (TAB_USED_TIME_NUM == position) {
				// A missing summary is reported as 0 runs.
				KInfocHelper.reportTimeData(2, summary != null ? summary.getRunCount() : 0,
						YesterdayReportLoader.isSameUnlockSession(),AppTimePrefs.getApartLastTimeEntryDays(),AppTimePrefs.getOpenMainPageSource());
			}else if (TAB_UNLOCK_SCREEN == position) {
				KInfocHelper.reportTimeData(3, unlockCount,
						YesterdayReportLoader.isSameUnlockSession(),AppTimePrefs.getApartLastTimeEntryDays(),AppTimePrefs.getOpenMainPageSource());
			}
		}
	}




	@Override
	public void onScreenEvent(ScreenBroadcastReceiver.ScreenEventType event) {
		if (event == ScreenBroadcastReceiver.ScreenEventType.Screen_On) {
			// When the screen turns on, only the unlock page and its cache are refreshed.
			updateFragmentData(FragmentType.CFT_Unlock);
		}
	}

	/**
	 * Both caches are refreshed before any page redraws, so pages read current data; true
	 * refreshes every attached page, false only the current one.
	 */
	final void updateData(boolean isUpdateAll) {
		ScreenUnlockCache.refresh();
		AppStatCache.refresh();
		if (isUpdateAll) {
			updateAllData();
		}else {
			updateCurItemData();
		}
	}

	
	private void updateCurItemData() {
		int curItem = mVerticalViewPager.getCurrentItem();
		BaseTimeFragment fragment = (BaseTimeFragment)mFragments.get(curItem);
		// isAdded skips a page whose fragment is not attached yet, so refresh never runs on a
		// detached fragment.
		if (fragment.isAdded()) {
			fragment.refresh();
		}
	}


	private void updateAllData() {
		for (Fragment fragment : mFragments) {
			if (fragment != null) {
				BaseTimeFragment baseFragment = (BaseTimeFragment)fragment;
				if (baseFragment.isAdded()) {
					baseFragment.refresh();
				}
			}
		}
	}
	
	
	/**
	 * Each type refreshes only the cache its page reads, then refreshes that page if it is an
	 * attached BaseTimeFragment; the run-time and use-times types both refresh AppStatCache.
	 */
	private void updateFragmentData(FragmentType type) {
		BaseTimeFragment fragment = null;
		if (type == FragmentType.CFT_RunTime) {
			AppStatCache.refresh();
			
			if (mAppRunTimeFragment instanceof BaseTimeFragment) {
				fragment = (BaseTimeFragment)mAppRunTimeFragment;
			}
		}else if(type == FragmentType.CFT_UseTimes) {
			AppStatCache.refresh();
			if (mAppUseTimesFragement instanceof BaseTimeFragment) {
				fragment = (BaseTimeFragment)mAppUseTimesFragement;
			}
			
		}else if(type == FragmentType.CFT_Unlock) {
			ScreenUnlockCache.refresh();
			if (mUnLockScreenFragment instanceof BaseTimeFragment) {
				fragment = (BaseTimeFragment)mUnLockScreenFragment;
			}
		}
		
		if (fragment != null && fragment.isAdded()) {
			fragment.refresh();
		}
	}

	
	/**
	 * Called from UpdateTimer's timer thread; posting through mHandler moves the full refresh onto
	 * the main thread, where views may be touched.
	 */
	final void postToUpdateData() {
		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					updateData(true);
				}
				
			});
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == IdRes.backButton) {
			onBackClick();
		}else if (viewId == IdRes.feedbackImage) {
			goToFeedBack();
		}else if (viewId == IdRes.exitButton) {
			// Exit acts only while the dialog is showing: it dismisses the dialog, reports item 2
			// and closes the activity.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				sendPopReport(1, 1, 2);
				finish();
			}
			
		}else if (viewId == IdRes.feedbackButton) {
			// goToFeedBack runs even when no dialog is showing; item 5 is reported only if a
			// dialog was dismissed.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				sendPopReport(1, 1, 5);
			}
			
			goToFeedBack();
		}
	}
	
	private void goToFeedBack() {
		UiInstance.getInstance().startActivity(9, 1, null, null, this);
	}
	
	private void onBackClick() {
		// The exit dialog appears only while firstOutFromAppTime is still true and the current
		// page is not the report page; otherwise back closes the activity.
		if(isFirstOut() && !isOnReportPage()){
			showReportDialog();
		}else {
			finish();
		}
	}
	private void showReportDialog() {
		// A second call while the dialog is up does nothing, so there is one dialog and one pop
		// report per showing.
		if (mDialog != null && mDialog.isShowing()) {
			return;
		}
		mDialog = new Dialog(this, ViewIds.dialogTheme);
		mDialog.setCancelable(true);
		View contentView = View.inflate(this, LayoutRes.reportDialog, null);
		contentView.findViewById(IdRes.exitButton).setOnClickListener(this);
		contentView.findViewById(IdRes.feedbackButton).setOnClickListener(this);
		mDialog.setContentView(contentView);
		// The one-time flag is cleared only when the dialog is actually shown, so it stays true if
		// the activity is already finishing.
		if (!isFinishing() && !mDialog.isShowing()) {
			mDialog.show();
			new AppMarketPreferences().getEditor().putBoolean("firstOutFromAppTime", false).commit();
		}
		
		// Item 1 is reported even when the activity was finishing and the dialog was not shown.
		sendPopReport(1, 1, 1);
		
	}

	@Override
	public void onBackPressed() {
		// Once the dialog has been shown, the flag is false. A back press that then reaches the
		// activity while the dialog is still showing dismisses it and reports item 3; any later
		// press finishes the activity.
		if (isFirstOut() && !isOnReportPage()) {
			showReportDialog();
		}else if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			sendPopReport(1, 1, 3);
		}else {
			finish();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Teardown mirrors onCreate: the timer, the dialog, the receiver and each listener
		// registration are released, so none of them keeps a reference to this activity after
		// destruction.
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
		}
		mUpdateDataTimer.stop();
		if (mHomeKeyEventReceiver != null) {
			unregisterReceiver(mHomeKeyEventReceiver);
		}
		YesterdayReportLoader.removeHandler(mHandler);
		ScreenBroadcastReceiver.removeScreenEventListener(this);
		ScreenBroadcastReceiver.unregisterReceiver(this);
		DateChangedReceiver.removeScreenEventListener(this);
	}

	/** A new day: every page shows the new day's data. */
	@Override
	public void onDateChanged() {
		updateData(true);
	}

	private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
	    String SYSTEM_REASON = "reason";
	    String SYSTEM_HOME_KEY = "homekey";
	    String SYSTEM_RECENT_APP = "recentapps";
	    @Override
		public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	            String reason = intent.getStringExtra(SYSTEM_REASON);
	            // Home and recent-apps presses only report item 4 while the dialog is showing; the
	            // dialog itself stays open.
	            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)||TextUtils.equals(reason, SYSTEM_RECENT_APP)) {
	            	if (mDialog != null && mDialog.isShowing()) {
	            		sendPopReport(1, 1, 4);
	                }
	            }
	        }
	    }
	};
	
	private boolean isFirstOut() {
		// An absent key reads as true, so a new install shows the exit dialog on the first
		// qualifying back press.
		return new AppMarketPreferences().getBoolean2("firstOutFromAppTime",true);
	}
	
	private boolean isOnReportPage() {
		int curItem = mVerticalViewPager.getCurrentItem();
		BaseTimeFragment fragment = (BaseTimeFragment)mFragments.get(curItem);
		// A fragment whose getPageType() is 0 counts as the report page.
		return fragment.getPageType() == 0;
	}
	/**
	 * 
	 * @param item--1表示弹出弹框2==按钮点击 3==系统返回按钮4=系统home键 系统recent按键5表示点击提出建议按钮
	 */
	
	protected void sendPopReport(int position,int action,int item){
		// Every pop report carries the entry source last saved by initIntent.
		KInfocHelper.reportMarketPop(position, action, item,AppTimePrefs.getOpenMainPageSource());
	}

	public void setVewpageIsCanScroll(boolean isCanScroll){
		// Turns swiping between pages on or off through AppTimeViewPage.
		mVerticalViewPager.setScrollEnabled(isCanScroll);
	}
}
