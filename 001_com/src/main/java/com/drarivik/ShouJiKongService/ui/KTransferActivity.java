/*
 * Shows the progress of sending a batch of images and videos to a paired device through the
 * transfer service, and lets the user stop, resume, resend unsent files and browse the results.
 * Progress and completion arrive as broadcasts on mReceiver, which feed fillProgressView and
 * fillFinishedView. The finished text is drawn only after the progress bar reports
 * onProgressFinished, and viewLock with isViewUpdateFinished keeps late progress updates from
 * overwriting it. The grid reads the transfer list and preview list shared through KApplication;
 * StartAsyncTask and the resend path in onNewRequest replace those lists before calling
 * startTransfer. WifiConnectionReceiver and mHandler watch Wi-Fi, pause the service on loss and
 * resume it once the phone is back on the SSID recorded before the transfer.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.bean.TransferFileBean;
import com.drarivik.ShouJiKongService.bean.TransferFileBean.STATE;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.localmedia.image.ui.DebugHandler;
import com.drarivik.ShouJiKongService.localmedia.image.ui.ImageBrowseActivity;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NativeImageLoader;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NativeImageLoader.NativeImageCallBack;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NotificationDialogManager;
import com.drarivik.ShouJiKongService.localmedia.image.ui.WifiConnectionHelper;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.ShouJiKongService.service.KTransferService.TransferState;
import com.drarivik.ShouJiKongService.service.TransferController;
import com.drarivik.ShouJiKongService.transfer.business.RemoteRequestController;
import com.drarivik.ShouJiKongService.transfer.business.RequestCallback;
import com.drarivik.ShouJiKongService.widget.KImageView;
import com.drarivik.ShouJiKongService.widget.KImageViewState;
import com.drarivik.ShouJiKongService.widget.KProgressBar;
import com.drarivik.ShouJiKongService.widget.ProgressListener;
import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class KTransferActivity extends Activity implements View.OnClickListener, ProgressListener{
	
	/**
	 * Reacts to the stop-accept broadcast registered in initReceiver. After the user confirms
	 * dialog 6, the cancel button reads close and the continue button reappears labelled resend,
	 * and onClick routes that button to onNewRequest.
	 */
	static class TransferNotifyReceiver extends BroadcastReceiver {
		
		final KTransferActivity activity;

		TransferNotifyReceiver(KTransferActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null && "com.drarivik.ShouJiKongService.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER".equals(intent.getAction())){
				NotificationDialogManager dialogManager = new NotificationDialogManager();
				dialogManager.showNotificationDialog(activity, 
						6, 
						new NotificationDialogManager.SimpleOnEventResponseListener() {
							@Override
							public void onPositiveButtonClick() {
								activity.mBtnCancel.setText(R.string.transfer_btn_close);
								activity.mBtnContinue.setText(R.string.transfer_btn_resend);
								activity.mBtnContinue.setVisibility(View.VISIBLE);
							}
						});
			}
		}
	}
	
	private static final String TAG = "KTransferActivity";

	/**
	 * Message codes handled by mHandler. MSG_REFRESH only redraws the grid; the other three drive
	 * the Wi-Fi recovery steps.
	 */
	private static final int MSG_REFRESH = 0;
	private static final int HANDLER_DELAY = 1000 / 20; // 50ms
	private static final int MSG_CONNECTION_SUCCESS = 101;
	private static final int MSG_OPEN_WIFI_TIMEOUT = 102;
	private static final int MSG_CHECK_NETWORK = 103;
	private static final int CHECK_WIFI_TIMEOUT = 30 * 1000;// 等待打开WIFI超时时间
	/**
	 * Set to the activity in onCreate and cleared in onDestroy; several asynchronous callbacks
	 * test it for null so they show no dialogs once the screen is gone.
	 */
	Context mContext = null;
	
	/**
	 * Controller of the transfer service taken from KApplication. Every call on it here sits in a
	 * try/catch, so a failing call leaves the screen as it is.
	 */
	TransferController mBinder = null;
	
	private KProgressBar mProgressBar = null;
	private TextView mTxtTitle = null;
	private TextView mTxtInfo = null; 
	private TextView mTxtNumData = null;
	private TextView mTxtNumSuffix = null;
	private String mFmtInfoDoing = null;
	TextView mBtnCancel = null;
	TextView mBtnContinue = null;
	
	/**
	 * Set on the first touch of the grid and cleared only by initView. Once the user has touched
	 * the grid, smoothScrollToPosition stops following new files.
	 */
	boolean mHasGridViewScrolled = false;
	GridView mGridView = null;
	MyAdapter mAdapter = null;
	private TransferNotifyReceiver mTransferNotifyReceiver = null;
	NotificationDialogManager mNotificationDialogManager = new NotificationDialogManager();
	
	/**
	 * Guards isViewUpdateFinished and mFinishedData together with the progress widgets, so a late
	 * progress update cannot overwrite the finished view.
	 */
	private Object viewLock = new Object();
	/**
	 * False while a round is sending; _fillFinishedView sets it and initSendingView clears it.
	 * MyAdapter reads it to decide how IDLE and DOING items are drawn and whether taps open files.
	 */
	boolean isViewUpdateFinished = false;
	/**
	 * Finish figures parked by fillFinishedView until the bar's animation to 100 ends;
	 * onProgressFinished consumes them and sets the field back to null.
	 */
	private FinishedData mFinishedData = null;
	
	private WifiConnectionReceiver mWifiConnectionReceiver;

	/**
	 * Set whenever a network loss pauses the service. MSG_CONNECTION_SUCCESS resumes the transfer
	 * only while this is set, and then clears it.
	 */
	boolean mDisconnected;// 用于检查断线情况
	private String mRecordSSID;//连接过程前的网络SSID
	/**
	 * Counts disconnected dialogs since the last reset: the first call shows dialog 7 and any
	 * later one shows dialog 9. showNotOpenWifiDialog, a handler-driven network check and a
	 * successful reconnect set it back to 0.
	 */
	int mRetryCount;
	WifiConnectionHelper mWifiConnectionHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "[onCreate]");

		setContentView(R.layout.activity_ktransfer);
		
		mContext = this;
		mBinder = KApplication.getTransferService();

		// Device name and address of the last connection, used for the title and for starting a
		// new transfer.
		String deviceName = TransferDevicePreferences.getLastDeviceName();
		String serverAddress = TransferDevicePreferences.getLastServerAddress();

		initView(deviceName);
		initReceiver();
		
		mWifiConnectionHelper = new WifiConnectionHelper(getApplicationContext());
		// The phone's SSID at the last connect. checkNetWorkState treats Wi-Fi as restored only
		// when the current SSID equals this value exactly, so double quotes are stripped first.
		mRecordSSID = TransferDevicePreferences.getLocalSsidOnLastConnect();
		mRecordSSID = mRecordSSID.replace("\"", "");
		if (KApplication.getPreviewAbleList() != null) { // 如果非空 => 开始新传输的情形
            // The transfer list is built and the service started off the main thread, and
            // onPostExecute gives the grid a new adapter. When the preview list is null nothing
            // starts here, and onResume restores the view from the service state.
            new StartAsyncTask(this).execute(deviceName, serverAddress);
		}
	}
	
	/**
	 * Binds the widgets, the grid and its listeners, fills the title format with deviceName, and
	 * leaves the screen in the preparing state through initSendingView.
	 */
	private void initView(String deviceName){
		findViewById(R.id.transfer_btn_back).setOnClickListener(this);

		// main progress
		mProgressBar = (KProgressBar) findViewById(R.id.circular_progress_bar);
		// Registers this activity for onProgressAt and onProgressFinished; the finished view
		// depends on the second one.
		mProgressBar.setProgressListener(this);
		
		mBtnCancel = (TextView) findViewById(R.id.transfer_btn_cancel);
		mBtnContinue = (TextView) findViewById(R.id.transfer_btn_continue);
		mBtnCancel.setOnClickListener(this);
		mBtnContinue.setOnClickListener(this);

		mTxtTitle = (TextView) findViewById(R.id.transfer_txt_title);
		mTxtInfo = (TextView) findViewById(R.id.transfer_txt_info);
		mTxtNumData = (TextView) findViewById(R.id.transfer_txt_data);
		mTxtNumSuffix = (TextView) findViewById(R.id.transfer_txt_suffix);

		mHasGridViewScrolled = false;
		mGridView = (GridView) findViewById(R.id.grid);
		// A first adapter so the grid can draw at once; StartAsyncTask replaces it after the list
		// is built.
		mAdapter = new MyAdapter(this);
		mGridView.setAdapter(mAdapter);
		// 快速滑动时暂停加载图片；
		// 用户触摸过GridView后，UI刷新时不再自动滚动去跟进接收的文件
		mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A fling only sets the flag. When the grid settles, the adapter is refreshed so
				// visible cells run getView again and load the images that were held back during
				// the fling.
				if (SCROLL_STATE_FLING == scrollState) {
					mAdapter.setScrolling(true);
				} else {
					mAdapter.setScrolling(false);
					mAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mHasGridViewScrolled = true;
				// Returning false leaves the touch to the grid, so scrolling still works.
				return false;
			}
		});

		String fmtTitle = getResources().getString(R.string.transfer_title_fmt);
		mTxtTitle.setText(String.format(fmtTitle, deviceName));

		mFmtInfoDoing = getResources().getString(R.string.transfer_info_doing_fmt);
		
		initSendingView();
	}
	
	/**
	 * Registers two receivers: the stop-accept one, and WifiConnectionReceiver for Wi-Fi, network
	 * and transfer-state actions. Both are unregistered in onDestroy rather than onPause, so Wi-Fi
	 * loss is still handled while the screen is in the background.
	 */
	private void initReceiver(){
		mTransferNotifyReceiver = new TransferNotifyReceiver(this);
		IntentFilter transferIntentFilter = new IntentFilter();
		transferIntentFilter.addAction("com.drarivik.ShouJiKongService.ACTION_STOP_ACCEPT_FILES_FROM_SERVIER");
		registerReceiver(mTransferNotifyReceiver, transferIntentFilter);
		
		mWifiConnectionReceiver = new WifiConnectionReceiver(this);
        // The same filter object gains more actions, so the second receiver's filter also carries
        // the stop-accept action. WifiConnectionReceiver has no branch for that action and ignores
        // it.
        transferIntentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        transferIntentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        transferIntentFilter.addAction("com.drarivik.ShouJiKongService.ACTION_TRANSFER_STATE_CHANGE");
        registerReceiver(mWifiConnectionReceiver, transferIntentFilter);
	}
	
	/**
	 * Resets the screen to the preparing state for a new sending round. Clearing
	 * isViewUpdateFinished lets fillProgressView and _fillFinishedView act again.
	 */
	final void initSendingView(){
		synchronized (viewLock) {
			isViewUpdateFinished = false;
			mProgressBar.setProgress(0, false);
			mTxtNumData.setText("0%");
			mTxtNumSuffix.setVisibility(View.GONE);
			mTxtInfo.setText(R.string.transfer_info_preparing);
			mBtnCancel.setText(R.string.transfer_btn_stop);
			mBtnContinue.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Called for each UPDATE broadcast and from onResume. Nothing changes once the finished view
	 * is shown.
	 */
	final void fillProgressView(int doneNumCount, int totalCount, long speed, int percent){
		synchronized (viewLock) {
			if(!isViewUpdateFinished){
				// The percentage is capped at 99 so the bar reaches 100 only through
				// fillFinishedView, whose animation end triggers the finished view.
				if(percent > 99){
					percent = 99;
				}
				mProgressBar.setProgress(percent, true);
				
				// Shows the index of the file now in flight: with 3 of 10 done the text reads 4 of
				// 10, and with 10 of 10 it stays at 10 instead of becoming 11.
				int progressBarState = doneNumCount < totalCount ? doneNumCount + 1 : totalCount;
				
				mTxtInfo.setText(String
						.format(mFmtInfoDoing, progressBarState, totalCount, StringUtils.formatByteCount(speed)
								+ "/s"));
				mTxtInfo.setBackgroundDrawable(null);
				
				// At most one refresh is queued at a time, so the grid redraws at most about once
				// every 50 ms however often broadcasts arrive.
				if (!mHandler.hasMessages(MSG_REFRESH)) {
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH, HANDLER_DELAY);
				}
			}
		}
	}
	
	/**
	 * Carries the finish figures from fillFinishedView to onProgressFinished.
	 */
	static class FinishedData{
		final KTransferActivity activity;
		String devName;
		int numOfDone;
		int numOfTotal;
		long transferedBytes;
		long costTime;
		
		FinishedData(KTransferActivity activity){
			this.activity = activity;
		}
	}
	
	/**
	 * Does not draw the finished view itself. It stores the figures and animates the bar to 100,
	 * and onProgressFinished then calls _fillFinishedView under the same lock. A second call
	 * before the animation ends replaces the stored figures.
	 */
	final void fillFinishedView(String devName, int numOfDone, int numOfTotal, long transferedBytes, long costTime){
		synchronized (viewLock) {
			Logger.debug(TAG, "[fillFinishedView] >>>>>> wait for onProgressFinished...");
			// 进度条完成的地方需要动画执行，这里
			// 保存参数，等进度条完成后再调用_fillFinishedView()
			mFinishedData = new FinishedData(this);
			mFinishedData.numOfDone = numOfDone;
			mFinishedData.numOfTotal = numOfTotal;
			mFinishedData.transferedBytes = transferedBytes;
			mFinishedData.costTime = costTime;
			
			mProgressBar.setProgress(100, true);
		}
	}

	@Override
	protected void onDestroy() {
		// Clearing mContext makes the request callbacks from onNewRequest skip their dialogs once
		// the screen is destroyed.
		mContext = null;
		if(mTransferNotifyReceiver != null){
			unregisterReceiver(mTransferNotifyReceiver);
			mTransferNotifyReceiver = null;
		}
		if(mWifiConnectionReceiver != null){
			unregisterReceiver(mWifiConnectionReceiver);
			mWifiConnectionReceiver = null;
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so the fade replaces the default exit transition.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so progress broadcasts arrive only while the
		// screen is in front. Updates missed meanwhile are caught up from the service on the next
		// onResume.
		unregisterReceiver(mReceiver);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Logger.debug(TAG, "[onResume]");

		NotificationHandler.broadcastCancelTransfer(getApplicationContext());

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.drarivik.ShouJiKongService.KTransferService.UPDATE");
		filter.addAction("com.drarivik.ShouJiKongService.KTransferService.FINISHED");
		// Registered on every resume and unregistered on every pause.
		registerReceiver(mReceiver, filter);

		// 根据传输服务所处的状态，决定界面的显示
		try {
			// A finished service means the transfer ended while the screen was hidden, so the
			// finished view is drawn directly without waiting for the bar animation.
			if(mBinder.isFinished()){//处理在传输过程中切换页面，从桌面回到此Activity，使UI和传输及传输停止后的状态保持一致
				mProgressBar.setProgress(100, false);
				mAdapter.notifyDataSetChanged();
				// Counts the files sent, as the FINISHED broadcast does; getDoneCount also counts failed ones.
				int numOfSent = 0;
				List<TransferFileBean> fileList = KApplication.getTransferFileList();
				for (int i = 0; fileList != null && i < fileList.size(); i++) {
					if (fileList.get(i).getState() == STATE.DONE) numOfSent++;
				}
				_fillFinishedView(mBinder.getDeviceName(), numOfSent,
						mBinder.getTotalCount(), mBinder.getTransferredBytes(), mBinder.getElapsedTime());
				mProgressBar.invalidate();
			}else if(mBinder.getProgress()>1){//有数据传输才重刷进度条
				fillProgressView(mBinder.getDoneCount(), mBinder.getTotalCount(), mBinder.getSpeed(), mBinder.getProgress());
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Keeps the grid following the transfer until the user touches it. The target is four cells
	 * past the finished one when that many exist: at position 5 of 20 it scrolls to 9, and at 18
	 * of 20 it scrolls to 18. A position at or past the count is ignored.
	 */
	final void smoothScrollToPosition(int nowCompletedPosition) {
		// 保持GridView自动滚动到刚接收完毕的图片
		if (false == mHasGridViewScrolled && mGridView != null && mAdapter != null) {
			if(nowCompletedPosition < mAdapter.getCount()){
				int scrollIndex = nowCompletedPosition;
				if(nowCompletedPosition + 4 < mAdapter.getCount()){
					scrollIndex = nowCompletedPosition + 4;
				}
				mGridView.smoothScrollToPosition(scrollIndex);
			}
		}
	}
	
	/**
	 * Handles progress and finish broadcasts from the service while the screen is resumed.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.drarivik.ShouJiKongService.KTransferService.UPDATE")) {
				// Any missing extra defaults to 0.
				int nowCompletedPosition = intent.getIntExtra("currentIndex", 0);
				int doneNumCount = intent.getIntExtra("fileDone", 0);
				int totalCount = intent.getIntExtra("fileTotal", 0);
				int percent = intent.getIntExtra("progress", 0);
				long speed = intent.getLongExtra("speed", 0); // byte/s

				if(speed < 0){ // 速度无效时沿用上一次的速度
					speed = lastSpeed;
				}else{
					// Kept for the next UPDATE that reports a negative speed.
					lastSpeed = speed;
				}
				
				fillProgressView(doneNumCount, totalCount, speed, percent);
				smoothScrollToPosition(nowCompletedPosition);
			}else if(action.equals("com.drarivik.ShouJiKongService.KTransferService.FINISHED")){
				int state = intent.getIntExtra("state", 0);
				// Only state 0 carries the finish figures. For any other state the grid is still
				// refreshed, but the progress view keeps its content.
				if(state == 0){
					String devName = intent.getStringExtra("devName");
					int numOfDone = intent.getIntExtra("numOfDone", 0);
					int numOfTotal = intent.getIntExtra("numOfTotal", 0);
					long costTime = intent.getLongExtra("costTime", 0);
					long transferedBytes = intent.getLongExtra("transferedBytes", 0);
					fillFinishedView(devName, numOfDone, numOfTotal, transferedBytes, costTime);
				}
				if(!mHandler.hasMessages(MSG_REFRESH)){
					mHandler.sendEmptyMessageDelayed(MSG_REFRESH, HANDLER_DELAY);
				}
			}
		}
	};
	
	/**
	 * Created on the main thread, so messages and the UI work they trigger run there. Receivers
	 * post to it for delayed and debounced steps.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == MSG_REFRESH) {
				mAdapter.notifyDataSetChanged();
			}else if(msg.what == MSG_CONNECTION_SUCCESS) {
				// A success matters only after a network loss paused the service. Resuming,
				// dismissing the dialog and resetting the retry count happen together.
				if(mDisconnected){
					tryContinueTransfer(false);
					mDisconnected = false;
					mNotificationDialogManager.dismissCurrentDialog();
					mRetryCount = 0;
				}
			}else if(msg.what == MSG_OPEN_WIFI_TIMEOUT){
				// Runs 30 s after the user asked to open Wi-Fi, unless checkNetWorkState removed
				// it on reconnecting to the recorded network.
				if(!mWifiConnectionHelper.isWifiEnabled()){//WIFI没有正常打开，提示重试
					showNotOpenWifiDialog();
				}else{
					showDisconnectedDialog();
				}
				
			}else if(msg.what == MSG_CHECK_NETWORK){
				// Runs 3 s after the last network-state broadcast. True resets the retry count, so
				// the first-time disconnected dialog is shown.
				checkNetWorkState(true);
			}
		}
	};

	/**
	 * Last non-negative speed from an UPDATE, reused when the service reports a negative value.
	 */
	long lastSpeed = 0;

	/**
	 * Draws one cell per entry of KApplication's transfer list, reading the list fresh on each
	 * call, so a list replaced by StartAsyncTask or onNewRequest shows on the next refresh. Each
	 * cell is a KImageView tagged with its bean; a tap after the round finishes opens the video or
	 * the image browser.
	 */
	static class MyAdapter extends BaseAdapter implements View.OnClickListener {
		final KTransferActivity activity;
		/**
		 * Size passed both to the thumbnail loader and to ImageBrowseActivity.
		 */
		private Point mPoint = new Point(120,120);
		private boolean mScrolling = false;
		public MyAdapter(KTransferActivity activity){
			this.activity = activity;
		}
		public void setScrolling(boolean scrolling) {
			mScrolling = scrolling;
		}

		@Override
		public int getCount() {
			List<TransferFileBean> beanList = KApplication
					.getTransferFileList();
			if (beanList != null) {
				return beanList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final KImageView imageView;
			if (convertView == null) {
				imageView = new KImageView(activity.mContext);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			} else {
				imageView = (KImageView) convertView;
			}

			List<TransferFileBean> beanList = KApplication
					.getTransferFileList();
			TransferFileBean bean = null;
			if (beanList != null) {
				bean = beanList.get(position);
			}

			if (bean != null) {
				int fileType = bean.getFileType();
				boolean isVideo = 1 == fileType; // 1：视频

				// 设置背景
				switch (bean.getState()) {
				case IDLE:
					if (false == activity.isViewUpdateFinished) {
						imageView.setState(KImageViewState.IDLE);
						break;
					}
					// 传输已结束时仍未开始的，按ERROR显示
				case ERROR:
					imageView.setState(KImageViewState.ERROR);
					break;
				case DOING:
					// 用户点击了“取消”后，状态是已完成，但是实际是取消的情况，所以不能显示进度
					if (activity.isViewUpdateFinished) {
						imageView.setState(KImageViewState.DONE);
					}else{
						imageView.setState(KImageViewState.DOING);
						// Percentage of the file sent, computed in long before the cast: 512 of
						// 2048 bytes gives 25. A zero total shows 0 instead of dividing.
						imageView.setProgress(bean.getTotalBytes() > 0 ? (int) (bean.getBytesDone() * 100 / bean.getTotalBytes()) : 0);
					}
					break;
				case DONE:
					imageView.setState(KImageViewState.DONE);
					break;
				default:
					break;
				}
				
				String sourcePath = bean.getPath();
				String icon = bean.getThumbPath();

				// The tag ties the reused view to its current bean. The loader callback below
				// draws only if the tag still holds a bean whose thumbnail path matches the loaded
				// path, so a late image cannot land in a recycled cell.
				imageView.setTag(bean);
				// The last argument is false during a fling; after the fling, the scroll listener
				// refreshes the grid and getView asks again with true. A returned bitmap is drawn
				// at once; otherwise a default background for the file type is set and the image
				// is cleared.
				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
						icon, sourcePath, mPoint,
						new NativeImageCallBack() {
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								if (imageView.getTag() instanceof TransferFileBean) {
									TransferFileBean bean = (TransferFileBean) imageView.getTag();
									if (null != bitmap && null != path && path.equals(bean.getThumbPath())) {
										imageView.setImageBitmap(bitmap);
									}
								}
							}
						}, !mScrolling);
				if (null != bitmap) {
					imageView.setImageBitmap(bitmap);
				} else {// 没有加载到图片时，使用默认的图片
					if (isVideo) {
						imageView
								.setBackgroundResource(R.drawable.transfer_video_default);
					} else {
						imageView
								.setBackgroundResource(R.drawable.transfer_image_default);
					}
					imageView.setImageDrawable(null);
				}
				// Video cells get the badge.
				imageView.setShowBadge(isVideo);
			}

			// The adapter handles taps itself and reads the bean back from the view's tag.
			imageView.setOnClickListener(this);
			return imageView;
		}
		
		@Override
		public void onClick(View v) {
			// Taps do nothing until the round has finished. The tagged bean's position indexes the
			// preview list, which StartAsyncTask and onNewRequest keep aligned.
			if(activity.isViewUpdateFinished && v.getTag() instanceof TransferFileBean){
				try {
					TransferFileBean tagbean = (TransferFileBean) v.getTag();
					List<PreviewAbleBean> data = KApplication.getPreviewAbleList();
					int dataIndex = tagbean.getPosition();
					PreviewAbleBean bean = data.get(dataIndex);
					if(bean.getFileType() == 1){// 视频
						final Uri uri = Uri.parse("file://" + bean.getPath());
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(uri, "video/*");
						activity.mContext.startActivity(intent);
					}else{// 图片才进入浏览
						// browseIndex is the clicked item's index within the filtered list. With
						// preview items video, image, image and a tap on position 2, the list
						// holds two images and browseIndex is 1.
						List<ImageBean> browseList = new ArrayList<ImageBean>();
						int browseIndex = 0;
						List<TransferFileBean> states = KApplication.getTransferFileList();
						for(int i = 0; i < data.size(); i++){
							PreviewAbleBean pbean = data.get(i);
							if(pbean.getFileType() == 2){
								ImageBean ibean = (ImageBean) pbean;
								// Images that did not finish are flagged as errors in the browser. A
								// finished send lists failed files first, so the bean is found by position.
								boolean done = false;
								for (int j = 0; j < states.size(); j++) {
									if (states.get(j).getPosition() == i) done = states.get(j).getState() == STATE.DONE;
								}
								ibean.setError(!done);
								browseList.add(ibean);
								if(i == tagbean.getPosition()){
									browseIndex = browseList.size() - 1;
								}
							}
						}
						// The list is handed over through the MediaSource singleton rather than
						// through the intent.
						MediaSource mdSource = MediaSource.getInstance(activity.mContext);
						mdSource.setToBrowseImageList(browseList);
						ImageBrowseActivity.startActivity(activity.mContext, browseIndex, mPoint.x, mPoint.y, 3);
					}
				} catch (Exception e) {
					// Any failure, such as a missing preview list, is logged and the tap is
					// dropped.
					Logger.error(TAG, "[onClick] Error while click file => " + e.getMessage());
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onProgressAt(int percent) {
		synchronized (viewLock) {
			if(!isViewUpdateFinished){
				if(percent > 99){
					percent = 99;
				}
				mTxtNumData.setText(Integer.toString(percent) + "%");
			}
		}
	}

	@Override
	public void onProgressFinished() {
		Logger.debug(TAG, "[onProgressFinished] >>>>>> ");
		synchronized (viewLock) {
			if(mFinishedData != null){
				_fillFinishedView(mFinishedData.devName, mFinishedData.numOfDone, 
						mFinishedData.numOfTotal, mFinishedData.transferedBytes, mFinishedData.costTime);
				mFinishedData = null;
				// Redraws the grid now that isViewUpdateFinished is true, so DOING cells show as
				// DONE and unstarted ones as ERROR.
				mAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Runs once per round, because the isViewUpdateFinished check skips repeat calls until
	 * initSendingView clears it. It picks one of three layouts: all sent; stopped by the PC, with
	 * the count left; or paused, with a continue button.
	 */
	private synchronized void _fillFinishedView(String devName, int numOfDone, int numOfTotal, long transferedBytes, long costTime){
		Logger.debug(TAG, "[_fillFinishedView] >>>>>> isViewUpdateFinished => " + isViewUpdateFinished);
		if(false == isViewUpdateFinished){
			isViewUpdateFinished = true;
			mBtnCancel.setText(R.string.transfer_btn_done);
			
			// The counts come from the caller: the FINISHED broadcast, or the DONE count built in
			// onResume.
			if(numOfDone < numOfTotal){// 未传完
				boolean suspended = false;
				try {
					suspended = mBinder.isCancelled();
				} catch (Exception e) {
				}
				// mBinder.isCancelled() true here means the PC stopped accepting the files; the
				// remaining count is shown and no continue button is offered.
				if(suspended){// 出现异常而停止
					mTxtNumData.setText(Integer.toString(numOfTotal - numOfDone));
					mTxtNumSuffix.setText(R.string.transfer_suffix_left);
					mTxtNumSuffix.setVisibility(View.VISIBLE);
					
					// The factor 1000 gives a per-second value when costTime is in milliseconds:
					// 2,000,000 bytes over 4,000 gives 500,000 per second. Float arithmetic means
					// a zero costTime does not throw.
					String avgSpeed = StringUtils.formatSize(transferedBytes*1000f / costTime) + "/s";
					String fmtInfo = getResources().getString(R.string.transfer_info_failed_fmt);
					mTxtInfo.setText(String.format(fmtInfo, numOfDone, avgSpeed));
					mTxtInfo.setBackgroundDrawable(null);
				}else{
					mTxtNumData.setText(Integer.toString(numOfDone));
					mTxtNumSuffix.setText(R.string.transfer_suffix_sent);
					mTxtNumSuffix.setVisibility(View.VISIBLE);
					
					String fmtInfo = getResources().getString(R.string.transfer_info_paused_fmt);
					// Shows how many files remain; the continue button then sends them through
					// onNewRequest.
					mTxtInfo.setText(String.format(fmtInfo, numOfTotal - numOfDone));
					mTxtInfo.setBackgroundResource(R.drawable.transfer_info_bkg);

					mBtnContinue.setText(R.string.transfer_btn_go_on);
					mBtnContinue.setVisibility(View.VISIBLE);
				}
			}else{
				mTxtNumData.setText(Integer.toString(numOfDone));
				mTxtNumSuffix.setText(R.string.transfer_suffix_sent);
				mTxtNumSuffix.setVisibility(View.VISIBLE);

				String avgTime = StringUtils.formatDuration(costTime);
				String roughSize = StringUtils.formatByteCount(transferedBytes);
				// Same per-second formula as the stopped case.
				String avgSpeed = StringUtils.formatSize(transferedBytes*1000f / costTime) + "/s";
				String fmtInfo = getResources().getString(R.string.transfer_info_done_fmt);
				mTxtInfo.setText(String.format(fmtInfo, avgTime, roughSize, avgSpeed));
				mTxtInfo.setBackgroundDrawable(null);
			}

		}
	}

	@Override
	public void onClick(View v) {
		// The back and cancel buttons share userCancel; the continue button covers both the go-on
		// and resend labels.
		switch (v.getId()) {
		case R.id.transfer_btn_back:
		case R.id.transfer_btn_cancel:
			userCancel();
			break;
		case R.id.transfer_btn_continue:
			onNewRequest();
			break;
		}
	}

	/**
	 * Chooses between leaving at once and asking first, based on whether the service reports
	 * finished. If that call throws, suspended stays false and the confirmation dialog is shown.
	 */
	private void userCancel() {
		boolean suspended = false;
		try {
			suspended = mBinder.isFinished();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// A finished service means nothing is moving: save the history and leave without asking.
		if (suspended) {
			Logger.debug(TAG, "[userCancel] >>>>>> A");
			
			try {
				mBinder.saveHistory();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			this.finish();
		} else {
			Logger.debug(TAG, "[userCancel] >>>>>> B");
			// While transferring, the user must confirm; the negative button pauses, saves the
			// history and closes the screen.
			mNotificationDialogManager.showNotificationDialog(this,
					5,
					new NotificationDialogManager.SimpleOnEventResponseListener() {
						@Override
						public void onNegativeButtonClick() {
							Logger.debug(TAG, "[userCancel] >>>>>> C");
							
							try {
								KTransferActivity.this.mBinder.pause();
								KTransferActivity.this.mBinder.saveHistory();
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							KTransferActivity.this.finish();
						}
					});
		}

	}

	/**
	 * Back key-ups never reach super.onKeyUp, so its default back handling does not run;
	 * userCancel decides instead.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			result = true;
			userCancel();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/**
	 * Builds a retry from every file not DONE and asks the PC through RemoteRequestController
	 * whether it accepts it. Only on acceptance are the shared lists replaced and the service
	 * restarted, after the accept dialog auto-dismisses.
	 */
	private void onNewRequest() {
		Logger.debug(TAG, "[onNewRequest] >>>>>> ");
		
		List<TransferFileBean> oldBeanList = KApplication.getTransferFileList();
		
		List<TransferFileBean> undoBeanList = new ArrayList<TransferFileBean>();
		List<PreviewAbleBean> undoPreviewList = new ArrayList<PreviewAbleBean>();
		
		int totalPicNum = 0;
		int totalVdoNum = 0;

		String address = null;
		try {
			// Pauses and saves the done files to history before reading the save path and building
			// the retry list. An exception partway leaves the counts covering only the items read so
			// far.
			mBinder.pause();
			mBinder.saveDoneHistory();
			// The thumbnail path the PC returned for this task.
			address = mBinder.getCurrentPath();
			
			List<PreviewAbleBean> previewList = KApplication.getPreviewAbleList();
			
			for (int i = 0; oldBeanList != null && i < oldBeanList.size(); i++) {
				TransferFileBean item = oldBeanList.get(i);
				if (STATE.DONE != item.getState()) { // 只要不是已完成的就进入
					// Renumbers positions to the index in the new list so undoBeanList and
					// undoPreviewList stay aligned; MyAdapter.onClick uses getPosition() to index
					// the preview list.
					// A finished send lists failed files first, so the preview is found by position.
					undoPreviewList.add(previewList.get(item.getPosition()));
					// The preview is fetched with the old position before setPosition overwrites
					// it.
					item.setPosition(undoBeanList.size());
					undoBeanList.add(item);
					// The file type, as StartAsyncTask sets it: 2 is
					// image, 1 is video.
					if (item.getFileType() == 2) { // 2：图片，1：视频
						totalPicNum++;
					} else if (item.getFileType() == 1) {
						totalVdoNum++;
					}
				}
			}
		} catch (Exception e) {
		}

		// The request carries the picture and video counts and the path read from the service. If
		// the try block failed early, these stay at 0, 0 and null.
		RemoteRequestController mRemoteRequestController = new RemoteRequestController();
		// 发送请求检测通道
		final RemoteRequestController requestController = mRemoteRequestController;
		requestController.startRequest(totalPicNum, totalVdoNum, address,
				new RequestCallback() {
					@Override
					public void onResponseServerBusy() {
						// The mContext check skips the dialog once onDestroy has run.
						if(KTransferActivity.this.mContext != null){
							KTransferActivity.this.mNotificationDialogManager.showNotificationDialog(
									KTransferActivity.this.mContext, 
									4,
									new NotificationDialogManager.SimpleOnEventResponseListener() {
										@Override
										public void onPositiveButtonClick() {
											// Confirming this dialog cancels the pending request
											// and broadcasts a cancel.
											requestController.cancelRequest();
											NotificationHandler
													.broadcastCancelTransfer(KTransferActivity.this
															.getApplicationContext());
										}
									});
						}
					}

					@Override
					public void onResponseAllow(final String dstFolder) {
						if(KTransferActivity.this.mContext != null){
							KTransferActivity.this.mNotificationDialogManager.showNotificationDialog(
									KTransferActivity.this.mContext, 
									2,
									new NotificationDialogManager.SimpleOnEventResponseListener() {
										@Override
										public void onDialogAutoDismiss() {
											// Resetting the view first clears
											// isViewUpdateFinished, so progress from the new round
											// is drawn.
											KTransferActivity.this
													.initSendingView();
											try {
												String deviceId = KTransferActivity.this.mBinder
														.getServerIp();
												String devName = KTransferActivity.this.mBinder
														.getDeviceName();

												// The lists are swapped before startTransfer, so the
												// grid and anything reading these lists see only the
												// unsent files when sending starts.
												KApplication
														.setTransferFileList(undoBeanList);
												KApplication
														.setPreviewAbleList(undoPreviewList);

												mBinder.startTransfer(devName,
														deviceId, dstFolder);
											} catch (Exception e) {
											}
										}
									});
							// Broadcast right after the dialog is shown, before the transfer
							// restarts.
							NotificationHandler.broadcastIsServerAcceptFiles(
								KTransferActivity.this.getApplicationContext(),
								TransferDevicePreferences.getLastDeviceName(),
								true);
						}
					}

					@Override
					public void onResponseWait() {
						// While the PC has not answered, dialog 1 stays up. Back or its positive
						// button cancels the request and broadcasts a cancel.
						NotificationHandler
								.broadcastStartTransfer(KTransferActivity.this
										.getApplicationContext(),
										TransferDevicePreferences
												.getLastDeviceName());

						KTransferActivity.this.mNotificationDialogManager
								.showNotificationDialog(
										KTransferActivity.this,
										1,
										new NotificationDialogManager.SimpleOnEventResponseListener() {
											@Override
											public void onBackPressed() {
												requestController
														.cancelRequest();

												NotificationHandler
														.broadcastCancelTransfer(KTransferActivity.this
																.getApplicationContext());

											}

											@Override
											public void onPositiveButtonClick() {
												requestController
														.cancelRequest();
												NotificationHandler
														.broadcastCancelTransfer(KTransferActivity.this
																.getApplicationContext());
											}
										});
					}

					@Override
					public void onResponseDeny() {
						if(KTransferActivity.this.mContext != null){
							KTransferActivity.this.mNotificationDialogManager.showNotificationDialog(
									KTransferActivity.this.mContext, 
									3);
							NotificationHandler.broadcastIsServerAcceptFiles(
									KTransferActivity.this.getApplicationContext(),
									TransferDevicePreferences.getLastDeviceName(),
									false);
						}
					}

					@Override
					public void onResponseFailed(String errorInfo) {
						if(KTransferActivity.this.mContext != null){
							// The failure is only passed to DebugHandler with the error text; the
							// screen shows no dialog for it.
							DebugHandler.broadcastSendFileAckFailed(
									"发生未知错误，错误信息："+errorInfo);
						}
					}
				});
		// Shown right after starting the request. WifiConnectionReceiver dismisses dialog 11 on
		// the next transfer-state broadcast.
		NotificationHandler.broadcastStartTransfer(
				getApplicationContext(),
				TransferDevicePreferences.getLastDeviceName());
		mNotificationDialogManager.showNotificationDialog(this, 11, false);
	}

	/**
	 * Builds the transfer list from the preview list in the background, then starts the service
	 * with the device name and address from args, in that order, plus the intent's thumbFile
	 * extra.
	 */
	static class StartAsyncTask extends AsyncTask<String, Void, Void> {

		final KTransferActivity activity;
		
		StartAsyncTask(KTransferActivity activity){
			this.activity = activity;
		}
		
		@Override
		protected Void doInBackground(String... args) {
			String devName = args[0];
			String serverAddress = args[1];

			try {
				String savedAddress = activity.getIntent().getStringExtra(
						"thumbFile");

				// 根据待传文件生成传输列表
				List<PreviewAbleBean> data = KApplication.getPreviewAbleList();
				// Each bean's position is its index in the preview list; MyAdapter.onClick and
				// onNewRequest use it to find the preview entry.
				List<TransferFileBean> beans = new ArrayList<TransferFileBean>();
				for (int i = 0; data != null && i < data.size(); i++) {
					PreviewAbleBean bean = data.get(i);
					TransferFileBean item = new TransferFileBean();
					item.setPosition(i);
					item.setDisplayName(bean.getDisplayName());
					// getView and onNewRequest read the file type
					// back as 1 video, 2 image.
					item.setFileType(bean.getFileType()); // 文件类型：图片或视频
					item.setThumbPath(bean.getThumbPath()); // 缩略图路径
					item.setPath(bean.getPath());
					item.setTotalBytes(bean.getSize());
					
					beans.add(item);
				}

				// Published before startTransfer, so the grid has entries to draw once
				// onPostExecute attaches the adapter.
				KApplication.setTransferFileList(beans);

				activity.mBinder.startTransfer(devName, serverAddress,
						savedAddress);
			} catch (Exception e) {
			}
			// Exceptions, such as a failing service call, are swallowed. onPostExecute still runs
			// and shows whatever list was stored.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A fresh adapter is attached after the list is built and the transfer started; an
			// initial adapter is already set in initView.
			activity.mAdapter = new MyAdapter(activity);
			activity.mGridView.setAdapter(activity.mAdapter);
		}

	}
	
	/**
	 * Tracks Wi-Fi on and off, network changes and transfer-state broadcasts for the whole life of
	 * the activity, and turns them into pauses, checks and dialogs.
	 */
	static class WifiConnectionReceiver extends BroadcastReceiver{
		
		final KTransferActivity activity;
		
		WifiConnectionReceiver(KTransferActivity activity){
			this.activity = activity;
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null) {
				return;
			}
			
			String action = intent.getAction();
			//监测wifi状态变化
			if(WifiManager.WIFI_STATE_CHANGED_ACTION.equals(action)){
				int wifiState = activity.mWifiConnectionHelper.checkState();
				if(wifiState == 1){//网络中断
					try {
						// Pausing stops sending while the link is down; mDisconnected lets a later
						// successful check resume it.
						activity.mBinder.pause();
					} catch (Exception e) {
						e.printStackTrace();
					}
					activity.mDisconnected = true;
					activity.showNotOpenWifiDialog();
					Logger.debug(TAG, "WifiManager.WIFI_STATE_CHANGED_ACTION");
					Logger.debug(TAG, "start msg : ASYNC_MSG_CHECK_WIFI_STATE");
				}
			}else if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)){
				Logger.debug(TAG, "WifiManager.NETWORK_STATE_CHANGED_ACTION");
				
				// Each broadcast replaces the pending check, so a burst of changes leads to one
				// checkNetWorkState call 3 s after the last.
				activity.mHandler.removeMessages(MSG_CHECK_NETWORK);
				activity.mHandler.sendEmptyMessageDelayed(MSG_CHECK_NETWORK, 3*1000);
			}else if("com.drarivik.ShouJiKongService.ACTION_TRANSFER_STATE_CHANGE".equals(action)){
				// Any transfer-state change ends dialog 11, the waiting dialog shown by
				// onNewRequest and the retry paths.
				activity.mNotificationDialogManager.dismissDialog(11);
				// The extra is an ordinal into TransferState; a missing extra maps to the first
				// constant.
				int state = intent.getIntExtra("transfer_state", 0);
				switch (TransferState.values()[state]) {
				case CONNECT_FAILED:// 连接失败
					if (false == activity.mWifiConnectionHelper.isWifiEnabled()) { // WIFI已经被关闭，则要提醒重新打开WIFI
						activity.showNotOpenWifiDialog();
					}else{
						// False keeps mRetryCount, so repeated connect failures move from dialog 7
						// to dialog 9.
						activity.checkNetWorkState(false);
					}
					break;
				case CONNECTED:
					activity.mNotificationDialogManager.dismissDialog(11);
				}
			}
		}
	}
	/**
	 * Does nothing while Wi-Fi is off. Wi-Fi counts as restored only when it is connected and its
	 * SSID equals mRecordSSID; then the timeout is cancelled and MSG_CONNECTION_SUCCESS resumes
	 * the service. Anything else, including a different network, pauses the service and shows the
	 * disconnected dialog.
	 */
	final void checkNetWorkState(boolean pingNetwork){
		if (mWifiConnectionHelper.isWifiEnabled()) {
			boolean disconnected = true;
			ConnectivityManager cm = (ConnectivityManager) 
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo extraNetworkInfo = cm.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI);
			if (extraNetworkInfo != null) {
				int networkType = extraNetworkInfo.getType();
				if (extraNetworkInfo.isAvailable() && extraNetworkInfo.isConnected()) {
					Logger.debug(TAG, "extraNetworkInfo isNetworkAvailable");
					Logger.debug(TAG, "extraNetworkInfo networkType="+ networkType);
					if(mWifiConnectionHelper.getSSID().equals(mRecordSSID)){//连接上SSID一样的网络时关闭Dialog，其它时候继续显示
						mHandler.removeMessages(MSG_OPEN_WIFI_TIMEOUT);
						mHandler.sendEmptyMessage(MSG_CONNECTION_SUCCESS);
						disconnected = false;
					}
				}
			} else {
				Logger.debug(TAG, "extraNetworkInfo=null");
			}
			
			if(disconnected){
				try {
					mBinder.pause();
				} catch (Exception e) {
					e.printStackTrace();
				}
				mDisconnected = true;
				// pingNetwork is true for the handler's delayed check, so each such check shows
				// the first-time dialog; calls from CONNECT_FAILED keep counting.
				if(pingNetwork){
					mRetryCount = 0;
				}
				showDisconnectedDialog();
			}
		}
	}
	
	// 用于检查断线情况wifi本身没有setEnabled=true
	public void showNotOpenWifiDialog() {
		// Reset so the next disconnected dialog is the first-time one.
		mRetryCount = 0;
		mNotificationDialogManager.showNotificationDialog(mContext,
				10,
				new NotificationDialogManager.SimpleOnEventResponseListener() {
					@Override
					public void onNegativeButtonClick() {
						Intent intent = new Intent(KTransferActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						KTransferActivity.this.startActivity(intent);
					}

					@Override
					public void onBackPressed() {
						Intent intent = new Intent(KTransferActivity.this,MainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
								| Intent.FLAG_ACTIVITY_CLEAR_TOP);
						KTransferActivity.this.startActivity(intent);
					}

					@Override
					public void onPositiveButtonClick() {
						mNotificationDialogManager.showNotificationDialog(
								KTransferActivity.this.mContext,
								11,
								false);
						// openWifi runs off the main thread; if it returns false, the system Wi-Fi
						// settings screen opens instead.
						new Thread() {
							public void run() {
								if (!KTransferActivity.this.mWifiConnectionHelper.openWifi()) {
									Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
									KTransferActivity.this.mContext.startActivity(intent);
								}
							};
						}.start();
						// The timeout re-checks after 30 s: if Wi-Fi is still off this dialog
						// shows again; if it is on but not restored, the disconnected dialog
						// shows.
						KTransferActivity.this.mHandler.sendEmptyMessageDelayed(
								MSG_OPEN_WIFI_TIMEOUT, CHECK_WIFI_TIMEOUT);
					}
				});
	}
	
	/**
	 * Each call raises mRetryCount. The first after a reset makes it 1 and shows dialog 7; any
	 * later call makes it 2 or more and shows dialog 9. Both offer a retry that resumes the
	 * service behind the waiting dialog, while the other button and back return to MainActivity,
	 * clearing screens above it.
	 */
	public void showDisconnectedDialog(){
		mRetryCount++;
		if(mRetryCount>1){
			mNotificationDialogManager.showNotificationDialog(
					KTransferActivity.this.mContext, 
					9, 
					new NotificationDialogManager.SimpleOnEventResponseListener() {
						@Override
						public void onNegativeButtonClick() {
							Intent intent = new Intent(KTransferActivity.this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							KTransferActivity.this.startActivity(intent);
						}

						@Override
						public void onBackPressed() {
							Intent intent = new Intent(KTransferActivity.this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							KTransferActivity.this.startActivity(intent);
						}

						@Override
						public void onPositiveButtonClick() {
							tryContinueTransfer(true);
						}
					});
		}else{
			mNotificationDialogManager.showNotificationDialog(
					KTransferActivity.this.mContext, 
					7, 
					new NotificationDialogManager.SimpleOnEventResponseListener() {
						@Override
						public void onNegativeButtonClick() {
							Intent intent = new Intent(KTransferActivity.this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							KTransferActivity.this.startActivity(intent);
						}

						@Override
						public void onBackPressed() {
							Intent intent = new Intent(KTransferActivity.this,MainActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
							KTransferActivity.this.startActivity(intent);
						}

						@Override
						public void onPositiveButtonClick() {
							tryContinueTransfer(true);
						}
					});
		}
	}
	
	final void tryContinueTransfer(boolean openTimeoutNetwork){
		try {
			// Continues only when the service is not transferring. The waiting dialog is shown only
			// for a retry the user asked for, not for an automatic reconnect.
			if(!mBinder.isTransferring()){
				if(openTimeoutNetwork){
					mNotificationDialogManager.showNotificationDialog(
							KTransferActivity.this.mContext,
							11,
							false);
				}
				mBinder.resume();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
