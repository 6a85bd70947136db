/*
 * Lets the user pick pictures, videos, music and apps on four pager tabs, shows whether a device
 * is connected, and sends the chosen items. The selection lives in the shared MediaDataSource
 * singleton. reorganizeTransferData copies it into a TransferData handed to TransferDataHelper,
 * and ConnectionManager.currentDeviceName decides whether a send goes ahead or device search opens
 * instead. onCreate parses the intent and reports the launch before building views. onResume
 * registers for device changes and refreshes the button, onStop reports selection statistics and
 * unregisters, and onDestroy clears the selection and stops LAN scanning.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.common.fastpass.report.HomepageReport;
import com.drarivik.transfer.common.fastpass.report.MainReport;
import com.drarivik.transfer.common.fastpass.report.ReminderClickReport;
import com.drarivik.transfer.common.fastpass.report.SelectFilesReport;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.core.bean.LanDeviceInfo;
import com.drarivik.transfer.transfer.basic.BasicFragmentActivity;
import com.drarivik.transfer.transfer.connection.DeviceChangeListener;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.mainactivities.KTrustDeviceActivity;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.DeviceSearchActivity;
import com.drarivik.transfer.transfer.mainactivities.history.ui.TransferHistoryActivity;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.ImageProcessorNew;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.asynctast.AsyncBindPC;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment.AppsPickerFragment;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment.MusicPickerFragment;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment.PicturePickerFragment;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment.VideoPickerFragment;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.popupwindow.CmPopupWindow;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget.TopTabIndicator;
import com.drarivik.transfer.transfer.mainactivities.localmedia.util.FragmentCreator;
import com.drarivik.transfer.transfer.notification.NotificationIdManager;
import com.drarivik.transfer.transfer.prefs.CommonPrefs;
import com.drarivik.transfer.transfer.qrcode.QrcodeScanActivity;
import com.drarivik.transfer.transfer.transdata.sendrequest.TransferDataHelper;
import com.drarivik.transfer.transfer.transdata.lanscan.LanScanManager;
import com.drarivik.transfer.transfer.transdata.notify.TransferNotifier;
import com.drarivik.transfer.transfer.wifi.WifiHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 选择要传输的数据
 */
