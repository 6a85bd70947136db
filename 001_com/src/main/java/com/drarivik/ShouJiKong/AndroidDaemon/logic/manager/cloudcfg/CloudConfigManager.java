/*
 * Fetches a JSON config over GET, stores its notification settings, and keeps that fetch running
 * about once a day. registerNetworkListener compares the stored last pull time with now and
 * requests at once if a day has passed. It then sets a daily repeating alarm whose broadcast
 * reaches UpdateCloudConfigReceiver, which calls requestCloudConfigIfOnline again, and registers a
 * connectivity receiver. Each request stamps the pull time in onRequestStart; parseResponse
 * extracts the "data" object, and onResponse copies its known keys into CloudConfigPrefs. The
 * receivers live in static fields shared across calls, and unregisterReceivers undoes the
 * registration and cancels the alarm.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.cloudcfg;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.NetworkTask;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取云配置数据请求
 */
public class CloudConfigManager extends NetworkTask {

    /**
     * The alarm's PendingIntent, the receiver's IntentFilter and UpdateCloudConfigReceiver's check
     * all use this action, and all three must match for the daily update to fire.
     */
    public static final String UPDATE_CLOUD_CFG_ACTION = "com.cleanmaster.security_cn.action.update_cloud_cfg";

    /**
     * Static so unregisterReceivers can reach the instances registered earlier; the network
     * receiver is created once and then reused.
     */
    private static NetworkChangeReciver networkReceiver = null;
    private static UpdateCloudConfigReceiver updateReceiver = null;

    /**
     * Does nothing when offline, which leaves the update to a later trigger.
     */
    public static void requestCloudConfigIfOnline(Context context) {
        if (NetworkUtils.isNetworkAvailable(context)) {
            CloudConfigManager manager = new CloudConfigManager();
            manager.request(null, false, 0, null);
        }
    }

    /**
     * Requests at once only when a pull is overdue. It then schedules the alarm and registers the
     * connectivity receiver every time, online or not.
     */
    public static void registerNetworkListener(Context context) {
        Pair<Long, Boolean> timePair = getNextUpdateTime();
        if (timePair.second) {
            requestCloudConfigIfOnline(context);
        }
        long nextUpdateTime = timePair.first.longValue();
        scheduleUpdateAlarm(context, nextUpdateTime);
        IntentFilter iFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (null == networkReceiver) {
            networkReceiver = new NetworkChangeReciver();
        }
        context.registerReceiver(networkReceiver, iFilter);
    }

