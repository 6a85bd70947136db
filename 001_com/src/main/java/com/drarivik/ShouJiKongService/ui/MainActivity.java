/*
 * Drives the main screen, which scans the local Wi-Fi network for peer devices, lays out the ones
 * it finds and connects to the one the user picks or to a trusted one automatically. Wi-Fi
 * broadcasts feed updateWifiInfo, which starts a scan whenever the connected network id changes.
 * LanScanManager reports each device through LanScanManagerCB, which posts it to mHandler, and
 * there the result list and DeviceLayoutState are updated. DeviceLayoutState decides whether a new
 * device goes into the recommend layout or the grid adapter and which animation runs.
 * UIStateManager collects four completion flags and lets the scan manager keep consuming only when
 * all of them are true. A successful connection test stores the device and SSID as the last
 * connection and opens the media picker, while report objects record scan and connect outcomes
 * along the way.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.ShouJiKongService.prefs.UpgradePreferences;
import com.drarivik.ShouJiKongService.core.LanScanListener;
import com.drarivik.ShouJiKongService.core.LanScanManager;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfoEx;
import com.drarivik.ShouJiKongService.localmedia.image.business.ImageProcessor;
import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NotificationDialogManager;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NotificationDialogManager.SimpleOnEventResponseListener;
import com.drarivik.ShouJiKongService.localmedia.image.ui.PreviewMediaSelectActivity;
import com.drarivik.ShouJiKongService.service.UpgradeService;
import com.drarivik.ShouJiKongService.transfer.bean.TransferConfig;
import com.drarivik.ShouJiKongService.transfer.business.ConnectCallback;
import com.drarivik.ShouJiKongService.transfer.business.ConnectionTester;
import com.drarivik.ShouJiKongService.transfer.business.TrustDeviceManager;
import com.drarivik.ShouJiKongService.widget.CmPopupWindow;
import com.drarivik.ShouJiKongService.widget.HFGridView;
import com.drarivik.ShouJiKongService.widget.ItemsDisposable;
import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.report.ConnectResultReport;
import com.drarivik.common.report.FindPcReport;
import com.drarivik.common.report.MainReport;
import com.drarivik.common.utils.PackageUtils;
import com.drarivik.common.utils.log.Logger;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity owns all scan, layout and report state. The inner helper classes keep a back
 * reference and read and write its package-private fields directly, so renaming or narrowing those
 * fields affects the helpers below.
 */
public class MainActivity extends Activity implements OnClickListener {
    private final static String TAG = "MainActivity";


    /**
     * Message codes handled by mHandler: a device found during the scan, and the delayed timeout
     * that ends the scanning animation.
     */
    private final static int MSG_ON_DEVICE_FOUND = 1;
    private final static int MSG_CLEAR_BKG_ANIMATION = 3;

    /**
     * Two back presses at most this many milliseconds apart close the screen; see onBackPressed.
     */
    private final static long BACK_PRESSED_INTERVAL = 2000;


    HFGridView mlvScanGrid = null;

    private TextView mtvScanState = null;

    private TextView mtvTitle = null;
    private RelativeLayout mLayoutNoDev = null;

    private Button mBtnUpdate = null;
    private Button mBtnOption = null;

    WelcomeLayout mWelcomeLayout = null;

    /**
     * LanScanManagerCB.onConsume clears this once the result list is long enough, so later
     * ordinary grid items are added without the adapter animation. reset sets it back to true.
     */
    boolean mbShowAdapterAnim = true;
    /**
     * Set when any found device reports isSelf. It selects the larger target margin in
     * startUpdateGridHeightAnim and lowers the no-animation threshold in onConsume from 6 results
     * to 5.
     */
    boolean mbFoundLastConnect = false;

    /**
     * True until the first scan starts; only later scans call reset and report action code 3
     * first.
     */
    private boolean mbfirstScan = true;
    boolean mbStopScan = false;
    private int mRootHeight = 0;
    /**
     * Network id of the Wi-Fi network last scanned, or -1 when there is none. updateWifiInfo
     * compares against it, so a repeated broadcast for the same network does not restart the scan.
     */
    int mCurrentNetworkId = -1;

    /**
     * SSID exactly as WifiInfo returns it, quotes included; it is saved together with the network
     * id after a successful connect.
     */
    String mCurrentSSID = "";
    LanScanAnimBkgLayout mAnimBkgLayout = null;


    LanScanListAdapter mListAdapter = null;
    /**
     * Every device posted through MSG_ON_DEVICE_FOUND, in arrival order, whether it is shown in
     * the recommend layout or in the grid; reset clears it.
     */
    List<LanDeviceInfoEx> mScanResultList = null;

    /**
     * Index of the latest discovery round reported by onDiscoveryBegin; onDiscoveryEnd triggers
     * auto connect only when its index matches this one.
     */
    int mDiscoveryIndex = -1;

    LanScanManager mLanScanManger = null;

    /**
     * Device of the connection currently being tested; the connect callbacks read it to save the
     * last device.
     */
    LanDeviceInfoEx mConnectDevInfo = null;

    LanScanRecommendLayout mRecommendLayout = null;

    RelativeLayout mRootLayout = null;

    /**
     * DeviceLayoutState and UIStateManager are built in field initialisers, before onCreate runs.
     * Their constructors only store the activity and set initial state; they touch its views
     * later, when scan events arrive.
     */
    DeviceLayoutState mDevLayoutState = new DeviceLayoutState(this);

    UIStateManager mUIStateManager = new UIStateManager(this);

    private ValueAnimator mUpdateGridHeighAnim = null;

    private CmPopupWindow mMenu = null;

    FindPcReport mFindPcTable = new FindPcReport();

    /**
     * Report for the connection attempt in progress. It is set to null after its result is
     * reported, so a later callback cannot report it again.
     */
    ConnectResultReport mConnectTable = null;

    private View mMenuRoot = null;

    /**
     * Time of the last back press. It starts at -1, so the difference on the first press is far
     * above the interval.
     */
    private long mLastBackPressed = -1;

    private SelfUpgradeProcess mSelfUpgradeProcess = null;