public class MediaChooseActivity extends BasicFragmentActivity
        implements View.OnClickListener, DeviceChangeListener {
    private static final long BACK_PRESSED_INTERVAL = 2 * 1000L;

    /**
     * restore Bundle 的参数
     */
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    /**
     * Intent extra key holding one of the FROM_* codes; getStartIntent writes it, while
     * parseIntent and reportActive read it with FROM_OTHER as the default.
     */
    private static final String START_FROM = "StartFrom";

    /**
     * Launch-source codes; reportActive sends the resolved code as the main report's reserve
     * value, except for bind-recommendation launches.
     */
    public static final int FROM_OTHER = 100;
    public static final int FROM_LAUNCHER = 1;
    public static final int FROM_USB = 2;

    public static final int FROM_NOTIFY_EXPORT_PHOTO = 3;

    public static final int FROM_SERVER_ACCEPT_FILES = 6;

    public static final int FROM_QRCODE = 4;
    public static final int FROM_NOTIFY_FIRST_START_SERVICE_WITHOUT_PICTURE = 13; // 有通知栏提示无图片

    public static final int FROM_NOTIFY_FIRST_START_SERVICE_WITH_PICTURE = 8; // 有通知栏提示有图片
    public static final int FROM_NOTIFY_BIND_RECOMMAND = 19; // 绑定推荐-点击通知进入
    private static final String TAG = "MediaChooseActivity";

    /**
     * Set by parseIntent from every incoming intent, so onNewIntent overwrites the value from
     * onCreate.
     */
    private int mFrom = FROM_OTHER;

    private ViewPager mainPager;

    private TopTabIndicator pageIndicator;

    private View mMenuButton;
    /**
     * Set by click handlers before leaving the screen; onStop reports NONE as action 2 and
     * SEND_BUTTON_CLICK as action 1, and onResume resets it to NONE.
     */
    public static final int LEAVE_EVENT_TYPE_NONE = 0; // 无效点击
    public static final int LEAVE_EVENT_TYPE_SEND_BUTTON_CLICK = 2; // send按钮点击

    /**
     * Static and shared by all instances: onCreate sets it false and onDestroy sets it true.
     */
    public static boolean mFinished = false;


    private Button btnTransferPrepare;

    private View layoutConnected;
    private View layoutUnconnected;
    Context mContext;
    private int mLeaveEventType = LEAVE_EVENT_TYPE_NONE;
    private TransferNotifier mSendingHelper;

    private HomepageReport mHomePage;

    private SelectFilesReport mSelectFilesTable;

    /**
     * Wall-clock millis taken once in onCreate, so the stay time reported in onStop counts from
     * creation, not from the latest resume.
     */
    private long mEnterTimeStamp;

    private TextView tvChangeDevice;

    private TextView tvConnectedDeviceDesc;

    /**
     * 构建本类的Intent
     *
     * @param context
     * @param from
     * @return Intent
     */
    public static Intent getStartIntent(Context context, int from) {
        // For example, getStartIntent(ctx, FROM_USB) yields an intent whose START_FROM extra is 2.
        Intent intent = new Intent(context, MediaChooseActivity.class);
        intent.putExtra(START_FROM, from);
        return intent;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        // 不恢复保存的Fragment状态
        if (null != bundle) {
            // Clearing the saved fragment state before super.onCreate keeps the support
            // FragmentActivity from restoring old fragments, so the pager adapter creates fresh
            // pickers instead.
            Parcelable p = bundle.getParcelable(FRAGMENTS_TAG);
            if (p != null) {
                Logger.d(TAG, "[onCreate] set fragmentsTag=null");
                bundle.putParcelable(FRAGMENTS_TAG, null);
            }
        }

        super.onCreate(bundle);
        // Reset here because the static flag can still be true from an instance destroyed earlier.
        mFinished = false;

        // Must run before reportInfo, which branches on mFrom.
        parseIntent(getIntent());

        // 取消通知
        NotificationIdManager.getInstance().cancelNotification(100003);

        // 上报首页面
        reportInfo();
        // 上报打开
        reportActive(getIntent());

        // The framework requires window features to be requested before setContentView, or it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mConnectionManager = ConnectionManager.getInstance();
        setContentView(LayoutIds.c);

        mHomePage = new HomepageReport();
        mContext = this;
        mHomePage.setFirstOpen(true);

        // Drops any selection left by an earlier instance, so counts start at zero.
        MediaDataSource.getInstance().clear();

        // 异步加载App信息
        asynLoadAppBean();

        // 异步加载图片文件夹名称
        ImageProcessorNew.getInstance().asyncQueryAlbums();

        initViews();

        initMenu();

        // Used by onRestart to turn Wi-Fi back on.
        mWifiConnectionHelper = new WifiHelper(getApplicationContext());

        // 设置标识
        CommonPrefs.getInstance().setHasEnterMainActivity(true);
        CommonPrefs.getInstance().setMainActivityRunning(true);

        // The report singleton is reset once per creation, so onStop reports only this instance's
        // choices.
        mSelectFilesTable = SelectFilesReport.getInstance();
        mSelectFilesTable.reset();
        mEnterTimeStamp = System.currentTimeMillis();


    }

    @Override
    protected void onResume() {
        // Each resume starts with no leave reason; leaving later without a send or change-device
        // click is reported as action 2.
        mLeaveEventType = LEAVE_EVENT_TYPE_NONE;
        // A new notifier on each resume; sendSelectedData uses it, and onNewIntent cancels its
        // notification.
        mSendingHelper = new TransferNotifier(this);
        // Registered here and removed in onStop, so onChanged is delivered between onResume and
        // onStop.
        registerDeviceChangeListener();
        updateSendButtonInfo();
        // Reapplies the tab index kept by the page listener.
        pageIndicator.setCurrentItem(currentPageID);

        super.onResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A new intent can change mFrom and, for a bind recommendation, start another bind task.
        parseIntent(intent);

        // 上报onNewIntent 进来的主界面拉起请求
        reportActive(intent);

        // Null until onResume has run at least once.
        if (null != mSendingHelper) {
            mSendingHelper.getNotifier()
                    .cancelNotification();
        }
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {

        // Later reports from this instance are no longer marked as first opens.
        mHomePage.setFirstOpen(false);
        // Returning from another screen switches Wi-Fi back on if it was turned off in the
        // meantime.
        if (!mWifiConnectionHelper.isWifiOn()) {
            mWifiConnectionHelper.ensureWifiEnabled();
        }
        super.onRestart();
    }

    @Override
    protected void onPause() {
        // Listeners on the shared TransferDataHelper are dropped whenever this screen pauses.
        TransferDataHelper.getInstance().clearListener();
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mLeaveEventType == LEAVE_EVENT_TYPE_NONE) {
            //无效点击：所有非发送键操作
           reportSelectInfo(2);
        } else if (mLeaveEventType == LEAVE_EVENT_TYPE_SEND_BUTTON_CLICK) {
            //发送文件
            reportSelectInfo(1);
        }
        // Pairs with the registration in onResume.
        unRegisterDeviceChangeListener();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared selection, stops LAN scanning and empties the packed transfer data, so
        // no other screen sees a stale selection.
        MediaDataSource.getInstance().clear();
        LanScanManager.getInstance()
                .stopScan();
        TransferDataHelper.getInstance().clearSelectedInfo();
        mFinished = true;
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs only when the activity is closed through finish, such as the view with id k or the
        // default back press, not when the system destroys it.
        NativeImageLoader.getInstance().release();
        super.finish();
    }

    /**
     * 注册设备变化监听
     */
    private void registerDeviceChangeListener() {
        ConnectionManager.getInstance().addListener(this);
    }

    /**
     * 反注册设备变化监听
     */
    private void unRegisterDeviceChangeListener() {
        ConnectionManager.getInstance().removeListener(this);
    }

    /**
     * 当前连接状态
     */
    private ConnectionManager mConnectionManager = null;

    /**
     * Reads the launch code with FROM_OTHER as the default. For FROM_NOTIFY_BIND_RECOMMAND the
     * intent's "data" parcelable is passed to an AsyncBindPC task. Any exception while reading it
     * or starting the task is only logged, so the screen still opens.
     */
    public void parseIntent(Intent intent) {
        mFrom = intent.getIntExtra(START_FROM, FROM_OTHER);

        if (mFrom == FROM_NOTIFY_BIND_RECOMMAND) {
            try {
                LanDeviceInfo data = intent.getParcelableExtra("data");
                AsyncBindPC task = new AsyncBindPC(this, data);
                task.execute();

            } catch (Exception e) {
                Logger.d(TAG, "[parseIntent] bind task not started: " + e);
            }

        }

    }

    /**
     * 上报来源
     */
    private void reportInfo() {
        // Only the three notification sources produce a reminder-click report; the with-picture
        // source passes false and the without-picture source passes true.
        if (mFrom == FROM_NOTIFY_FIRST_START_SERVICE_WITH_PICTURE) {
            ReminderClickReport rc = new ReminderClickReport();
            rc.reportClick(false);
        } else if (mFrom == FROM_NOTIFY_FIRST_START_SERVICE_WITHOUT_PICTURE) {
            ReminderClickReport rc = new ReminderClickReport();
            rc.reportClick(true);
        } else if (mFrom == FROM_NOTIFY_BIND_RECOMMAND) {
            ReminderClickReport rc = new ReminderClickReport();
            rc.reportClickType19();
        }
    }

    /**
     * 上报打开相关的信息
     *
     * @param intent
     */
    private void reportActive(Intent intent) {
        // Resolves the launch source by rewriting the intent's extra, not mFrom. A VIEW intent
        // whose data contains "sjzs" becomes FROM_QRCODE. A launcher-category intent still at
        // FROM_OTHER becomes FROM_LAUNCHER, so an explicit extra set earlier is kept.
        WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            Uri rawData = intent.getData();
            if (null != rawData && !TextUtils.isEmpty(rawData.toString())) {
                if (rawData.toString()
                        .contains("sjzs")) {
                    intent.putExtra(START_FROM, FROM_QRCODE);
                }
            }
        }

        // 从桌面图标启动且无其他来源时，记为桌面启动
        if (intent.hasCategory(Intent.CATEGORY_LAUNCHER)
                && intent.getIntExtra(START_FROM, FROM_OTHER) == FROM_OTHER) {
            intent.putExtra(START_FROM, FROM_LAUNCHER);
        }

        int reportFormat = intent.getIntExtra(START_FROM, FROM_OTHER);
        // Checks mFrom, which parseIntent set from this same intent; bind-recommendation launches
        // report 21 regardless of the rewrites above.
        if (mFrom == FROM_NOTIFY_BIND_RECOMMAND) {
            reportFormat = 21;
        }
        MainReport mMainReport = new MainReport();
        mMainReport.setReserve(reportFormat);
        int state = wm.getWifiState();
        // Two of the manager's state values count as open.
        mMainReport.setWifiOpen(state == 3 || state == 2);
        WifiInfo info = wm.getConnectionInfo();
        // A null info or a negative network id counts as not connected.
        mMainReport.setWifiConnect(!(info == null || info.getNetworkId() < 0));
        mMainReport.send();

    }

    /**
     * Index of the selected tab, starting at 0 for the first page; onPageSelected updates it and
     * onResume reapplies it.
     */
    int currentPageID = 0;

    public void initViews() {
        mainPager = (ViewPager) findViewById(ViewIds.aB);
        // 初始化页面Item
        final List<FragmentCreator> list = new LinkedList<>();

        // The order of adds is the tab order: 0 pictures, 1 videos, 2 music, 3 apps.
        list.add(new FragmentCreator(PicturePickerFragment.class, ResourceIds.bj));
        list.add(new FragmentCreator(VideoPickerFragment.class, ResourceIds.bk));
        list.add(new FragmentCreator(MusicPickerFragment.class, ResourceIds.bi));
        list.add(new FragmentCreator(AppsPickerFragment.class, ResourceIds.bh));
        // 初始化ViewPager 适配器。
        final FragmentPagerAdapter mainPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls getItem only when no fragment exists yet for a
                // position, so each creator builds its fragment once per fragment manager.
                Fragment fragment = list.get(position)
                        .newInstance();
                return fragment;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Tab titles come from each creator's string resource id.
                return getResources().getString(list.get(position)
                        .getTitleResId());
            }
        };

        mainPager.setAdapter(mainPagerAdapter);

        // 初始化页面指示器。
        pageIndicator = (TopTabIndicator) findViewById(ViewIds.aM);
        pageIndicator.setViewPager(mainPager);
        pageIndicator.setCurrentItem(currentPageID);
        // Set on the indicator, which is bound to the pager above; only the selected index is
        // kept.
        pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                currentPageID = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // All of these views, and the popup items from initMenu, route their clicks to onClick.
        mMenuButton = findViewById(ViewIds.i);
        btnTransferPrepare = (Button) findViewById(ViewIds.bv);
        mMenuButton.setOnClickListener(this);
        btnTransferPrepare.setOnClickListener(this);
        findViewById(ViewIds.j).setOnClickListener(this);

        layoutConnected = findViewById(ViewIds.ao);

        layoutUnconnected = findViewById(ViewIds.at);
        tvChangeDevice = (TextView) findViewById(ViewIds.u);
        tvConnectedDeviceDesc = (TextView) findViewById(ViewIds.H);

        tvChangeDevice.setOnClickListener(this);
        findViewById(ViewIds.k).setOnClickListener(this);
    }

    /**
     * 异步加载应用信息
     */
    public void asynLoadAppBean() {
        // Runs on a plain background thread so onCreate is not blocked; onCreate sets mContext
        // before calling this.
        new Thread() {
            public void run() {
                AppProcessor.getInstance(mContext)
                        .setAppInfo();
            }
        }.start();
    }

    /**
     * 离开时，上报本次的选择统计信息
     *
     * @param action 用户操作
     */
    private void reportSelectInfo(int action) {
        // Reads the four selection sizes from MediaDataSource. For example, 3 images and 1 app
        // chosen, with send clicked after 45 seconds, reports 3 pictures, 0 videos, 0 music, 1
        // app, stay 45000 and action 1.
        mSelectFilesTable.setSelectedPics(MediaDataSource.getInstance()
                .getSelectedImageList()
                .size());
        mSelectFilesTable.setSelectedVideos(MediaDataSource.getInstance()
                .getSelectedVideoList()
                .size());
        mSelectFilesTable.setSelectedMusic(MediaDataSource.getInstance()
                .getSelectedAudioList()
                .size());
        mSelectFilesTable.setSelectedApp(MediaDataSource.getInstance()
                .getSelectedAppList()
                .size());

        // Milliseconds since onCreate, cast to int.
        int stayTimeInt = (int) (System.currentTimeMillis() - mEnterTimeStamp);
        mSelectFilesTable.setStayTime(stayTimeInt);
        mSelectFilesTable.setAction(action);
        mSelectFilesTable.send();
    }

    private CmPopupWindow mMenu;

    /**
     * 初始化Menu
     */
    private void initMenu() {

        // The popup is built once here and reused by onClickMenu and dismissShowedMenu; its three
        // items send clicks to onClick.
        mMenuRoot = View.inflate(this, LayoutIds.L, null);
        mMenuRoot.findViewById(ViewIds.aA).setOnClickListener(this);
        mMenuRoot.findViewById(ViewIds.aK).setOnClickListener(this);

        mDisconnection = (LinearLayout) mMenuRoot.findViewById(ViewIds.N);
        mDisconnection.setOnClickListener(this);
        mMenu = new CmPopupWindow(mMenuRoot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    private View mMenuRoot = null;

    private LinearLayout mDisconnection = null;
    private WifiHelper mWifiConnectionHelper = null;

    public void onLeaveEvent(int event) {
    }

    /*
         * (non-Javadoc)
         * @see android.view.View.OnClickListener#onClick(android.view.View)
         */
    @Override
    public void onClick(View v) {

        // Dispatches on view id. Popup items close the popup after starting their action. The
        // change-device id repacks the selection and opens device search, and it marks the leave
        // as a send, so onStop reports action 1.
        int resId = v.getId();
        if (resId == ViewIds.j) {
            onQrcode();
        } else if (resId == ViewIds.i) {
            onClickMenu();
        } else if (resId == ViewIds.bv) {
            sendSelectedData();
        } else if (resId == ViewIds.aK) {
            startActivity(new Intent(this, KTrustDeviceActivity.class));
            dismissShowedMenu();
        } else if (resId == ViewIds.aA) {
            startActivity(new Intent(this, TransferHistoryActivity.class));
            mMenu.dismiss();

        } else if (resId == ViewIds.N) {
            // Drops the active connection and shows a toast before closing the menu.
            mConnectionManager.disconnectActiveDevice();
            Toast.makeText(this, ResourceIds.r, Toast.LENGTH_LONG)
                    .show();
            dismissShowedMenu();
        } else if (resId == ViewIds.u) {
            reorganizeTransferData();
            startActivity(new Intent(this, DeviceSearchActivity.class));
            mLeaveEventType = LEAVE_EVENT_TYPE_SEND_BUTTON_CLICK;
        } else if (resId == ViewIds.k) {
            finish();
        }
    }

    /**
     * 显示Menu
     */
    public void onClickMenu() {

        // Each click toggles the popup, showing it under the menu button when it is hidden.
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.showAsDropDown(mMenuButton, 0, 0);
        }
    }

    /**
     * Returns true only if the menu was showing and has now been dismissed.
     */
    private boolean dismissShowedMenu() {
        if (mMenu.isShowing()) {
            mMenu.dismiss();
            return true;
        } else {
            return false;
        }
    }

    private void onQrcode() {
        Intent intent = new Intent(this, QrcodeScanActivity.class);
        // Starts the scan screen with request code 0 and closes any open menu.
        startActivityForResult(intent, 0);
        dismissShowedMenu();
    }

    /**
     * 发送数据
     *
     */
    private void sendSelectedData() {
        // Repacks first so TransferDataHelper holds the current selection. The send proceeds only
        // with a device name set and at least one item; otherwise device search opens, even for a
        // connected device with 0 items. After the confirm dialog, a false from requestSendFile
        // shows a toast. Either way the leave is marked as a send.
        int ret = reorganizeTransferData();
        if (!TextUtils.isEmpty(ConnectionManager.currentDeviceName) && ret > 0) {
            mSendingHelper.showConfirmDialog(false);
            if (!TransferDataHelper.getInstance()
                    .requestSendFile()) {
                showToast("没有数据需要传送", Toast.LENGTH_SHORT);
            }
        } else {
            startActivity(new Intent(this, DeviceSearchActivity.class));
        }
        mLeaveEventType = LEAVE_EVENT_TYPE_SEND_BUTTON_CLICK;
    }

    /**
     * 根据用户的选择，把选择的结果，重新打包。
     *
     */
    private int reorganizeTransferData() {

        // Previous packed data is always cleared first, so with 0 items the helper ends up empty
        // and 0 is returned. Otherwise the four selected lists go into a new TransferData, and the
        // MediaDataSource count is returned.
        TransferDataHelper.getInstance()
                .clearSelectedInfo();
        int ret = MediaDataSource.getInstance()
                .getSelectedMediaCount();
        if (ret > 0) {
            TransferData ms = new TransferData();
            ms.setImages(MediaDataSource.getInstance()
                    .getSelectedImageList());
            ms.setVideos(MediaDataSource.getInstance()
                    .getSelectedVideoList());
            ms.setMusic(MediaDataSource.getInstance()
                    .getSelectedAudioList());
            ms.setApps(MediaDataSource.getInstance()
                    .getSelectedAppList());
            TransferDataHelper.getInstance()
                    .setSelectedInfo(ms);
        }
        return ret;
    }

    @Override
    public void onChanged(String deviceId) {
        // Posted to the main looper because updateSendButtonInfo changes views, which Android
        // allows only on the UI thread; deviceId is not used.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                updateSendButtonInfo();
            }
        });
    }

    /**
     * Picks the bottom layout from two inputs. Connected with items: the unconnected layout shows
     * with the button text from aZ and the count. Connected with 0 items: the connected layout
     * shows the device name. Not connected: the unconnected layout shows the count via l, or bl
     * when nothing is chosen. For example, 5 items and a connected device format aZ with 5.
     */
    public void updateSendButtonInfo() {
        if (!TextUtils.isEmpty(ConnectionManager.currentDeviceName)) {
            if (MediaDataSource.getInstance()
                    .getSelectedMediaCount() > 0) {
                layoutConnected.setVisibility(View.GONE);
                layoutUnconnected.setVisibility(View.VISIBLE);
                String string = getResources().getString(ResourceIds.aZ, MediaDataSource.getInstance()
                        .getSelectedMediaCount());
                btnTransferPrepare.setText(string);
            } else {
                layoutUnconnected.setVisibility(View.GONE);
                layoutConnected.setVisibility(View.VISIBLE);
                tvConnectedDeviceDesc.setText(getString(ResourceIds.m, ConnectionManager.currentDeviceName));
            }

        } else {
            //未连接
            layoutUnconnected.setVisibility(View.VISIBLE);
            layoutConnected.setVisibility(View.GONE);
            if (MediaDataSource.getInstance()
                    .getSelectedMediaCount() > 0) {
                String string = getResources().getString(ResourceIds.l, MediaDataSource.getInstance().getSelectedMediaCount());
                btnTransferPrepare.setText(string);
            } else {
                btnTransferPrepare.setText(getResources().getString(ResourceIds.bl));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


        switch (resultCode) {
        }

    }
}
