/*
 * Shows the progress of sending the chosen files to another device and reacts when Wi-Fi drops
 * during the send. A TransferServiceBinder comes from KApplication, either at once in onCreate or
 * later through SendOnBindListener, and SendFileAsyncTask is started with it; progress then enters
 * through receiveTransferUpdate and receiveTransferFinished. Progress is drawn under viewLock only
 * while isViewUpdateFinished is false, and completion takes two steps: fillFinishedView stores the
 * figures in mFinishedData and animates the bar to 100, and onProgressFinished, the bar's
 * ProgressListener callback, draws the summary. Wi-Fi and network broadcasts pause the transfer,
 * show dialogs and schedule checks on SendScreenHandler, which resumes the transfer once the phone
 * is back on the recorded SSID.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.transfer.AnimRes;
import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.common.report.stats.NotifyStats;
import com.drarivik.transfer.common.report.internal.TransferStats;
import com.drarivik.transfer.common.report.internal.TransferStatusReporter;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.connection.WifiConnectionHelper;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.broadcastreceiver.ReceivingBroadcastReceiver;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.broadcastreceiver.TransferNotifyReceiver;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.broadcastreceiver.WifiConnectionReceiver;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.task.SendFileAsyncTask;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.adapter.SendListAdapter;
import com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog.ActionDialog;
import com.drarivik.transfer.transfer.notification.TransferDialogHelper;
import com.drarivik.transfer.transfer.notification.TransferNotifier;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;
import com.drarivik.transfer.transfer.transdata.service.TransferServiceBinder;
import com.drarivik.transfer.transfer.transdata.service.ServiceState;
import com.drarivik.transfer.transfer.transdata.request.TransdataHelper;
import com.drarivik.transfer.transfer.widget.KProgressBar;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;
import com.drarivik.transfer.transfer.widget.ProgressListener;
import com.drarivik.transfer.wifi.WifiStateListener;
import com.drarivik.transfer.wifi.WifiStateMonitor;

import java.util.Iterator;
import java.util.List;

public class KSendFileActivity extends BasicActivity implements View.OnClickListener, ProgressListener {
	/**
	 * Values for the StartFrom extra; reportInfo reports only 3 and 4, and a missing extra reads
	 * as FROM_OTHER.
	 */
	public static final int FROM_NOTIFY_SEND_FILE = 3;
	public static final int FROM_NOTIFY_SEND_FINSH = 4;
	public static final int FROM_OTHER = 100;
	public static final int CHECK_WIFI_TIMEOUT = 30 * 1000;// 30s
	/**
	 * Delay in milliseconds before a queued MSG_REFRESH redraws the list, so a burst of progress
	 * updates becomes one redraw.
	 */
	private static final int HANDLER_DELAY = 50;
	/**
	 * The handler in SendScreenHandler matches these codes by their literal values 0 and
	 * 101-104, so any change here must be made there too.
	 */
	private static final int MSG_REFRESH = 0;
	public static final int MSG_CONNECTION_SUCCESS = 101;
	public static final int MSG_OPEN_WIFI_TIMEOUT = 102;
	public static final int MSG_CHECK_NETWORK = 103;
	public static final int MSG_ON_AP_CONNECT_TIMEOUT = 104;// 重连AP超时
	private static final String TAG = "KSendFileActivity";
	private static final String START_FROM = "StartFrom";

	/* 记录重新连接SoftAp的类型,用于判断连接成功后所做何种操作 */
	private static final int RECONNECT_AP_TYPE_TRY_CONTINUE = 1;
	private static final int RECONNECT_AP_TYPE_NEW_REQUEST = 2;
	/**
	 * Read by SoftApReconnectListener after a reconnect; the initial 0 matches neither type, so a
	 * reconnect then only clears mbSoftApConnecting.
	 */
	int mReconnectApType = 0;
	/** 网络的service binder */
	TransferServiceBinder mBinder;

	private KProgressBar mProgressBar = null;
	private TextView mTxtTitle = null;
	private TextView mTxtInfo = null;
	private TextView mTxtNumData = null;
	private TextView mTxtNumSuffix = null;
	/**
	 * Loaded once in initView and filled in fillProgressView with the current file number, the
	 * total and a speed string.
	 */
	private String mFmtInfoDoing = null;

	private TextView mBtnCancel = null;
	private TextView mBtnContinue = null;

	private PinnedHeaderExpandableListView mListView = null;
	SendListAdapter mAdapter = null;
	private TransferNotifyReceiver mTransferNotifyReceiver = null;
	WifiConnectionHelper mWifiConnectionHelper;

	/**
	 * Dialog types shown here are 5 with CancelSendDialogCallback, 10 with OpenWifiDialogCallback,
	 * and 11, which several paths dismiss by type.
	 */
	TransferDialogHelper mNotificationDialogManager = new TransferDialogHelper();

	/**
	 * Passed by TrustDialogListener to SetTrustAsyncTask when the user confirms trust.
	 */
	long mStartTime = 0;

	/**
	 * Callers pass one of the FROM_ constants so the activity can tell which notification opened
	 * it.
	 */
	public static Intent getStartIntent(Context context, int from) {
		Intent intent = new Intent(context, KSendFileActivity.class);
		intent.putExtra(START_FROM, from);
		return intent;
	}

	@Override
	protected void onNewIntent(Intent intent) {

		// The start source is reported only for intents delivered to an existing instance, not in
		// onCreate.
		reportInfo(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "[onCreate]");
		setContentView(LayoutIds.activity_send_file);

		mStartTime = System.currentTimeMillis(); // 记录开始发送文件的时间
		final String deviceName = TransferDevicePreferences.getDeviceName();
		final String deviceAddr = TransferDevicePreferences.getDeviceAddress();
		initView(deviceName); // 初始化视图，
		initReceiver();

		mWifiConnectionHelper = new WifiConnectionHelper(getApplicationContext());
		mRecordSSID = TransferDevicePreferences.getSsid();
		// Quotes are stripped so the SSID comparisons in checkNetWorkState and SoftApReconnectListener
		// use bare names.
		mRecordSSID = mRecordSSID.replace("\"", "");

		WifiStateMonitor.getInstance().addListener(mWifiListener);

		// The listener is used when the binder is not ready yet; it starts the send itself once
		// bound.
		mBinder = KApplication.getInstance().getTransferService(new SendOnBindListener(this, deviceName, deviceAddr));

		// When the binder is already available the task starts here, and SendOnBindListener then
		// sees a non-null mBinder and does not start a second one.
		if (null != mBinder) {
			new SendFileAsyncTask(mBinder, getIntent()).execute(deviceName, deviceAddr, this);
		}
	}

	private void reportInfo(Intent intent) {
		int start = intent.getIntExtra(START_FROM, FROM_OTHER);
		if (FROM_NOTIFY_SEND_FILE == start) {
			new NotifyStats().reportSendFile();
		} else if (FROM_NOTIFY_SEND_FINSH == start) {
			new NotifyStats().reportSendFinish();
		}
	}

	/**
	 * Builds the grouped list from the shared TransferData; group indexes are 0 images, 1 videos,
	 * 2 music, 3 apps, 4 documents, 5 others, the same order updateMediaBean uses. A null
	 * TransferData gives an empty list.
	 */
	public void initListView() {
		TransferData transData = KApplication.getTransferData();
		if (transData == null) {
			transData = new TransferData();
		}
		mAdapter = new SendListAdapter(this, transData.getImageCount(),
				transData.getVideoCount(), transData.getMusicCount(), transData.getAppCount(),
				transData.getDocumentCount(), transData.getOtherCount());

		mAdapter.listView = mListView;
		mListView.setAdapter(mAdapter);
		if (transData.getImageCount() > 0) {
			mAdapter.setChildren(0, transData.getImages());
		}
		if (transData.getVideoCount() > 0) {
			mAdapter.setChildren(1, transData.getVideos());
		}
		if (transData.getMusicCount() > 0) {
			mAdapter.setChildren(2, transData.getMusic());
		}
		if (transData.getAppCount() > 0) {
			mAdapter.setChildren(3, transData.getApps());
		}
		if (transData.getDocumentCount() > 0) {
			mAdapter.setChildren(4, transData.getDocuments());
		}
		if (transData.getOtherCount() > 0) {
			mAdapter.setChildren(5, transData.getOthers());
		}

		// Every group is expanded so all queued files are visible without tapping the headers.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	/**
	 * Binds the views, fills the title with the local and remote device names, and resets the
	 * screen to its waiting state.
	 */
	private void initView(final String deviceName) {
		findViewById(IdRes.btn_back).setOnClickListener(this);
		mProgressBar = (KProgressBar) findViewById(IdRes.progress_bar);
		mProgressBar.setProgressListener(this);
		mBtnCancel = (TextView) findViewById(IdRes.btn_cancel);
		mBtnContinue = (TextView) findViewById(IdRes.btn_continue);
		mBtnCancel.setOnClickListener(this);
		mBtnContinue.setOnClickListener(this);

		mTxtTitle = (TextView) findViewById(IdRes.txt_title);
		mTxtInfo = (TextView) findViewById(IdRes.txt_info);
		mTxtNumData = (TextView) findViewById(IdRes.txt_num_data);
		mTxtNumSuffix = (TextView) findViewById(IdRes.txt_num_suffix);

		mListView = (PinnedHeaderExpandableListView) findViewById(IdRes.list_view);

		String title = getResources().getString(StringRes.send_title_format);
		mTxtTitle.setText(String.format(title, TransdataHelper.getLocalDeviceName(), deviceName));

		mFmtInfoDoing = getResources().getString(StringRes.send_info_doing_format);
		initSendingView();

		Toast.makeText(this, getString(StringRes.send_to_device_toast, deviceName), Toast.LENGTH_SHORT).show();
	}

	private void initReceiver() {
		// Created here but registered only between onResume and onPause.
		receiveBroadcastReceiver = new ReceivingBroadcastReceiver(this);

		mTransferNotifyReceiver = new TransferNotifyReceiver(this);
		// The same filter object gets more actions after the first registration, so
		// mWifiConnectionReceiver's filter also contains the stop action.
		IntentFilter tInfo = new IntentFilter();
		tInfo.addAction("com.drarivik.transfer.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER");
		registerReceiver(mTransferNotifyReceiver, tInfo);

		mWifiConnectionReceiver = new WifiConnectionReceiver(this);
		tInfo.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		tInfo.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		tInfo.addAction("com.drarivik.transfer.ACTION_TRANSFER_STATE_CHANGE");
		registerReceiver(mWifiConnectionReceiver, tInfo);
	}

	/**
	 * Resets the progress area to 0% and the waiting text; clearing isViewUpdateFinished lets
	 * progress updates draw again.
	 */
	private void initSendingView() {
		synchronized (viewLock) {
			isViewUpdateFinished = false;

			// 恢复页面
			if (mAdapter != null) {
				mAdapter.setEditMode(false);
			}

			mProgressBar.setProgress(0, false);
			mTxtNumData.setText("0%");
			mTxtNumSuffix.setVisibility(View.GONE);
			mTxtInfo.setText(StringRes.send_info_waiting);
			mBtnCancel.setText(StringRes.btn_cancel);
			mBtnContinue.setVisibility(View.GONE);
		}
	}

	/**
	 * Draws one progress update; the bar is capped at 99 so only the finish path can show 100.
	 */
	private void fillProgressView(int filesDone, int filesTotal, long speed, int progress) {
		synchronized (viewLock) {
			// 结束界面显示后不再更新进度
			if (!isViewUpdateFinished) {
				// 进度最多显示到99
				if (progress > 99) {
					progress = 99;
				}
				mProgressBar.setProgress(progress, true);

				// 显示当前正在传输的文件序号
				if (filesDone < filesTotal) {
					// The shown number is the file in progress, not files done: 2 of 5 done shows
					// 3/5, and 5 of 5 stays 5/5.
					filesDone++;
				} else {
					filesDone = filesTotal;
				}

				mTxtInfo.setText(String.format(mFmtInfoDoing,
						filesDone,
						filesTotal,
						FormatUtils.formatSize(speed) + "/s"));
				// Clears the warning background that the stopped branch of _fillFinishedView may
				// have set.
				mTxtInfo.setBackgroundDrawable(null);

				// 避免重复发送刷新消息
				if (!mHandler.hasMessages(MSG_REFRESH)) {
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH, HANDLER_DELAY);
				}
			}
		}
	}

	/**
	 * First half of the finish display: it stores the figures and starts the bar toward 100, and
	 * onProgressFinished draws the text from mFinishedData.
	 */
	private void fillFinishedView(String devName, int filesDone, int filesTotal, long transferedBytes,
			long duration) {
		synchronized (viewLock) {

			Logger.error(TAG, "[fillFinishedView] >>>>>> wait for onProgressFinished...");

			// A newer call replaces stored figures that onProgressFinished has not consumed yet.
			mFinishedData = new FinishedData(this);
			mFinishedData.deviceName = devName;
			mFinishedData.filesDone = filesDone;
			mFinishedData.filesTotal = filesTotal;
			mFinishedData.transferedBytes = transferedBytes;
			mFinishedData.duration = duration;

			// 先做成100%，其它的在onProgressFinished()中处理
			mProgressBar.setProgress(100, true);
		}
		// Only pc or notebook receivers start CheckTrustThread, which runs outside viewLock.
		String devicetype = TransferDevicePreferences.getDeviceType();
		if ("pc".equals(devicetype) || "notebook".equals(devicetype)) {
			new CheckTrustThread(this, devName).start();
		}

	}

	@Override
	protected void onDestroy() {

		// Status 1 is what TransferStatusReporter receives whenever the screen is destroyed.
		int mStatus = 1;
		// Both receivers registered in initReceiver are released here; the fields are nulled so a
		// second call does nothing.
		WifiStateMonitor.getInstance().removeListener(mWifiListener);

		if (mTransferNotifyReceiver != null) {
			unregisterReceiver(mTransferNotifyReceiver);
			mTransferNotifyReceiver = null;
		}
		if (mWifiConnectionReceiver != null) {
			unregisterReceiver(mWifiConnectionReceiver);
			mWifiConnectionReceiver = null;
		}

		TransferStatusReporter tStatus = TransferStatusReporter.getInstance();
		tStatus.setStatus(mStatus);
		tStatus.report();

		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// The transition is applied after every finish, including the one in gotoMainActivity.
		overridePendingTransition(AnimRes.enter, AnimRes.exit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so transfer updates are only received while the
		// screen is in the foreground.
		unregisterReceiver(receiveBroadcastReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(TAG, "[onResume]");

		// Asks the notifier to cancel its transfer notice, since the screen is showing the
		// transfer itself.
		TransferNotifier.sendCancelTransfer(getApplicationContext());

		// 注册接收广播
		IntentFilter it = new IntentFilter();
		it.addAction("com.drarivik.transfer.KTransferService.UPDATE"); // 刷新
		it.addAction("com.drarivik.transfer.KTransferService.FINISHED"); // 结束
		registerReceiver(receiveBroadcastReceiver, it);

		// 检查是不是已经完成了传输，如果是重新从后台进来的可以刷新页面
		try {
			// Redraws from the binder's state on return to the foreground, because broadcasts were
			// not received while paused; binder errors are ignored and leave the screen as it was.
			if (mBinder != null) {

				if (mBinder.isFinished()) {
					mProgressBar.setProgress(100, false);
					mAdapter.notifyDataSetChanged();
					// The bar is set without animation and the summary is drawn directly,
					// bypassing the mFinishedData step.
					_fillFinishedView(
							mBinder.getServerName(),
							mBinder.getFileDone(),
							mBinder.getFilesTotal(),
							mBinder.getBytesTransferred(),
							mBinder.getMinDuration());
					mProgressBar.invalidate();
				} else {
					// 刷新更新进度
					if (mBinder.getProgressPercent() > 1) {
						// Progress of 0 or 1 percent is not redrawn, leaving the waiting text in
						// place.
						fillProgressView(
								mBinder.getFileDone(),
								mBinder.getFilesTotal(),
								mBinder.getSpeed(),
								mBinder.getProgressPercent());
					}
				}
			}
		} catch (Exception ignored) {
		}
	}

	@Override
	public void onProgressAt(int progress) {
		synchronized (viewLock) {
			// 结束界面显示后不再更新进度
			if (!isViewUpdateFinished) {
				// 进度最多显示到99
				if (progress > 99) {
					progress = 99;
				}
				mTxtNumData.setText(Integer.toString(progress) + "%");
			}
		}
	}

	@Override
	public void onProgressFinished() {
		synchronized (viewLock) {
			// The null check makes the summary draw once per fillFinishedView call, even if the
			// bar reports finishing again.
			if (mFinishedData != null) {
				_fillFinishedView(
						mFinishedData.deviceName,
						mFinishedData.filesDone,
						mFinishedData.filesTotal,
						mFinishedData.transferedBytes,
						mFinishedData.duration);
				mFinishedData = null;
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Holds the figures of a finished transfer from fillFinishedView until onProgressFinished
	 * consumes them; accessed only under viewLock.
	 */
	private FinishedData mFinishedData = null;

	/**
	 * Locks the activity, not viewLock; it is reached inside viewLock from onProgressFinished and
	 * directly from onResume. isViewUpdateFinished makes it draw once until initSendingView resets
	 * it.
	 */
	private synchronized void _fillFinishedView(String devName, int filesDone, int filesTotal, long transferedBytes,
			long duration) {

		Logger.error(TAG, "[_fillFinishedView] >>>>>> isViewUpdateFinished => " + isViewUpdateFinished);

		if (!isViewUpdateFinished) {
			isViewUpdateFinished = true;
			if (mAdapter != null) {
				mAdapter.setEditMode(true);
			}

			// 修改按钮文字
			mBtnCancel.setText(StringRes.btn_finish);

			// 检测传输是否非正常结束（用户取消、服务端停止除外）
			// 非正常结束：界面显示剩余未传输的文件数
			// 正常结束：显示完成信息
			int filesYet = filesTotal - filesDone;

			boolean isServerStopped = false;
			try {
				if (mBinder != null) {
					isServerStopped = mBinder.isServerStopped();
				}
			} catch (Exception ignored) {
			}
			// Example: 3 of 5 files sent, no user cancel and no server stop gives the warning view
			// with 2 remaining; if the user cancelled, the normal summary is shown instead.
			boolean isStopped = filesDone < filesTotal && !isUserCancel && !isServerStopped;
			if (isStopped) {
				String fmt = null;
				mTxtNumData.setText(Integer.toString(filesDone));
				mTxtNumSuffix.setText(StringRes.num_suffix_files);
				mTxtNumSuffix.setVisibility(View.VISIBLE);

				fmt = getResources().getString(StringRes.send_info_remaining_format);
				mTxtInfo.setText(String.format(fmt, filesYet));
				mTxtInfo.setBackgroundResource(DeviceIconRes.bg_info_warning);
			} else {
				String formatTime = FormatUtils.formatTime(duration);
				String formatSize = FormatUtils.formatSize(transferedBytes);
				// Bytes per millisecond times 1000 gives bytes per second, so 2,000,000 bytes in
				// 4,000 ms is 500,000.
				float speed = (1000.0f * transferedBytes) / duration;
				String formatSpeed = FormatUtils.formatSpeed(speed) + "/s";

				String szFmt = getResources().getString(StringRes.send_info_finished_format);
				Log.d("costTime", "花费时间" + duration);

				mTxtNumData.setText(Integer.toString(filesDone));
				mTxtNumSuffix.setText(StringRes.num_suffix_files);
				mTxtNumSuffix.setVisibility(View.VISIBLE);
				mTxtInfo.setText(String.format(szFmt, formatTime, formatSize, formatSpeed));
				mTxtInfo.setBackgroundDrawable(null);
			}

		}
	}

	/**
	 * Set when Wi-Fi is turned off or a network check fails; SendScreenHandler clears it once the
	 * connection is back and the transfer resumes.
	 */
	boolean mDisconnected;
	private WifiConnectionReceiver mWifiConnectionReceiver;
	private ReceivingBroadcastReceiver receiveBroadcastReceiver;
	/**
	 * SSID of the target network without quotes, compared against the current SSID after network
	 * and AP changes.
	 */
	String mRecordSSID;
	/**
	 * Guards the progress views and mFinishedData against overlapping progress and finish updates.
	 */
	private final Object viewLock = new Object();
	/**
	 * Once true, progress updates stop drawing so they cannot overwrite the finished summary.
	 */
	boolean isViewUpdateFinished = false;
	/**
	 * Latest done count from receiveTransferUpdate, used by checkNetWorkState to build the
	 * finished view after a failed check.
	 */
	private int mFileDone = 0;
	Handler mHandler = new SendScreenHandler(this);
	private WifiStateListener mWifiListener = new SoftApReconnectListener(this);

	/**
	 * fileIndex is handed to the adapter so the file being sent is marked in the list.
	 */
	public void receiveTransferUpdate(int filesDone, int filesTotal, long speed, int progress, int fileIndex) {
		mFileDone = filesDone;
		fillProgressView(filesDone, filesTotal, speed, progress);
		if (mAdapter != null) {
			mAdapter.selectChild(fileIndex);
		}
	}

	/**
	 * The adapter's states are reset before the finished view is set up.
	 */
	public void receiveTransferFinished(String devName, int filesDone, int filesTotal, long transferedBytes,
			long duration) {
		mAdapter.resetStates();
		fillFinishedView(devName, filesDone, filesTotal, transferedBytes, duration);
	}

	/**
	 * Uses the same coalescing as fillProgressView: a refresh already queued covers this call.
	 */
	public void receiveTransferFinishedSendHandler() {
		if (!mHandler.hasMessages(MSG_REFRESH)) {
			mHandler.sendEmptyMessageDelayed(MSG_REFRESH, HANDLER_DELAY);
		}
	}

	/**
	 * Read by SoftApReconnectListener and cleared on reconnect success or failure.
	 */
	boolean mbSoftApConnecting = false;

	/**
	 * 小ap重连失败
	 */
	final void onApConnectFailed() {
		// Reached from SendScreenHandler when MSG_ON_AP_CONNECT_TIMEOUT fires; the listener
		// removes that message on success, so only one of the two outcomes runs.
		mbSoftApConnecting = false;
		mNotificationDialogManager.dismissType(11);
		showToast(getString(StringRes.ap_connect_failed), Toast.LENGTH_LONG);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The back button and the cancel button go the same way; the cancel button reads as finish
		// once the transfer has ended.
		if (id == IdRes.btn_back || id == IdRes.btn_cancel) {
			userCancel();
		} else if (id == IdRes.btn_continue) {
			onNewRequest();
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled on key up and consumed, so the default back action never closes the
			// screen directly.
			userCancel();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Leaves at once when the transfer has finished or a failed network check ended it; otherwise
	 * asks for confirmation.
	 */
	private void userCancel() {
		boolean isTransferFinished = false;
		try {
			if (mBinder != null) {
				isTransferFinished = mBinder.isFinished();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isTransferFinished || FinshedButn) {
			Logger.debug(TAG, "[userCancel] >>>>>> A");

			try {
				if (mBinder != null) {
					// The sub task is started before leaving; a binder error is printed and the
					// screen still closes.
					mBinder.startSubTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			gotoMainActivity();
		} else {
			Logger.debug(TAG, "[userCancel] >>>>>> B");
			mNotificationDialogManager.showDialog(this, 5, new CancelSendDialogCallback(this));
		}
	}

	/**
	 * 用户取消传输，列表中只保留已完成的文件
	 */
	final void finishReceive() {
		// Setting isUserCancel makes a later finished view show the normal summary instead of the
		// remaining-files warning.
		Logger.debug("finishReceive", "finishReceive ");
		isUserCancel = true;
		updateMediaBean();
	}

	private boolean isUserCancel = false;
	private boolean FinshedButn = false;

	/**
	 * Removes every file whose state is not DONE from the shared TransferData lists, changing them
	 * in place, and rebuilds the list from what remains.
	 */
	public void updateMediaBean() {
		List<AppBean> apps = KApplication.getTransferData().getApps();
		Iterator<AppBean> it_apps = apps.iterator();
		while (it_apps.hasNext()) {
			AppBean item = it_apps.next();
			// Removal goes through the iterator, which avoids a ConcurrentModificationException
			// from changing the list while looping over it.
			if (!item.getState().equals(TaskState.DONE)) {
				it_apps.remove();
			}
		}

		List<MusicBean> music = KApplication.getTransferData().getMusic();
		Iterator<MusicBean> it_music = music.iterator();
		while (it_music.hasNext()) {
			MusicBean item = it_music.next();
			if (!item.getState().equals(TaskState.DONE)) {
				it_music.remove();
			}
		}

		List<ImageBean> images = KApplication.getTransferData().getImages();
		Iterator<ImageBean> it_images = images.iterator();
		while (it_images.hasNext()) {
			ImageBean item = it_images.next();
			if (!item.getState().equals(TaskState.DONE)) {
				it_images.remove();
			}
		}

		List<VideoBean> videos = KApplication.getTransferData().getVideos();
		Iterator<VideoBean> it_videos = videos.iterator();
		while (it_videos.hasNext()) {
			VideoBean item = it_videos.next();
			if (!item.getState().equals(TaskState.DONE)) {
				it_videos.remove();
			}
		}
		List<DocumentBean> documents = KApplication.getTransferData().getDocuments();
		Iterator<DocumentBean> it_documents = documents.iterator();
		while (it_documents.hasNext()) {
			DocumentBean item = it_documents.next();
			if (!item.getState().equals(TaskState.DONE)) {
				it_documents.remove();
			}
		}

		List<OtherBean> others = KApplication.getTransferData().getOthers();
		Iterator<OtherBean> it_others = others.iterator();
		while (it_others.hasNext()) {
			OtherBean item = it_others.next();
			if (!item.getState().equals(TaskState.DONE)) {
				it_others.remove();
			}
		}
		// Constructor arguments follow the same group order as initListView: images, videos,
		// music, apps, documents, others.
		mAdapter = new SendListAdapter(this, images.size(),
				videos.size(), music.size(), apps.size(), documents.size(), others.size());
		if (images.size() > 0) {
			mAdapter.setChildren(0, images);
		}
		if (videos.size() > 0) {
			mAdapter.setChildren(1, videos);
		}
		if (music.size() > 0) {
			mAdapter.setChildren(2, music);
		}
		if (apps.size() > 0) {
			mAdapter.setChildren(3, apps);
		}
		if (documents.size() > 0) {
			mAdapter.setChildren(4, documents);
		}
		if (others.size() > 0) {
			mAdapter.setChildren(5, others);
		}
		// Replacing the adapter drops the old one; mAdapter now refers to the rebuilt list for
		// later updates.
		mListView.setAdapter(mAdapter);
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
		mAdapter.resetStates();
	}

	/**
	 * 发送等待广播并显示等待新请求的对话框
	 */
	final void onNewRequest() {
		// The device name stored for the peer is sent with the wait broadcast.
		Logger.debug(TAG, "[onNewRequest] >>>>>> ");
		String mClientName = TransferDevicePreferences.getDeviceName();
		TransferNotifier.sendStartWaitBroadcast(getApplicationContext(), mClientName);
		// Dialog 11 stays up until a transfer state broadcast, an AP connect failure or a handler
		// success dismisses it.
		mNotificationDialogManager.showDialog(this, 11, false);

		KmqServerCmdReceiver.broadcastWaitSendingFilseAsClient(getApplicationContext(), true);
	}

	/**
	 * 收到Wifi状态改变广播
	 */
	public void wifiConnectionReceiveWifiStateChanged() {
		// Only the disabled state acts; enabling or other states pass through without change.
		if (mWifiConnectionHelper.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
			try {
				if (mBinder != null) {
					mBinder.pauseTransfer();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Marks the loss so a later successful network check resumes the transfer.
			mDisconnected = true;
			showNotOpenWifiDialog();
			Logger.debug(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
			Logger.debug(TAG, "start msg : ASYNC_MSG_CHECK_WIFI_STATE");
		}
	}

	/**
	 * 收到网络状态改变广播
	 */
	public void wifiConnectionReceiveNetworkStateChanged() {
		// Removing the pending check first restarts the 3 second wait, so a burst of network
		// broadcasts leads to one check 3 seconds after the last.
		mHandler.removeMessages(MSG_CHECK_NETWORK);
		mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 3 * 1000);
	}

	/**
	 * Maps the broadcast state to ServiceState; a failed connection leads to the Wi-Fi dialog if
	 * Wi-Fi is off, or to a network check if it is on.
	 */
	public void wifiConnectionReceiveTransferStateChanged(final int state) {
		mNotificationDialogManager.dismissType(11);
		// state is a ServiceState ordinal. An out-of-range value throws
		// ArrayIndexOutOfBoundsException. Dialog 11 is dismissed for every state.
		ServiceState transferState = ServiceState.values()[state];

		switch (transferState) {
			case CONNECT_FAILED: {
				if (!mWifiConnectionHelper.isWifiEnabled()) {
					showNotOpenWifiDialog();
				} else {
					checkNetWorkState(false);

				}
				break;
			}
			case CONNECTED:
				mNotificationDialogManager.dismissType(11);
				break;
			default:
				break;
		}
	}

	/**
	 * 提示是否打开Wifi
	 */
	public void showNotOpenWifiDialog() {
		// The callback receives the user's answer to the open-Wi-Fi prompt.
		mNotificationDialogManager.showDialog(this, 10, new OpenWifiDialogCallback(this));
	}

	/**
	 * Decides whether the phone is still on the target network: Wi-Fi must be connected and its
	 * SSID must equal mRecordSSID. With Wi-Fi disabled it does nothing.
	 */
	final void checkNetWorkState(boolean isClent) {
		boolean isReceive = false;
		if (mWifiConnectionHelper.isWifiEnabled()) {
			// 检查连接到的wifi
			ConnectivityManager conMan = (ConnectivityManager) getSystemService(
					Context.CONNECTIVITY_SERVICE);
			NetworkInfo extraNetworkInfo = conMan
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (null != extraNetworkInfo) {
				int networkType = extraNetworkInfo.getType();
				if (extraNetworkInfo.isAvailable() && extraNetworkInfo.isConnected()) {
					Logger.debug(TAG, "extraNetworkInfo isNetworkAvailable");
					Logger.debug(TAG, "extraNetworkInfo networkType=" + networkType);
					// A connection to any other network counts as a failure, so the transfer is
					// paused.
					if (mWifiConnectionHelper.getSsid().equals(mRecordSSID)) {
						isReceive = true;
					}
				}
			} else {
				Logger.debug(TAG, "extraNetworkInfo=null");
			}

			// Success removes any pending Wi-Fi-open timeout and lets the handler resume a paused
			// transfer.
			if (isReceive) {
				mHandler.removeMessages(MSG_OPEN_WIFI_TIMEOUT);
				mHandler.sendEmptyMessage(MSG_CONNECTION_SUCCESS);
			} else {
				Logger.error(TAG, "[checkNetWorkState] >>>>> Check connect error");
				try {
					if (mBinder != null) {
						mBinder.pauseTransfer();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDisconnected = true;

				// 对完成界面进行处理
				long sp = 0;
				// Duration runs from the binder's start time to now; if the binder throws, only
				// the byte count is reset.
				long du = 0;
				try {
					if (mBinder != null) {
						sp = mBinder.getBytesTransferred();
						du = System.currentTimeMillis() - mBinder.getStartTime();
					}
				} catch (Exception e) {
					sp = 0;
				}
				// A total of 0 makes filesDone < filesTotal false, so the normal summary is shown,
				// without a device name.
				fillFinishedView(null, mFileDone, 0, sp, du);
				// Lets userCancel leave directly, since the transfer will not be resumed from this
				// screen.
				FinshedButn = true;
				mProgressBar.setProgress(100, true);
			}
		}
	}

	/**
	 * Returns to the file chooser and closes this screen.
	 */
	final void gotoMainActivity() {

		Intent intent = new Intent(KSendFileActivity.this,
				MediaChooseActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 连接成功自动继续传输
	 */
	final void tryContinueTransfer(boolean isShowDialog) {
		try {
			// Only a binder that is not running is resumed, so repeated success messages do not
			// restart an active transfer.
			if (mBinder != null && !mBinder.isRunning()) {
				if (isShowDialog) {
					mNotificationDialogManager.showDialog(KSendFileActivity.this, 11, false);
				}
				mBinder.continueTransfer();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Marks the send screen as no longer visible for TransferStats.
		TransferStats.sendVisible = false;
		if (mIsShowDlgTrust) {
			// While the trust dialog is up, ReorderToFrontRunnable is posted after 800 ms.
			KApplication.postDelayed(new ReorderToFrontRunnable(this), 800);
		}
	}

	/**
	 * True from showDlgTrust until any TrustDialogListener callback; onStop reads it.
	 */
	boolean mIsShowDlgTrust = false;

	/**
	 * A null or empty id shows no dialog. Each TrustDialogListener callback clears
	 * mIsShowDlgTrust.
	 */
	public void showDlgTrust(String deviceId) {
		if (!TextUtils.isEmpty(deviceId)) {
			mIsShowDlgTrust = true;
			ActionDialog.show(KSendFileActivity.this, deviceId, new TrustDialogListener(this));
		}
	}
}
