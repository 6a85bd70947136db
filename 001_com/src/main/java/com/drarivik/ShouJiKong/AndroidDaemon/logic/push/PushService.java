/*
 * Receives push notices over a push connection and decides, for each one, whether to only report
 * it, drop it, store it as a record or show it now as a system notification. A single instance
 * holds the context, the connection manager and two listener lists. start registers the network
 * and screen receivers, installs pushCallback and connects, and destroy undoes those steps in
 * reverse. The AppConfig.isGetPushinfo flag marks an active connection, and startConnection,
 * stopConnection, connect and heartbeat each check it before acting. Notices go from
 * pushCallback.onMessage through UiInstance.post into handleMessage, which shows them at once or
 * stores them for showPendingNotifications to show once Wi-Fi and the screen allow it.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.BitmapUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.AlarmUpdateReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.DbTextHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.DetailBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ListSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageLoader;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush.MiPushMsgHandlerAdapter;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BeanTimestampComparator;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.PushRecordManager;
import com.drarivik.stat.DeviceInfo;
import com.drarivik.stat.KInfocHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Core class to handle initialization and dispatching of push messages.
 */
public class PushService implements NetworkChangeListener {

    private static final String TAG = "PushService";

    /**
     * Created lazily by getInstance. Calls after the first ignore their context argument, so the
     * held context changes only through start.
     */
    private static PushService instance = null;

    /**
     * Used for system services, receivers and device ids. Every public operation returns early
     * while it is null, and start replaces it with the context it is given.
     */
    Context context = null;

    /**
     * Obtained lazily in connect and set back to null by releaseConnection at the end of
     * stopConnection. heartbeat uses it only while it is non-null.
     */
    private PushServiceManager connection = null;

    /**
     * Notified by notifyServiceListeners after handleMessage writes a record that should show in
     * the listing. add refuses entries already present.
     */
    private ArrayList<CompletionListener> serviceListeners = new ArrayList<CompletionListener>();

    /**
     * Notified by dispatch. A listener must not add or remove listeners from inside its callback,
     * because the loop iterates this live list.
     */
    private ArrayList<ModelListener> arrivalListeners = new ArrayList<ModelListener>();

    /**
     * Mirrors the result of the last connect or stopConnection and is always written to AppConfig
     * at the same moment, so the field and the stored flag change together.
     */
    private static boolean started = false;

