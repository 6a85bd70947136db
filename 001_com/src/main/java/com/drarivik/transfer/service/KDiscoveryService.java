/*
 * Android service that discovers other devices on the Wi-Fi LAN. The listener thread's onPortReady
 * callback starts a MulticastThread round tagged with a fresh index and that port, and devices
 * that answer come back through onDeviceFound into mDeviceList, which each new round clears. A
 * Handler timer repeats rounds every 10 minutes, and the Wi-Fi listener stops everything on
 * disconnect and schedules a round on reconnect. Clients reach it through DiscoveryBinder, and the
 * thread fields and device list are guarded by the service's own monitor.
 */
package com.drarivik.transfer.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.drarivik.transfer.common.report.StatReporter;
import com.drarivik.transfer.common.utils.AppLog.Logger;
import com.drarivik.transfer.common.utils.DeviceInfo;
import com.drarivik.transfer.common.utils.NetWorkConnectUtil;
import com.drarivik.transfer.common.utils.TimeUtil;
import com.drarivik.transfer.core.bean.LanDeviceInfo;
import com.drarivik.transfer.transfer.connection.ConnectMode;
import com.drarivik.transfer.transfer.connection.ConnectionManager;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.prefs.CommonPrefs;
import com.drarivik.transfer.wifi.WifiStateListener;
import com.drarivik.transfer.wifi.WifiStateMonitor;

import java.util.ArrayList;
import java.util.List;

public class KDiscoveryService extends Service
{
    public static final String ACTION_DISCOVERY_BEGIN = "com.drarivik.transfer.DISCOVERY_BEGIN";
    public static final String ACTION_DISCOVERY_DEVICE_FOUND = "com.drarivik.transfer.DISCOVERY_DEVICE_FOUND";
    public static final String ACTION_DISCOVERY_END = "com.drarivik.transfer.DISCOVERY_END";

    public static final String TAG_FGINVOKE = "fgInvoke";
    public static final String TAG_INDEX = "index";
    public static final String TAG_IDENTITY = "identity";
    public static final String TAG_IP_ADDRESS = "ipAddr";
    public static final String TAG_RAPID_NAME = "rapidName";

    Context mContext = null;
    /**
     * Copied into every discovery broadcast; each _startDiscovery call sets it, true for a
     * foreground start.
     */
    boolean mFgInvoke = false;
    /**
     * Round index, seeded randomly in onCreate and incremented before each multicast round, so
     * successive rounds carry distinct values.
     */
    int mIndex = 0;
    /**
     * Port advertised by multicast rounds; 8027 until the listener reports its real port.
     */
    int mLastPort = 8027;

    private ListenerThread mListenerThread = null;
    private MulticastThread mMulticastThread = null;

    /**
     * Cleared at the start of each round, so it holds only devices that answered since then.
     */
    List<LanDeviceInfo> mDeviceList = new ArrayList<LanDeviceInfo>(); // 在TCP拿到回复后，存起来，下次，UI获取的时候直接取到，给到UI显示。

    // >>> Wifi State Listener
    private static final long INTERVAL_DISCOVERY_MILLIS = 1000 * 60 * 10; // btw. scan all devs every 10mins.
    /**
     * 5 minutes, 300000 ms: the minimum gap between automatic rounds on the same SSID, and the
     * delay used when one is skipped.
     */
    static final long WIFI_DISCOVERY_INTERVAL = TimeUtil.minutesToMillis(5); // 5 minutes

