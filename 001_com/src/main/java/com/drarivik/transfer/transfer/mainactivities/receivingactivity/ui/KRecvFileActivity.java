/*
 * Drives the receiving screen of a file transfer, from the first announcement to the final
 * summary. mRecvCallback is registered with the IKmqServer, and each callback packs its arguments
 * into a Message for mHandler, which runs on the main looper, so all counter and view work happens
 * on the main thread. onStartTransfer resets the session and builds the grouped list.
 * onCheckTransferFile maps each announced path to a MediaBean, and later progress and skip
 * messages find that bean by path to advance the byte total, percentage, speed text and a
 * 25-second stall timer. The session ends through onEndTransfer, reached from the finish callback,
 * the stall timeout or a confirmed user cancel; it writes the report and starts one database save.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.drarivik.transfer.KmqServerCallback;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.fastpass.report.ReceiveFilesReport;
import com.drarivik.transfer.common.fastpass.report.ReminderClickReport;
import com.drarivik.transfer.common.fastpass.report.ReminderReport;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.bean.RequestStartTransferBean;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.kmq.server.RecvCallback;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.connection.ServiceManager2;
import com.drarivik.transfer.transfer.prefs.TransferDevicePrefs;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.DocumentBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.OtherBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.broadcastreceiver.RecvActionReceiver;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.savedb.SaveDbTask;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.factory.MediaBeanFactory;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners.ReceivingAdapter;
import com.drarivik.transfer.transfer.notification.DialogListenerAdapter;
import com.drarivik.transfer.transfer.notification.NotificationDialogManager;
import com.drarivik.transfer.transfer.notification.TransferNotifier;
import com.drarivik.transfer.transfer.transdata.handler.SpeedListener;
import com.drarivik.transfer.transfer.transdata.handler.SpeedMonitor;
import com.drarivik.transfer.transfer.widget.KProgressBar;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;
import com.drarivik.transfer.transfer.widget.ProgressListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * receive file activity
 */
public class KRecvFileActivity extends BasicActivity implements View.OnClickListener, AbsListView.OnScrollListener, SpeedListener, ProgressListener {