    /**
     * Schedules a repeating keep-alive broadcast every 15 minutes.
     */
    public void scheduleKeepAlive() {
        if (context == null) return;
        Intent i = new Intent(context, AlarmUpdateReceiver.class);
        i.setAction("sjk.ACTION_KEEPALIVE");
        final PendingIntent pending = PendingIntent.getBroadcast(context, 0, i, PendingIntent.FLAG_IMMUTABLE);
        // The first alarm fires 900000 ms, which is 15 minutes, after now, and then repeats at the
        // same interval.
        final long time = System.currentTimeMillis()+ 900000L;
        final AlarmManager alarmManager =
                (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // The intent and request code 0 match the previous call, so cancel removes any earlier
        // alarm and repeated calls replace the schedule instead of stacking alarms. RTC alarms do
        // not wake the device and are delivered when it next wakes.
        alarmManager.cancel(pending);
        alarmManager.setRepeating(AlarmManager.RTC, time, 900000L,
                pending);
    }

    /**
     * Only getInstance calls this, so the context given to the first getInstance call becomes the
     * initial context.
     */
    private PushService(Context context) {
        this.context = context;
    }

    /**
     * synchronized, so that two threads making the first call at the same time still end up
     * sharing one instance.
     */
    public static synchronized PushService getInstance(Context context) {
        if (instance == null) {
            instance = new PushService(context);
        }
        return instance;
    }

    /**
     * Sends the same notice to every non-null arrival listener, as a removal when isRemove is true
     * and as an addition otherwise. pushCallback uses the removal form for action 10301.
     */
    public void dispatch(PushNotice notice, boolean isRemove) {
        for (ModelListener l : arrivalListeners) {
            if (l != null)
                if(isRemove){
                    l.onModelRemoved(notice);
                }else{
                    l.onModelAdded(notice);
                }
        }
    }

    public void addArrivalListener(ModelListener l) {
        if (!arrivalListeners.contains(l))
            arrivalListeners.add(l);
    }

    public void removeArrivalListener(ModelListener l) {
        if (l != null && arrivalListeners.contains(l))
            arrivalListeners.remove(l);
    }

    /**
     * Called by handleMessage right after a record has been written with
     * UPDATEORINSERT_RECORD_INFO, so listeners see the updated table.
     */
    public void notifyServiceListeners() {
        for (CompletionListener l : serviceListeners) {
            if (l != null) {
                l.onComplete();
            }
        }
    }

    public void addServiceListener(CompletionListener l) {
        if (!serviceListeners.contains(l))
            serviceListeners.add(l);
    }

    public void removeServiceListener(CompletionListener l) {
        if (l != null && serviceListeners.contains(l))
            serviceListeners.remove(l);
    }

    /**
     * Handle a ACTION broadcast.
     *
     * @param action
     *            keep-alive or heartbeat action
     */
    public void handleCommand(final String action) {
        // A null action is ignored. Actions other than the two checked below are also ignored.
        if (action == null) return;

        // On a keep-alive alarm the service connects when a network is available and tears the
        // connection down otherwise. Both calls check the AppConfig flag, so a keep-alive that
        // finds the service already in the desired state does nothing.
        if ("sjk.ACTION_KEEPALIVE".equals(action)) {
            if (isNetworkConnected()) {
                Logger.debug(TAG, "handleCommand: keep alive");
                startConnection();
            } else {
                stopConnection();
            }
        } else if ("ACTION_HEARTBEAT".equals(action)) {
            // The heartbeat action goes through heartbeat, which reconnects when no live
            // connection is held.
            Logger.debug(TAG, "handleCommand: heartbeat");
            heartbeat();
        }
    }

    /**
     * Determines if a network connection is available. It might not have the necessary signal,
     * but will return true if the user has the correct settings for their connectivity type.
     *
     * @return true, if a network connection is available.
     */
    public boolean isNetworkConnected() {
        // The result depends only on NetworkUtils.isNetworkAvailable for the held context.
        if (!UiInstance.getInstance().isIdle()) {
            return NetworkUtils.isNetworkAvailable(context);
        } else {
            return NetworkUtils.isNetworkAvailable(context);
        }
    }

    /**
     * Start the push service: registers the listeners and receivers and connects if a network
     * is available.
     */
    public void start(Context appContext) {
        // A null context leaves all state untouched, so no receivers or listeners are registered.
        if (appContext == null) return;
        Logger.info(TAG, "Creating push service");

        context = appContext;

        // After this, network changes arrive in NetworkChangeNotify, which restarts or stops the
        // connection.
        ConnectionChangedReceiver.registerNetworkListener(this);

        // PushRecordManager is registered as both arrival and service listener. The add methods
        // skip duplicates, so calling start twice does not notify it twice.
        addArrivalListener(PushRecordManager.getInstance());
        addServiceListener(PushRecordManager.getInstance());

        // Guarded by the screenReceiver field, so a second start does not register a second
        // receiver.
        registerScreenReceiver();

        // initPush
        MiPushMsgHandlerAdapter.setHandler(pushCallback);

        // Connects right away when a network is present. Otherwise stopConnection clears any
        // connection flag that is still set.
        if (isNetworkConnected()) {
            Logger.debug(TAG, "init");
            startConnection();
        } else {
            stopConnection();
        }
    }

    /**
     * Shutdown the service: stops the server connection and unregisters the listeners and receivers.
     */
    public void destroy() {
        // Without a context nothing was registered through this instance, so there is nothing to
        // undo.
        if (context == null) return;
        Logger.info(TAG, "Service destroyed (started=" + started + ")");

        // The connection is stopped first, so no callback arrives while the listeners and
        // receivers below are being removed.
        stopConnection();

        ConnectionChangedReceiver.unregisterNetworkListener(this);

        removeArrivalListener(PushRecordManager.getInstance());
        removeServiceListener(PushRecordManager.getInstance());

        unregisterScreenReceiver();
    }

    private ScreenStateReceiver screenReceiver;

    /**
     * register broadcast receiver to monitor the screen on/off change
     */
    private void registerScreenReceiver() {
        // Returns when a receiver already exists, which makes repeated calls harmless.
        if (context == null || screenReceiver != null)
            return;
        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenReceiver = new ScreenStateReceiver(this);
        // A failed registration is printed and swallowed. screenReceiver stays set, so the later
        // unregister may throw IllegalArgumentException, which is caught there.
        try {
            context.registerReceiver(screenReceiver, screenIntentFilter);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * unregister broadcast receiver to monitor the screen on/off change
     */
    private void unregisterScreenReceiver() {
        // Only a receiver created by registerScreenReceiver is unregistered.
        if (context == null || screenReceiver == null)
            return;
        try {
            context.unregisterReceiver(screenReceiver);
        }
        catch (IllegalArgumentException ex) {
            Logger.error(TAG, "Receiver not registered", ex);
        }

        // Cleared even when unregistering failed, so the next registerScreenReceiver builds and
        // registers a fresh receiver.
        screenReceiver = null;
    }

    /**
     * Initiate a connection to the push server unless one is already active.
     */
    public synchronized void startConnection() {
        if (context == null) return;

        Logger.info(TAG, "Starting...");

        // The AppConfig flag, not the connection field, decides whether a connection counts as
        // active. This early return is what stops repeated keep-alive alarms and network events
        // from opening extra connections.
        if (AppConfig.isGetPushinfo()) {
            Logger.info(TAG, "Attempt to start connection that is already active");
            return;
        }

        // connect checks the flag again inside its own lock before it calls startPush.
        connect();
    }

    /**
     * Disconnect from the push service, and ignore reconnection requests.
     */
    public synchronized void stopConnection() {
        if (context == null) return;

        Logger.info(TAG, "stop...");

        // When the flag is already false, this returns before stopPush and before the connection
        // reference is released.
        if (!AppConfig.isGetPushinfo()) {
            Logger.info(TAG, "Attempt to stop connection not active.");
            return;
        }

        // stopPush runs before the flag is cleared, and the flag is cleared before the reference
        // is dropped, so a following startConnection sees false and reconnects.
        if (connection != null) connection.stopPush();

        started = false;
        AppConfig.setGetPushinfo(started);

        // Drops the manager reference. connect obtains it again from
        // PushServiceManager.getInstance on the next start.
        releaseConnection();
    }

    /**
     * Send heartbeat.
     */
    public synchronized void heartbeat() {
        if (context == null) return;
        // A heartbeat is sent only when the flag is set and a manager is held. Otherwise, if a
        // network is available, startConnection is attempted instead.
        if (AppConfig.isGetPushinfo() && connection != null) {
            connection.sendHeartBeat();
        } else if (isNetworkConnected()) {
            startConnection();
        }
    }

    public String getPushId() {
        // Starts from "0" so that an exception from DeviceInfo still yields an id. The result is
        // then passed through KInfocHelper.getSvrId, whose output is what gets returned and
        // reported.
        String deviceId = "0";
        try {
            deviceId = DeviceInfo.getPaddedDeviceId(context);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

        deviceId =  KInfocHelper.getSvrId(context, deviceId);
        return deviceId;
    }
    /**
     * Connect synchronously and pass messages to the service listeners.
     */
    private synchronized void connect() {
        if (context == null) return;

        Logger.info(TAG, "Connecting...");

        // 获得推送的ID
        String deviceId = getPushId();
        // An empty id aborts before the flag is changed, so a later keep-alive or network change
        // tries again.
        if (TextUtils.isEmpty(deviceId)) {
            Logger.info(TAG, "push ID not found.");
            return;
        }

        // The manager is reused across reconnects until stopConnection releases it.
        if (connection == null) {
            connection = PushServiceManager.getInstance(context);
        }

        // The heartbeat interval is 600 on Wi-Fi and 270 on any other connection. Because restart
        // calls connect again after every network change, the interval follows the current network
        // type.
        Integer heartbeatInterval = 600;

        if (!isWifiConnected()) {
            heartbeatInterval = 270;
        }

        // Rechecked here because connect is also reached from paths that did not check the flag
        // under this lock.
        if (AppConfig.isGetPushinfo()) {
            Logger.info(TAG, "Attempt to start connection that is already active");
            return;
        }

        // pushCallback is passed to the manager as well. The flag is set only when startPush
        // returns true, so a failed start leaves it false and the next trigger retries.
        if (connection.startPush(deviceId, heartbeatInterval,
                pushCallback)) {
            started = true;
            AppConfig.setGetPushinfo(started);
        } else {
            Logger.info(TAG, "create push thread failed!");
        }
    }

    private synchronized void releaseConnection() {
        // Only the reference is dropped. Stopping the push has already been done by
        // stopConnection.
        if (context == null) return;
        connection = null;
    }

    boolean isWifiConnected() {
        return NetworkUtils.isWifiConnected(context);
    }

    /**
     * Checks whether a message with the same key was already received within the last 12 hours.
     * If not, the key is recorded with the current time.
     *
     * @param key message key
     * @return true if the message is a duplicate (or the key is empty)
     */
    private boolean shouldProcessMessage(String key) {
        // An empty or null key counts as a duplicate, so onMessage drops such a notice.
        if (key == null || key.length() == 0)
            return true;

        boolean duplicate = false;
        // Loads the stored key list and each key's last accepted time. Either may be null, and in
        // that case the null part is skipped while the other is still saved.
        List<String> msgKeys = PushPreferences.getPushMessageKeys();
        HashMap<String, Long> msgTimeStamps = PushPreferences.getPushMessageTimes(msgKeys);

        if (msgTimeStamps != null && msgTimeStamps.containsKey(key)) {
            // The window is 12*60*60*1000 = 43,200,000 ms. A key first accepted 11 hours ago is a
            // duplicate, while one accepted 13 hours ago is treated as new and its time is
            // refreshed.
            if ((System.currentTimeMillis()) - msgTimeStamps.get(key) < (12 * 60 * 60 * 1000)) {
                duplicate = true;
            }
        }

        // Only new messages are saved. A duplicate does not refresh its time, so the 12-hour
        // window counts from the last accepted arrival, not from the last repeat.
        if (!duplicate) {
            if (msgKeys != null) {
                // Removing before adding moves an existing key to the end of the list instead of
                // storing it twice.
                msgKeys.remove(key);
                msgKeys.add(key);
            }
            if (msgTimeStamps != null) {
                msgTimeStamps.put(key, System.currentTimeMillis());
            }
            PushPreferences.savePushMessageKeys(msgKeys, msgTimeStamps);
        }

        return duplicate;
    }

    @Override
    public void NetworkChangeNotify(int netWorkType) {
        Logger.debug(TAG, "NetworkChangeNotify: " + netWorkType);

        if (context == null) {
            Logger.debug(TAG, "NetworkChangeNotify: mContext null");
            return;
        }

        if (PushPreferences.isUploadLocation()) {
            if (PushPreferences.isLocationReportedToday() == false && netWorkType != 4) {
            }
        }

        // The run and action reports go out at most once a day, because recordAppPushInfoReport
        // marks the day as done right after they are sent.
        if (!PushPreferences.isAppPushInfoReportedToday()) {
            KInfocHelper.reportAppRunInfo(getPushId());
            KInfocHelper.reportFloatSms();
            KInfocHelper.reportAppRunAction(getPushId());
            PushPreferences.recordAppPushInfoReport();
        }

        // restart stops and then starts the connection, so every network change opens a fresh
        // connection with the heartbeat interval for the new network type. Without a network, the
        // connection is stopped.
        if (isNetworkConnected()) {
            restart();
        } else {
            stopConnection();
        }

        // Stored notifications are shown only when the new network is Wi-Fi and the screen is on.
        if (isWifiConnected() && isScreenOn2(context)) {
            showPendingNotifications();
        }
    }

    /**
     * Killing service connection and restart to ensure it is operational forever.
     */
    synchronized void restart() {
        // The order matters. stopConnection clears the flag that would otherwise make
        // startConnection return early.
        Logger.info(TAG, "restart");
        stopConnection();
        startConnection();
    }

    /**
     * Handler passed to MiPushMsgHandlerAdapter and to startPush. onMessage filters each notice,
     * onStart and onError only report, and onStop tears the connection down.
     */
    private PushStateListener pushCallback = new PushStateListener() {
        @Override
        public void onMessage(final PushNotice notice) {
            // Notices are processed through UiInstance.post, not on the calling thread. A null
            // notice or a missing context is dropped without a report.
            if (null != context && notice != null) {
                Logger.verbose(TAG, "onPublishArrived" + notice);
                UiInstance.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // Action 10304 is only reported with status 0 and is not processed
                        // further.
                        if (notice.getAction() == 10304) {
                            KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                    notice.getMinVersion(), notice.getMaxVersion(),
                                    0, notice.getTitle(), 255, false);
                        } else {
                            // Actions up to and including 10000 are reported and dropped, so
                            // handleMessage never sees action 10000 even though its range check
                            // allows it.
                            if (notice.getAction() <= 10000) {
                                Logger.info(TAG, "actionId < 10000");
                                KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                        notice.getMinVersion(), notice.getMaxVersion(), 0,
                                        notice.getTitle(), 255, false);
                                return;
                            }
                            // Integer.parseInt throws NumberFormatException for a non-numeric
                            // version string. Nothing here catches it, so processing of that
                            // notice stops.
                            int versionCode = 0;
                            String versionName = DeviceInfo.getVersionCode(PushService.this.context);
                            if (versionName != null && versionName.length() > 0) {
                                versionCode = Integer.parseInt(versionName);
                            }
                            int minVersionCode = notice.getMinVersion();
                            int maxVersionCode = notice.getMaxVersion();
                            // Zero for both bounds means every version fits. Otherwise the range
                            // is inclusive: with min 100 and max 200, version 150 fits and 201
                            // does not. With min 0 and max 50, version 60 does not fit.
                            boolean isAppVersionFit = ((minVersionCode == 0 && maxVersionCode == 0)
                                    || (versionCode >= minVersionCode && versionCode <= maxVersionCode));
                            if (!isAppVersionFit) {
                                Logger.info(TAG, "Version not fit!");
                                KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                        notice.getMinVersion(), notice.getMaxVersion(), 1,
                                        notice.getTitle(), 255, false);
                                return;
                            }
                            // Action 10301 shows nothing and instead sends a removal of this
                            // notice to the arrival listeners.
                            boolean isVirtualMsg = notice.getAction() == 10301;
                            if (isVirtualMsg) {
                                dispatch(notice,true);
                                KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                        notice.getMinVersion(), notice.getMaxVersion(), 255,
                                        notice.getTitle(), 3, false);
                            } else {
                                // Action 10302 carries switch settings that are copied field by
                                // field into PushPreferences. The notice is reported only when it
                                // has notify info.
                                boolean isListSettingMessage = (notice.getAction() == 10302);
                                if (isListSettingMessage) {
                                    if (notice.getNotifyInfo() != null) {
                                        ListSettings setting = notice.getNotifyInfo().getSwitchInfo();
                                        if (setting != null) {
                                            PushPreferences.setUploadLocation(setting.isVisible());
                                            PushPreferences.setStartPushForGprs(setting.isLocked());
                                            PushPreferences.setPushSingleAppPca(setting.getPage());
                                            PushPreferences.setUpgradeSuperAppPca(setting.getMaxCount());
                                            PushPreferences.setUpgradeAppListPca(setting.getOffset());
                                        }
                                        KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                                notice.getMinVersion(), notice.getMaxVersion(), 255,
                                                notice.getTitle(), 4, false);
                                    }
                                } else {
                                    // The duplicate key is the MD5 of the notice text, the action
                                    // code (held in timestamp) and the title. The same text and
                                    // title sent with actions 10101 and 10102 therefore give two
                                    // different keys.
                                    String message = notice.getNotice();
                                    String timestamp = String.valueOf(notice.getAction());
                                    String key = StringUtil.md5OfChars(message + timestamp + notice.getTitle());
                                    // shouldProcessMessage returns true for a repeat within 12
                                    // hours, so true here means the notice is reported with status
                                    // 2 and dropped.
                                    if (shouldProcessMessage(key)) {
                                        KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                                notice.getMinVersion(), notice.getMaxVersion(), 2,
                                                notice.getTitle(), 255, false);
                                        Logger.info(TAG, "Same with last messages, ignore");
                                        return;
                                    }

                                    Logger.verbose(TAG, "msg.getMessage(): " + notice.getNotifyInfo() + " msg.getEndShowTime: "
                                            + notice.getEndTime() + " System.currentTimeMillis(): "
                                            + System.currentTimeMillis());
                                    // An end time equal to the start time means the notice never
                                    // expires. With start and end both 0 it is kept, while with
                                    // start 0 and an end time in the past it is dropped. A null
                                    // notify info is also dropped here, which lets handleMessage
                                    // use getNotifyInfo without null checks.
                                    if ((notice.getEndTime() <= System.currentTimeMillis() && notice.getEndTime() != notice.getStartTime())
                                            || notice.getNotifyInfo() == null) {
                                        Logger.info(TAG, "Messages endshowTime is expired , Ignore");
                                        KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                                notice.getMinVersion(), notice.getMaxVersion(), 3,
                                                notice.getTitle(), 255, false);
                                        return;
                                    }

                                    // A positive push-user value limits delivery to devices where
                                    // the named package is installed. getPackageInfo throws for a
                                    // missing package, and the catch leaves packageInfo null, so
                                    // the notice is reported with status 0 and dropped.
                                    if (notice.getNotifyInfo().getPushUser() > 0) {
                                        String packageName = notice.getNotifyInfo().getInstalledPkgName();
                                        PackageManager packageManager = null;
                                        PackageInfo packageInfo = null;
                                        try {
                                            packageManager = DaemonApplication.mContext.getPackageManager();
                                            if (packageManager != null) {
                                                packageInfo = packageManager.getPackageInfo(packageName, 0);
                                            }
                                        } catch (Exception e1) {
                                            e1.printStackTrace();
                                        }
                                        if (packageInfo == null) {
                                            Logger.debug(TAG, "Ignore the message when thers is no related app installed on your device!");
                                            KInfocHelper.reportPush(getPushId(), notice.getAction(),
                                                    notice.getMinVersion(), notice.getMaxVersion(), 0,
                                                    notice.getTitle(), 255, false);
                                            return;
                                        } else {
                                            Logger.debug(TAG, "Installed package name: " + packageInfo.packageName);
                                            Logger.debug(TAG, "Installed package versionCode: " + packageInfo.versionCode);
                                        }
                                    } else {
                                        Logger.debug(TAG, "All user can receive this message!");
                                    }
                                    // Only notices that pass every check above reach the display
                                    // logic.
                                    handleMessage(notice);
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void onStart() {
            // Reports a successful handshake with the current network state and code 0.
            Logger.debug(TAG, "onOpen");
            KInfocHelper.reportPushConnection(
                    ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext), 0,
                    "协议握手成功", (int)System.currentTimeMillis());
        }

        @Override
        public void onStop() {
            // Clears the connection flag and releases the manager, so the next keep-alive or
            // network change starts a new connection.
            Logger.debug(TAG, "onClose");
            stopConnection();
        }

        @Override
        public void onError(Throwable ex, int code) {
            // Errors are only logged and reported. The connection flag stays as it was.
            Logger.debug(TAG, "onError");
            Logger.info(TAG, "protocol error:  errorCode: " + code + " " + ex.getMessage());
            KInfocHelper.reportPushConnection(
                    ConnectionChangedReceiver.getNetworkState(DaemonApplication.mContext), code,
                    ex.getMessage(),
                    (int)System.currentTimeMillis());
        }
    };

    private void handleMessage(final PushNotice notice) {
        if (context == null) {
            return;
        }

        // Actions outside 10000 to 10500, both ends included, are reported with status 0 and
        // ignored.
        int action = notice.getAction();
        if (action < 10000 || action > 10500) {
            Logger.info(TAG, "Message is action out of range, Ignore");
            KInfocHelper.reportPush(getPushId(), notice.getAction(),
                    notice.getMinVersion(), notice.getMaxVersion(), 0,
                    notice.getTitle(), 255, false);
            return;
        }

        // Only display types 0, 1 and 2 are handled. Any other value is reported and dropped.
        int displayUsage = notice.getDisplayType();
        if (displayUsage < 0
                || displayUsage > 2) {
            Logger.info(TAG, "Messages DisplayUsage is out of range, Ignore");
            KInfocHelper.reportPush(getPushId(),
                    notice.getAction(),
                    notice.getMinVersion(),
                    notice.getMaxVersion(),
                    0,
                    notice.getTitle(),
                    255,
                    false);
            return;
        }

        // Game messages (10401-10500) are only handled with display usage 1.
        if (notice.getAction() >= 10401
                && notice.getAction() <= 10500) {
            // Game actions 10401 to 10500 with a display type other than 1 are dropped here, so
            // the display type 2 branch below never handles a game action.
            if (displayUsage != 1) {
                KInfocHelper.reportPush(getPushId(),
                        notice.getAction(),
                        notice.getMinVersion(),
                        notice.getMaxVersion(),
                        0,
                        notice.getTitle(),
                        255,
                        false);
                return;
            }
        }

        // Display type 0 is only reported and shows nothing. showPendingNotifications also skips
        // stored records of this type.
        if (displayUsage == 0) {
            KInfocHelper.reportPush(getPushId(),
                    notice.getAction(),
                    notice.getMinVersion(),
                    notice.getMaxVersion(),
                    255,
                    notice.getTitle(),
                    0,
                    false);
        } else if (displayUsage == 1) {
            // Starts as true, meaning show now, but is used only when notifications are enabled.
            // When they are disabled nothing is shown or stored, and only the closing report is
            // sent.
            boolean shouldSkipPush = true;
            if (AppConfig.isPushNotification() == false) {
                Logger.info(TAG, "Push setting is not open, Ignore");
            } else {
                // The 2G/3G delay flag is passed as the Wi-Fi-only argument and the display flag
                // as the silent argument of shouldSkipPush.
                boolean shouldDropBond = notice.getNotifyInfo().isDelay2g3g();
                shouldSkipPush = shouldSkipPush(shouldDropBond, notice.getNotifyInfo().isDisplay());

                if (notice.getAction() >= 10401
                        && notice.getAction() <= 10500) {
                    PushRecord mGVBean = PushRecord.fromPushItem(notice);
                    DetailBean detailBean = mGVBean.toAppPushInfo();
                    int mode = detailBean.getMode();
                    // Mode 1 records are always written. When the notification is shown now, the
                    // record is marked invisible first, so showPendingNotifications, which only
                    // loads visible records, does not show it again.
                    if (mode == 1) {
                        if (shouldSkipPush) {
                            showGameNotification(notice);
                            mGVBean.setVisible(0);
                        }
                        if (mGVBean != null) {
                            DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
                                    mGVBean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
                        }
                        // Only mode 1 records mark the settings red dot and notify the service
                        // listeners.
                        markSettingRedDotShown();
                        notifyServiceListeners();
                    } else {
                        // In other modes the notice is either shown now or written for later
                        // display, never both.
                        if (shouldSkipPush) {
                            showGameNotification(notice);
                        } else {
                            // store the info into database for later display
                            Logger.debug(TAG, "Store the message into Database");
                            if (mGVBean != null) {
                                DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
                                        mGVBean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
                            }
                        }
                    }
                } else if (((10201 <= notice.getAction()) && (notice
                        .getAction() <= 10300)) ? isVersionValid(notice) : true) {
                    // Non-game actions reach here only when they lie outside 10201 to 10300 or,
                    // inside that range, when isVersionValid returns true.
                    PushRecord mGVBean = PushRecord.fromPushItem(notice);
                    DetailBean detailBean = mGVBean.toAppPushInfo();
                    // A display action with mode 1 follows the same show-or-store steps as mode 1
                    // game notices.
                    if (isDisplayAction(notice.getAction())
                            && detailBean.getMode() == 1) {
                        if (shouldSkipPush) {
                            showNotification(notice);
                            mGVBean.setVisible(0);
                        }
                        if (mGVBean != null) {
                            DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
                                    mGVBean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
                        }
                        markSettingRedDotShown();
                        notifyServiceListeners();

                    } else {
                        if (shouldSkipPush) {
                            showNotification(notice);
                        } else {
                            // store the info into database for later display
                            Logger.debug(TAG, "Store the message into Database");
                            if (mGVBean != null) {
                                DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
                                        mGVBean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
                            }
                        }
                    }
                } else {
                    // The version check failed, so the notice is reported with status 4. The
                    // report below still runs as well, so this notice produces two reports.
                    Logger.info(TAG, "the APP is installed and no update, Ignore");
                    KInfocHelper.reportPush(getPushId(),
                            notice.getAction(),
                            notice.getMinVersion(),
                            notice.getMaxVersion(),
                            4,
                            notice.getTitle(),
                            1,
                            false);
                }
            }
            // Sent for every display type 1 notice that got this far, whether it was shown, stored
            // or skipped.
            KInfocHelper.reportPush(getPushId(),
                    notice.getAction(),
                    notice.getMinVersion(),
                    notice.getMaxVersion(),
                    255,
                    notice.getTitle(),
                    1,
                    false);
        } else if (displayUsage == 2) {
            // Same flow as display type 1, except the version check comes before the display
            // decision and there is no game branch.
            boolean shouldSkipPush = true;
            if (AppConfig.isPushNotification() == false) {
                Logger.info(TAG, "Push setting is not open, Ignore");
            } else {
                boolean isVersionValid = ((10201 <= notice.getAction()) && (notice
                        .getAction() <= 10300)) ? isVersionValid(notice) : true;

                // A failed check is reported with status 4 and display type 2, then again by the
                // report that follows the branch.
                if (isVersionValid == false) {
                    Logger.info(TAG, "the APP is installed and no update, Ignore");
                    KInfocHelper.reportPush(getPushId(),
                            notice.getAction(),
                            notice.getMinVersion(),
                            notice.getMaxVersion(),
                            4,
                            notice.getTitle(),
                            2,
                            false);
                } else {
                    // The show-or-store decision below uses the same rules as the display type 1
                    // path.
                    boolean shouldDropBond = notice.getNotifyInfo().isDelay2g3g();
                    shouldSkipPush = shouldSkipPush(shouldDropBond, notice.getNotifyInfo().isDisplay());
                    PushRecord mGVBean = PushRecord.fromPushItem(notice);
                    DetailBean detailBean = mGVBean.toAppPushInfo();
                    if (isDisplayAction(notice.getAction())
                            && detailBean.getMode() == 1) {
                        if (shouldSkipPush) {
                            showNotification(notice);
                            mGVBean.setVisible(0);
                        }
                        if (mGVBean != null) {
                            DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
                                    mGVBean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
                        }

                        markSettingRedDotShown();

                        notifyServiceListeners();
                    } else {
                        if (shouldSkipPush) {
                            showNotification(notice);
                        } else {
                            // store the info into database for later display
                            Logger.debug(TAG, "Store the message into Database");
                            if (mGVBean != null) {
                                DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATEORINSERT_RECORD_INFO",
                                        mGVBean, SQLType.OTHER, "TABLE_NAME_PUSHRECORDLIST");
                            }
                        }
                    }
                }
            }
            // Sent for every display type 2 notice that passed the range checks.
            KInfocHelper.reportPush(getPushId(),
                    notice.getAction(),
                    notice.getMinVersion(),
                    notice.getMaxVersion(),
                    255,
                    notice.getTitle(),
                    2,
                    false);
        }
    }