    WifiStateListener mWifiListener = new WifiStateListener() {
        @Override
        public void onWifiStateChanged(int state) {

            // The state-3 branch, logged as unconnected, stops listener and multicast and cancels
            // the pending timer, so no round fires while offline.
            if (state == 3) {
                Logger.debug("KDiscovery", "[onStateChange] KWIFI_STATE_UNCONNECTED");

                _stopDiscovery(); // stop & remove all
                mHandler.removeMessages(MSG_NEW_DISCOVERY);
            } else if (state == 4) {

                String currentSsid = NetWorkConnectUtil.getWifiSsid( KDiscoveryService.this.mContext );
                if (!TextUtils.isEmpty(currentSsid)) {

                    // E.g. a reconnect 2 minutes after the last recorded round gives 120000 ms,
                    // not above 300000, so no immediate round; after 6 minutes it records the new
                    // time and starts one in 5 seconds.
                    if (isOnTimeNotifyActiveDev(currentSsid)) {
                        Logger.debug("KDiscovery", "[onStateChange] KWIFI_STATE_CONNECTED => new discovery after 5 seconds");

                        CommonPrefs.getInstance().setLastBgDiscoveryTime(currentSsid, System.currentTimeMillis());
                        sendDelayNewDiscoveryMsg(5000);
                    } else {
                        // While a device is connected no round is scheduled here, and any timer
                        // message already pending is left in place.
                        if (ConnectionManager.getInstance().getActiveDevice() == null) {
                            Logger.debug("KDiscovery", "[onStateChange] KWIFI_STATE_CONNECTED => Ignore discovery in 5 minutes");

                            // set next discovery after the 5min interval
                            sendDelayNewDiscoveryMsg(WIFI_DISCOVERY_INTERVAL);
                        } else {
                            Logger.debug("KDiscovery", "[onStateChange] KWIFI_STATE_CONNECTED => Ignore discovery");
                        }
                    }
                }
            }
        }
    };
    // << Wifi State Listener

    private DiscoveryBinder mBinder = new DiscoveryBinder(this);

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Service functions

    @Override
    public void onCreate()
    {
        super.onCreate();
        Logger.debug("KDiscovery", "[onCreate]");

        mContext = this;
        // Truncating Math.random() * 10000000 + 1 gives a starting index from 1 to 10000000.
        mIndex = (int)(Math.random() * 10000000 + 1);

        WifiStateMonitor.getInstance().addListener(mWifiListener);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.debug("KDiscovery", "[onDestroy]");

        WifiStateMonitor.getInstance().removeListener(mWifiListener);
        // The pending timer is removed so no round starts after the service is torn down.
        mHandler.removeMessages(MSG_NEW_DISCOVERY);
        _stopDiscovery(); // stop & remove all //
    }