    /**
     * Bundle keys that carry callback arguments from mRecvCallback and onSpeedChanged into
     * Messages for mHandler, which reads them back under the same key.
     */
    public static final String EXTRA_COST_TIME = "costTime";
    public static final String EXTRA_DATA = "data";
    public static final String EXTRA_DEVIDENTIFY = "devIdentify";
    public static final String EXTRA_DEVNAME = "devName";
    public static final String EXTRA_FILE_INDEX = "fileIndex";
    public static final String EXTRA_FILE_PATH = "file_path";
    public static final String EXTRA_FILE_SIZE = "fileSize";
    public static final String EXTRA_FILE_TYPE = "fileType";
    public static final String EXTRA_NUMOFDONE = "numOfDone";
    public static final String EXTRA_NUMOFFILE = "numOfFile";
    public static final String EXTRA_PRECENT = "percent";
    public static final String EXTRA_SPEED = "speed";
    /**
     * In progress messages this key carries the file path of the file being reported, not a
     * thumbnail.
     */
    public static final String EXTRA_THUMBFILE = "thumbFile";
    public static final String EXTRA_TRANS_SIZE = "transferedSize";
    public static final String EXTRA_TYPE = "type";
    /**
     * Values of the START_FROM extra: reportInfo sends a click report only for 8 and 9, and
     * FROM_OTHER is the default when the extra is absent.
     */
    public static final int FROM_OTHER = 100;
    public static final int FROM_NOTIFY_RECIVE_FILE = 8;
    public static final int FROM_NOTIFY_RECIVE_FINSH = 9;
    private static final String TAG = "KRecvFileActivity";
    /**
     * Message codes switched on in mHandler; each callback or listener posts exactly one of these.
     */
    private static final int MSG_START_TRANSFER = 0;
    private static final int MSG_TRANSFER_UPDATE = 1;
    private static final int MSG_END_TRANSFER = 2;
    private static final int MSG_ADAPTER_CHANGE = 3;
    private static final int MSG_SPEED_CHANGE = 4;
    private static final int MSG_IGNORE_TRANSFER_FILE = 5;
    private static final int MSG_RECEIVE_CHECK_TIMEOUT = 6;
    private static final int MSG_CHECK_TRANSFER_FILE = 7;
    /**
     * Stall limit in milliseconds: every handled progress or skip message re-arms the timer, so
     * the session is closed only after 25 s with neither while mTransfering is still true.
     */
    private static final int RECEIVE_TIMEOUT = 25000; // 25s
    private static final String START_FROM = "StartFrom";
    /**
     * Static, so it is shared by all instances; it is set in onNewIntent and on the start message
     * and cleared in onEndTransfer, and it gates progress, speed, skip and timeout handling as
     * well as the choice made in userCancel.
     */
    public static boolean mTransfering = false;
    /**
     * Cleared in initView and set by the list's touch listener on the first touch.
     */
    public static boolean mHasGridViewScrolled = false;
    private RecvActionReceiver mActionReceiver;
    private IconLoader mRecvMediaThumbLoader;
    private SpeedMonitor mSpeedHandler = null;
    private PinnedHeaderExpandableListView mListView = null;
    /**
     * Replaced by every initListView call; null until the first start message or prune arrives,
     * and callers check for that.
     */
    ReceivingAdapter mAdapter = null;
    private KProgressBar mProgressBar = null;
    /**
     * Guards counter and view updates in the progress, speed, skip and end paths.
     */
    private Object mUILock = new Object();
    /**
     * Byte total announced by the start bean and the running sum of received bytes; their ratio
     * drives the percent shown.
     */
    long mTotalSize = 0;
    long mTransferedTotalSize = 0;
    private TextView mTxtTitle = null;
    TextView mTxtErrCount = null;
    private TextView mTxtInfo = null;
    private TextView mTxtNumData = null;
    private TextView mTxtNumSuffix = null;
    private TextView mBtnCancel = null;
    /**
     * Announced file count, used as the denominator in the speed text and as the total when the
     * session is closed locally.
     */
    private int mNumOfFile = 0;
    /**
     * Last cumulative byte count reported for the file in progress, kept so each progress message
     * adds only its delta; reset to 0 when a file completes or fails.
     */
    private long mLastTransferedSize = 0;
    /**
     * Counts announced files; it is shown as the current file number and capped at mNumOfFile in
     * onSpeedChangedThreadSafe.
     */
    private int mCurFileIndex = 0;
    private int mNumOfDone = 0;
    /**
     * Set in onNewIntent; used for the locally computed duration when the session is closed
     * without a finish callback, and passed to SaveDbTask.
     */
    private long mStartTime = 0;
    /**
     * Format string filled with the current file number, the file count and the formatted speed
     * per second.
     */
    private String mFmtInfoDoing = null;
    private NotificationDialogManager mNotificationDialogManager = new NotificationDialogManager();
    /**
     * Maps the path sent with each file announcement to its bean; progress and skip messages look
     * beans up here, and it is cleared on every new intent and start message.
     */
    private HashMap<String, MediaBean> mServiceTransData = null;
    /**
     * Per-category bean lists for the session: cleared on start, pruned to finished beans before
     * the end, and handed to SaveDbTask.
     */
    private TransferData mTransferData = new TransferData();
    IKmqServer mKmqServer = null;
    private int mNumOfError = 0;
    private String mDevName = null;
    /**
     * Becomes true once any announcement carries index 0, and later indexes are then used as sent;
     * otherwise 1 is subtracted, so indexes 1, 2, 3 map to 0, 1, 2. Only onCreate resets it.
     */
    private boolean mFileIndexStartFromZero = false;
    /**
     * Ensures SaveDbTask starts only once; onNewIntent clears it, but onStartTransfer does not.
     */
    private boolean mIsDBSaved = false;
    /**
     * Apart from the report calls in onStartTransfer and onCancel, each method here only copies
     * its arguments into a Message and sends it to mHandler.
     */
    RecvCallback mRecvCallback = new RecvCallback() {
        @Override
        public void onFileSent(String devName, String devIdentify, int count, String filePath, String fileType, long fileSize) {
            // Only path and size are put, so the handler's reads of EXTRA_FILE_INDEX and
            // EXTRA_FILE_TYPE return the Bundle defaults 0 and null.
            Message msg = mHandler.obtainMessage(MSG_IGNORE_TRANSFER_FILE);
            Bundle data = msg.getData();
            data.putString(EXTRA_FILE_PATH, filePath);
            data.putLong(EXTRA_FILE_SIZE, fileSize);
            msg.sendToTarget();
        }

        @Override
        public void onFileRequest(String filePath, RequestTransferFileBean bean) {
            Message msg = mHandler.obtainMessage(MSG_CHECK_TRANSFER_FILE);
            Bundle data = msg.getData();
            data.putString(EXTRA_FILE_PATH, filePath);
            data.putParcelable(EXTRA_DATA, bean);
            msg.sendToTarget();
        }

        @Override
        public void onStartTransfer(RequestStartTransferBean bean) {
            // The report is reset and seeded with the announced count and size here, before the
            // start message is queued.
            ReceiveFilesReport.getInstance().reset();
            ReceiveFilesReport.getInstance().setSelectedFiles(bean.getData().getNumOfFile());
            ReceiveFilesReport.getInstance().setSelectedSize(bean.getData().getTotalSize());
            Message message = mHandler.obtainMessage(MSG_START_TRANSFER);
            Bundle data = message.getData();
            data.putParcelable(EXTRA_DATA, bean);
            message.sendToTarget();
        }

        @Override
        public void onProgress(String service, int stage, String filePath,
                               long transferedSize, long totalSize) {
            Logger.info("onTransferUpdate", "transferedSize------" + transferedSize + ", totalSize-----" + totalSize);
            Message message = mHandler.obtainMessage(MSG_TRANSFER_UPDATE);
            Bundle data = message.getData();
            // stage is carried under EXTRA_TYPE and holds the state code that
            // updataTransferData switches on.
            data.putString(EXTRA_THUMBFILE, filePath);
            data.putLong(EXTRA_TRANS_SIZE, transferedSize);
            data.putLong(EXTRA_FILE_SIZE, totalSize);
            data.putInt(EXTRA_TYPE, stage);
            message.sendToTarget();
        }

        @Override
        public void onTransferFinished(String devName, String devIdentify, int numOfFile, int numOfDone, int numOfImage,
                                       int numOfVideo, long costTime, long totalSize, long transferedSize, String thumbFile) {
            Message message = mHandler.obtainMessage(MSG_END_TRANSFER);
            Bundle data = message.getData();
            data.putInt(EXTRA_NUMOFFILE, numOfFile);
            data.putInt(EXTRA_NUMOFDONE, numOfDone);

            data.putLong(EXTRA_COST_TIME, costTime);
            data.putLong(EXTRA_TRANS_SIZE, transferedSize);
            message.sendToTarget();
        }

        @Override
        public void onCancel(String devName, String devIdentify) {
            // Only records result 3 on the report; no message is posted, so no counter or view
            // changes here.
            ReceiveFilesReport.getInstance().setResultId(3);
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    };
    /**
     * Bound to the main looper, so every case below runs on the UI thread whichever thread sent
     * the message.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            switch (msg.what) {
                case MSG_CHECK_TRANSFER_FILE: {
                    String filePath = data.getString(EXTRA_FILE_PATH);
                    RequestTransferFileBean bean = (RequestTransferFileBean) data.getParcelable(EXTRA_DATA);
                    onCheckTransferFile(filePath, bean);
                    break;
                }
                case MSG_START_TRANSFER: {
                    RequestStartTransferBean recvBean = (RequestStartTransferBean) data.getParcelable(EXTRA_DATA);
                    // The total is reset here, before later progress messages are handled, so
                    // progress posted afterwards starts from zero.
                    mTransferedTotalSize = 0;
                    mTotalSize = recvBean.getData().getTotalSize();
                    mTxtErrCount.setVisibility(View.INVISIBLE);
                    KRecvFileActivity.this.onStartTransfer(recvBean);
                    // Set after onStartTransfer, so the stage handling that follows accepts
                    // progress for this session.
                    mTransfering = true;
                    break;
                }
                case MSG_TRANSFER_UPDATE: {
                    String filePath = data.getString(EXTRA_THUMBFILE);
                    long transferSize = data.getLong(EXTRA_TRANS_SIZE);
                    long totalSize = data.getLong(EXTRA_FILE_SIZE);
                    int type = data.getInt(EXTRA_TYPE);
                    KRecvFileActivity.this.onUpdataTransferPercent(filePath, type, transferSize, totalSize);
                    break;
                }

                case MSG_END_TRANSFER: {
                    int numOfFile = data.getInt(EXTRA_NUMOFFILE);
                    int numOfDone = data.getInt(EXTRA_NUMOFDONE);
                    long transferedSize = data.getLong(EXTRA_TRANS_SIZE);
                    long costTime = data.getLong(EXTRA_COST_TIME);
                    // Unfinished beans are pruned and the list rebuilt before onEndTransfer, so
                    // finishTransfer and the database save see only completed files.
                    updateMediaBeanRecv();
                    onEndTransfer(numOfFile, numOfDone, costTime, transferedSize);
                    break;
                }

                case MSG_ADAPTER_CHANGE:
                    if (mAdapter != null) {
                        mAdapter.notifyDataSetChanged();
                    }
                    break;

                case MSG_SPEED_CHANGE:
                    long speed = data.getLong(EXTRA_SPEED);
                    onSpeedChangedThreadSafe(speed);
                    break;

                case MSG_RECEIVE_CHECK_TIMEOUT:
                    // A timeout that fires after the session has ended is ignored.
                    if (mTransfering) {
                        showReceiveTimeoutDlg();
                    }
                    break;

                // Posted by onFileSent: the file is counted as done with its full size without any
                // progress messages.
                case MSG_IGNORE_TRANSFER_FILE:
                    int fileIndex = data.getInt(EXTRA_FILE_INDEX);
                    String filepath = data.getString(EXTRA_FILE_PATH);
                    String fileType = data.getString(EXTRA_FILE_TYPE);
                    long fileSize = data.getLong(EXTRA_FILE_SIZE);
                    KRecvFileActivity.this.onIngoreTransferFile(fileIndex, filepath, fileType, fileSize);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The startFrom value is read back by onNewIntent and reportInfo.
     */
    public static Intent getStartIntent(Context context, int startFrom) {
        Intent intent = new Intent(context, KRecvFileActivity.class);
        intent.putExtra(START_FROM, startFrom);
        return intent;
    }

    /**
     * Cancels the transfer at the server and closes the session with locally kept counters and wall-clock time since
     * mStartTime, because no finish callback is expected after a stall.
     */
    final void showReceiveTimeoutDlg() {
        // Unlike finishReceive, this path does not call updateMediaBeanRecv, so unfinished beans
        // stay in the list and in the saved data.
        stopReceive();
        onEndTransfer(mNumOfFile, mNumOfDone, System.currentTimeMillis() - mStartTime, mTransferedTotalSize);
    }

    /**
     * Does nothing until a server has been obtained; a RemoteException is printed and the caller
     * goes on to close the session anyway.
     */
    protected void stopReceive() {
        if (mKmqServer != null) {
            try {
                // isConnected is the binder's cancel transaction (KmqServerBase.cancelTransfer).
                mKmqServer.isConnected();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportInfo(Intent intent) {
        // A missing extra yields FROM_OTHER, for which no click report is sent.
        int startfrom = intent.getIntExtra(START_FROM, FROM_OTHER);
        if (FROM_NOTIFY_RECIVE_FILE == startfrom) {
            ReminderClickReport report = new ReminderClickReport();
            report.reportClickType8();
        } else if (FROM_NOTIFY_RECIVE_FINSH == startfrom) {
            ReminderClickReport report = new ReminderClickReport();
            report.reportClickType10();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (null != bundle) {
            // When opened from the finish notification, the method returns before any reset, so
            // the finished session's summary stays on screen.
            int startfrom = (Integer) bundle.get(START_FROM);
            if (FROM_NOTIFY_RECIVE_FINSH == startfrom) {
                return;
            }
        }

        reportInfo(intent);
        mBtnCancel.setText(ResourceIds.cancel);
        updateTitle(TransferDevicePrefs.getLastDeviceNameSend());
        // Starts a new session before any start message: mTransfering becomes true, so back or
        // cancel already shows the confirm dialog while the screen waits.
        mStartTime = System.currentTimeMillis();
        mIsDBSaved = false;
        mTransfering = true;
        // Drops path mappings from the previous session so stale paths cannot match new progress.
        mServiceTransData.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityRecvFile);
        // initView must run first: it creates mActionReceiver, registered below, and the views
        // that onNewIntent touches.
        initView();
        mFileIndexStartFromZero = false;
        mRecvMediaThumbLoader = new IconLoader(getApplicationContext());
        mServiceTransData = new HashMap<String, MediaBean>();
        // This activity is the monitor's listener; onSpeedChanged reposts each value to mHandler.
        mSpeedHandler = new SpeedMonitor(80, 10000L, this);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.ShouJiKong.KTransferAppView.install");
        filter.addAction("com.drarivik.ShouJiKong.KTransferMusicView.play");
        registerReceiver(mActionReceiver, filter);

        // The listener is registered by whichever path first yields a server: the return value
        // below, or onServerEvent while the field is still null.
        mKmqServer = ServiceManager2.getInstance().requestServer(new KmqServerCallback() {

            @Override
            public void onServerEvent(IKmqServer service) {
                if (null == mKmqServer) {
                    mKmqServer = service;
                    try {
                        mKmqServer.registerListener(mRecvCallback);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        try {
            if (null != mKmqServer) {
                mKmqServer.registerListener(mRecvCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // Runs the same reset as a later launch, which needs mServiceTransData and the views
        // created above.
        onNewIntent(getIntent());
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clears the static reminder flag whenever the screen stops.
        ReminderReport.remindedType8 = false;
    }

    @Override
    protected void onDestroy() {
        // Unregister errors are printed and ignored so the rest of the teardown still runs.
        if (null != mKmqServer) {
            try {
                mKmqServer.unregisterListener(mRecvCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        unregisterReceiver(mActionReceiver);
        mSpeedHandler.stop();
        // Removes a pending stall timeout so it cannot close a session after the activity is gone.
        mHandler.removeMessages(MSG_RECEIVE_CHECK_TIMEOUT);
        // Sends the report with the last result id set: 1 complete, 3 cancelled by the peer, 4
        // cancelled by the user.
        ReceiveFilesReport.getInstance().report();
        mTxtErrCount.setVisibility(View.GONE);
        super.onDestroy();
    }

    private void initView() {
        mActionReceiver = new RecvActionReceiver();
        findViewById(ViewIds.btnBack).setOnClickListener(this);
        mProgressBar = (KProgressBar) findViewById(ViewIds.progressBar);
        mProgressBar.setListener(this);
        mBtnCancel = (TextView) findViewById(ViewIds.btnCancel);
        mBtnCancel.setText(ResourceIds.cancel);
        mBtnCancel.setOnClickListener(this);

        ((TextView) findViewById(ViewIds.btnSecondary)).setVisibility(View.GONE);
        mTxtTitle = (TextView) findViewById(ViewIds.txtTitle);

        mTxtInfo = (TextView) findViewById(ViewIds.txtInfo);
        mTxtInfo.setText(ResourceIds.recvInfoWaiting);

        mTxtNumData = (TextView) findViewById(ViewIds.txtNumData);
        mTxtNumSuffix = (TextView) findViewById(ViewIds.txtNumSuffix);

        mTxtErrCount = (TextView) findViewById(ViewIds.txtErrCount);
        // Drawable alpha runs 0 to 255, so 30 leaves the badge background faint.
        mTxtErrCount.getBackground().setAlpha(30);
        mTxtErrCount.setVisibility(View.INVISIBLE);

        mListView = (PinnedHeaderExpandableListView) findViewById(ViewIds.listView);
        mFmtInfoDoing = getResources().getString(ResourceIds.recvInfoDoing);
        mHasGridViewScrolled = false;
        // Returning false leaves the touch to the list, so scrolling still works while the flag is
        // set.
        mListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mHasGridViewScrolled = true;
                return false;
            }
        });
    }

    private void updateTitle(String devName) {
        // The format takes two arguments; an empty string is passed for the first and the device
        // name for the second.
        String title = getResources().getString(ResourceIds.recvTitle, "", devName);
        mTxtTitle.setText(title);
    }

    /**
     * mTotalSize and mTransferedTotalSize are set by the handler before this runs; here the
     * per-file counters, the view state and the speed monitor are reset, and the list is built
     * with the announced per-category counts before any bean exists.
     */
    public void onStartTransfer(RequestStartTransferBean recvBean) {
        Logger.debug(TAG, "[onStartTransfer]");
        mServiceTransData.clear();
        mTransferData.clearAll();
        mCurFileIndex = 0;
        mNumOfDone = 0;
        mLastTransferedSize = 0;
        mTxtNumSuffix.setVisibility(View.INVISIBLE);
        mTxtNumData.setVisibility(View.VISIBLE);
        mTxtNumData.setText("0%");
        mTxtInfo.setVisibility(View.VISIBLE);
        mBtnCancel.setText(this.getResources().getString(ResourceIds.cancel));
        mSpeedHandler.start();

        mNumOfFile = recvBean.getData().getNumOfFile();
        mDevName = recvBean.getData().getDevName();
        updateTitle(mDevName);
        initListView(recvBean.getData().getNumOfImage(),
                recvBean.getData().getNumOfVideo(),
                recvBean.getData().getNumOfAudio(),
                recvBean.getData().getNumOfApp(),
                recvBean.getData().getNumOfDocument(),
                recvBean.getData().getNumOfOther());
    }

    /**
     * Group positions 0 to 5 are images, videos, music, apps, documents and others, in the same
     * order as the count arguments. Each call builds a new adapter, records the largest bean size
     * on the report and expands every group.
     */
    private void initListView(int imageCount, int videoCount, int musicCount,
                              int appCount, int docCount, int otherCount) {
        mAdapter = new ReceivingAdapter(this,
                imageCount,
                videoCount,
                musicCount,
                appCount,
                docCount,
                otherCount,
                mRecvMediaThumbLoader);
        mAdapter.setGroupData(0, mTransferData.getImages());
        mAdapter.setGroupData(1, mTransferData.getVideos());
        mAdapter.setGroupData(2, mTransferData.getMusic());
        mAdapter.setGroupData(3, mTransferData.getApps());
        mAdapter.setGroupData(4, mTransferData.getDocuments());
        mAdapter.setGroupData(5, mTransferData.getOthers());

        mListView.setAdapter(mAdapter);
        mAdapter.listView = mListView;
        ReceiveFilesReport.getInstance().setMaxSize(MediaBeanFactory.maxSize(mTransferData));
        for (int i = 0; i < mAdapter.getGroupCount(); i++) {
            mListView.expandGroup(i);
        }
    }

    public void onUpdataTransferPercent(String filePath, int stage, long transferedSize, long totalSize) {

        synchronized (mUILock) {
            // Progress arriving with no list or outside a session is dropped without touching
            // counters.
            if (mListView == null || !mTransfering) {
                return;
            }
            // The adapter is refreshed only when a bean was found and its data changed.
            if (updataTransferData(filePath, stage, transferedSize, totalSize)) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Removing before sending keeps at most one timeout pending, and each call moves the deadline
     * 25 s from now.
     */
    private void checkTimeout() {
        mHandler.removeMessages(MSG_RECEIVE_CHECK_TIMEOUT);
        mHandler.sendEmptyMessageDelayed(MSG_RECEIVE_CHECK_TIMEOUT,
                RECEIVE_TIMEOUT);
    }

    /**
     * Looks up the bean by the key stored from onCheckTransferFile and returns false when none is
     * registered, so progress for an unannounced file changes no counter. The stage argument
     * is the state code carried in EXTRA_TYPE: 1 means in progress, 2 means done, 3 and 4 mean
     * error.
     */
    private boolean updataTransferData(String filePath, int stage, long transferedSize, long totalSize) {
        MediaBean bean = MediaBeanFactory.findBean(filePath, mServiceTransData);
        if (null == bean) {
            Logger.debug(TAG, "[updataTransferData] No found filePath => " + filePath);
            return false;
        }

        // transSize is the delta added to the session total; it stays 0 for the error stages and
        // for any stage not listed below.
        long transSize = 0;
        switch (stage) {
            case 1:  // doing
                // mLastTransferedSize holds one value for all files, so deltas are right only
                // while one file's reports arrive in a row. Example: reports of 300 and 700 for a
                // 1000-byte file add 300 and then 400.
                transSize = transferedSize - mLastTransferedSize;
                mLastTransferedSize = transferedSize;
                bean.setTransferedSize(transferedSize);
                break;
            case 2:
                bean.setState(TaskState.DONE);
                bean.setTransferedSize(totalSize);  // set full transfer size while done
                // Continuing the example, done with totalSize 1000 adds the remaining 300 and
                // resets the base to 0 for the next file.
                transSize = totalSize - mLastTransferedSize;
                mLastTransferedSize = 0;
                mNumOfDone++;
                break;
            case 3:
            case 4:
                bean.setState(TaskState.ERROR);
                mLastTransferedSize = 0;
                Logger.info(TAG, "updataTransferData error");
                break;
        }

        // A report lower than the stored base, for example one from a different file, would give a
        // negative delta; it is clamped so the total never shrinks.
        if (transSize < 0) {
            transSize = 0;
        }

        mTransferedTotalSize += transSize;
        // Example: 250 of 1000 bytes gives 0.25, shown as 25%. With mTotalSize 0 the double
        // division gives NaN, shown as 0%, or Infinity, clamped to 100%.
        double percent = (mTransferedTotalSize * 1.0) / mTotalSize;
        if (percent > 1) {
            percent = 1;
        }

        mProgressBar.setTarget((int) (percent * 100), true);
        mTxtNumData.setText((int) (percent * 100) + "%");
        if (mTxtNumSuffix.getVisibility() == View.VISIBLE) {
            mTxtNumSuffix.setVisibility(View.INVISIBLE);
        }

        if (null != mSpeedHandler) {
            // Gets the same delta as the total, so the speed reflects only newly received bytes.
            mSpeedHandler.update(transSize, System.currentTimeMillis());
        }

        Logger.info(TAG, "[updataTransferData] checkTimeout");
        TransferNotifier.sendTransferProgress(this, mDevName, (int) (percent * 100), true);
        // Runs for every matched stage, errors included, so any matched report from the server
        // keeps the session alive.
        checkTimeout();
        return true;
    }

    public void onSpeedChangedThreadSafe(long speed) {
        synchronized (mUILock) {
            if (!mTransfering) {
                return;
            }
            // Announcements can outnumber mNumOfFile; the cap keeps the text at, for example, 5 of
            // 5 instead of 6 of 5.
            if (mCurFileIndex > mNumOfFile) {
                mCurFileIndex = mNumOfFile;
            }
            mTxtInfo.setText(String.format(mFmtInfoDoing, mCurFileIndex, mNumOfFile, FormatUtils.formatSize(speed) + "/s"));
        }
    }

    @Override
    public void onSpeedChanged(long speed) {
        Message message = mHandler.obtainMessage(MSG_SPEED_CHANGE);
        Bundle data = message.getData();
        data.putLong(EXTRA_SPEED, speed);
        message.sendToTarget();
    }

    public void onEndTransfer(int numOfFile, int numOfDone, long costTime, long transferedSize) {

        Logger.info(TAG, "[onEndTransfer] enter threadId=" + Thread.currentThread().getId());
        synchronized (mUILock) {
            mTransfering = false;
            mSpeedHandler.stop();
            // Raised to 1 so the two speed divisions below cannot divide by zero.
            if (0 == costTime) {
                costTime = 1;
            }
            mProgressBar.setTarget(100, false);
            String fmt = getResources().getString(ResourceIds.recvInfoDone);
            mTxtInfo.setVisibility(View.VISIBLE);
            // Example: 2048000 bytes in 2000 ms shows 1000 * 2048000 / 2000 = 1024000 bytes per
            // second.
            mTxtInfo.setText(String.format(fmt,
                    FormatUtils.formatDuration(costTime),
                    FormatUtils.formatSize(transferedSize),
                    FormatUtils.formatSize((1000 * transferedSize) / costTime) + "/s"));
            mTxtInfo.setBackgroundDrawable(null);
            // The big number turns from a percent into the count of files done, followed by its
            // suffix.
            mTxtNumData.setText(Integer.toString(numOfDone));
            mTxtNumSuffix.setText(ResourceIds.recvNumSuffix);
            mTxtNumSuffix.setVisibility(View.VISIBLE);
            // The error badge appears only when fewer files finished than were announced, showing
            // the difference.
            if (numOfFile - numOfDone > 0) {
                mNumOfError = numOfFile - numOfDone;
                String itemName = getResources().getString(ResourceIds.recvErrCount);
                mTxtErrCount.setVisibility(View.VISIBLE);
                mTxtErrCount.setText(String.format(itemName, mNumOfError));
            }
            mBtnCancel.setText(getResources().getString(ResourceIds.done));
            if (mAdapter != null) {
                mAdapter.finishTransfer();
                mAdapter.notifyDataSetChanged();
            }

            ReceiveFilesReport.getInstance().setReceiveFiles(numOfDone);
            ReceiveFilesReport.getInstance().setReceiveSize(transferedSize);
            ReceiveFilesReport.getInstance().setReceiveFailFiles(numOfFile - numOfDone);
            ReceiveFilesReport.getInstance().setReceiveTime(costTime);
            // Reported in units of 1024 bytes per second: the example above gives 2048000 * 1000 /
            // (1024 * 2000) = 1000.
            ReceiveFilesReport.getInstance().setSpeed((int) ((transferedSize * 1000) / (1024 * costTime)));
            ReceiveFilesReport.getInstance().setMaxSize(MediaBeanFactory.maxSize(mTransferData));
            if (numOfFile == numOfDone) {// 1 means:result-complete

                ReceiveFilesReport.getInstance().setResultId(1);
            }

            Logger.info(TAG, "[onEndTransfer] removeMessages MSG_RECEIVE_CHECK_TIMEOUT threadId=" + Thread.currentThread().getId());
            mHandler.removeMessages(MSG_RECEIVE_CHECK_TIMEOUT);

            TransferNotifier.sendTransferFinish(this, mDevName, numOfDone, true);
            // Several end paths can reach here in one session, but the database save starts once
            // until onNewIntent clears the flag.
            if (!mIsDBSaved) {
                mIsDBSaved = true;
                new SaveDbTask(this, mDevName, mStartTime, mTransferData).start();
            }
        }
    }

    final void onCheckTransferFile(String filePath, RequestTransferFileBean bean) {
        // Index, type and size come from the announcement bean, while the path travels beside it
        // and becomes the key for later messages.
        int fileIndex = bean.getData().getIndex();
        String fileType = bean.getData().getFileType();
        long fileSize = bean.getData().getFileSize();
        Logger.info(TAG, "[onCheckTransferFile] fileIndex=" + fileIndex
                + ", fileType=" + fileType + ", fileSize=" + fileSize + ", filePath=" + filePath);
        MediaBean mediaBean = null;
        if (fileIndex == 0) {
            mFileIndexStartFromZero = true;
        }
        if (mFileIndexStartFromZero) {
            // Example: a first announcement with index 0 sets the flag, so 0, 1, 2 are used as is;
            // starting at 1 gives 1, 2, 3 mapped to 0, 1, 2. mAdapter is passed as is and is null
            // before the first start message.
            mediaBean = MediaBeanFactory.createOrFindBean(fileIndex, filePath, fileType, fileSize, bean.getData().getKeyValues(), mAdapter);
        } else {
            mediaBean = MediaBeanFactory.createOrFindBean(fileIndex - 1, filePath, fileType, fileSize, bean.getData().getKeyValues(), mAdapter);
        }

        // filePath is the key that progress and skip messages use later to find this bean.
        mServiceTransData.put(filePath, mediaBean);
        // Counts announcements, not completions; the speed text shows this number.
        mCurFileIndex++;

        if (mAdapter != null) {
            // The adapter gets the raw index, not the adjusted one used for the bean.
            mAdapter.onFileReceived(fileIndex);
        }
    }

    /**
     * fileIndex and fileType are not read here. Only a path already announced is handled: the file
     * is marked done and its full size is added to the total without touching mLastTransferedSize.
     */
    final void onIngoreTransferFile(int fileIndex, String filePath, String fileType, long fileSize) {
        synchronized (mUILock) {
            if (!mTransfering) {
                return;
            } else {
                MediaBean bean = mServiceTransData.get(filePath);
                if (null != bean) {
                    bean.setTransferedSize(fileSize);
                    bean.setState(TaskState.DONE);
                    mNumOfDone++;
                    mTransferedTotalSize += fileSize;
                    // The same percent clamp as in updataTransferData; example: 600 of 500 bytes
                    // shows 100%.
                    double percent = (mTransferedTotalSize * 1.0) / mTotalSize;
                    if (percent > 1) {
                        percent = 1;
                    }
                    mProgressBar.setTarget((int) (percent * 100), true);
                    mTxtNumData.setText((int) (percent * 100) + "%");
                    if (mTxtNumSuffix.getVisibility() == View.VISIBLE) {
                        mTxtNumSuffix.setVisibility(View.INVISIBLE);
                    }

                    if (null != mSpeedHandler) {
                        mSpeedHandler.update(fileSize, System.currentTimeMillis());
                    }
                    if (null != mAdapter) {
                        mAdapter.notifyDataSetChanged();
                    }
                    Logger.info("onCheck2", "onCheck-------" + mCurFileIndex);
                    Logger.info(TAG, "[onIngoreTransferFile] checkTimeout");
                    // A skipped file re-arms the stall timer just as a progress report does.
                    checkTimeout();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Back and cancel share userCancel; the error badge is hidden on either.
        if (id == ViewIds.btnBack || id == ViewIds.btnCancel) {
            userCancel();
            mTxtErrCount.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        userCancel();
    }

    /**
     * Order matters: the transfer is cancelled at the server first so no more progress arrives, then unfinished
     * beans are pruned, then the session is closed.
     */
    final void finishReceive() {
        stopReceive();
        updateMediaBeanRecv();
        onEndTransfer(mNumOfFile, mNumOfDone, System.currentTimeMillis() - mStartTime, mTransferedTotalSize);
    }

    private void userCancel() {
        if (mTransfering) {
            mNotificationDialogManager.show(this, 22,
                    new DialogListenerAdapter() {
                        @Override
                        public void onNegativeButtonClick() {
                            finishReceive();
                            // Set after finishReceive, so it overrides the 1 that onEndTransfer
                            // writes when the counts match.
                            ReceiveFilesReport.getInstance().setResultId(4);
                        }
                    });
        } else {
            // Outside a session, back and cancel open the media chooser and finish this screen.
            gotoMainActivity();
        }
    }

    private void gotoMainActivity() {
        Intent inte = new Intent(this, MediaChooseActivity.class);
        startActivity(inte);
        finish();
    }

    /**
     * Removes every bean whose state is not DONE from each of the six lists, using the iterator's
     * remove so the lists can change while they are walked, then rebuilds the list from what
     * remains.
     */
    final void updateMediaBeanRecv() {
        List<AppBean> appList = mTransferData.getApps();
        Iterator<AppBean> appBeanIterator = appList.iterator();
        while (appBeanIterator.hasNext()) {
            if (!appBeanIterator.next().getState().equals(TaskState.DONE)) {
                appBeanIterator.remove();
            }
        }

        List<MusicBean> audioList = mTransferData.getMusic();
        Iterator<MusicBean> audioBeanIterator = audioList.iterator();
        while (audioBeanIterator.hasNext()) {
            if (!audioBeanIterator.next().getState().equals(TaskState.DONE)) {
                audioBeanIterator.remove();
            }
        }

        List<ImageBean> imageList = mTransferData.getImages();
        Iterator<ImageBean> imageBeanIterator = imageList.iterator();
        while (imageBeanIterator.hasNext()) {
            if (!imageBeanIterator.next().getState().equals(TaskState.DONE)) {
                imageBeanIterator.remove();
            }
        }

        List<VideoBean> videoList = mTransferData.getVideos();
        Iterator<VideoBean> videoBeanIterator = videoList.iterator();
        while (videoBeanIterator.hasNext()) {
            if (!videoBeanIterator.next().getState().equals(TaskState.DONE)) {
                videoBeanIterator.remove();
            }
        }

        List<DocumentBean> documentList = mTransferData.getDocuments();
        Iterator<DocumentBean> documentBeanIterator = documentList.iterator();
        while (documentBeanIterator.hasNext()) {
            if (!documentBeanIterator.next().getState().equals(TaskState.DONE)) {
                documentBeanIterator.remove();
            }
        }

        List<OtherBean> otherList = mTransferData.getOthers();

        Iterator<OtherBean> otherBeanIterator = otherList.iterator();
        while (otherBeanIterator.hasNext()) {
            if (!otherBeanIterator.next().getState().equals(TaskState.DONE)) {
                otherBeanIterator.remove();
            }
        }

        // The rebuilt list's group sizes are the counts of finished beans, so failed or unfinished
        // files vanish from the screen.
        initListView(imageList.size(), videoList.size(), audioList.size(), appList.size(), documentList.size(), otherList.size());

        Logger.debug(TAG, "appList = " + appList.size() + "-audioList:" + audioList.size() + "-imageList" + imageList.size() + "-videoList" + videoList.size());
    }

    /*
     *OnScrollListener
      */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    /**
     * Neither scroll callback does anything; the list's only listener in this class is the touch
     * listener from initView.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /*
     *ProgressListener
      */
    @Override
    public void onProgressAt(int progress) {

    }

    /**
     * The bar is driven only by setTarget calls, so its progress callbacks from initView do
     * nothing here.
     */
    @Override
    public void onProgressFinished() {

    }
}
