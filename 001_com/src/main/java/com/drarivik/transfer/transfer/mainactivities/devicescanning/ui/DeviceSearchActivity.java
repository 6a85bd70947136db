/*
 * Runs a device search screen. It keeps Wi-Fi on while the screen is visible, runs a discovery
 * search through a DiscoveryHandler, shows each found device as a clickable tile, and starts a
 * connection when a tile is clicked. Wi-Fi state changes reach mWifiListener, while discovery and
 * connect results are posted to mHandler on the main looper; both update the views and call
 * startScanning or stopScanning. mState keeps those two calls from repeating work, and
 * mIsFinished, set in onDestroy, stops late callbacks and messages from touching views.
 */
package com.drarivik.transfer.transfer.mainactivities.devicescanning.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.drarivik.transfer.IdRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.wifi.WifiStateListener;
import com.drarivik.transfer.wifi.WifiStateMonitor;
import com.drarivik.transfer.core.bean.DeviceInfo;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery.ConnectCallback;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.discovery.DeviceConnector;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.connect.DiscoveryCallback;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.connect.DiscoveryHandler;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.widget.RaderView;
import com.drarivik.transfer.transfer.transdata.control.TransferController;

public class DeviceSearchActivity extends BasicActivity implements OnClickListener {
    private static final String TAG = "DeviceScanningNewActivity";

    private static final int MSG_DEV_FOUND = 1;
    private static final int MSG_START_SCANNING = 2;
    private static final int MSG_CONNECT_SUCCESS = 3;
    private static final int MSG_CONNECT_FAILED = 4;

    /**
     * Minimum milliseconds between the first connect-success message and the one that hides the
     * prompt; see the MSG_CONNECT_SUCCESS case in mHandler.
     */
    private static final long MIN_POP_TIME = 200;

    /**
     * Set only in onDestroy and checked by the discovery callback and by mHandler, so nothing
     * still queued after destruction updates views.
     */
    private boolean mIsFinished = false;

    private LayoutInflater mInflater = null;

    WifiManager mWifiManager = null;
    private com.drarivik.transfer.transfer.mainactivities.devicescanning.connect.DiscoveryHandler mSearchHandler = null;

    TextView mTxtSwitch = null;
    TextView mTxtTip = null;
    TextView mTxtMsg = null;
    TextView mTxtNetwork = null;

    private LinearLayout mLayoutDevices = null;
    private View mLayoutSearch = null;

    RaderView mScanningView = null;

    TransferController mConnectDialog = null;

    /**
     * Reacts to the int state codes from WifiStateMonitor and ignores a change when the manager
     * returns no connection info. Only the state 4 branch with a non-empty SSID starts scanning;
     * states 3, 1 and 5 stop it, and state 2 only updates the labels.
     */
    private WifiStateListener mWifiListener = new WifiStateListener() {

        @Override
        public void onWifiStateChanged(int state) {
            WifiInfo info = mWifiManager.getConnectionInfo();
            if (info == null)
                return;
            switch (state) {
                case 4: {
                    // trimQuotes drops one pair of surrounding double quotes, so the value
                    // "Office" in quotes is shown as Office; an empty result is treated as not
                    // connected.
                    String ssid = trimQuotes(info.getSSID());
                    if (TextUtils.isEmpty(ssid)) {
                        mTxtNetwork.setText(getString(StringRes.networkNotConnected));
                        mTxtSwitch.setText(getString(StringRes.wifiSwitchOff));
                    } else {
                        mTxtNetwork.setText(getString(com.drarivik.transfer.StringRes.networkConnectedTo, ssid));
                        mTxtSwitch.setText(getString(com.drarivik.transfer.StringRes.wifiSwitchOn));
                        startScanning();
                    }
                    break;
                }
                case 3:
                    // Scanning stops while in this state; the state 4 branch restarts it once an
                    // SSID is present.
                    mScanningView.setEnabled(false);
                    mTxtNetwork.setText(getString(StringRes.networkConnecting));
                    mTxtSwitch.setText(getString(com.drarivik.transfer.StringRes.wifiSwitchOff));
                    stopScanning();
                    break;
                case 2:
                    mScanningView.setEnabled(false);
                    mTxtNetwork.setText(getString(StringRes.networkDisconnected));
                    mTxtSwitch.setText(getString(StringRes.wifiSwitchOff));
                    break;
                case 1:
                    setWifiDisabledViews();
                    stopScanning();
                    break;
                case 5:
                    mTxtNetwork.setText(getString(StringRes.networkNotConnected));
                    stopScanning();
                    break;
            }
        }
    };

    /**
     * Whether a search is running; only startScanning and stopScanning change it.
     */
    private SearchState mState = SearchState.IDLE;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsFinished = false;
        setContentView(LayoutIds.activityDeviceSearch);

