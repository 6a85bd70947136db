/*
 * Receiving screen that shows an incoming batch of files, a running percentage, the current speed
 * and a summary at the end. The remote server reports events through mRecvCallback, possibly on
 * another thread; each event is packed into a Bundle and posted to mHandler, so that all UI and
 * state work runs on the main looper. Progress reports arrive as cumulative byte counts for each
 * file. updataTransferData turns them into deltas, adds them to mTransferedTotalSize and feeds
 * them to SpeedMonitor. Each progress or sent-file event re-arms a 25 s watchdog; if the watchdog
 * fires while a transfer is running, the receive is ended and a dialog is shown.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.TextView;

import com.drarivik.transfer.KmqServerCallback;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.bean.TransferFileBean;
import com.drarivik.transfer.bean.TransferFileBean.STATE;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.kmq.server.RecvCallback;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.connection.ServiceManager2;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.VideoDataProvider;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.ImageProvider;
import com.drarivik.transfer.transfer.notification.DialogListenerAdapter;
import com.drarivik.transfer.transfer.notification.NotificationDialogManager;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.transdata.handler.SpeedListener;
import com.drarivik.transfer.transfer.transdata.handler.SpeedMonitor;
import com.drarivik.transfer.transfer.widget.KProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServiceTransferActivity extends BasicActivity implements
		OnClickListener, OnScrollListener, SpeedListener {

	private static final String TAG = "ServiceTransferActivity";
	private Context mContext;

	private SpeedMonitor mSpeedHandler = null;

	private GridView mGridView = null;
	RecvFileAdapter mAdapter = null;
	private KProgressBar mProgressBar = null;
	/**
	 * Set true in onCreate and on the start message, and false in onEndTransfer. It gates progress
	 * updates, speed text, the timeout dialog and the cancel confirmation.
	 */
	boolean mTransfering = false;
	private boolean mbHaveShowTimeoutDlg = false;

	// 总体目标容量
	long mTotalSize = 0; // byte
	// 总体已传送容量
	long mTransferedTotalSize = 0; // byte
	private TextView mTxtTitle = null;
	private TextView mTxtInfo = null;
	private TextView mTxtNumData = null;
	private TextView mTxtNumSuffix = null;
	private TextView mBtn = null;

	private int mNumOfFile = 0;

	/**
	 * Last cumulative byte count reported for the file now in progress. It is used to turn
	 * cumulative reports into deltas and is reset to 0 when a file finishes or fails.
	 */
	private long mLastTransferedSize = 0;
	/**
	 * Counts distinct files seen so far, whether through progress or sent-file events, and is
	 * shown as the current file number in the speed text.
	 */
	private int mCurFileIndex = 0;
	private int mNumOfDone = 0;
	private long mStartTime = 0;

	private String devName;
	private NotificationDialogManager mNotificationDialogManager = new NotificationDialogManager();
	// <文件路径，传送进度数据>
	private HashMap<String, TransferFileBean> mServiceTransData = null;

	/**
	 * Message codes are posted from binder callbacks, the speed monitor, thumbnail threads and
	 * checkTimeout, and all are handled in mHandler on the main looper.
	 */
	private final static int MSG_START_TRANSFER = 0;
	private final static int MSG_TRANSFER_UPDATE = 1;
	private final static int MSG_END_TRANSFER = 2;
	private final static int MSG_ADAPTER_CHANGE = 3;
	private final static int MSG_SPEED_CHANGE = 4;
	private final static int MSG_IGNORE_TRANSFER_FILE = 5;
	private final static int MSG_RECEIVE_CHECK_TIMEOUT = 6;

	private final static int RECEIVE_TIMEOUT = 25 * 1000;// 25秒

	public static final String EXTRA_DEVNAME = "devName";
	public static final String EXTRA_NUMOFFILE = "numOfFile";
	public static final String EXTRA_NUMOFDONE = "numOfDone";
	public static final String EXTRA_COST_TIME = "costTime";
	public static final String EXTRA_DEVIDENTIFY = "devIdentify";
	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_NUMOFIMAGE = "numOfImage";
	public static final String EXTRA_NUMOFVIDEO = "numOfVideo";
	public static final String EXTRA_PRECENT = "percent";
	public static final String EXTRA_SPEED = "speed";
	public static final String EXTRA_THUMBFILE = "thumbFile";
	public static final String EXTRA_TOTAL_SIZE = "totalSize";
	public static final String EXTRA_FILE_PATH = "file_path";
	public static final String EXTRA_TRANS_SIZE = "transferedSize";

	List<TransferFileBean> mMediaList = new ArrayList<TransferFileBean>();

	String mFmtInfoDoing;

	IKmqServer mKmqServer = null;
	/**
	 * Each callback copies its arguments into a message instead of touching views, because these
	 * calls are not guaranteed to arrive on the UI thread.
	 */
	RecvCallback mRecvCallback = new RecvCallback() {

		@Override
		public IBinder asBinder() {
			return null;
		}

		@Override
		public void onStartTransfer(RequestStartTransferBean startBean)
				throws RemoteException {
			// The totals are reset here, before the start message is queued, so later percentages
			// divide by the new batch size.
			mTotalSize = startBean.getData().getTotalSize();
			mTransferedTotalSize = 0;

			Message msg = mHandler.obtainMessage(MSG_START_TRANSFER);
			Bundle data = msg.getData();
			data.putString(EXTRA_DEVNAME, startBean.getData().getDevName());
			data.putInt(EXTRA_NUMOFFILE, startBean.getData().getNumOfFile());
			data.putString(EXTRA_THUMBFILE, startBean.getData().getThumbFile());
			msg.sendToTarget();
		}

		@Override
		public void onProgress(String service, int stage, String filePath,
				long transferedSize, long totalSize) throws RemoteException {
			Message msg = mHandler.obtainMessage(MSG_TRANSFER_UPDATE);
			Bundle data = msg.getData();
			data.putString(EXTRA_THUMBFILE, filePath);
			data.putLong(EXTRA_TRANS_SIZE, transferedSize);
			data.putLong(EXTRA_TOTAL_SIZE, totalSize);
			data.putInt(EXTRA_TYPE, stage);
			msg.sendToTarget();
		}

		@Override
		public void onCancel(String devName, String devIdentify)
				throws RemoteException {
		}

		@Override
		public void onTransferFinished(String devName, String devIdentify,
				int numOfFile, int numOfDone, int numOfImage, int numOfVideo,
				long costTime, long totalSize, long transferedSize,
				String thumbFile) throws RemoteException {
			Message msg = mHandler.obtainMessage(MSG_END_TRANSFER);
			Bundle data = msg.getData();
			data.putInt(EXTRA_NUMOFFILE, numOfFile);
			data.putInt(EXTRA_NUMOFDONE, numOfDone);
			data.putLong(EXTRA_COST_TIME, costTime);
			data.putLong(EXTRA_TRANS_SIZE, transferedSize);
			msg.sendToTarget();
		}

		@Override
		public void onFileRequest(String devIdentify, RequestTransferFileBean bean)
				throws RemoteException {
		}

		// A file reported as already sent is counted as complete in a single step through
		// MSG_IGNORE_TRANSFER_FILE.
		@Override
		public void onFileSent(String devName, String devIdentify, int count,
							   String filePath, String fileType, long fileSize) throws RemoteException {
			Message msg = mHandler.obtainMessage(MSG_IGNORE_TRANSFER_FILE);
			Bundle data = msg.getData();
			data.putString(EXTRA_FILE_PATH, filePath);
			data.putLong(EXTRA_TOTAL_SIZE, fileSize);
			msg.sendToTarget();
		}
	};

	/**
	 * Bound to the main looper, so every handler below may update views directly.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle data = msg.getData();
			switch (msg.what) {
			case MSG_START_TRANSFER: {
				String devName = data.getString(EXTRA_DEVNAME);
				int numOfFile = data.getInt(EXTRA_NUMOFFILE);
				onStartTransfer(devName, numOfFile);
				mTransfering = true;
				break;
			}
			case MSG_TRANSFER_UPDATE: {
				String filePath = data.getString(EXTRA_THUMBFILE);
				long transferedSize = data.getLong(EXTRA_TRANS_SIZE);
				long totalSize = data.getLong(EXTRA_TOTAL_SIZE);
				int type = data.getInt(EXTRA_TYPE);
				onUpdataTransferPercent(filePath, type, transferedSize,
						totalSize);
				break;
			}
			case MSG_END_TRANSFER: {
				int numOfFile = data.getInt(EXTRA_NUMOFFILE);
				int numOfDone = data.getInt(EXTRA_NUMOFDONE);
				long transferedSize = data.getLong(EXTRA_TRANS_SIZE);
				long costTime = data.getLong(EXTRA_COST_TIME);

				onEndTransfer(numOfFile, numOfDone, costTime, transferedSize);
				break;
			}
			case MSG_ADAPTER_CHANGE:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				break;

			case MSG_SPEED_CHANGE: {
				long speed = data.getLong(EXTRA_SPEED);
				onSpeedChangedThreadSafe(speed);
				break;

			}
			case MSG_IGNORE_TRANSFER_FILE: {
				String filePath = data.getString(EXTRA_FILE_PATH);
				long fileTotalSize = data.getLong(EXTRA_TOTAL_SIZE);
				ingoreTransferFile(filePath, fileTotalSize);
				break;

			}
			// A watchdog that fires after the transfer has ended does nothing.
			case MSG_RECEIVE_CHECK_TIMEOUT: {
				if (mTransfering) {
					showReceiveTimeoutDlg();
				}
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * The flag makes the timeout end the receive and show the dialog at most once per activity,
	 * even if further watchdog messages fire.
	 */
	final void showReceiveTimeoutDlg() {
		if (!mbHaveShowTimeoutDlg) {
			mbHaveShowTimeoutDlg = true;
			finishReceive();
			mNotificationDialogManager.show(this, 25, null);
		}
	}

	protected void stopReceive() {
		if (mKmqServer != null) {
			try {
				mKmqServer.isConnected();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The server may be returned at once or delivered later through the callback. Each path
	 * registers mRecvCallback only when it is the one that sets mKmqServer, so the listener is not
	 * registered twice from here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(TAG, "[onCreate]");
		setContentView(LayoutIds.activity_service_transfer);
		initView();
		mContext = this;
		// connect to remote server
		mKmqServer = ServiceManager2.getInstance().requestServer(
				new KmqServerCallback() {

					@Override
					public void onServerEvent(IKmqServer server) {
						if (mKmqServer == null) {
							mKmqServer = server;
							try {
								mKmqServer.registerListener(mRecvCallback);
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					}
				});
		try {
			if (mKmqServer != null) {
				mKmqServer.registerListener(mRecvCallback);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		// The activity counts as transferring from creation, so an early back press asks for
		// confirmation and mStartTime measures the whole session for finishReceive.
		mTransfering = true;
		mStartTime = System.currentTimeMillis();
		mServiceTransData = new HashMap<String, TransferFileBean>();
		// The monitor reports back through onSpeedChanged. It is started in onStartTransfer and
		// stopped in onEndTransfer and onDestroy.
		mSpeedHandler = new SpeedMonitor(80, 10 * 1000, this);
	}

	/**
	 * Pending watchdog messages are removed so that no timeout dialog can appear after the
	 * activity is destroyed.
	 */
	@Override
	protected void onDestroy() {
		if (mSpeedHandler != null) {
			mSpeedHandler.stop();
		}
		mHandler.removeMessages(MSG_RECEIVE_CHECK_TIMEOUT);
		if (mKmqServer != null) {
			try {
				mKmqServer.unregisterListener(mRecvCallback);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		super.onDestroy();
	}

	private void initView() {
		findViewById(ViewIds.btn_back).setOnClickListener(this);
		mProgressBar = (KProgressBar) findViewById(ViewIds.progress_bar);
		mProgressBar.setTarget(0, false);

		mFmtInfoDoing = getResources().getString(ResourceIds.fmt_info_doing);

		mTxtTitle = (TextView) findViewById(ViewIds.txt_title);
		mTxtInfo = (TextView) findViewById(ViewIds.txt_info);
		mTxtNumData = (TextView) findViewById(ViewIds.txt_num_data);
		mTxtNumSuffix = (TextView) findViewById(ViewIds.txt_num_suffix);
		mBtn = (TextView) findViewById(ViewIds.btn_action);
		mBtn.setOnClickListener(this);

		mGridView = (GridView) findViewById(ViewIds.grid_view);
		mAdapter = new RecvFileAdapter(ServiceTransferActivity.this);
		mGridView.setAdapter(mAdapter);
		// Returning false lets the grid handle the touch normally. Any touch permanently turns off
		// auto-scrolling in smoothScrollToPosition.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				mHasGridViewScrolled = true;
				return false;
			}
		});
		mGridView.setOnScrollListener(this);

		// Until the start message supplies the sender's name, the title uses the last device name
		// stored in preferences.
		devName = TransferDevicePrefs.getLastDeviceNameSend();
		updateTitle(devName);
	}

	/**
	 * The title format takes two arguments, and the first is always filled with an empty string
	 * here.
	 */
	private void updateTitle(String devname) {
		final String title = getResources().getString(ResourceIds.fmt_title,
				"", devname);
		mTxtTitle.setText(title);
	}

	/**
	 * Clears every per-batch counter and list, so a new start message begins a fresh batch on the
	 * same screen.
	 */
	public void onStartTransfer(String devName, int numTotalFile) {
		mServiceTransData.clear();
		mMediaList.clear();
		this.mNumOfFile = numTotalFile;
		mCurFileIndex = 0;
		mNumOfDone = 0;
		mLastTransferedSize = 0;

		mTxtNumSuffix.setVisibility(View.INVISIBLE);
		mTxtNumData.setVisibility(View.VISIBLE);
		mTxtNumData.setText("0%");

		mTxtInfo.setVisibility(View.VISIBLE);
		mBtn.setText(getResources().getString(ResourceIds.btn_text_doing));
		updateTitle(devName);
		mSpeedHandler.start();
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reports that arrive before the grid exists or after the transfer has ended are dropped.
	 */
	public void onUpdataTransferPercent(String path, int stage,
			long transferedSize, long totalSize) {

		if (mGridView == null || !mTransfering) {
			return;
		}

		if (updataTransferData(path, stage, transferedSize, totalSize)) {
			mAdapter.notifyDataSetChanged();
			smoothScrollToPosition(mMediaList.size());
		}
	}

	/**
	 * The thumbnail is built on a new thread, and the grid is refreshed through MSG_ADAPTER_CHANGE
	 * so the adapter is only touched on the main looper.
	 */
	public void asyncGetThumbImage(final TransferFileBean bean) {
		new Thread() {
			@Override
			public void run() {
				String thumbPath = VideoDataProvider.createVideoBitmap(bean
						.getPath());
				bean.setThumbPath(thumbPath);
				mHandler.sendEmptyMessage(MSG_ADAPTER_CHANGE);
			}
		}.start();
	}

	/**
	 * The type comes from the text after the last dot, and a path with no dot passes null to
	 * getFileType. The new bean goes into both the path map and the ordered list.
	 */
	private TransferFileBean initTransferFileBean(String path, int stage,
			long transferedSize, long totalSize) {
		TransferFileBean bean = new TransferFileBean();
		int postfix_pos = path.lastIndexOf(".");
		int filetypeID = ImageProvider.getFileType((postfix_pos > -1) ? path
				.substring(postfix_pos + 1, path.length()) : null);
		bean.setFileType(filetypeID);
		bean.setPath(path);
		bean.setState(STATE.DOING);
		bean.setTotalSize(totalSize);

		mServiceTransData.put(path, bean);
		mMediaList.add(bean);
		mCurFileIndex += 1;
		return bean;
	}

	/**
	 * Pushes the 25 s deadline back on every event, so the timeout only fires after 25 s with no
	 * progress at all.
	 */
	private void checkTimeout() {
		this.mHandler.removeMessages(MSG_RECEIVE_CHECK_TIMEOUT);
		this.mHandler.sendEmptyMessageDelayed(MSG_RECEIVE_CHECK_TIMEOUT,
				RECEIVE_TIMEOUT);
	}

	/**
	 * Example with stage 1 reports of 300 then 500 bytes for one file: the deltas are 300 and 200.
	 * A stage 2 report with totalSize 800 adds the remaining 300 and resets mLastTransferedSize
	 * for the next file.
	 */
	private boolean updataTransferData(String path, int stage,
			long transferedSize, long totalSize) {

		TransferFileBean bean = mServiceTransData.get(path);
		if (null == bean) {
			bean = initTransferFileBean(path, stage, transferedSize, totalSize);
		}

		long lastTransferSize = 0;
		Logger.log(TAG, "type=" + stage + " && transferedSize="
				+ transferedSize + " && mLastTransferedSize="
				+ mLastTransferedSize);
		// Stages 3 and 4 mark the file as failed and add nothing to the total. Any other stage
		// value adds nothing but still re-arms the watchdog.
		switch (stage) {
		case 1: // 正在传输
			lastTransferSize = transferedSize - mLastTransferedSize;
			mLastTransferedSize = transferedSize;
			bean.setTransferedSize(transferedSize);
			break;
		case 2: { // 传输结束
			bean.setState(STATE.DONE);
			bean.setTransferedSize(totalSize);
			lastTransferSize = totalSize - mLastTransferedSize;
			mLastTransferedSize = 0;

			mNumOfDone += 1;
			if (1 == bean.getFileType()) {
				asyncGetThumbImage(bean);
			}
			break;
		}
		case 3:
		case 4:
			bean.setState(STATE.ERROR);
			lastTransferSize = 0;
			mLastTransferedSize = 0;
			break;
		}

		// A report lower than the previous one, such as the first report of a new file after an
		// error, would give a negative delta, so it is counted as 0.
		if (lastTransferSize < 0) {
			lastTransferSize = 0;
		}

		mTransferedTotalSize += lastTransferSize;
		// Example: 250 of 1000 bytes gives 25%. Clamping keeps the bar at 100 or below when the
		// received bytes exceed the announced total.
		double percent = mTransferedTotalSize * 1.0 / mTotalSize;
		if (percent > 1.0) {
			percent = 1.0;
		}

		mProgressBar.setTarget((int) (100 * percent), true);
		mTxtNumData.setText(((int) (percent * 100)) + "%");

		if (mSpeedHandler != null) {
			mSpeedHandler.record(lastTransferSize, System.currentTimeMillis());
		}
		checkTimeout();
		// The result is always true, so the caller refreshes the grid and scrolls after every
		// report.
		return true;
	}

	public void onSpeedChangedThreadSafe(long speed) {
		if (mTransfering) {
			mTxtInfo.setText(String.format(mFmtInfoDoing, mCurFileIndex,
					mNumOfFile, FormatUtils.formatSize(speed) + "/s"));
		}
	}

	/**
	 * The monitor may call this from its own thread, so the speed is posted to the handler and
	 * formatted by onSpeedChangedThreadSafe on the main looper.
	 */
	@Override
	public void onSpeedChanged(long speed) {
		if (mTransfering) {
			Message msg = mHandler.obtainMessage(MSG_SPEED_CHANGE);
			msg.getData().putLong(EXTRA_SPEED, speed);
			msg.sendToTarget();
		}
	}

	/**
	 * Used both for the server's finish event and for a local end through finishReceive.
	 */
	public void onEndTransfer(int totalNum, int numOfDone, long costTime,
			long totalSize) {

		mTransfering = false;
		mSpeedHandler.stop();
		// A zero cost time becomes 1 to avoid dividing by zero in the speed below.
		if (0 == costTime) {
			costTime = 1;
		}
		// 接收完成
		mProgressBar.setTarget(100, false);

		String finishFormat = getResources().getString(ResourceIds.fmt_info_done);
		mTxtInfo.setVisibility(View.VISIBLE);
		// The speed is 1000 × bytes / costTime in milliseconds. For example, 5,000,000 bytes over
		// 2000 ms shows 2,500,000 bytes per second, formatted.
		mTxtInfo.setText(String.format(finishFormat,
				FormatUtils.formatTime(costTime),
				FormatUtils.formatSize(totalSize),
				FormatUtils.formatSize(1000 * totalSize / costTime) + "/s"));
		mTxtInfo.setBackgroundDrawable(null);

		mTxtNumSuffix.setVisibility(View.VISIBLE);
		mTxtNumData.setText(Integer.toString(numOfDone));
		mTxtNumSuffix.setText(ResourceIds.num_suffix);

		mBtn.setText(getResources().getString(ResourceIds.btn_text_done));

		mAdapter.notifyDataSetChanged();
		mHandler.removeMessages(MSG_RECEIVE_CHECK_TIMEOUT);
	}

	/**
	 * Records a file reported as sent. An unknown path gets a bean that is already DONE, and type
	 * 1 gets a thumbnail the same way as in updataTransferData.
	 */
	final void ingoreTransferFile(String filePath, long fileTotalSize) {
		TransferFileBean bean = mServiceTransData.get(filePath);
		if (bean == null) {
			bean = new TransferFileBean();
			int postfix_pos = filePath.lastIndexOf(".");
			int filetypeID = ImageProvider.getFileType((postfix_pos > -1) ? filePath
					.substring(postfix_pos + 1, filePath.length()) : null);
			bean.setFileType(filetypeID);
			bean.setPath(filePath);
			bean.setState(STATE.DONE);
			bean.setTransferedSize(fileTotalSize);
			bean.setTotalSize(fileTotalSize);
			mServiceTransData.put(filePath, bean);
			mMediaList.add(bean);
			mCurFileIndex += 1;

			mNumOfDone += 1;
			if (1 == filetypeID) {
				asyncGetThumbImage(bean);
			}
		}

		// The size is added even when the path already had a bean from earlier progress reports.
		mTransferedTotalSize += fileTotalSize;

		double percent = mTransferedTotalSize * 1.0 / mTotalSize;
		if (percent > 1.0) {
			percent = 1.0;
		}

		mProgressBar.setTarget((int) (100 * percent), true);
		mTxtNumData.setText(((int) (percent * 100)) + "%");

		if (mSpeedHandler != null) {
			mSpeedHandler.record(fileTotalSize, System.currentTimeMillis());
		}
		mAdapter.notifyDataSetChanged();
		smoothScrollToPosition(mMediaList.size());
		checkTimeout();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == ViewIds.btn_back || id == ViewIds.btn_action) {
			userCancel();
		}
	}

	@Override
	public void onBackPressed() {
		userCancel();
	}

	/**
	 * Ends the batch on the local side. It uses the time since onCreate and the bytes counted
	 * here, because no finish event arrived from the server.
	 */
	final void finishReceive() {
		stopReceive();
		onEndTransfer(mNumOfFile, mNumOfDone, (System.currentTimeMillis() - mStartTime), mTransferedTotalSize);
	}

	/**
	 * While receiving, a confirmation dialog is shown, and its negative button ends the receive
	 * but leaves the summary on screen. Once the transfer has ended, the same action closes the
	 * activity.
	 */
	private void userCancel() {
		if (mTransfering) {
			mNotificationDialogManager.show(ServiceTransferActivity.this,
					22,
					new DialogListenerAdapter() {
						@Override
						public void onNegativeButtonClick() {
							finishReceive();
						}
					});
		} else {
			finish();
		}
	}

	boolean mHasGridViewScrolled = false;

	/**
	 * Example: with pos 10 and an adapter count of 20, the grid scrolls to 14. With a count of 12,
	 * it scrolls to 10.
	 */
	private void smoothScrollToPosition(int pos) {
		// gridview 已经试过滑动了
		if (mHasGridViewScrolled || mGridView == null || mAdapter == null) {
			return;
		}

		int lastPos = pos;
		if (lastPos + 4 < mAdapter.getCount()) {
			lastPos = lastPos + 4;
		}
		mGridView.smoothScrollToPosition(lastPos);
	}

	@Override
	public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
	}

	/**
	 * While flinging, the adapter is only told it is scrolling. When scrolling stops or turns into
	 * touch scrolling, it is refreshed so deferred content can be drawn.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			mAdapter.setScrolling(false);
			mAdapter.notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			mAdapter.setScrolling(false);
			mAdapter.notifyDataSetChanged();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			mAdapter.setScrolling(true);
			break;
		default:
			break;
		}
	}
}
