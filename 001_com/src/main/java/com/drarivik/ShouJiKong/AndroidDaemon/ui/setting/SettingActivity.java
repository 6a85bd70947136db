/*
 * Settings screen whose toggles write preferences through AppConfig and AppUpgradeManager2,
 * request root and show whether the accessibility service is on. Row clicks forward to their
 * toggle, so every stored change happens in onCheckedChanged. A root request finishes in
 * onRootListener, which sends a message through UiInstance back to handleMessage to update the
 * toggle and close the progress dialog. Accessibility state arrives through
 * AccessibilityStateReceiver. Update-check results arrive through SelfUpdateListener, which shares
 * updateCheckPopWindow and calls tipNoNewVersion and unregisterUpdListener. onDestroy unregisters
 * the receiver and the update listener and reports the settings.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.AccessibilityService.AutoInstallSetTipActivity;
import com.drarivik.AccessibilityService.MarketAccessibilityService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeController;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.UpgradeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UpdateCheckPopup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.KsToggleButton;
import com.drarivik.root.core.RootChecker;
import com.drarivik.root.core.RootListener;
import com.drarivik.stat.KInfocHelper;

public class SettingActivity extends BasicActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, MessageHandler, RootListener {
	private static final String TAG = "SettingActivity";
	// 标题TextView
	private TextView mSettingTitleTextView;
	// RelativeLayouts：“版本更新提示”、“Push通知设置”
	private RelativeLayout mAppUpdateTipLayout, mPushNotificationLayout,
			mAccAppLayout, mRootAppLayout;
	// KsToggleButtons：“Push通知”、“自动更新APP提醒”、“获取ROOT权限”、“执行后删除
	// APK”
	private KsToggleButton mPushSidebutton, mUpdateTipsbutton, mRootSidebutton,
			mIsDeleteApkButton;
	// 无障碍模式开关
	KsToggleButton mAccSidebutton;
	private boolean isrun = false;
	/** 获取ROOT权限 */
	private static final int WHAT_GET_ROOT = -1, WHAT_NOT_GET_ROOT = -2;

	/** 刷新界面选项 */
	public static final int WHAT_REFRESH = -3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, because every findViewById there reads from it.
		setContentView(LayoutRes.activity_setting);
		initView();
	}

	/** 通过findViewById（）找到控件并初始化 */
	private void initView() {
		mSettingTitleTextView = (TextView) findViewById(IdRes.setting_title);
		mSettingTitleTextView.setText(StringRes.setting_title);
		mSettingTitleTextView.setOnClickListener(this);

		mPushNotificationLayout = (RelativeLayout) findViewById(IdRes.push_notification_layout);
		mPushNotificationLayout.setOnClickListener(this);
		mAppUpdateTipLayout = (RelativeLayout) findViewById(IdRes.app_update_tip_layout);
		mAppUpdateTipLayout.setOnClickListener(this);
		findViewById(IdRes.delete_apk_layout).setOnClickListener(this);

		// Each toggle is seeded from stored state before its listener is attached, so the initial
		// setChecked does not reach onCheckedChanged, which would invert the stored value.
		mPushSidebutton = (KsToggleButton) findViewById(IdRes.push_toggle);
		mPushSidebutton.setChecked(AppConfig.isPushNotification());
		mPushSidebutton.setOnCheckedChangeListener(this);

		mUpdateTipsbutton = (KsToggleButton) findViewById(IdRes.update_tip_toggle);
		mUpdateTipsbutton.setChecked(AppUpgradeManager2.getInstance()
				.isNotifyUpdateApp());
		mUpdateTipsbutton.setOnCheckedChangeListener(this);
		
		mIsDeleteApkButton = (KsToggleButton) findViewById(IdRes.delete_apk_toggle);
		mIsDeleteApkButton.setChecked(AppConfig.isDeleteApkAfterSetup());
		mIsDeleteApkButton.setOnCheckedChangeListener(this);

		mRootAppLayout = (RelativeLayout) findViewById(IdRes.root_layout);
		mRootSidebutton = (KsToggleButton) findViewById(IdRes.root_toggle);
		// On a rooted device the root row is locked on and gets no listener. Otherwise it shows
		// the stored flag, and both the row and the toggle lead to onCheckedChanged.
		if (RootChecker.getInstance().isRoot()) {
			mRootSidebutton.setClickable(false);
			mRootSidebutton.setEnabled(false);
			mRootSidebutton.setChecked(true);
			mRootAppLayout.setClickable(false);
		} else {
			mRootSidebutton.setClickable(true);
			mRootSidebutton.setEnabled(true);
			mRootSidebutton.setChecked(AppConfig.isGetRoot());
			mRootSidebutton.setOnCheckedChangeListener(this);
			mRootAppLayout.setOnClickListener(this);
		}

		mAccAppLayout = (RelativeLayout) findViewById(IdRes.accessibility_layout);
		mAccSidebutton = (KsToggleButton) findViewById(IdRes.accessibility_toggle);
		// The accessibility toggle only displays state; its row opens system settings instead.
		mAccSidebutton.setClickable(false);
		// Below Jelly Bean (API 16), the accessibility row and its divider are hidden and get no
		// click listener.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			mAccAppLayout.setVisibility(View.GONE);
			findViewById(IdRes.accessibility_divider).setVisibility(View.GONE);
		} else {
			// 查看是否开启无障碍模式
			if (MarketAccessibilityService.isAccessibilitySettingsOn(DaemonApplication.mContext)) {
				mAccSidebutton.setChecked(true);
			} else {
				mAccSidebutton.setChecked(false);
			}
			mAccAppLayout.setOnClickListener(this);
		}
	}

	protected void onResume() {
		super.onResume();
		// The action string must match the sender's exactly, spelling included, for
		// AccessibilityStateReceiver to update mAccSidebutton.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("accesibility_open");
		this.registerReceiver(mOpenAccessibilityReceiver, intentFilter);
	}
	
	//开启无障碍模式的广播
	protected BroadcastReceiver mOpenAccessibilityReceiver = new AccessibilityStateReceiver(this);

	@Override
	public void onClick(final View view) {
		// Row clicks call performClick on their toggle, which flips it and fires onCheckedChanged,
		// so tapping the row and tapping the toggle take the same path.
		int id = view.getId();
		if (id == IdRes.setting_title) {
			UiInstance.getInstance()
					.finishActivity(1, this);
		} else if (id == IdRes.app_update_tip_layout) {
			mUpdateTipsbutton.performClick();
		} else if (id == IdRes.delete_apk_layout) {
			mIsDeleteApkButton.performClick();
		} else if (id == IdRes.push_notification_layout) {
			mPushSidebutton.performClick();
		} else if (id == IdRes.root_layout) {
			mRootSidebutton.performClick();
		} else if (id == IdRes.accessibility_layout || id == IdRes.accessibility_toggle) {
			// Opens the system accessibility settings, then shows the auto-install tip over the
			// main tab activity.
			Intent intent = new Intent("android.settings.ACCESSIBILITY_SETTINGS");
			startActivity(intent);
			AutoInstallSetTipActivity.showSetTip(UiInstance.getInstance().getMainTabActivity());
		} else {
			Logger.info(TAG, "default inclick ");
		}
	}

	/** 生命周期 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mOpenAccessibilityReceiver);
		isrun = false;
		// isroot is reported as 2 when RootChecker is unsupported, 1 when supported but the stored
		// flag is false, and 0 otherwise. The two flags beside it report 0 when enabled and 1 when
		// disabled.
		int isroot = 0;
		if (!RootChecker.isSupported()) {
			isroot = 2;
		} else {
			if (!(AppConfig.isGetRoot())) {
				isroot = 1;
			}
		}
		// Drops the update listener so later update callbacks no longer reach this activity.
		unregisterUpdListener();
		KInfocHelper.reportSetting(
				255,
				(AppConfig.isImgDisplayEnabled() ? 0 : 1),
				(AppUpgradeManager2.getInstance().isNotifyUpdateApp() ? 0 : 1),
				isroot);
	}

	/** 处理消息，获得ROOT权限。 */
	@Override
	public void handleMessage(Message message) {
		// WHAT_GET_ROOT stores and shows success. WHAT_NOT_GET_ROOT stores failure, unchecks the
		// toggle and shows a toast. Any other code, such as WHAT_REFRESH, changes nothing here.
		switch (message.what) {
		case WHAT_GET_ROOT:
			AppConfig.setGetRoot(true);
			mRootSidebutton.setChecked(true);
			break;
		case WHAT_NOT_GET_ROOT:
			AppConfig.setGetRoot(false);
			mRootSidebutton.setChecked(false);
			showToast(StringRes.get_root_failed, Toast.LENGTH_SHORT);
			break;
		}
		// The dialog is dismissed after every message, whatever its code.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/** 获取ROOT权限。 */
	@Override
	public void onRootListener(int errorCode) {
		// Only codes 0 and 1 are handled; each becomes a message for handleMessage plus a report,
		// with 4 for success and 3 for failure. Other codes send nothing.
		if (0 == errorCode) {
			Message msg = new Message();
			msg.what = WHAT_GET_ROOT;
			UiInstance.getInstance().sendMessage(msg, this);
			KInfocHelper.reportSetting(255, 255, 255, 4);
		} else if (1 == errorCode) {
			Message msg = new Message();
			msg.what = WHAT_NOT_GET_ROOT;
			UiInstance.getInstance().sendMessage(msg, this);
			KInfocHelper.reportSetting(255, 255, 255, 3);
		}
	}

	/**
	 * Created by initSelfUpdListener and cleared by unregisterUpdListener; null means no listener
	 * is held.
	 */
	private UpgradeListener mSelfUpdListener = null;

	private void initSelfUpdListener() {
		if (mSelfUpdListener == null) {
			mSelfUpdListener = new SelfUpdateListener(this);
		}
	}
	
	/**
	 * A repeated call finds null and does nothing, so the terminal update states and onDestroy can
	 * all call it.
	 */
	final void unregisterUpdListener() {
		if (mSelfUpdListener != null) {
			UpgradeController.clearListener(mSelfUpdListener);
			mSelfUpdListener = null;

		}
	}
	
	/**
	 * Runs directly or through NoNewVersionTipRunnable; an exception from dismiss is logged, not
	 * thrown.
	 */
	final void tipNoNewVersion() {
		Toast.makeText(
				getApplicationContext(),
				getResources().getString(
						StringRes.no_new_version),
				Toast.LENGTH_SHORT).show();
		if (updateCheckPopWindow != null) {
			try {
				updateCheckPopWindow.dismiss();
			} catch (Exception e) {
				Logger.error(TAG,e);
			}
		}
	}
	
	// 返回按键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen the same way as a title tap; other keys get
		// default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			UiInstance.getInstance()
					.finishActivity(1, this);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	/** ToggleButton选项状态改变监听器*/
	@Override
	public void onCheckedChanged(final CompoundButton view, boolean isChecked) {
		// Push and delete-APK each invert their stored AppConfig value, and update tip calls
		// markNotifyUpdateApp, so none of them reads isChecked.
		int id = view.getId();
		if (id == IdRes.push_toggle) {
			boolean pushTip = AppConfig.isPushNotification();
			AppConfig.setPushNotification(!pushTip);
		} else if (id == IdRes.update_tip_toggle) {
			AppUpgradeManager2.getInstance().markNotifyUpdateApp();
		} else if (id == IdRes.delete_apk_toggle) {
			if (AppConfig.isDeleteApkAfterSetup()) {
				AppConfig.setDeleteApkAfterSetup(false);
			} else {
				AppConfig.setDeleteApkAfterSetup(true);
			}
		} else if (id == IdRes.root_toggle && isChecked != AppConfig.isGetRoot()) {
			// Turning root off clears both the get_root key and the get-root flag. Turning it on
			// starts the request and shows a loading dialog, created once and reused after that.
			if (AppConfig.getBoolean("get_root")) {
				AppConfig.setBoolean("get_root",
						false);
				AppConfig.setGetRoot(false);
			} else {
				RootChecker.getInstance().requestRoot(this);
				if (mProgressDialog == null) {
					mProgressDialog = DialogUtil.showLoadingDialog(StringRes.getting_root);
				} else {
					mProgressDialog.show();
				}
			}
		}
	}

	/**
	 * Loading dialog for root requests; handleMessage dismisses it when a result arrives.
	 */
	private Dialog mProgressDialog = null;

	/**
	 * Shared with SelfUpdateListener, which creates it when needed; tipNoNewVersion and update
	 * state 3 dismiss it.
	 */
	UpdateCheckPopup updateCheckPopWindow;

}