        mInflater = LayoutInflater.from(this);

        mWifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        // mDiscoveryCallback is a field initializer, so it already exists when the handler is
        // built here.
        mSearchHandler = new DiscoveryHandler(this, mDiscoveryCallback);

        initView();
        // Paired with removeListener in onDestroy so the monitor does not keep calling into a
        // destroyed activity.
        WifiStateMonitor.getInstance().addListener(mWifiListener);
        mConnectDialog = new TransferController(this);
    }

    private void initView() {
        findViewById(IdRes.btnBack).setOnClickListener(this);
        findViewById(IdRes.btnOption).setOnClickListener(this);

        mTxtSwitch = (TextView) findViewById(IdRes.txtSwitch);
        mTxtSwitch.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mTxtSwitch.setOnClickListener(this);
        mTxtTip = (TextView) findViewById(IdRes.txtTip);
        mTxtMsg = (TextView) findViewById(IdRes.txtMsg);
        mTxtNetwork = (TextView) findViewById(IdRes.txtNetwork);

        mLayoutDevices = (LinearLayout) findViewById(IdRes.layoutDevices);

        mLayoutSearch = findViewById(IdRes.layoutSearch);
        mLayoutSearch.setOnClickListener(this);
        // Hidden at start; stopScanning shows it so the user can click it to search again.
        mLayoutSearch.setVisibility(View.INVISIBLE);

        mScanningView = (RaderView) findViewById(IdRes.scanningView);
    }

    @Override
    protected void onDestroy() {
        // Set before anything is stopped so a callback arriving during teardown is dropped.
        mIsFinished = true;
        stopScanning();
        // Released after stopScanning, because stopScanning still calls stopSearch on this
        // handler.
        mSearchHandler.release(this);
        WifiStateMonitor.getInstance().removeListener(mWifiListener);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Tries to switch Wi-Fi on and then checks again. If it is on, scanning starts after 500
        // ms through MSG_START_SCANNING; otherwise the Wi-Fi-off views are shown.
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        if (mWifiManager.isWifiEnabled()) {
            mHandler.sendEmptyMessageDelayed(MSG_START_SCANNING, 500);
            mTxtSwitch.setText(getString(com.drarivik.transfer.StringRes.wifiSwitchOn));
        } else {
            setWifiDisabledViews();
            stopScanning();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Drops the delayed start queued by onResume so a scan cannot begin while the screen is
        // paused.
        mHandler.removeMessages(MSG_START_SCANNING);
        stopScanning();
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.btnBack) {
            finish();
        } else if (id == IdRes.btnOption) {

        } else if (id == IdRes.txtSwitch) {
            // Opens the system Wi-Fi settings screen in a new task.
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else if (id == IdRes.layoutSearch) {
            // Clicking the search area starts a new search only while Wi-Fi is on.
            if (mWifiManager.isWifiEnabled()) {
                startScanning();
            }
        }
    }

    /**
     * Resets the screen to the Wi-Fi-off look and clears any device tiles; mState is left
     * unchanged.
     */
    final void setWifiDisabledViews() {
        mTxtNetwork.setText(getString(StringRes.networkWifiDisabled));
        mTxtSwitch.setText(getString(com.drarivik.transfer.StringRes.wifiSwitchOff));
        mTxtTip.setVisibility(View.INVISIBLE);
        mTxtMsg.setText(StringRes.msgNoDevice);
        mTxtMsg.setVisibility(View.VISIBLE);
        mLayoutDevices.removeAllViews();
    }

    /**
     * A second call while SCANNING does nothing. Old tiles are cleared before the search starts,
     * so only results from this search are shown.
     */
    final void startScanning() {
        if (mState != SearchState.SCANNING) {
            mState = SearchState.SCANNING;

            mScanningView.setScanning(true);
            mLayoutSearch.setVisibility(View.INVISIBLE);
            mLayoutDevices.removeAllViews();
            mTxtTip.setVisibility(View.INVISIBLE);
            mTxtMsg.setText(StringRes.msgSearching);
            mTxtMsg.setVisibility(View.VISIBLE);
            mSearchHandler.startSearch(false);
        }
    }

    /**
     * Does nothing while IDLE. The no-device message appears only when no tiles were added, so
     * devices already found stay visible after the search stops.
     */
    final void stopScanning() {
        if (mState != SearchState.IDLE) {
            mState = SearchState.IDLE;

            mScanningView.setScanning(false);
            mLayoutSearch.setVisibility(View.VISIBLE);
            if (mLayoutDevices.getChildCount() == 0) {
                mTxtMsg.setText(StringRes.msgNoDevice);
                mTxtMsg.setVisibility(View.VISIBLE);
            }
            mSearchHandler.stopSearch();
        }
    }

    /**
     * Each tile is a third of the display width, for example 270 px on an 810 px wide display, and
     * fills the row height. The DeviceInfo is stored as the view tag so the click listener can
     * read it back.
     */
    final void addDevice(DeviceInfo devInfo) {
        Display display = getWindowManager().getDefaultDisplay();
        View devView = mInflater.inflate(LayoutIds.itemDevice, null);
        devView.setLayoutParams(new LayoutParams(display.getWidth() / 3,
                LayoutParams.MATCH_PARENT));
        devView.setTag(devInfo);

        ImageView imgDevInfo = (ImageView) devView.findViewById(IdRes.imgDevice);
        imgDevInfo.setImageResource(devInfo.getIconRes(false));
        TextView txtDevHint = (TextView) devView.findViewById(IdRes.txtDeviceName);
        txtDevHint.setText(devInfo.getDisplayName(true));
        devView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Object obj = v.getTag();
                if (obj instanceof DeviceInfo) {
                    onDevClick((DeviceInfo) obj, true);
                }
            }
        });
        mLayoutDevices.addView(devView);

    }

    /**
     * Stops scanning so the search does not run during the connection, then shows the prompt and
     * starts the connect. The callbacks only post messages, so hiding the prompt and restarting
     * the scan happen in mHandler on the main thread.
     */
    final void onDevClick(DeviceInfo devInfo, boolean isQRInfo) {
        if (devInfo != null) {
            stopScanning();

            mConnectDialog.showPrompt(true);

            DeviceConnector.connect(this, devInfo, isQRInfo, new ConnectCallback() {
                @Override
                public void onConnected(DeviceInfo info) {
                    mHandler.sendEmptyMessage(MSG_CONNECT_SUCCESS);
                }

                @Override
                public void onConnectFailed(DeviceInfo info) {
                    mHandler.sendEmptyMessage(MSG_CONNECT_FAILED);
                }
            });
        }
    }

    /**
     * Returns null for null and removes one pair of enclosing double quotes. The value Lab in
     * quotes becomes Lab, while an unquoted Lab is returned unchanged.
     */
    static String trimQuotes(String s) {
        if (s == null) {
            return null;
        }
        if (s.startsWith("\"") && s.endsWith("\"")) {
            return s.substring(1, s.length() - 1);
        }
        return s;
    }

    private DiscoveryCallback mDiscoveryCallback = new DiscoveryCallback() {

        @Override
        public void onPreExecute() {
        }

        // Posts the whole array to mHandler, where it replaces the tiles shown.
        @Override
        public void onDevicesFound(DeviceInfo[] devices) {
            if (mIsFinished) {
                return;
            }
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_DEV_FOUND;
            msg.obj = devices;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onSearchFinished() {
        }
    };

    /**
     * Time of the first success message for the current connect; zero means no success is pending.
     */
    long lastPopMillis = 0;
    /**
     * Bound to the main looper, so every view update from discovery, connect and delayed-start
     * messages runs on the main thread.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (mIsFinished) {
                return;
            }
            switch (msg.what) {
                case MSG_DEV_FOUND:
                    // A null array is treated as empty, and results are ignored once scanning has
                    // stopped. An empty array while scanning clears the tiles and leaves mTxtMsg
                    // as it was.
                    DeviceInfo[] deviceInfos = (DeviceInfo[]) msg.obj;
                    if (deviceInfos == null)
                        deviceInfos = new DeviceInfo[0];
                    boolean isFound = false;
                    if (mState == SearchState.SCANNING) {
                        mLayoutDevices.removeAllViews();
                        for (DeviceInfo dev : deviceInfos) {
                            addDevice(dev);
                            isFound = true;
                        }
                    }
                    if (isFound) {
                        mTxtMsg.setVisibility(View.INVISIBLE);
                    }
                    break;
                case MSG_CONNECT_SUCCESS:
                    // The first success message records the time, so the elapsed time is 0 and the
                    // message is sent again 500 ms later. On that second pass about 500 ms have
                    // elapsed, which is at least the 200 of MIN_POP_TIME, so the stamp is cleared
                    // and the prompt hides. Scanning is not restarted after a success.
                    if (lastPopMillis == 0) {
                        lastPopMillis = SystemClock.uptimeMillis();
                    }

                    // keep the prompt visible for at least MIN_POP_TIME
                    if (SystemClock.uptimeMillis() - lastPopMillis >= MIN_POP_TIME) {
                        lastPopMillis = 0;
                        mConnectDialog.showPrompt(false);
                    } else {
                        sendEmptyMessageDelayed(MSG_CONNECT_SUCCESS, 500);
                    }
                    break;
                case MSG_CONNECT_FAILED:
                    mConnectDialog.showPrompt(false);
                    // falls through: scanning restarts after a failed connection
                case MSG_START_SCANNING:
                    startScanning();
                    break;
            }
        }

    };
}