    private NotificationDialogManager mNotificationDialogManager;

    WifiManager mWifiManager;


    /**
     * Setup runs in a fixed order. The Wi-Fi manager is obtained before reportActive reads it, and
     * the scan manager and its listener exist before any receiver can fire. Views are bound before
     * checkWifiSetting, because that may call updateWifiInfo, which can start a scan that uses the
     * layout fields set by initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        final PackageInfo pkgInfo = PackageUtils.getPackageInfo4(this);

        int iVersionCode = pkgInfo.versionCode;

        final int iServerVersionCode = UpgradePreferences.getInstance()
                .getServerApkVersionCode(iVersionCode);

        // If the installed version code is at least the server's, the pending upgrade tip is
        // cleared so initView does not show the red dot. Example: installed 120 and server 118
        // clears the tip, while installed 118 and server 120 leaves it set.
        if (iVersionCode >= iServerVersionCode
                && UpgradePreferences.getInstance().isNeedUpgradeTip()) {
            UpgradePreferences.getInstance().setNeedUpgradeTip(false);
        }

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

        reportActive();

        mScanResultList = new ArrayList<LanDeviceInfoEx>();

        mLanScanManger = new LanScanManager();

        mLanScanManger.setListener(new LanScanManagerCB(this));

        mNotificationDialogManager = new NotificationDialogManager();

        initReceiver();

        initView();

        initGridViewHeight();

        checkWifiSetting();

        ImageProcessor.getInstance(getApplicationContext()).asyncQueryAlbums();

        UpgradeService.triggerAutoSelfUpgrade(this, TAG);

        // The first-open flag is read before markEnterMainActivity records this visit, so the
        // report gets the value as it stood on entry.
        boolean isFirstOpen = UpgradePreferences.getInstance().isFirstEnterMain();
        mFindPcTable.setFirstOpen(isFirstOpen);

        UpgradePreferences.getInstance().markEnterMainActivity();

    }

    /**
     * Shows or hides the upgrade red dot in two places, the title bar and the About item inside
     * the popup menu, so mMenuRoot must already have been inflated by initMenu.
     */
    final void showRedPoint(boolean bShow) {
        if (bShow) {
            findViewById(R.id.iv_upgrade_red_point).setVisibility(View.VISIBLE);
            mMenuRoot.findViewById(R.id.iv_menu_about_red_point).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.iv_upgrade_red_point).setVisibility(View.GONE);
            mMenuRoot.findViewById(R.id.iv_menu_about_red_point).setVisibility(View.GONE);
        }
    }

    /**
     * If Wi-Fi is off or turning off, shows dialog 10 and returns without reading the connection.
     * The positive button tries to switch Wi-Fi on and falls back to the system Wi-Fi settings
     * screen when that call returns false or throws. Otherwise the title and the scan are driven
     * directly by updateWifiInfo.
     */
    private void checkWifiSetting() {
        int state = mWifiManager.getWifiState();

        if (state == WifiManager.WIFI_STATE_DISABLED
                || state == WifiManager.WIFI_STATE_DISABLING) {

            mNotificationDialogManager.showNotificationDialog(
                    this,
                    10,
                    new SimpleOnEventResponseListener() {
                        @Override
                        public void onPositiveButtonClick() {
                            boolean enabled = false;
                            try {
                                enabled = mWifiManager.setWifiEnabled(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!enabled) {
                                Intent intent = new Intent(
                                        Settings.ACTION_WIFI_SETTINGS);
                                startActivity(intent);
                            }

                            // This call can run while the state is still enabling. The Wi-Fi
                            // broadcasts registered in initReceiver call updateWifiInfo again once
                            // the state changes.
                            updateWifiInfo();
                        }
                    });
            return;
        }

        updateWifiInfo();
    }

    /**
     * Sends one MainReport. It records whether Wi-Fi is on (enabled or enabling) and whether a
     * network is joined, judged by a non-negative network id, since WifiInfo gives -1 when not
     * associated.
     */
    private void reportActive() {
        MainReport mainReport = new MainReport();
        
        int wifiState = mWifiManager.getWifiState();
        boolean wifiOpen = (wifiState == WifiManager.WIFI_STATE_ENABLED
                || wifiState == WifiManager.WIFI_STATE_ENABLING);
        mainReport.setWifiOpen(wifiOpen);

        WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
        boolean wifiConnect = (wifiInfo != null && wifiInfo
                .getNetworkId() >= 0);
        mainReport.setWifiConnect(wifiConnect);

        mainReport.report();
    }

    /**
     * Each time the screen leaves view, this sends the find-PC report gathered since the last
     * reset and stops the background scan animation.
     */
    @Override
    protected void onStop() {
       mFindPcTable.report();
       mAnimBkgLayout.stop();
        super.onStop();
    }

    /**
     * Starts a discovery round. On a rescan, the old results, layouts and report are reset first
     * and action 3 is reported; the first scan skips this. The 5-second timeout is restarted, so
     * the animation ends and the no-device panel can appear if nothing is found.
     */
    private void scan() {
        if (!mbfirstScan) {
            reset();

            mFindPcTable.setAction(3);
            mFindPcTable.report();
        }

        mDiscoveryIndex = -1;
        sendClearBkgAnimMsg();
        showNoDevLayout(false);

        mLanScanManger.startScan();
        mAnimBkgLayout.start();
        mbfirstScan = false;

    }

    /**
     * Removing any pending timeout first makes each call restart the full 5000 ms. For example,
     * calls at 0 s and at 3 s end the animation at 8 s, not at 5 s.
     */
    final void sendClearBkgAnimMsg() {
        mHandler.removeMessages(MSG_CLEAR_BKG_ANIMATION);
        mHandler.sendEmptyMessageDelayed(MSG_CLEAR_BKG_ANIMATION, 5000);
    }

    /**
     * Returns the screen to an empty scanning state: queued scan results and pending found
     * messages are dropped, and the layout state, grid, recommend layout, adapter and result list
     * are cleared. The reset is marked unfinished during the work so UIStateManager stops
     * consumption. Marking it finished at the end also forces the other three flags true, which
     * reopens consumption.
     */
    private void reset() {
        mbStopScan = false;
        mUIStateManager.setResetFinish(false);
        mFindPcTable.reset();
        mLanScanManger.clearQueue();
        mHandler.removeMessages(MSG_ON_DEVICE_FOUND);

        mDevLayoutState.reset();
        resetGridHeight();
        mRecommendLayout.reset();
        mRecommendLayout.setVisibility(View.VISIBLE);
        mListAdapter.reset();
        mbFoundLastConnect = false;
        mbShowAdapterAnim = true;
        mScanResultList.clear();

        // A running margin animation is cancelled before the second resetGridHeight, so its later
        // frames do not move the grid away from the reset margin.
        if (mUpdateGridHeighAnim != null) {
            mUpdateGridHeighAnim.cancel();
        }

        resetGridHeight();

        mListAdapter.notifyDataSetChanged();
        mtvScanState.setVisibility(View.VISIBLE);
        mtvScanState.setText(getString(R.string.lanscan_warning_scaning));
        mUIStateManager.setResetFinish(true);
    }

    /**
     * Any Wi-Fi state or connectivity broadcast simply re-reads the Wi-Fi state; updateWifiInfo
     * itself ignores repeats for the same network.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(android.content.Context context,
                android.content.Intent intent) {
            updateWifiInfo();
        }

    };

    /**
     * Registers the Wi-Fi and connectivity receiver and the upgrade-notice receiver for the whole
     * life of the activity; deinitReceiver undoes both in onDestroy.
     */
    private void initReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter
                .addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);

        registerReceiver(mReceiver, intentFilter);

        mCheckUpgradeReceiver = new CheckUpgradeReceiver(this);

        IntentFilter upgradeFilter = new IntentFilter();
        upgradeFilter
                .addAction("com.drarivik.ShouJiKongService.ACTION_CHECK_UPGRADE_HAS_NEW_VERSION");

        registerReceiver(mCheckUpgradeReceiver, upgradeFilter);
    }

    private void deinitReceiver() {

        unregisterReceiver(mReceiver);

        if (mCheckUpgradeReceiver != null) {
            unregisterReceiver(mCheckUpgradeReceiver);
        }
    }

    /**
     * The scan manager's own receiver is registered only while the activity is in the foreground,
     * paired with the unregister in onPause. Resuming also broadcasts a cancel for the transfer
     * notification.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mLanScanManger.registerReceiver(this);

        //Cancel Notification: Transfering
        NotificationHandler
                .broadcastCancelTransfer(getApplicationContext());
    }

    @Override
    protected void onPause() {
        mLanScanManger.unregisterReceiver(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        deinitReceiver();
        super.onDestroy();
    }

    /**
     * Runs on the thread that created the activity, so device results from the scan callbacks are
     * applied to the list and views there. The found message appends to mScanResultList before
     * calling onFound; onFound's updateNoDevLayout relies on that to see a non-empty list.
     */
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case MSG_ON_DEVICE_FOUND: {
                LanDeviceInfoEx devInfo = (LanDeviceInfoEx) msg.obj;
                mScanResultList.add(devInfo);
                mDevLayoutState.onFound(devInfo);
                mFindPcTable.clearBackFindPcs();
            }
                break;
            // Scan timeout: marks the scan stopped, stops the animation, and shows either the
            // no-device panel or the device-list text, depending on whether anything was found.
            case MSG_CLEAR_BKG_ANIMATION:
                mbStopScan = true;
                mAnimBkgLayout.stop();
                updateNoDevLayout(true);
                break;
            }

            super.handleMessage(msg);
        }
    };

    /**
     * Binds the views and callbacks. A 100 dp empty footer view is added to the grid, and the
     * adapter is attached only once the grid calls readyToDisposeItems.
     */
    private void initView() {
        mRootLayout = (RelativeLayout) findViewById(R.id.rl_cmx_main_root);
        mRecommendLayout = (LanScanRecommendLayout) findViewById(R.id.rl_recommend_layout);
        mRecommendLayout.setCallBack(new RecommendLayoutCB(this));

        mWelcomeLayout = (WelcomeLayout) findViewById(R.id.welcome_layout);
        // When the welcome layout is dismissed, the scan timeout restarts and the welcome flag is
        // set, which opens the consumption gate if the other flags allow it. The view is then
        // removed and the field set to null.
        mWelcomeLayout.setCallBack(new WelcomeLayout.CallBack() {

            @Override
            public void onDismiss() {
                sendClearBkgAnimMsg();
                mUIStateManager.setWelcomeFinish(true);
                mRootLayout.removeView(mWelcomeLayout);
                mWelcomeLayout = null;
                System.gc();
            }
        });

        mBtnUpdate = (Button) findViewById(R.id.btn_update);
        mBtnUpdate.setOnClickListener(this);

        mBtnOption = (Button) findViewById(R.id.btn_option);
        mBtnOption.setOnClickListener(this);

        mlvScanGrid = (HFGridView) findViewById(R.id.gv_scan_result);
        mlvScanGrid.switchToColumnMode();

        mtvScanState = (TextView) findViewById(R.id.tv_scan_state);

        mLayoutNoDev = (RelativeLayout) findViewById(R.id.layout_no_dev);
        mLayoutNoDev.setOnClickListener(this);

        mtvTitle = (TextView) findViewById(R.id.tv_title);

        mAnimBkgLayout = (LanScanAnimBkgLayout) findViewById(R.id.rl_lanscan_anim_bkg);
        mAnimBkgLayout.setCallBack(new LanScanAnimBkgLayout.CallBack() {
            @Override
            public void onClickQrcodeBtn() {
                mFindPcTable.setTdCode(true);
                onQrcode();
            }
        });

        mListAdapter = new LanScanListAdapter();
        mListAdapter.setCallBack(new AdapterCB(this));

        View footer = new View(this);
        footer.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, PackageUtils
                        .dpToPx(100.0f)));

        mlvScanGrid.addFooterView(footer);

        mlvScanGrid.setReadyListener(new ItemsDisposable() {
            public void readyToDisposeItems() {
                mlvScanGrid.setAdapter(mListAdapter);
            };
        });

        initMenu();

        // Shows the red dot at startup if an upgrade tip is still pending after the version check
        // in onCreate.
        if (UpgradePreferences.getInstance().isNeedUpgradeTip()) {
            showRedPoint(true);
        }

    }

    /**
     * Inflates the popup menu once and routes each item's clicks to onClick.
     */
    private void initMenu() {
        mMenuRoot = View
                .inflate(this, R.layout.menu_main_option_popup, null);

        mMenuRoot.findViewById(R.id.iv_menu_qrscan).setOnClickListener(this);
        mMenuRoot.findViewById(R.id.iv_menu_about).setOnClickListener(this);
        mMenuRoot.findViewById(R.id.iv_menu_feedback).setOnClickListener(this);
        mMenuRoot.findViewById(R.id.iv_menu_history).setOnClickListener(this);
        mMenuRoot.findViewById(R.id.iv_menu_upgrade).setOnClickListener(this);
        mMenuRoot.findViewById(R.id.iv_menu_trust).setOnClickListener(this);

        mMenu = new CmPopupWindow(mMenuRoot,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Toggles the popup menu, anchored below the option button.
     */
    public void onClickMenu() {
        if (mMenu.isShowing()) {
            mMenu.dismiss();
        } else {
            mMenu.showAsDropDown(mBtnOption, 0, 0);
        }
    }

    boolean mbInit = false;
    boolean bHideThird = false;
    /**
     * Waits for the first pre-draw pass, when the root has been measured, to set the grid margin.
     * mbInit limits this to the first pass, and returning true lets every draw proceed.
     */
    private void initGridViewHeight() {
        mlvScanGrid.getViewTreeObserver().addOnPreDrawListener(
                new OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (mbInit == false) {
                            mbInit = true;
                            resetGridHeight();
                        }
                        return true;
                    }
                });
    }

    /**
     * Sets the grid's top margin to half the root's measured height minus 51 dp. Example: with a
     * 1600 px root and dpToPx(51) giving 102, the margin is 800 - 102 = 698 px. If the root's
     * height is still 0, the result is -102.
     */
    final void resetGridHeight() {
        mRootHeight = findViewById(R.id.rl_cmx_main_root).getMeasuredHeight();
        setGridHeight(mRootHeight / 2 - PackageUtils.dpToPx(51));
    }

    /**
     * Starts a connection to the chosen device. It shows progress dialog 11, records action 2 when
     * isSelf is true and 1 otherwise, creates a fresh connect report and tests the device's IP.
     * The grid, the recommend layout and auto connect all call it.
     */
    final void onDevItemClick(LanDeviceInfoEx devInfo) {

        mNotificationDialogManager
                .showNotificationDialog(
                        MainActivity.this,
                        11);

        mConnectDevInfo = devInfo;

        mFindPcTable
                .setAction((devInfo.isSelf() ? 2
                        : 1));

        mConnectTable = new ConnectResultReport(1);

        mConnectTable.setLastPcConnected(devInfo.isSelf());
        
        // On success the dialog is closed, the report is sent, the device plus the current SSID
        // and network id are saved as the last connection, and the media picker is opened. On
        // failure the report gets result 100 and a long failure toast is shown.
        ConnectionTester.checkConnection(
                mConnectDevInfo.getIp(), new ConnectCallback() {
                    @Override
                    public void onSuccess() {
                        dismissProgressDlg();
                        // The null check, together with the reset to null after reporting, sends
                        // each report object at most once.
                        if (mConnectTable != null) {
                            mConnectTable
                            .setResult(1);
                            mConnectTable.report();
                            mConnectTable = null;
                        }
                        TransferDevicePreferences
                                .saveLastDevice(
                                                mConnectDevInfo.getIdentity(),
                                                mConnectDevInfo.getDisplayName(),
                                                mConnectDevInfo.getIp(),
                                                mConnectDevInfo.getMac(),
                                                mConnectDevInfo.getDevCategory(),
                                                mConnectDevInfo.getDevModel());
                        TransferDevicePreferences
                                .saveLocalSsidOnLastConnect(mCurrentSSID,
                                        mCurrentNetworkId);

                        final Intent intent = new Intent(
                                getApplicationContext(),
                                PreviewMediaSelectActivity.class);
                        startActivity(intent);

                        mAnimBkgLayout.stop();
                    }

                    @Override
                    public void onFailed() {
                        if (mConnectTable != null) {
                            mConnectTable
                            .setResult(100);
                            mConnectTable.report();
                            mConnectTable = null;
                        }
                        dismissProgressDlg();
                        ToastManager.showToast(MainActivity.this,
                                                    "连接失败", Toast.LENGTH_LONG);
                    }
        });
    }

    /**
     * Maps the Wi-Fi state to the title. Enabling only sets text. Enabled with a joined network
     * whose id differs from mCurrentNetworkId stores the SSID and id, shows the unquoted name and
     * scans. Disabled sets text and clears everything through onWifiDisconnect, while disabling
     * and unknown states change nothing. Example: a broadcast for network 3 while 3 is current
     * does nothing, but switching to 5 rescans.
     */
    final void updateWifiInfo() {
        final int wifiState = mWifiManager.getWifiState();

        switch (wifiState) {
        case WifiManager.WIFI_STATE_ENABLING:
            mtvTitle.setText(getString(R.string.acvitity_title_wifi_enabling));
            break;
        case WifiManager.WIFI_STATE_ENABLED: {
            WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
            if (null != wifiInfo
                    && wifiInfo.getNetworkId() != mCurrentNetworkId) {
                // A null SSID or a negative id means Wi-Fi is on but not associated, so the screen
                // is cleared and the no-Wi-Fi title is shown.
                if (null != wifiInfo.getSSID()
                        && wifiInfo.getNetworkId() >= 0) {
                    mCurrentSSID = wifiInfo.getSSID();
                    mCurrentNetworkId = wifiInfo
                            .getNetworkId();
                    mtvTitle.setText(trimQuotes(wifiInfo.getSSID()
                            .trim()));

                    scan();
                } else {
                    onWifiDisconnect();
                    mtvTitle.setText(getString(R.string.activity_title_no_wifi));
                }
            }
            break;

        }
        case WifiManager.WIFI_STATE_DISABLED:
            mtvTitle.setText(getString(R.string.acvitity_title_wifi_disabled));
            onWifiDisconnect();
            break;
        }
    }

    /**
     * Stops the animation and clears the results. Setting the network id to -1 makes the next
     * connection to any network, even the same one, start a new scan.
     */
    private void onWifiDisconnect() {
        mAnimBkgLayout.stop();
        mCurrentNetworkId = -1;
        reset();
        showNoDevLayout(true);
    }

    /**
     * Strips one pair of surrounding double quotes, which WifiInfo.getSSID can include: "\"Home\""
     * becomes "Home". A null or unquoted value is returned unchanged.
     */
    public static String trimQuotes(String value) {
        if (null != value && value.startsWith("\"") && value.endsWith("\"")) {
            value = value.substring(1, value.length() - 1);
        }

        return value;
    }

    /**
     * Called when a discovery round ends. Among found devices with isTrusted true, it picks the
     * one with the largest transfer id. The search starts at 0 and uses a strict greater-than, so
     * ids of 0 or less are never picked and the earlier device wins a tie; for example, trusted
     * ids 5, 9, 9 pick the first 9. If a trust record exists, the auto connect is reported with
     * its end time before connecting through onDevItemClick.
     */
    final void startAutoConnect() {
        LanDeviceInfoEx devInfo = null;
        long lastTransferTime = 0;

        // Pick the trusted device with the highest transfer id
        for (LanDeviceInfoEx item : mScanResultList) {

            if (item.isTrusted()) {
                long transferId = item.getTransferId();
                if (transferId > lastTransferTime) {
                    lastTransferTime = transferId;
                    devInfo = item;
                }
            }
        }

        if (devInfo != null) {
            Logger.debug(TAG,
                    "[AutoConnAsyncTask] >>>>> AUTO CONNECT => " + devInfo.getDisplayName());
            TransferConfig transferCfg = TrustDeviceManager
                    .queryTrustDevice(MainActivity.this, devInfo.getIdentity());

            if (transferCfg != null) {
                InfocHelper.reportBindAutoConn(devInfo.getIdentity(),
                        transferCfg.getEndTime());
            }
            onDevItemClick(devInfo);
        }
    }

    /**
     * Marks the adapter's first item visible and also un-hides it in the current views, as the
     * first child of the grid's first child view when that is a ViewGroup. It runs after the
     * recommend layout's move-left animation ends.
     */
    final void showFirstDeviceItem() {
        mListAdapter.setFirstItemVisible();
        View view = mlvScanGrid.getChildAt(0);
        if (view != null && view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            view = viewGroup.getChildAt(0);
            if (view != null) {
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same as showFirstDeviceItem, but for the grid's second child view; AdapterCB.onAnimationEnd
     * calls it when the adapter holds exactly three items.
     */
    final void showThirdDeviceItem() {
        mListAdapter.setThirdItemVisible();
        View thirdView = mlvScanGrid.getChildAt(1);
        if (thirdView != null && thirdView instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) thirdView;
            thirdView = viewGroup.getChildAt(0);
            if (thirdView != null) {
                thirdView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * With results, hides the no-device panel and, when showResetText is true as it is on the scan
     * timeout, puts the device-list message in the status text. With no results, it shows the
     * panel. onFound passes false so the scanning text stays while the scan runs.
     */
    final void updateNoDevLayout(boolean showResetText) {
        if (!mScanResultList.isEmpty()) {
            showNoDevLayout(false);

            if (showResetText) {
                mtvScanState.setText(getString(R.string.lanscan_msg_get_dev_list));
            }
        } else {
            showNoDevLayout(true);
        }
    }

    /**
     * The no-device panel and the scan status text are always shown one at a time, never together.
     */
    private void showNoDevLayout(boolean show) {
        if (show) {
            mLayoutNoDev.setVisibility(View.VISIBLE);
            mtvScanState.setVisibility(View.GONE);
        } else {
            mtvScanState.setVisibility(View.VISIBLE);
            mLayoutNoDev.setVisibility(View.GONE);
        }
    }

    /**
     * Animates the grid's top margin over 500 ms toward 270 dp if mbFoundLastConnect is set,
     * otherwise toward 142 dp. Without bOverrideAnim the margin only grows toward the target and
     * never shrinks. Example: with dpToPx(142) = 284 and a current margin of 698, a call with
     * false does nothing, while a call with true animates from 698 down to 284. The animator is
     * kept in mUpdateGridHeighAnim so reset can cancel it.
     */
    final void startUpdateGridHeightAnim(boolean bOverrideAnim) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlvScanGrid
                .getLayoutParams();
        int currentMarginTop = params.topMargin;
        int endValue = PackageUtils.dpToPx(mbFoundLastConnect ? 270.0f : 142.0f);

        if (currentMarginTop != endValue
                && (bOverrideAnim || currentMarginTop <= endValue)) {
            mUpdateGridHeighAnim = ValueAnimator
                    .ofFloat(currentMarginTop, endValue);
            mUpdateGridHeighAnim.setDuration(500);

            mUpdateGridHeighAnim
            .addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // ValueAnimator.ofFloat yields Float values, and these are truncated to whole
                    // pixels.
                    int marginTop = ((Float) animation
                            .getAnimatedValue()).intValue();
                    setGridHeight(marginTop);
                }
            });
            mUpdateGridHeighAnim.start();
        }
    }

    /**
     * Changing topMargin alone does not move the grid; setLayoutParams makes it lay out again with
     * the new margin.
     */
    final void setGridHeight(int marginTop) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mlvScanGrid
                .getLayoutParams();
        params.topMargin = marginTop;
        mlvScanGrid.setLayoutParams(params);

    }

    /**
     * Closes dialog 11, the progress dialog that onDevItemClick shows.
     */
    final void dismissProgressDlg() {
            mNotificationDialogManager
                    .dismissDialog(11);
    }

    /**
     * Records action 5, stops the scan animation before leaving for the QR scanner, and closes the
     * menu if it is open, since this is also reached from a menu item.
     */
    final void onQrcode() {
        mFindPcTable
        .setAction(5);
        mAnimBkgLayout.stop();
        KZBarQRScanActivity.startActivity(MainActivity.this);
        dismissShowedMenu();

    }

    /**
     * The refresh button and the no-device panel both rescan; the menu items open their screens
     * and close the popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_update:
        case R.id.layout_no_dev: {
            scan();
        }
            break;
        case R.id.btn_option:
            onClickMenu();
            break;

        case R.id.iv_menu_qrscan: {
            onQrcode();
        }
            break;

        case R.id.iv_menu_trust: {
            startActivity(new Intent(this, KTrustDeviceActivity.class));
            dismissShowedMenu();
        }
            break;

        case R.id.iv_menu_history:
            startActivity(new Intent(this, KHistoryTaskActivity.class));
            dismissShowedMenu();
            break;

        case R.id.iv_menu_feedback:
            startActivity(new Intent(this, FeedBackActivity.class));
            dismissShowedMenu();
            break;

        case R.id.iv_menu_about:
            startActivity(new Intent(this, AboutActivity.class));
            dismissShowedMenu();
            break;

        // The upgrade item starts a check, hides both red dots and stores that no tip is pending.
        case R.id.iv_menu_upgrade:
            dismissShowedMenu();
            checkUpgrade();
            showRedPoint(false);
            UpgradePreferences.getInstance().setNeedUpgradeTip(false);
            break;

        default:
            break;
        }

    }

    /**
     * The upgrade process object is created on first use and reused for later checks.
     */
    private void checkUpgrade() {
        if (mSelfUpgradeProcess == null) {
            mSelfUpgradeProcess = new SelfUpgradeProcess(this);
        }

        mSelfUpgradeProcess.startToCheck();
    }

    /**
     * The first press shows a hint; a second press within 2000 ms records action 4 and finishes
     * the screen. Example: presses at 10000 and 11500 ms differ by 1500, so the screen closes.
     * Presses at 10000 and 13000 show the hint again, and 13000 becomes the new reference, since
     * the time is stored after every press.
     */
    @Override
    public void onBackPressed() {
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mLastBackPressed <= BACK_PRESSED_INTERVAL) {
            mFindPcTable.setAction(4);
            finish();
        } else {
            ToastManager.showToast(MainActivity.this, R.string.back_pressed_hint,
                    Toast.LENGTH_SHORT);
        }

        mLastBackPressed = currentTimeMillis;
    }

    /**
     * Dismisses the popup if it is showing and returns whether it was.
     */
    private boolean dismissShowedMenu() {
        boolean bResult = false;
        if (mMenu.isShowing()) {
            mMenu.dismiss();
            bResult = true;
        }

        return bResult;
    }

    /**
     * State machine for where found devices appear. The first device goes to the recommend layout.
     * After that, a device with isSelf true fills the recommend layout's last-connect slot and
     * ordinary devices go to the grid adapter. ONE, TWO and NORMAL count devices seen (one, two,
     * three or more), and WITH or WITHOUT_LAST tell whether an isSelf device was among them.
     */
    class DeviceLayoutState {
        final MainActivity mainActivity;
        private int mState;
        public final static int STATE_NONE = 1;
        public final static int STATE_ONE_IS_LAST = 2;
        public final static int STATE_ONE_NOT_LAST = 3;
        public final static int STATE_TWO_WITH_LAST = 4;
        public final static int STATE_TWO_WITHOUT_LAST = 5;
        public final static int STATE_NORMAL_WITH_LAST = 6;
        public final static int STATE_NORMAL_WITHOUT_LAST = 7;

        DeviceLayoutState(MainActivity act) {
            mainActivity = act;
            mState = STATE_NONE;
        }

        public void reset() {
            mState = STATE_NONE;
        }

        /**
         * Called on the handler's thread after devInfo has been appended to mScanResultList. It
         * picks the next state from the current one and devInfo.isSelf, then runs the matching
         * layout change and animations. Started animations release their flags through the
         * runnables passed here or through AdapterCB.onAnimationEnd; flags for animations not
         * started are released at the end.
         */
        public void onFound(LanDeviceInfoEx devInfo) {

            int oldState = mState;
            int newState = oldState;
            boolean bShowAnim = false;
            boolean bRecommendAnim = false;

            // Any device with isSelf sets the activity flag and the report's last-PC marker,
            // whatever the state.
            if (devInfo.isSelf()) {
                mainActivity.mbFoundLastConnect = true;
                mainActivity.mFindPcTable
                        .setExistLastPc(true);
            }

            mainActivity.updateNoDevLayout(false);

            switch (mState) {
            // The first device of a round, whatever kind it is, is shown alone in the recommend
            // layout, and its find time is recorded.
            case STATE_NONE: {
                bRecommendAnim = true;
                mainActivity.mFindPcTable.recordFindTime();

                newState = (devInfo.isSelf() ? STATE_ONE_IS_LAST
                        : STATE_ONE_NOT_LAST);
                mainActivity.mRecommendLayout.setFirstData(devInfo);
                mainActivity.mRecommendLayout.startAnimationAppear(true,
                        new Runnable() {
                            @Override
                            public void run() {
                                mainActivity.mUIStateManager
                                        .setRecomLayoutAnimFinish(true);
                            }
                        });

            }
                break;
            // The first device was the last-connected one, so it stays in the recommend layout as
            // last-connect data (it is index 0 of the result list) and moves to the top. The new
            // device becomes the first grid item, with animation.
            case STATE_ONE_IS_LAST: {
                newState = STATE_TWO_WITH_LAST;
                bRecommendAnim = true;
                bShowAnim = true;

                mainActivity.mRecommendLayout
                        .setLastConnectData(mainActivity.mScanResultList
                                .get(0));
                mainActivity.startUpdateGridHeightAnim(false);
                mainActivity.mRecommendLayout.startMoveTopAnim(new Runnable() {

                    @Override
                    public void run() {

                        mainActivity.mUIStateManager
                                .setRecomLayoutAnimFinish(true);
                    }
                });

                mainActivity.mListAdapter.setFirstItemVisible();
                mainActivity.mListAdapter.addItem(devInfo);

                mainActivity.mListAdapter.setNeedShowAnim(true);
                mainActivity.mListAdapter.notifyDataSetChanged();
            }
                break;
            // The first device was ordinary, so it moves from the recommend layout into the grid
            // and showFirstDeviceItem reveals it when the move-left animation ends. A new device
            // with isSelf fills the last-connect slot without a grid animation; any other device
            // is also added to the grid, with animation.
            case STATE_ONE_NOT_LAST: {
                newState = (devInfo.isSelf() ? STATE_TWO_WITH_LAST
                        : STATE_TWO_WITHOUT_LAST);
                bRecommendAnim = true;

                mainActivity.mListAdapter
                        .addItem(mainActivity.mScanResultList.get(0));
                mainActivity.mRecommendLayout
                        .startMoveLeftAnim(new Runnable() {

                            @Override
                            public void run() {
                                mainActivity.showFirstDeviceItem();
                                mainActivity.mUIStateManager
                                        .setRecomLayoutAnimFinish(true);
                            }
                        });

                if (newState == STATE_TWO_WITH_LAST) {
                    mainActivity.mRecommendLayout.setLastConnectData(devInfo);
                    mainActivity.startUpdateGridHeightAnim(false);
                    mainActivity.mRecommendLayout
                            .startAnimationAppear(false, new Runnable() {

                                @Override
                                public void run() {
                                    mainActivity.mUIStateManager
                                            .setRecomLayoutAnimFinish(true);
                                }
                            });

                    mainActivity.mListAdapter.setNeedShowAnim(false);
                } else {
                    mainActivity.mListAdapter.addItem(devInfo);
                    bShowAnim = true;
                    mainActivity.mListAdapter.setNeedShowAnim(true);
                }

                mainActivity.mListAdapter.notifyDataSetChanged();
            }
                break;
            // A last-connected device is already placed, so this device just joins the grid with
            // animation.
            case STATE_TWO_WITH_LAST: {
                newState = STATE_NORMAL_WITH_LAST;
                bShowAnim = true;
                mainActivity.mListAdapter.addItem(devInfo);
                mainActivity.mListAdapter.setNeedShowAnim(true);
                mainActivity.mListAdapter.notifyDataSetChanged();
            }
                break;
            // Two ordinary devices so far: a device with isSelf takes the last-connect slot, and
            // any other device joins the grid. In both cases the margin animation may shrink the
            // margin.
            case STATE_TWO_WITHOUT_LAST: {
                newState = (devInfo.isSelf() ? STATE_NORMAL_WITH_LAST
                        : STATE_NORMAL_WITHOUT_LAST);

                if (newState == STATE_NORMAL_WITH_LAST) {
                    bRecommendAnim = true;
                    mainActivity.startUpdateGridHeightAnim(true);
                    mainActivity.mRecommendLayout.setLastConnectData(devInfo);
                    mainActivity.mRecommendLayout
                            .startAnimationAppear(false, new Runnable() {

                                @Override
                                public void run() {
                                    mainActivity.mUIStateManager
                                            .setRecomLayoutAnimFinish(true);
                                }
                            });

                } else {
                    mainActivity.startUpdateGridHeightAnim(true);

                    mainActivity.mListAdapter.addItem(devInfo);
                    bShowAnim = true;
                    mainActivity.mListAdapter.setNeedShowAnim(true);
                    mainActivity.mListAdapter.notifyDataSetChanged();
                }
            }
                break;
            // Every later device joins the grid with animation, even another device with isSelf,
            // since no branch here checks it.
            case STATE_NORMAL_WITH_LAST: {
                newState = STATE_NORMAL_WITH_LAST;
                bShowAnim = true;

                mainActivity.startUpdateGridHeightAnim(true);

                mainActivity.mListAdapter.addItem(devInfo);
                mainActivity.mListAdapter.setNeedShowAnim(true);
                mainActivity.mListAdapter.notifyDataSetChanged();
            }
                break;
            // Works like STATE_TWO_WITHOUT_LAST, except ordinary devices animate only while
            // mbShowAdapterAnim holds, which onConsume clears once the list is long enough.
            case STATE_NORMAL_WITHOUT_LAST: {

                newState = (devInfo.isSelf() ? STATE_NORMAL_WITH_LAST
                        : STATE_NORMAL_WITHOUT_LAST);

                if (newState == STATE_NORMAL_WITH_LAST) {
                    bRecommendAnim = true;
                    mainActivity.startUpdateGridHeightAnim(true);
                    mainActivity.mRecommendLayout.setLastConnectData(devInfo);
                    mainActivity.mRecommendLayout
                            .startAnimationAppear(false, new Runnable() {

                                @Override
                                public void run() {
                                    mainActivity.mUIStateManager
                                            .setRecomLayoutAnimFinish(true);
                                }
                            });
                } else {
                    // bShowAnim mirrors the flag, so without an adapter animation the adapter flag
                    // is released at the end of this method.
                    bShowAnim = mainActivity.mbShowAdapterAnim;
                    mainActivity.mListAdapter.addItem(devInfo);
                    mainActivity.mListAdapter.setNeedShowAnim(mainActivity.mbShowAdapterAnim);
                    mainActivity.mListAdapter.notifyDataSetChanged();
                    
                }
            }
                break;
            default:
                break;
            }
            
            if (bShowAnim == false) {
                mainActivity.mUIStateManager.setAdapterAnimFinish(true);
            }

            if (bRecommendAnim == false) {
                mainActivity.mUIStateManager
                        .setRecomLayoutAnimFinish(true);
            }

            // The new state is stored only after every branch has read the old one through mState.
            mState = newState;
        }
    }

    /**
     * Bridges LanScanManager callbacks to the activity. Each found device is wrapped with its
     * trust record and handed to mHandler instead of touching views here.
     */
    class LanScanManagerCB implements LanScanListener {
        final MainActivity mainActivity;

        LanScanManagerCB(MainActivity act) {
            mainActivity = act;
        }

        @Override
        public void onConsume(LanDeviceInfo devInfo) {
            LanDeviceInfoEx devInfoEx = new LanDeviceInfoEx(devInfo);
            TransferConfig transferCfg = TrustDeviceManager
                    .queryTrustDevice(mainActivity, devInfo.getIdentity());
            devInfoEx.setTransfer(transferCfg);

            // Once the list already holds 6 results, or 5 if a last-connected device was found,
            // later ordinary grid additions stop animating. Example: with mbFoundLastConnect
            // false, the callback that sees a size of 6 clears the flag.
            if (mainActivity.mScanResultList.size() >= (mainActivity.mbFoundLastConnect ? 5 : 6)) {
                mainActivity.mbShowAdapterAnim  = false;
            }

            // Both animation flags are cleared before the message is sent, so UIStateManager
            // passes false to setConsuming until onFound and its animations set them again.
            mainActivity.mUIStateManager.setAdapterAnimFinish(false);
            mainActivity.mUIStateManager.setRecomLayoutAnimFinish(false);

            Message msg = mainActivity.mHandler.obtainMessage(MSG_ON_DEVICE_FOUND,
                    devInfoEx);
            mainActivity.mHandler.sendMessage(msg);
        }

        @Override
        public void onDiscoveryBegin(int discoveryIndex) {
            mainActivity.mDiscoveryIndex = discoveryIndex;
        }

        @Override
        public void onDiscoveryEnd(int discoveryIndex) {
            // Auto connect is attempted only for the round whose begin was the latest one
            // reported.
            if (mainActivity.mDiscoveryIndex == discoveryIndex) {
                Logger.debug(TAG, "[onDiscoveryEnd] >>>>> try connect to device automatically");
                mainActivity.startAutoConnect();
            }
        }
    }

    /**
     * Forwards a tap on the recommend layout's device to onDevItemClick.
     */
    class RecommendLayoutCB implements LanScanRecommendLayout.CallBack {
        final MainActivity mainActivity;

        RecommendLayoutCB(MainActivity act) {
            mainActivity = act;
        }

        @Override
        public void onItemClick(LanDeviceInfoEx info) {
            mainActivity.onDevItemClick(info);
        }
    }

    /**
     * Forwards grid taps to onDevItemClick. When an adapter animation ends, it reveals the third
     * device view if exactly three items are present, then releases the adapter animation flag.
     */
    class AdapterCB implements LanScanListAdapter.AdapterCallBack {
        final MainActivity mainActivity;

        AdapterCB(MainActivity act) {
            mainActivity = act;
        }

        @Override
        public void onItemClick(LanDeviceInfoEx info) {
            mainActivity.onDevItemClick(info);
        }

        @Override
        public void onAnimationEnd() {
            if (mainActivity.mListAdapter.getCount() == 3) {
                mainActivity.showThirdDeviceItem();
            }
            mainActivity.mUIStateManager.setAdapterAnimFinish(true);
        }
    }

    /**
     * Gate for scan consumption built from four flags: LanScanManager.setConsuming(true) is passed
     * only when all are true, and every setter re-evaluates. The welcome flag starts false, so
     * consumption stays off until the welcome layout is dismissed or a reset finishes.
     */
    class UIStateManager {
        final MainActivity mainActivity;
        private boolean mWelcomeFinish;
        private boolean mResetFinish;
        private boolean mAdapterAnimFinish;
        private boolean mRecomLayoutAnimFinish;

        UIStateManager(MainActivity act) {
            mainActivity = act;

            mWelcomeFinish = false;
            mResetFinish = true;
            mAdapterAnimFinish = true;
            mRecomLayoutAnimFinish = true;
        }

        public void setWelcomeFinish(boolean welcomeFinish) {
            mWelcomeFinish = welcomeFinish;
            checkAllState();
        }

        public void setResetFinish(boolean resetFinish) {
            mResetFinish = resetFinish;

            // Finishing a reset forces the other three flags true, because reset has dropped the
            // queued items and pending messages that would otherwise release them. Starting a
            // reset only clears mResetFinish.
            if (mResetFinish) {
                mWelcomeFinish = true;
                mAdapterAnimFinish = true;
                mRecomLayoutAnimFinish = true;
            }

            checkAllState();
        }

        public void setAdapterAnimFinish(boolean adapterAnimFinish) {
            mAdapterAnimFinish = adapterAnimFinish;
            checkAllState();
        }

        public void setRecomLayoutAnimFinish(boolean recomLayoutAnimFinish) {
            mRecomLayoutAnimFinish = recomLayoutAnimFinish;
            checkAllState();
        }

        public void checkAllState() {
            if (mWelcomeFinish && mResetFinish && mAdapterAnimFinish
                    && mRecomLayoutAnimFinish) {
                mainActivity.mLanScanManger.setConsuming(true);
            } else {
                mainActivity.mLanScanManger.setConsuming(false);
            }
        }
    }

    /**
     * Created in initReceiver and unregistered in deinitReceiver.
     */
    private CheckUpgradeReceiver mCheckUpgradeReceiver;

    /**
     * Shows both red dots when the upgrade-check broadcast arrives and the preference says a tip
     * is pending; the action is compared again inside onReceive, on top of the filter.
     */
    class CheckUpgradeReceiver extends BroadcastReceiver {

        final MainActivity mainActivity;

        CheckUpgradeReceiver(MainActivity activity) {
            mainActivity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != intent
                    && "com.drarivik.ShouJiKongService.ACTION_CHECK_UPGRADE_HAS_NEW_VERSION"
                            .equals(intent.getAction())) {
                if (UpgradePreferences.getInstance().isNeedUpgradeTip()) {
                    mainActivity.showRedPoint(true);
                }
            }
        }

    }

}
