/*
 * Lets the user pick local photos and videos from a camera-album list and an all-albums grid, then
 * asks the last transfer device to accept them and opens the transfer screen if it agrees.
 * onCreate registers the activity as the ImageProcessor's query listener and starts an album
 * query; the two query callbacks build or refill the adapters. Each selection change recounts the
 * selection on a worker thread and posts the total to mHandler, where a sequence number drops
 * stale counts. The send button checks Wi-Fi through ConnectionUIHandler, scans the selection off
 * the main thread, then hands a SelectedInfo to a RemoteRequestController whose replies arrive in
 * RemoteRequestControllerCallback. A background task also checks whether the device is trusted and
 * may turn part of the title into a link to a trust prompt.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProcessor;
import com.drarivik.ShouJiKongService.localmedia.image.business.OnImageQueryResultListener;
import com.drarivik.ShouJiKongService.localmedia.image.business.MediaSource;
import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.localmedia.image.ui.ConnectionUIHandler.OnEventListener;
import com.drarivik.ShouJiKongService.localmedia.image.ui.ImageSelectAdapter.OnMoreBtnClickListener;
import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.pcservice.PcServiceDispatcher;
import com.drarivik.ShouJiKongService.transfer.business.RequestCallback;
import com.drarivik.ShouJiKongService.ui.KTransferActivity;
import com.drarivik.ShouJiKongService.transfer.business.RemoteRequestController;
import com.drarivik.ShouJiKongService.ui.KHistoryTaskActivity;
import com.drarivik.ShouJiKongService.ui.ToastManager;
import com.drarivik.ShouJiKongService.widget.CmPopupWindow;
import com.drarivik.ShouJiKongService.widget.PinnedHeaderExpandableListView;
import com.drarivik.common.report.UsingReport;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.common.utils.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PreviewMediaSelectActivity extends Activity implements ViewPager.OnPageChangeListener,OnClickListener,OnItemClickListener,OnGroupClickListener,
OnImageQueryResultListener,OnEventListener,OnMoreBtnClickListener,OnMediaCheckedCahangedListener {
    private static final String TAG = "PreviewMediaSelectActivity";

    /**
     * Message codes for mHandler: this one carries a selection count in arg1 and its sequence
     * number in arg2; the next carries a SelectedInfo in obj.
     */
    private static final int MSG_UPDATE_SEND_BUTTON_STATU = 1;
    private static final int MSG_CHECK_SELECTED_INFO_FINISH = 2;

    /**
     * Read and flipped by checkFirstEnter in the "common" preferences, so it is true only until
     * the first read.
     */
    public static final String PREFERENCE_KEY_FIRST_SHOW_FEED_BACK = "preference_key_first_show_feed_back";//标记是否第一次进入

    public static final int RESULT_CODE_KEEP_SELECT_INFO = 0;
    public static final int RESULT_CODE_CLEAR_SELECT_INFO = 1;
    public static final int RESULT_CODE_CLEAR_SELECT_INFO_BUT_UNEXPORT = 2;

    /**
     * Set in onCreate and cleared in onDestroy; CheckTrustAsyncTask holds it only weakly.
     */
    Context mContext = null;

    private View mTitleBackView;
    TextView mTitleTextView;//标题栏内容显示
    private ImageView mHistoryImageView;//右侧上传历史图标

    private FrameLayout mCameraAlbumTab;
    private ImageView   mCameraTabMark;
    private FrameLayout mAllAlbumTab;
    private ImageView   mAllAlbumTabMark;

    private FrameLayout mCameraFrameLayout;
    private PinnedHeaderExpandableListView mCameraPreviewMediaListView;
    ImageSelectAdapter mCameraPreviewMediaAdapter;

    private FrameLayout mGalleryFrameLayout;
    private GridView mAllAlbumGridView;
    AlbumAdapter mAllAlbumAdapter;

    private ViewPager mMainView;
    private MainPagerAdapter mPagerAdapter;

    Button mSendButton;

    /**
     * 接收：数据变化消息
     */
    private DataChangedReceiver mDataChangedReceiver;
    /**
     * Created in initBusiness before showNotificationDialog and ConnectionUIHandler need it, and
     * also read by RemoteRequestControllerCallback through the activity.
     */
    NotificationDialogManager mNotificationDialogManager;

    //管理图片资源
    private ImageProcessor mImageProcessor;

    /**
     * Collects sizes, counts and tab flags over the screen's life; requestSendFile sends the
     * report and then clears the gallery-tab flag.
     */
    private UsingReport mUsingTable = new UsingReport();

    //信任电脑
    private CmPopupWindow mDlgTrustComputer = null;

    //连接其他界面
    public ConnectionUIHandler mConnectionUIHandler;

    /**
     * Taken when the activity object is built; CheckTrustAsyncTask logs the time elapsed since
     * then when the device turns out to be trusted.
     */
    long mStartTime = System.currentTimeMillis();

    /**
     * Numbers each count started by updateSendButtonStatu. Only the latest count updates the
     * send button.
     */
    private final AtomicInteger mSendButtonCountSeq = new AtomicInteger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(TAG, "onCreate enter");

        setContentView(R.layout.activity_preview_media_select);
        mContext = this;

        // Order matters: startQueryImages needs mImageProcessor and showNotificationDialog needs
        // mNotificationDialogManager from initBusiness, the query callbacks attach adapters to
        // views made by initViews, and updateTabStatus reads mMainView.
        initBusiness();
        initViews();
        startQueryImages();
        updateTabStatus();
        updateSendButtonStatu();
        showNotificationDialog(getIntent());
        initReceiver();
        // Built last; onDestroy calls releaseReceiver on it, and the send path and response
        // callbacks use it.
        mConnectionUIHandler = new ConnectionUIHandler(this, mNotificationDialogManager);

        Logger.debug(TAG, "onCreate exit");
    }

    /**
     * 注册广播
     */
    private void initReceiver() {
        // Redraws and recounts whenever the media-data-changed action is broadcast; onDestroy
        // unregisters it.
        mDataChangedReceiver = new DataChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.drarivik.ShouJiKongService.ACTION_MEDIA_DATA_CHANGED");
        registerReceiver(mDataChangedReceiver, filter);
    }

    @Override
    protected void onStart() {
        // Sends the cancel-transfer notice every time the screen becomes visible, before the
        // framework's own onStart; onResume sends it again.
        NotificationHandler.broadcastCancelTransfer(getApplicationContext());
        super.onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only recounts the selection; the dialog type in the new intent is not read, since
        // showNotificationDialog runs only from onCreate.
        updateSendButtonStatu();
        super.onNewIntent(intent);
    }

    private void showNotificationDialog(Intent intent) {
        if(intent != null) {
            // Defaults to 0 when the extra is absent; what each type shows is decided by
            // NotificationDialogManager.
            int type = intent.getIntExtra("notification_dialog_type", 0);
            mNotificationDialogManager.showNotificationDialog(this, type);
        }
    }

    @Override
    protected void onResume() {
        //发起列表数据变化通知
        if(mCameraPreviewMediaAdapter != null) {
            // Selection state lives in the MediaSource singleton, so both lists are redrawn and
            // the count redone to show it as it is now when the screen returns.
            mCameraPreviewMediaAdapter.notifyDataSetChanged();
        }
        if(mAllAlbumAdapter != null) {
            mAllAlbumAdapter.notifyDataSetChanged();
        }
        updateSendButtonStatu();
        NotificationHandler.broadcastCancelTransfer(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mContext = null;
        Logger.debug(TAG, "onDestroy");
        if(mDataChangedReceiver != null) {
            unregisterReceiver(mDataChangedReceiver);
            mDataChangedReceiver = null;
        }
        // Assumes onCreate got as far as creating the handler, because it is called without a null
        // check.
        mConnectionUIHandler.releaseReceiver();
        super.onDestroy();
    }

    private void initViews() {
        //标题栏
        mTitleBackView = findViewById(R.id.ll_title_back);
        mTitleBackView.setOnClickListener(this);
        mTitleTextView = (TextView)findViewById(R.id.title_message);
        // Provisional title; CheckTrustAsyncTask replaces it once it knows whether the device is
        // trusted.
        String msg = String.format(getString(R.string.continue_to), TransferDevicePreferences.getLastDeviceName());
        mTitleTextView.setText(msg);

        // post queues the trust check on the view's message queue, so the task starts only after
        // onCreate returns.
        mTitleTextView.post(new Runnable(){
            @Override
            public void run() {
                CheckTrustAsyncTask task = new CheckTrustAsyncTask(PreviewMediaSelectActivity.this, mContext, mTitleTextView, mStartTime);
                task.execute(new Void[] {});
            }
        });

        mHistoryImageView = (ImageView)findViewById(R.id.iv_title_right_history);
        mHistoryImageView.setOnClickListener(this);

        //选项卡区域
        mCameraAlbumTab = (FrameLayout) findViewById(R.id.fl_title_mid_left);
        mAllAlbumTab = (FrameLayout) findViewById(R.id.fl_title_mid_right);

        mCameraTabMark = (ImageView) findViewById(R.id.iv_title_mid_left);
        mAllAlbumTabMark = (ImageView) findViewById(R.id.iv_title_mid_right);

        mCameraAlbumTab.setOnClickListener(this);
        mAllAlbumTab.setOnClickListener(this);

        // ViewPager
        List<View> viewList = new ArrayList<View>();
        // Both pages are inflated once with no parent; MainPagerAdapter adds and removes these
        // same view objects as the pager needs them.
        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

        //相机画面
        mCameraFrameLayout = (FrameLayout) inflater.inflate(R.layout.view_camera_album_layout, null);
        mCameraPreviewMediaListView = (PinnedHeaderExpandableListView) mCameraFrameLayout.findViewById(R.id.elv_pre_media_pview);
        mCameraPreviewMediaListView.setOnGroupClickListener(this);

        //相册画面
        mGalleryFrameLayout = (FrameLayout) inflater.inflate(R.layout.view_gallery_album_layout, null);
        mAllAlbumGridView = (GridView) mGalleryFrameLayout.findViewById(R.id.gv_gallery_alumb_view);
        mAllAlbumGridView.setOnItemClickListener(this);

        // Insertion order fixes the page indices: 0 is the camera list and 1 the album grid,
        // matching updateTabStatus and the two tab clicks.
        viewList.add(mCameraFrameLayout);
        viewList.add(mGalleryFrameLayout);

        // viewpager
        mMainView = (ViewPager)findViewById(R.id.vp_container);
        mPagerAdapter = new MainPagerAdapter(this, viewList);
        mMainView.setAdapter(mPagerAdapter);//加载view
        mMainView.setOnPageChangeListener(this);

        //确认按钮
        mSendButton = (Button)findViewById(R.id.bt_title_bottom_send);
        mSendButton.setOnClickListener(this);
    }

    private void initBusiness() {
        // Shared instance per application context; the listener set here is cleared again on back
        // and on the title back button.
        mImageProcessor = ImageProcessor.getInstance(getApplicationContext());
        Logger.debug(TAG, "initBusiness");
        mImageProcessor.setOnImageQueryResultListener(this);
        mNotificationDialogManager = new NotificationDialogManager();
    }

    private void updateTabStatus() {
        // Guards against a call before initViews has built the pager; shows the mark under the
        // current tab and redraws only that page's adapter.
        if(mPagerAdapter != null) {
            switch(mMainView.getCurrentItem()) {
                case 0:
                    mCameraTabMark.setVisibility(View.VISIBLE);
                    mAllAlbumTabMark.setVisibility(View.INVISIBLE);
                    if(mCameraPreviewMediaAdapter != null) {
                        mCameraPreviewMediaAdapter.notifyDataSetChanged();
                    }
                    break;
                case 1:
                    mCameraTabMark.setVisibility(View.INVISIBLE);
                    mAllAlbumTabMark.setVisibility(View.VISIBLE);
                    if(mAllAlbumAdapter != null) {
                        mAllAlbumAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    /**
     * 更新确认按钮的内容显示，并发送更新消息
     */
    final void updateSendButtonStatu() {
        // Each call takes a new number; mHandler drops any count whose number is no longer the
        // latest. Example: calls numbered 5 and 6 run together, and if thread 5 finishes last its
        // arg2 of 5 no longer matches 6, so the button keeps count 6.
        final int seq = mSendButtonCountSeq.incrementAndGet();
        Thread getSelectedCount = new Thread() {
            @Override
            public void run() {
                // Runs off the main thread and sums getSelectedCount over every album; a null list
                // gives 0, which shows the no-selection text.
                List<AlbumBean> result = MediaSource.getInstance(getApplicationContext()).getAllAlbumList();
                int count = 0;
                if(result != null) {
                    for(AlbumBean albumBean : result) {
                        count += albumBean.getSelectedCount();
                    }
                }
                Message msg = mHandler.obtainMessage();
                msg.what = MSG_UPDATE_SEND_BUTTON_STATU;
                msg.arg1 = count;
                msg.arg2 = seq;
                String.format(getString(R.string.continue_button_no_select), count);
                mHandler.sendMessage(msg);
            }
        };
        getSelectedCount.start();
    }

    //设备是否mount有外部存储卡
    private void startQueryImages() {
        // With no mounted external storage only a toast appears and no query starts, so the lists
        // stay without adapters.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            mImageProcessor.asyncQueryAlbums();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.ll_title_back:
                // Detaching the listener first keeps query results that arrive after finish from
                // reaching this activity.
                mImageProcessor.setOnImageQueryResultListener(null);
                finish();
                break;
            case R.id.fl_title_mid_left:
                mMainView.setCurrentItem(0);
                break;
            case R.id.fl_title_mid_right:
                mMainView.setCurrentItem(1);
                break;
            case R.id.bt_title_bottom_send:
                // Sends only when at least one item is selected; otherwise the no-picture toast is
                // shown.
                int selectedSize = MediaSource.getInstance(
                        getApplicationContext()).getSelectedMedias().size();
                if (selectedSize > 0) {
                    mConnectionUIHandler.setOnEventListener(this);
                    // 检测网络情况
                    if (mConnectionUIHandler.checkWifiSituation()) {
                        asyncCheckSelectedMedias();
                    }
                } else {
                    ToastManager.showToast(getApplicationContext(),
                            R.string.err_select_no_pic_for_use, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.iv_title_right_history:
                Intent intent = new Intent(this, KHistoryTaskActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                break;
            default:
                break;
        }
    }

    /**
     * Result of checkSelectedMedias: counts of images and videos, one thumbnail path and the list
     * actually sent. It travels in a Message to requestSendFile and is then kept by the callback.
     */
    final class SelectedInfo {
        int mImageCount = 0;
        int mVideoCount = 0;
        String mThumbFile = null;
        List<PreviewAbleBean> mRealSelectedMedias = null;
    }

    /**
     * 发起文件的检测
     */
    final void checkSelectedMedias() {
        //取得所有确认选择的项目
        List<PreviewAbleBean> stage = MediaSource.getInstance(getApplicationContext()).getSelectedMedias();
        List<PreviewAbleBean> realSelectedMedias;
        String thumbFile = null;
        int videoCount = 0;
        int imageCount = 0;

        if(!mImageProcessor.isAllMediaExists()) {
            //扫描文件是否存在
            realSelectedMedias = new ArrayList<PreviewAbleBean>();
            for(PreviewAbleBean bean : stage) {
                if (bean != null && bean.exists()) {
                    mUsingTable.setSelectedSize(bean.getSize());
                    switch(bean.getFileType()) {
                        case 1: // 视频
                            videoCount++;
                            break;

                        case 2: // 图片
                            if(thumbFile == null) {
                                thumbFile = bean.getThumbPath();
                            }
                            imageCount++;
                            break;
                    }
                    realSelectedMedias.add(bean);
                }
            }
        } else {
            // Same list object that MediaSource returned, not a copy; null items stay in it but
            // are skipped in the counts.
            realSelectedMedias = stage;
            for(PreviewAbleBean bean : realSelectedMedias) {
                if(bean != null) {
                    mUsingTable.setSelectedSize(bean.getSize());
                    switch(bean.getFileType()) {
                        case 1: // 视频
                            videoCount++;
                            break;

                        case 2: // 图片
                            if(thumbFile == null) {
                                thumbFile = bean.getThumbPath();
                            }
                            imageCount++;
                            break;
                    }
                }
            }
        }
        // With no image selected, the first kept item's thumbnail is used, e.g. a video's; an
        // empty list leaves it null.
        if(thumbFile == null) {
            if(realSelectedMedias.size() > 0) {
                thumbFile = realSelectedMedias.get(0).getThumbPath();
            }
        }
        SelectedInfo selectedInfo = new SelectedInfo();
        selectedInfo.mImageCount = imageCount;
        selectedInfo.mVideoCount = videoCount;
        selectedInfo.mThumbFile = thumbFile;
        selectedInfo.mRealSelectedMedias = realSelectedMedias;

        // Hands the result to the main thread, where mHandler calls requestSendFile.
        Message msg = mHandler.obtainMessage(MSG_CHECK_SELECTED_INFO_FINISH, selectedInfo);
        msg.sendToTarget();
    }

    /**
     * 发起文件检测
     */
    private void asyncCheckSelectedMedias() {
        // Checks the selection again because onConnectionSuccess and requestTask reach here
        // without the send button's check.
        if(MediaSource.getInstance(getApplicationContext()).getSelectedMedias().size() > 0) {
            Thread checkSelectedMedias = new Thread() {
                public void run() {
                    checkSelectedMedias();
                }
            };
            checkSelectedMedias.start();
            NotificationDialogManager dialogManager = mNotificationDialogManager;
            // Requested right after the thread starts, so the dialog is already up while the scan
            // runs; onResponseAllow later dismisses the current dialog.
            dialogManager.showNotificationDialog(this, 11, false);
        }
    }

    /**
     * 传输指令的发送
     * @param selectedInfo 选中的图片、视频个数及缩略图的源地址
     */
    final void requestSendFile(SelectedInfo selectedInfo) {
        // Records the counts, then builds a new controller for each send. The callback keeps both
        // the controller and selectedInfo so cancel listeners and onTimeOut can reach them.
        mUsingTable.setSelectedPics(selectedInfo.mImageCount);
        mUsingTable.setSelectedVideos(selectedInfo.mVideoCount);
        RemoteRequestController controller = new RemoteRequestController();
        controller.startRequest(selectedInfo.mImageCount, selectedInfo.mVideoCount, selectedInfo.mThumbFile, new RemoteRequestControllerCallback(this, selectedInfo, controller));
        // Reported once the request has started, then the gallery-tab flag that onPageSelected
        // sets is cleared for the next send.
        mUsingTable.report();
        mUsingTable.clearGalleryTab();
    }

    /**
     * Receives the controller's replies. The activity is held weakly so a pending request does not
     * keep a destroyed screen alive, and each method does nothing once it is gone.
     * CancelRequestListener and CancelTransferListener reach the controller through
     * mRequestController.
     */
    static final class RemoteRequestControllerCallback implements IRemoteResponseListener, RequestCallback {

        WeakReference<PreviewMediaSelectActivity> mActivityRef;
        private SelectedInfo mSelectedInfo;
        RemoteRequestController mRequestController;

        public RemoteRequestControllerCallback(PreviewMediaSelectActivity activity, SelectedInfo selectedInfo, RemoteRequestController controller) {
            mActivityRef = new WeakReference<PreviewMediaSelectActivity>(activity);
            mSelectedInfo = selectedInfo;
            mRequestController = controller;
        }

        @Override
        public void onTimeOut() {
            // On timeout the kept selection and its size go to the MediaSyncProcessor, which is
            // told to send its image, video and audio support messages and the task info; then the
            // auto-go-back notice is sent.
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity != null) {
                ConnectionDispatcher connectionDispatcher = ConnectionDispatcher.getInstance(activity.getApplicationContext());
                final MediaSyncProcessor syncProcessor = connectionDispatcher.getMediaSyncProcessor();
                syncProcessor.addOrderList(mSelectedInfo.mRealSelectedMedias);
                syncProcessor.setOrderSize(mSelectedInfo.mRealSelectedMedias.size());
                syncProcessor.sendScreenShotsSupportImage();
                syncProcessor.sendScreenShotsSupportVideo();
                syncProcessor.sendScreenShotsSupportAudio();
                syncProcessor.sendTaskInfo();
                NotificationHandler.notifyAutoGoBack(activity.getApplicationContext());
            }
        }

        @Override
        public void onFinish() {
            // Ends the request and broadcasts a cancel-transfer notice, like
            // CancelTransferListener does.
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity!= null) {
                mRequestController.cancelRequest();
                NotificationHandler.broadcastCancelTransfer(activity.getApplicationContext());
            }
        }

        @Override
        public void onResponseAllow(String thumbFile) {
            // The thumbnail path comes from the controller's reply, not from
            // mSelectedInfo.mThumbFile; the broadcast reports the device as accepting.
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity != null) {
                activity.mNotificationDialogManager.dismissCurrentDialog();
                // The media list goes through KApplication; only the thumbnail path travels as an extra.
                KApplication.setPreviewAbleList(mSelectedInfo.mRealSelectedMedias);
                Intent intent = new Intent(activity, KTransferActivity.class);
                intent.putExtra("thumbFile", thumbFile);
                activity.startActivity(intent);
                NotificationHandler.broadcastIsServerAcceptFiles(activity.getApplicationContext(),
                        TransferDevicePreferences.getLastDeviceName(), true);
            }
        }

        @Override
        public void onResponseDeny() {
            // Shows dialog type 3 and broadcasts that the device did not accept the files.
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity != null) {
                activity.mNotificationDialogManager.showNotificationDialog(activity, 3);
                NotificationHandler.broadcastIsServerAcceptFiles(activity.getApplicationContext(),
                        TransferDevicePreferences.getLastDeviceName(), false);
            }
        }

        @Override
        public void onResponseFailed(String message) {
            // The failure message is not used; any failure shows the disconnected dialog.
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity != null) {
                activity.mConnectionUIHandler.showDisconnectedDialog();
            }
        }

        @Override
        public void onResponseServerBusy() {
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity != null) {
                // The dialog's positive button cancels this request through CancelRequestListener.
                activity.mNotificationDialogManager.showNotificationDialog(activity, 4, new CancelRequestListener(this));
            }
        }

        @Override
        public void onResponseWait() {
            PreviewMediaSelectActivity activity = mActivityRef.get();
            if(activity != null) {
                // Announces the transfer start, then shows a dialog whose positive button or back
                // key cancels the request and broadcasts a cancel.
                NotificationHandler.broadcastStartTransfer(activity.getApplicationContext(),
                        TransferDevicePreferences.getLastDeviceName());
                activity.mNotificationDialogManager.showNotificationDialog(activity, 1, new CancelTransferListener(this));
            }
        }
    }

    /**
     * 检查是否为第一次进入
     */
    private boolean checkFirstEnter() {
        // Returns true only the first time the key is read in the "common" preferences; that read
        // also stores false and commits it, so later calls return false.
        boolean result = false;
        SharedPrefs sharedPrefs = new SharedPrefs(mContext, "common");
        result = sharedPrefs.getBoolean(PREFERENCE_KEY_FIRST_SHOW_FEED_BACK, true);
        if(result){
            sharedPrefs.putBoolean(PREFERENCE_KEY_FIRST_SHOW_FEED_BACK, false);
            sharedPrefs.commit();
        }
        return result;
    }


    @Override
    public boolean onGroupClick(ExpandableListView arg0, View arg1, int arg2,
                                long arg3) {
        // Returning true consumes the tap, so groups cannot be collapsed; the query callbacks
        // expand every group.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // No extras go on the intent; the tapped album is passed only as the focus album in the
        // MediaSource singleton.
        AlbumBean result = mAllAlbumAdapter.getItem(position);
        MediaSource.getInstance(getApplicationContext()).setFocusAlbumInAllAlbums(result);
        Intent intent = new Intent(getApplicationContext(), ShowImageActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCameraAlbumContentQueryFinish(boolean finished, List<AlbumBean> result) {
        // The first result builds the adapter and wires it as scroll listener, pinned-header
        // source, check listener and more-button listener, with the screen size. Later results
        // only swap the data and re-expand the groups. Every group is expanded both times, because
        // onGroupClick stops the user from doing it.
        if(mCameraPreviewMediaAdapter == null) {
            Display currDisplay = getWindowManager().getDefaultDisplay();
            mCameraPreviewMediaAdapter = new ImageSelectAdapter(this, result, currDisplay.getWidth(), currDisplay.getHeight());
            mCameraPreviewMediaListView.setAdapter(mCameraPreviewMediaAdapter);
            mCameraPreviewMediaListView.setOnScrollListener(mCameraPreviewMediaAdapter);
            mCameraPreviewMediaListView.setPinnedHeaderAdapter(mCameraPreviewMediaAdapter);
            mCameraPreviewMediaAdapter.setOnMediaCheckedCahangedListener(this);
            mCameraPreviewMediaAdapter.setOnMoreBtnClickListener(this);
            for(int i=0; i<mCameraPreviewMediaAdapter.getGroupCount(); i++){
                mCameraPreviewMediaListView.expandGroup(i);
            }

            View emptyView = mCameraFrameLayout.findViewById(R.id.tv_empty_view);
            mCameraPreviewMediaListView.setEmptyView(emptyView);
        } else {
            mCameraPreviewMediaAdapter.resetGroupData(result);
            for(int i=0; i<mCameraPreviewMediaAdapter.getGroupCount(); i++){
                mCameraPreviewMediaListView.expandGroup(i);
            }
        }
        updateSendButtonStatu();
    }

    @Override
    public void onAllAlbumQueryFinish(boolean finished, List<AlbumBean> result) {
        // Needs a non-null result. When it is non-empty, it reads the camera adapter's first
        // group, so it relies on the camera query having finished first; the flag records whether
        // that group is the one named "unexport_medias_title".
        mUsingTable.setGalleryFolder(result.size());
        if(result.size() > 0) {
            AlbumBean bean = mCameraPreviewMediaAdapter.getGroup(0);
            if(bean != null) {
                mUsingTable.setDefaultCheck(bean.getName().equals("unexport_medias_title"));
            }
        }
        // Built once on the first result with the application context and screen size; later
        // results only reset the data.
        if(mAllAlbumAdapter == null) {
            Display currDisplay = getWindowManager().getDefaultDisplay();
            mAllAlbumAdapter = new AlbumAdapter(getApplicationContext(), result, currDisplay.getWidth(), currDisplay.getHeight());
            mAllAlbumGridView.setAdapter(mAllAlbumAdapter);
            mAllAlbumAdapter.setOnMediaCheckedCahangedListener(this);
            View emptyView = mGalleryFrameLayout.findViewById(R.id.tv_empty_view);
            mAllAlbumGridView.setEmptyView(emptyView);
        } else {
            mAllAlbumAdapter.resetGroupData(result);
        }
        updateSendButtonStatu();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
        Logger.debug(TAG, "onPageScrolled arg0="+arg0);
        Logger.debug(TAG, "onPageScrolled arg1="+arg1);
        Logger.debug(TAG, "onPageScrolled arg2="+arg2);
    }

    @Override
    public void onPageSelected(int arg0) {
        // Set on any page change, including going back to the camera page; requestSendFile clears
        // it after reporting.
        mUsingTable.setGalleryTab(true);
        updateTabStatus();
    }

    @Override
    public void onMediaCheckedChanged() {
        // Each checkbox change starts a new background count, and only the newest count reaches
        // the button.
        updateSendButtonStatu();
    }

    @Override
    public void onMoreBtnClick(int group) {
        if(mCameraPreviewMediaListView != null) {
            // Passes the group number straight through as the list position to scroll to.
            mCameraPreviewMediaListView.smoothScrollToPosition(group);
        }
    }

    /**
     * Serves a fixed list of prebuilt page views. instantiateItem adds the view itself and returns
     * it as the page key, so isViewFromObject can compare by identity.
     */
    private static final class MainPagerAdapter extends PagerAdapter {

        private WeakReference<Activity> mActivityRef;
        private List<View> mViewList;

        public MainPagerAdapter(Activity activity, List<View> viewList) {
            mActivityRef = new WeakReference<Activity>(activity);
            mViewList = viewList;
        }

        @Override
        public int getCount() {
            return mViewList.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager)container).removeView(mViewList.get(position));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager)container).addView(mViewList.get(position));
            return mViewList.get(position);
        }

    }

    /**
     * Asks the PC service off the main thread whether the last device is trusted, then rewrites
     * the title. Every reference is weak so the task does not keep the screen or its views alive.
     */
    private final static class CheckTrustAsyncTask extends AsyncTask<Void, Void, String> {

        private WeakReference<PreviewMediaSelectActivity> mActivityRef;
        private WeakReference<Context> mContextRef;
        private WeakReference<TextView> mTextViewRef;
        private long mStarTime;

        public CheckTrustAsyncTask(PreviewMediaSelectActivity activity, Context context, TextView textView, long starTime) {
            mActivityRef = new WeakReference<PreviewMediaSelectActivity>(activity);
            mContextRef = new WeakReference<Context>(context);
            mTextViewRef = new WeakReference<TextView>(textView);
            mStarTime = starTime;
        }

        @Override
        protected String doInBackground(Void... input) {
            // The connected PC's name while the PC service does not trust it yet, empty once it does.
            if (PcServiceDispatcher.getInstance().isTrustInfo(TransferDevicePreferences.getLastDeviceId())) {
                return "";
            }
            return TransferDevicePreferences.getLastDeviceName();
        }

        @Override
        protected void onPostExecute(String result) {
            Context context = mContextRef.get();
            if(context != null) {
                final TextView textView = mTextViewRef.get();
                if(textView != null) {
                    // A non-empty result is the untrusted device's name; an empty one means
                    // trusted.
                    if(!TextUtils.isEmpty(result)) {
                        String pc_not_trust = String.format(context.getString(R.string.pc_not_trust), result);
                        SpannableStringBuilder style = new SpannableStringBuilder(pc_not_trust);
                        // Finds the first occurrence of a fixed character and covers it and the
                        // next three characters. Example: found at index 12, the span runs from 12
                        // up to 16.
                        int start = pc_not_trust.indexOf("装",0);
                        int end = start + 4;
                        ClickableSpan clickanable = new ClickableSpan() {
                            public void onClick(View widget) {
                                final View dialog = textView;
                                mActivityRef.get().showDlgTrust(dialog);
                            }
                        };
                        // indexOf gives -1 when the character is absent; the text is then shown
                        // without a link, and a match at index 0 is skipped too.
                        if(start>0 && end>0){
                            style.setSpan(clickanable, start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                            ForegroundColorSpan   span = new ForegroundColorSpan(Color.BLUE);
                            style.setSpan(span, start, end,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        }

                        textView.setText(style);
                        // LinkMovementMethod is what lets the ClickableSpan receive taps in a
                        // plain TextView.
                        textView.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        // result is empty here, so the format argument is the empty string.
                        String pc_trusted = String.format(context.getString(R.string.pc_trusted), result);
                        textView.setText(pc_trusted);
                        long usedTime = System.currentTimeMillis() - mStarTime;
                        Logger.debug(TAG, "used time is: " + usedTime);
                    }
                }
            }
        }
    }

    /**
     * Non-static so it can reach the adapters and the recount; both adapter checks cover
     * broadcasts that arrive before a query has finished.
     */
    protected class DataChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(mCameraPreviewMediaAdapter != null) {
                mCameraPreviewMediaAdapter.notifyDataSetChanged();
            }
            if(mAllAlbumAdapter != null) {
                mAllAlbumAdapter.notifyDataSetChanged();
            }
            updateSendButtonStatu();
        }
    }

    @Override
    public void onBackPressed() {
        // Detached before the framework finishes the activity, as with the title back button.
        mImageProcessor.setOnImageQueryResultListener(null);
        super.onBackPressed();
    }

    @Override
    public void onConnectionSuccess() {
        Context appContext = getApplicationContext();
        // Wi-Fi state is only logged; the scan starts whenever any network is available.
        boolean networkAvailable = NetworkUtils.isNetworkAvailable(appContext);
        boolean wifiActive = NetworkUtils.isWifiConnected(appContext);
        Logger.debug("ConnectionUIHandler", "onConnectionSuccess: networkAvailable=" + networkAvailable + "&& wifiActive=" + wifiActive);
        if(networkAvailable) {
            asyncCheckSelectedMedias();
        }
    }
    @Override
    public void requestTask() {
        asyncCheckSelectedMedias();
    }

    /**
     * Bound to the main looper so worker threads can post UI updates. Count messages are dropped
     * unless their sequence number is still the latest. Example: count 3 with a current number
     * shows continue_button formatted with 3, and count 0 shows the no-selection text.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_UPDATE_SEND_BUTTON_STATU: {
                    String buttontext;
                    int count = msg.arg1;
                    if(msg.arg2 != mSendButtonCountSeq.get()) {
                        break;
                    }
                    if(count == 0) {
                        buttontext = getString(R.string.continue_button_no_select);
                    } else {
                        buttontext = String.format(getString(R.string.continue_button), count);
                    }
                    mSendButton.setText(buttontext);
                    break;
                }

                case MSG_CHECK_SELECTED_INFO_FINISH:

                    SelectedInfo selectedInfo = (SelectedInfo)msg.obj;

                    // Runs on the main thread after the worker's scan, and starts the remote
                    // request.
                    requestSendFile(selectedInfo);
                    break;
            }
        }

    };

    /**
     * 信任电脑的相关代码
     */
    private OnClickListener mOnClickTrustListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.not_trust_cancel:
                    dismissDlgTrust();
                    break;
                case R.id.checkdd_i_know:
                    dismissDlgTrust();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Returns whether the popup was showing. Its only callers are the popup's own buttons, so the
     * popup already exists when it runs.
     */
    final boolean dismissDlgTrust() {
        if (mDlgTrustComputer.isShowing()) {
            mDlgTrustComputer.dismiss();
            return true;
        }
        return false;
    }

    final void showDlgTrust(View anchorView) {
        try {

            // Built on first use and reused afterwards, so the button listeners are attached only
            // once.
            if (mDlgTrustComputer == null) {

                View view = View.inflate(this, R.layout.dialog_wifi_not_trust_prompt, null);
                view.findViewById(R.id.not_trust_cancel).setOnClickListener(
                        mOnClickTrustListener);
                view.findViewById(R.id.checkdd_i_know).setOnClickListener(
                        mOnClickTrustListener);

                mDlgTrustComputer = new CmPopupWindow(view, -1, -1, true);

                mDlgTrustComputer.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#80000000")));
            }
            // Anchored to the view passed in, which is the title text that holds the link.
            mDlgTrustComputer.showAsDropDown(anchorView, 0, 0);
        } catch (Exception e) {
          
        }
    }
    
}