    /**
     * Registers a fresh receiver for the alarm action, then schedules an inexact repeating
     * RTC_WAKEUP alarm that is first due at nextUpdateTime and repeats every day.
     */
    private static void scheduleUpdateAlarm(Context context, long nextUpdateTime) {
        IntentFilter iFilter = new IntentFilter(UPDATE_CLOUD_CFG_ACTION);
        updateReceiver = new UpdateCloudConfigReceiver();
        if (updateReceiver != null) {
            context.registerReceiver(updateReceiver, iFilter);
            // cancelUpdateAlarm looks up request code 1 with this same action. FLAG_CANCEL_CURRENT
            // cancels any matching pending intent from an earlier call before this one is created.
            PendingIntent sender = PendingIntent.getBroadcast(context, 1, new Intent(UPDATE_CLOUD_CFG_ACTION), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            try {
                // An exception from the alarm service is caught and dropped, so this method still
                // returns normally.
                am.setInexactRepeating(AlarmManager.RTC_WAKEUP, nextUpdateTime, DateUtils.DAY_IN_MILLIS, sender);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the due time and whether a pull is overdue. The due time is the last pull plus one
     * day; if that is less than 10 ms ahead, it becomes now plus one day and the flag is set.
     * Example: a last pull 30 hours ago puts the due time six hours in the past, so the flag is
     * true and the alarm starts 24 hours from now. A last pull 2 hours ago gives a due time 22
     * hours ahead and false.
     */
    private static Pair<Long, Boolean> getNextUpdateTime() {
        boolean needRetryNow = false;
        long nextUpdateTime = CloudConfigPrefs.getLastPullTime() + DateUtils.DAY_IN_MILLIS;
        long currentTimeMillis = System.currentTimeMillis();
        if (nextUpdateTime < currentTimeMillis + 10L) {
            nextUpdateTime = currentTimeMillis + DateUtils.DAY_IN_MILLIS;
            needRetryNow = true;
        }
        return Pair.create(nextUpdateTime, needRetryNow);
    }

    /**
     * Unregisters the alarm receiver and the connectivity receiver if they were created, then
     * cancels the alarm.
     */
    public static void unregisterReceivers(Context context) {
        // 取消定时任务的广播接收器
        if (null != updateReceiver) {
            context.unregisterReceiver(updateReceiver);
            updateReceiver = null;
        }
        // 取消注册的网络变化广播接收器
        if (null != networkReceiver) {
            context.unregisterReceiver(networkReceiver);
        }
        cancelUpdateAlarm(context);
    }

    private static void cancelUpdateAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching pending intent exists, so cancel runs only
        // for one that scheduleUpdateAlarm made with the same request code and action.
        PendingIntent sender = PendingIntent.getBroadcast(context, 1, new Intent(UPDATE_CLOUD_CFG_ACTION), PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (null != sender) {
            am.cancel(sender);
        }
    }

    /**
     * The last pull time is stamped in this start hook rather than in onResponse, so the stamp
     * does not depend on what the response contains.
     */
    @Override
    protected void onRequestStart() {
        CloudConfigPrefs.isFirstStart();
        CloudConfigPrefs.setLastPullTime(System.currentTimeMillis());
    }

    @Override
    public String getUrl() {
        // The host comes from the sjk.cloudcfg.host system property or a default, and the path is
        // appended directly, so an overriding host must end with a slash.
        return  System.getProperty("sjk.cloudcfg.host", "http://config.example/") + "cms/config/notify_test.json";
    }

    /**
     * Hands the finished response straight to onResponse.
     */
    @Override
    protected void onPostExecute(Response result) {
        onResponse(result);
    }

    @Override
    public boolean isPostRequest() {
        return false;
    }

    @Override
    public int getReadTimeout() {
        return 20000;
    }

    @Override
    public String getPostBody() {
        return null;
    }

    @Override
    public boolean shouldCache() {
        return false;
    }

    @Override
    public int getConnectTimeout() {
        return 20000;
    }
    
    /**
     * Yields the nested "data" object only for a non-null, online response with error code 0 and
     * non-empty content. Every other case yields null, including JSON that fails to parse or has
     * no "data" object.
     */
    @Override
    public Object parseResponse(Response response, boolean online) {
        JSONObject jsonData = null;
        if (null != response && online && response.getErrorCode() == 0) {
            String data = response.getContent();
            if (!TextUtils.isEmpty(data)) {
                try {
                    jsonData = new JSONObject(data).getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return jsonData;
    }

    /**
     * Casts the result to JSONObject, so it relies on the result being what parseResponse returns.
     * Each key is optional and is written only when present. One getInt failure jumps to the catch
     * and skips the later keys: for example, a non-numeric max_count leaves time_interval
     * unwritten.
     */
    @Override
    protected void onResponse(Response jsonData) {
        if ((jsonData != null) && (jsonData.getResult() != null)) {
            JSONObject jsonObject = (JSONObject) jsonData.getResult();
            try {
                if (jsonObject.has("enable")) {
                    // Any nonzero number enables the notification: 0 gives false, while 1 or 2
                    // give true.
                    boolean isNotifyUpdateApp = jsonObject.getInt("enable") != 0;
                    CloudConfigPrefs.setNotifyUpdateEnabled(isNotifyUpdateApp);
                }
                if (jsonObject.has("max_count")) {
                    int maxCount = jsonObject.getInt("max_count");
                    CloudConfigPrefs.setMaxNotifyCount(maxCount);
                }
                if (jsonObject.has("time_interval")) {
                    int timeInterval = jsonObject.getInt("time_interval");
                    CloudConfigPrefs.setNotifyInterval(timeInterval);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public int getRequestType() {
        return 1;
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

}