    /**
     * A stored time of 0 always counts as due, since the elapsed time then far exceeds 300000 ms.
     */
    final boolean isOnTimeNotifyActiveDev(String currentSsid) {
        long lastConnTime = CommonPrefs.getInstance().getLastBgDiscoveryTime( currentSsid );
        long elapsed = System.currentTimeMillis() - lastConnTime;
        return elapsed > WIFI_DISCOVERY_INTERVAL;
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    // Interface functions for programing

    private DiscoveryListener mListenerCallback = new DiscoveryListener() {
        @Override
        public void onPortReady(int port)
        {
            // A new listener port: broadcast it.
            mLastPort = port;
            // Each reported port restarts the round, clearing the list, so a restarted listener is
            // announced with its new port.
            _startMulticast();
        }

        @Override
        public void onDeviceFound(LanDeviceInfo info)
        {
            Logger.debug("KDiscovery", "[ListenerThread] Device response ==> " + info.getIpAddress());

            // Responses count only while a round is broadcasting: new identities are added with a
            // flag from their category, known ones are updated in place with new flag, address,
            // port and name, and either way a found broadcast goes out. Outside a round, with no
            // active connection, a response triggers auto-connect from the list left by the last
            // round.
            synchronized (KDiscoveryService.this) {
                if (mMulticastThread != null && mMulticastThread.isBroadcasting())
                {
                    LanDeviceInfo existInfo = getDeviceByIdentity(info.getIdentity());
                    if (existInfo == null)
                    {
                        int flag = info.getDevCategory().equals("phone") ? LanDeviceInfo.DEVICE_FLAG_MOBILE : LanDeviceInfo.DEVICE_FLAG_ONLINE;
                        info.setFlag(flag);

                        mDeviceList.add(info);
                    }
                    else
                    {
                        // 更新一下IP和port
                        int flag = info.getDevCategory().equals("phone") ? LanDeviceInfo.DEVICE_FLAG_MOBILE : LanDeviceInfo.DEVICE_FLAG_ONLINE;
                        existInfo.setFlag(flag);
                        existInfo.setIPAddress(info.getIpAddress());
                        existInfo.setPort(info.getPort());
                        existInfo.setRapidName(info.getRapidName());
                    }

                    sendDeviceFoundBroadcast(info.getIdentity(), info.getIpAddress(), info.getRapidName());
                }
                else if (ConnectionManager.getInstance().getActiveDevice() == null)
                {
                    // 绑定的掉线了，立即重连
                    tryAutoConnectTrustDevice();
                }
            }
        }
    };

    final void _startDiscovery(boolean isFgInvoke)
    {
        mFgInvoke = isFgInvoke;
        // A new listener returns false and triggers the round itself through onPortReady, so only
        // an already-running listener needs the round started here.
        boolean isExist = _startListener();
        if (isExist) // Only start the multicast here if the listener was already running.
            _startMulticast();

        // Replaces any pending timer, so the next automatic round comes 10 minutes (600000 ms)
        // after this call.
        sendDelayNewDiscoveryMsg(INTERVAL_DISCOVERY_MILLIS); // set next
    }

    private static final int MSG_NEW_DISCOVERY = 8;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_NEW_DISCOVERY: {
                    Logger.debug("KDiscovery", "[TIMER] >>>>> new discovery after " + 0 + " seconds");
                    // Each firing starts a round and re-arms itself, repeating every 10 minutes
                    // until removeMessages cancels it.
                    _startMulticast();
                    sendDelayNewDiscoveryMsg(INTERVAL_DISCOVERY_MILLIS);
                }
                break;
            }
        }
    };

    final void sendDelayNewDiscoveryMsg(long delayMillis) {
        Logger.debug("KDiscovery", "[TIMER] >>>>> schedule " + delayMillis/1000 + " seconds for next discovery");
        // Removing first keeps at most one pending discovery message; e.g. a delay of 5000 logs 5
        // seconds and fires once.
        mHandler.removeMessages(MSG_NEW_DISCOVERY);
        mHandler.sendEmptyMessageDelayed(MSG_NEW_DISCOVERY, delayMillis);
    }

    final void _stopDiscovery() {
        _stopMulticast();
        _stopListener();
    }

    /* 监听器内部可能会启动组播线程。
     true，监听器已经启动，false，代表监听器是新启动的。
     */
    private boolean _startListener()
    {
        // True stands for already running; the check and creation share the monitor so two callers
        // cannot create two listeners.
        boolean bret = true;
        synchronized (this)
        {
            if ( mListenerThread == null)
            {
                mListenerThread= new ListenerThread(this, mListenerCallback);
                mListenerThread.start();
                bret = false;
            }
        }
        return bret;
    }

    private void _stopListener()
    {
        synchronized (this)
        {
            if ( mListenerThread != null)
            {
                // Nulling after close lets the next _startListener build a fresh listener.
                mListenerThread.close();
                mListenerThread = null;
            }
            _stopMulticast();
        }
    }

    final void _startMulticast()
    {
        // Any running round is cancelled first; each call then clears the list, bumps the index
        // and uses the last reported port, e.g. index 42 becomes 43.
        _stopMulticast();

        synchronized (this)
        {
            mDeviceList.clear();
            mIndex ++;
            mMulticastThread = new MulticastThread(this, mIndex, mLastPort);
            mMulticastThread.start();
        }
    }

    public void _stopMulticast()
    {
        synchronized (this)
        {
            if (mMulticastThread != null)
            {
                mMulticastThread.cancel();
                mMulticastThread = null;
            }
        }
    }

    public boolean _isBroadcast()
    {
        synchronized (this)
        {
            return mMulticastThread != null && mMulticastThread.isBroadcasting();
        }
    }

    final LanDeviceInfo getDeviceByIdentity(String identity)
    {
        // Linear scan by identity; a null identity fails the loop test at once and returns null.
        // The list is not locked here, so onDeviceFound calls it while holding the service
        // monitor.
        for (int i=0; identity != null && i<mDeviceList.size(); ++i)
        {
            LanDeviceInfo info = mDeviceList.get(i);
            if (info != null && info.getIdentity() != null && info.getIdentity().equals(identity))
            {
                return info;
            }
        }

        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.debug("KDiscovery", "[onBind]");
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.debug("KDiscovery", "[onUnbind]");
        return super.onUnbind(intent);
    }

    public String getIdentify() {
        return DeviceInfo.getDeviceId(this);
    }

    public String getDevName() {
        // Returns the manufacturer alone, not a brand-plus-model name.
        return DeviceInfo.getManufacturer();
    }

    public String getMacAddress() {
        return NetWorkConnectUtil.getWifiMacAddress( this );
    }

    public String getIPAddress() {
        return NetWorkConnectUtil.getWifiIpAddress( this );
    }

    // -----------------------------------------------------
    // Discovery broadcasts

    final void sendBeginBroadcast(int index) {
        Logger.debug("KDiscovery", "[MulticastThread] ACTION_DISCOVERY_BEGIN");
        // Begin and end broadcasts carry the round index passed in and the current mFgInvoke, so
        // receivers can tell rounds and foreground from background apart.
        Intent intent = new Intent(ACTION_DISCOVERY_BEGIN);
        intent.putExtra(TAG_FGINVOKE, mFgInvoke);
        intent.putExtra(TAG_INDEX, index);
        sendBroadcast(intent);
    }

    final void sendEndBroadcast(int index) {
        Logger.debug("KDiscovery", "[MulticastThread] ACTION_DISCOVERY_END");
        Intent intent = new Intent(ACTION_DISCOVERY_END);
        intent.putExtra(TAG_FGINVOKE, mFgInvoke);
        intent.putExtra(TAG_INDEX, index);
        sendBroadcast(intent);
    }

    final void sendDeviceFoundBroadcast(String identity, String ipAddress, String deviceName) {
        Logger.debug("KDiscovery", "[MulticastThread] ACTION_DISCOVERY_DEVICE_FOUND => " + deviceName);
        Intent intent = new Intent(ACTION_DISCOVERY_DEVICE_FOUND);
        // Sent for both new and updated devices, so receivers may see the same identity more than
        // once in a round.
        intent.putExtra(TAG_FGINVOKE, mFgInvoke);
        intent.putExtra(TAG_IDENTITY, identity);
        intent.putExtra(TAG_IP_ADDRESS, ipAddress);
        intent.putExtra(TAG_RAPID_NAME, deviceName);
        sendBroadcast(intent);
    }

    // Connects to the most recently used trusted device that is not a phone.
    final boolean tryAutoConnectTrustDevice()
    {
        LanDeviceInfo recentDev = null;
        // Selection runs under the monitor and the connect call runs outside it. Only trusted
        // records count, and a later time must be strictly greater, so ties keep the earlier list
        // entry; e.g. times 100 and 200 pick the device at 200.
        synchronized (this) {
            long recentTime = 0;
            for (LanDeviceInfo info : mDeviceList)
            {
                if (info != null)
                {
                    if (info.getDevCategory().equals("phone"))
                        continue;

                    TrustDeviceBean record = null;
                    if (info.getIdentity() != null)
                        record = TrustDeviceProcessor.findByIdentity(mContext, info.getIdentity());
                    if (record != null && record.isTrust())
                    {
                        if (recentDev == null)
                        {
                            recentDev = info;
                            recentTime = record.getLastConnectTime();
                        }
                        else if (record.getLastConnectTime() > recentTime)
                        {
                            recentDev = info;
                            recentTime = record.getLastConnectTime();
                        }
                    }
                }
            }
        }

        if (recentDev != null)
        {
            Logger.error("KDiscovery", "[tryAutoConnectTrustDevice] Auto connect trust device => " + recentDev.getIpAddress());
            // Connects in background auto mode; true reports only that connectDevice was called.
            ConnectionManager.getInstance().connectDevice(mContext, recentDev.getIdentity(),
                    recentDev.getIpAddress(), recentDev.getMacAddress(), recentDev.getRapidName(), recentDev.getDevCategory(), recentDev.getPort(), ConnectMode.BG_AUTO, null);
            return true;
        }
        else
        {
            Logger.error("KDiscovery", "[tryAutoConnectTrustDevice] Not found target");
            return false;
        }
    }

    final void reportWifiFindPC()
    {
        synchronized (this)
        {
            for (LanDeviceInfo info : mDeviceList)
            {
                if (info != null && info.getIdentity() != null)
                {
                    String devIdentity = info.getIdentity();

                    TrustDeviceBean record = TrustDeviceProcessor.findByIdentity(mContext, info.getIdentity());
                    boolean isTrustPC = (record != null && record.isTrust());
                    // Reports every listed device that has an identity, phones included; the last
                    // argument is 1 for a foreground round and 2 for background.
                    StatReporter.reportWifiScan(devIdentity, isTrustPC, mFgInvoke ? 1 : 2);
                }
            }
        }
    }
}