    private void markSettingRedDotShown() {
        // Writes 1 only while the stored value is 0, so repeated calls leave a value that is
        // already set unchanged.
        int firstMsgArrived = AppConfig.getInt("firstShowSettingRedPos");
        if (firstMsgArrived == 0) {
            AppConfig.setInteger("firstShowSettingRedPos", Integer.valueOf(1));
        }
    }

    /**
     * Whether the action id lies in [10101,10200] or [10401,10500].
     *
     * @param action
     * @return true for actions in either range
     */
    public static boolean isDisplayAction(int action) {
        // For example, 10150 and 10450 are display actions, while 10250 and 10350 are not.
        return ((action >= 10101) && (action <= 10200)) || ((action >= 10401) && (action <= 10500));
    }

    /**
     *
     * @param notice
     * @return false表示消息缺少升级信息，或本地已安装的app无需升级；否则返回true
     */
    private boolean isVersionValid(PushNotice notice) {
        // Without app info there is nothing to check against, so the notice counts as invalid.
        if (notice == null || notice.getNotifyInfo() == null
                || notice.getNotifyInfo().getAppInfo() == null) {
            return false;
        }

        // The app info fields are reused here. The title is looked up as a package, the size is
        // compared as a version code limit, and the summary is compared with the SHA-1 signature.
        String pkgtConcerned = notice.getNotifyInfo().getAppInfo().getTitle();
        long verLimit = notice.getNotifyInfo().getAppInfo().getSize();
        String signatureLimit = notice.getNotifyInfo().getAppInfo().getSummary();

        // An empty signature is enough to reject the notice, whatever is installed.
        if (signatureLimit == null || signatureLimit.length() == 0) {
            return false;
        }

        // When the enabled flag is set, version codes are ignored. An installed system app must
        // match the signature, while an installed non-system app or an app with an unknown
        // signature passes.
        if (notice.getNotifyInfo().getAppInfo().isEnabled()) {
            if (AppUpgradeManager2.getInstance().hasApp(pkgtConcerned)) {
                AppInfo appInfo = AppUpgradeManager2.getInstance().getApp(pkgtConcerned);
                if (appInfo == null || appInfo.getSignatureSha1() == null) {
                    return true;
                }
                if (appInfo.getIsSysApp()) {
                    // 系统app签名不匹配时忽略
                    if (!appInfo.getSignatureSha1().equals(signatureLimit)) {
                        return false;
                    } else {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        } else {
            // Otherwise, with the enabled flag clear, the notice is valid only when the installed
            // app is older than the limit. With a limit of 120, installed version 119 passes and
            // 120 is rejected. A system app with a different signature is always rejected.
            if (AppUpgradeManager2.getInstance().hasApp(pkgtConcerned)) {
                AppInfo appInfo = AppUpgradeManager2.getInstance().getApp(pkgtConcerned);
                if (appInfo == null || appInfo.getSignatureSha1() == null) {
                    return true;
                }

                if (appInfo.getSignatureSha1().equals(signatureLimit)) {
                    if (appInfo.getVersioncode() >= verLimit) {
                        return false;
                    }
                } else {
                    if (appInfo.getIsSysApp()) {
                        return false;
                    } else {
                        if (verLimit <= appInfo.getVersioncode()) {
                            return false;
                        }
                    }
                }
            }
        }
        // An app that AppUpgradeManager2 does not know about counts as valid in both branches.
        return true;
    }

    private void showNotification(PushNotice notice) {
        // The notification key and id are derived from the receive time and the action, and
        // addMessage registers the message before anything is shown.
        String imgUrl = notice.getNotifyInfo().getLogoUrl();
        String pushNotificationKey = PushMessageIdManager.getInstance().buildKey(notice.getReceiveTime(),
                notice.getAction());
        int pushNotificationId = PushMessageIdManager.getInstance().addMessage(notice.getInsertType(), notice.getReceiveTime(),
                notice.getAction());
        // Stores the receive time under a key built from the title and action.
        DbTextHelper.putText(
                DbTextHelper.buildTextKey(notice.getTitle(), notice.getAction()),
                String.valueOf(notice.getReceiveTime()));
        Logger.verbose(TAG, "ShowPushNotification pushNotificationKey:" + pushNotificationKey
                + " pushNotificationId:" + pushNotificationId);
        // Without a logo URL, or when no thumbnail URL can be built from it, a plain notification
        // without an image is shown at once.
        if (imgUrl != null && imgUrl.length() != 0) {
            String url = BitmapUtils.buildThumbnailUrl(null, imgUrl);
            if (null == url || url.length() == 0) {
                NotificationUtil.showPlainPushNotification(pushNotificationKey, pushNotificationId,
                        notice, null);
            } else {
                boolean shouldOverwrite = true;
                // When the loader returns a bitmap, the notification is shown here with it. When
                // it returns null, nothing is shown here, and the only other route is the
                // PushImageFallbackCallback handed to the loader.
                CachedBitmap bmp = ImageLoader.getInstance()
                        .loadImageByUrl(4132, url, pushNotificationKey,
                                8, new PushImageFallbackCallback(
                                        this, notice, pushNotificationKey, pushNotificationId),
                                shouldOverwrite);
                if (bmp != null) {
                    NotificationUtil.showPlainPushNotification(pushNotificationKey, pushNotificationId,
                            notice, bmp.getBitmap());
                }
            }
        } else {
            NotificationUtil.showPlainPushNotification(pushNotificationKey, pushNotificationId,
                    notice, null);
        }
    }

    private void showGameNotification(PushNotice notice) {
        // Game notices need style info, and without it nothing is shown or registered.
        if (notice == null || notice.getNotifyInfo() == null
                || notice.getNotifyInfo().getStyleInfo() == null) {
            return;
        }

        String imgUrl = notice.getNotifyInfo().getStyleInfo().getImgUrl();
        String pushNotificationKey = PushMessageIdManager.getInstance().buildKey(notice.getReceiveTime(),
                notice.getAction());
        int pushNotificationId = PushMessageIdManager.getInstance().addMessage(notice.getInsertType(), notice.getReceiveTime(),
                notice.getAction());
        DbTextHelper.putText(
                DbTextHelper.buildTextKey(notice.getTitle(), notice.getAction()),
                String.valueOf(notice.getReceiveTime()));
        Logger.info(TAG, "showGamePushNotification pushNotificationKey:" + pushNotificationKey
                + " pushNotificationId:" + pushNotificationId);
        // Only styles 0 to 5 are shown. An invalid style returns after the message id has already
        // been registered and the text stored.
        int style = notice.getNotifyInfo().getStyleInfo().getStyleType();
        if (style < 0 || style > 5) {
            // Invalid style.
            return;
        }

        // Without an image URL the notification is shown without a bitmap, except for style 2 on
        // Jelly Bean or later, where nothing is shown.
        if (imgUrl == null || imgUrl.length() == 0) {
            if (!(style == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                NotificationUtil.showPushNotification(notice.getAction(), pushNotificationKey,
                        pushNotificationId, notice, null, null);
            }
            return;
        }

        // buildImageUrl returns null or an empty string for unusable input, and both are handled
        // the same way below.
        String url = buildImageUrl(imgUrl, notice.getNotifyInfo().getStyleInfo().getStyleType(), false);
        if (null == url || url.length() == 0) {
            if (!(style == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                NotificationUtil.showPushNotification(notice.getAction(), pushNotificationKey,
                        pushNotificationId, notice, null, null);
            }
            return;
        }

        boolean shouldOverwrite = true;
        // Style 2 on Jelly Bean or later uses two images. The foreground load carries backUrl in
        // PushTwoStepImageCallback, and only when the foreground bitmap comes back at once is the
        // background requested here with PushImageCallback holding that bitmap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN &&
                style == 2) {
            String backUrl = buildImageUrl(imgUrl, notice.getNotifyInfo().getStyleInfo().getStyleType(), true);
            CachedBitmap bmp = ImageLoader.getInstance()
                    .loadImageByUrl(4132, url, pushNotificationKey,
                            13,
                            new PushTwoStepImageCallback(this, notice, pushNotificationKey,
                                    pushNotificationId, backUrl, pushNotificationKey),
                            shouldOverwrite);
            if (bmp != null) {
                ImageLoader.getInstance().loadImageByUrl(4132,
                        backUrl,
                        pushNotificationKey, 12,
                        new PushImageCallback(
                                this, notice, pushNotificationKey, pushNotificationId,
                                bmp), shouldOverwrite);
            }
        } else {
            // Every other style loads one image and shows the notification here only when the
            // loader returns a bitmap at once.
            CachedBitmap bmp = ImageLoader.getInstance()
                    .loadImageByUrl(4132, url, pushNotificationKey,
                            12, new PushImageFallbackCallback(
                                    this, notice, pushNotificationKey, pushNotificationId),
                            shouldOverwrite);
            if (bmp != null) {

                Logger.info(TAG, "bitmap loaded!");

                NotificationUtil.showPushNotification(notice.getAction(), pushNotificationKey,
                        pushNotificationId, notice, bmp.getBitmap(), null);
            } else {

                Logger.info(TAG, "bitmap not loaded!");
            }
        }
    }

    public static String buildImageUrl(String imgUrl, int style, boolean forBck) {
        // A null input gives null and an empty input gives an empty string, so callers can tell
        // the two cases apart.
        if (imgUrl == null) {
            return null;
        } else if (imgUrl == null || imgUrl.equals("")) {
            return "";
        }
        // The URL string is a list of path segments separated by semicolons. Style 2 needs 6
        // segments, where 0 to 2 are the main image and 3 to 5 the background. Every other style
        // needs 3, and a wrong count returns null.
        String[] segs = imgUrl.split(";");
        if (segs == null || segs.length <= 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer("http://images.example");

        // For style 2, the background set starting at index 3 is used when forBck is true or the
        // device is older than Jelly Bean.
        int tailIndex = 0;
        if (style == 2) {
            if (segs.length != 6) {
                return null;
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN || forBck) {
                tailIndex = 3;
            }
        } else {
            if (segs.length != 3) {
                return null;
            }
        }

        // The screen width picks the offset within the set: 720 or more gives 0, 480 or more gives
        // 1, and 240 or more gives 2. For example, style 2 with forBck true at width 600 uses
        // segs[4].
        if (UiUtil.getScreenWidth() >= 720 && segs.length >= 1) {
            tailIndex += 0;
            if (segs[tailIndex] != null)
                return sb.append(segs[tailIndex]).toString();
            else
                return "";
        } else if (UiUtil.getScreenWidth() >= 480 && segs.length >= 2) {
            tailIndex += 1;
            if (segs[tailIndex] != null)
                return sb.append(segs[tailIndex]).toString();
            else
                return "";
        } else if (UiUtil.getScreenWidth() >= 240 && segs.length >= 3) {
            tailIndex += 2;
            if (segs[tailIndex] != null) {
                return sb.append(segs[tailIndex]).toString();
            } else {
                return "";
            }
        }

        // Screens narrower than 240 get an empty string, which callers treat as having no image.
        return "";
    }

    public boolean isScreenOn2(Context context) {
        // Reports whether the screen is on, using PowerManager.isScreenOn.
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isScreenOn();
    }

    /**
     * Read only by shouldSkipPush, and only when no context is held. In that case the screen
     * counts as on when this is false.
     */
    private boolean foreground = false;

    public boolean getForeground() {
        return foreground;
    }

    public void setForeground(boolean foreground) {
        this.foreground = foreground;
    }

    /**
     * 判断是否立即在通知栏显示
     * @param isOnlyWifi 是否仅Wifi显示
     * @param isSilent false表示屏幕开启下显示;true表示在任何情况下显示
     * @return true表示立即显示通知，false表示存入数据库稍后显示
     */
    private boolean shouldSkipPush(boolean isOnlyWifi, boolean isSilent) {
        // The result is false, meaning store for later, when the notice is Wi-Fi-only and Wi-Fi is
        // off, or when it is not silent and the screen is off. Otherwise it is true, meaning show
        // now.
        boolean isScreenOn;
        if (context == null) {
            isScreenOn = !(getForeground());
        } else {
            isScreenOn = isScreenOn2(context);
        }

        // Worked cases: Wi-Fi-only on mobile data gives false. Not silent with the screen off
        // gives false. Silent and Wi-Fi-only on Wi-Fi with the screen off gives true. Not silent
        // with the screen on and no Wi-Fi restriction gives true.
        if (((isSilent == true || isOnlyWifi == false) &&
                ((isSilent == false && isScreenOn == false)))
                    || (isWifiConnected() == false && isOnlyWifi == true)
                    || (isWifiConnected() == true && isOnlyWifi == true
                        && (isSilent == false && isScreenOn == false))) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows the stored notifications that are still visible. Of the expired records, when there
     * are more than three, the last three are marked as read and the others are deleted.
     */
    final synchronized void showPendingNotifications() {

        ArrayList<PushRecord> needDeleteList = new ArrayList<PushRecord>();
        PushRecord message = null;
        // Loads only records still marked visible, which are the ones handleMessage stored for
        // later display.
        ArrayList<PushRecord> result = (ArrayList<PushRecord>) DbInvokeManager.getInstance()
                .runSql("PushRecordAdapter.QUERY_RECORD_INFO_BY_VISIBLE",
                        String.valueOf(1),
                        SQLType.QUERY, "TABLE_NAME_PUSHRECORDLIST");

        if (result == null || result.size() == 0) {
            return;
        }
        Logger.debug(TAG, "Fetch notifications from db: " + result.size());
        // BeanTimestampComparator fixes the order of the loop below and therefore which expired
        // records count as the last three.
        Collections.sort(result, new BeanTimestampComparator());

        for (Iterator<PushRecord> iterator = result.iterator(); iterator.hasNext(); ) {
            message = iterator.next();
            int actionId = message.getType();
            int displayUsage = message.getDisplayUsage();

            // Records with an action outside 10000 to 10500 are skipped and left in the table.
            if (!(10000 <= actionId
                    && actionId <= 10500)) {
                Logger.info(TAG, "Message is not a valid push message, ignore!");
                continue;
            }
            Logger.verbose(TAG, "getMessage(): " + message.getMessage() + " getEndShowTime: "
                    + message.getEndShowTime() + " System.currentTimeMillis(): "
                    + System.currentTimeMillis());
            // Expired records use the same rule as onMessage, so an end time equal to the show
            // time never expires. They are collected here and handled after the loop.
            if ((message.getEndShowTime() <= System.currentTimeMillis() && message
                    .getEndShowTime() != message.getShowTime())
                    || message.getMessage() == null) {
                needDeleteList.add(message);
                continue;
            }
            // Display type 0 records are skipped and left in the table, so they are never shown
            // from here.
            if (displayUsage == 0) {
                Logger.info(TAG, "Message is only show on the homepage , ignore!");
                continue;
            }
            PushNotice msg = message.toPushItem();
            // Wi-Fi-only records wait in the table until a later call finds Wi-Fi connected.
            if (isWifiConnected() == false && msg.getNotifyInfo().isDelay2g3g() == true) {
                Logger.info(TAG, "Message is only show on the WIFI network , ignore!");
                continue;
            }
            // With notifications disabled, nothing is shown, but the record is still marked read
            // or deleted below, so it will not come back later.
            if (AppConfig.isPushNotification() == false) {
                Logger.info(TAG, "Push setting is not open, ignore!");
            } else {
                if ((10401 <= msg.getAction() && msg
                        .getAction() <= 10500)) {
                    showGameNotification(msg);
                } else {
                    showNotification(msg);
                }
            }
            // Mode 1 display-action records are kept but marked read and invisible. All other
            // shown records are deleted.
            DetailBean detailBean = message.toAppPushInfo();
            if (PushService.isDisplayAction(msg.getAction())
                    && detailBean.getMode() == 1) {
                message.setIsreadTime(System.currentTimeMillis());
                message.setVisible(0);
                DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
                        message, SQLType.UPDATA,
                        "TABLE_NAME_PUSHRECORDLIST");
            } else {
                PushRecordManager.getInstance().deleteRecord(message.getType(), String.valueOf(message.getTimestamp()));
            }
        }

        // Three or fewer expired records are left untouched. With five expired, indices 4, 3 and 2
        // are marked read and invisible, and indices 1 and 0 are deleted.
        if (needDeleteList.size() > 3) {
            for (int i = needDeleteList.size() - 1; i >= 0; i--) {
                message = needDeleteList.get(i);
                if (i >= needDeleteList.size() - 3) {
                    message.setIsreadTime(System.currentTimeMillis());
                    message.setVisible(0);
                    DbInvokeManager.getInstance().runSql("PushRecordAdapter.UPDATE_RECORD_INFO_BY_TYPE_AND_CREATETIME",
                            message, SQLType.UPDATA,
                            "TABLE_NAME_PUSHRECORDLIST");
                } else {
                    PushRecordManager.getInstance().deleteRecord(message.getType(), String.valueOf(message.getTimestamp()));
                }
            }
        }
    }
}
