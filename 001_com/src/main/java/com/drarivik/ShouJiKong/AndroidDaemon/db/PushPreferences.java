/*
 * Keeps push-related settings in the private "pushpreferences" file: typed get and set helpers,
 * per-message timestamps indexed by a semicolon-joined key list, daily report checks, and
 * thresholds that are also passed to AppUpgradeManager2. init must run before any other method,
 * because prefs is null until then and only getLongOrNegOne checks for that. getBoolean defaults
 * to true, unlike AppConfig's false, so an unset flag such as isUploadLocation reads as on.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class PushPreferences
{
    private static SharedPreferences prefs;
    
    static {
        PushPreferences.prefs = null;
    }
    
    public static void init() {
        // Opened once here and cached; every setter below commits synchronously.
        PushPreferences.prefs = DaemonApplication.mContext.getSharedPreferences("pushpreferences", Context.MODE_PRIVATE);
    }
    
    public static void setLong(final String key, final long value) {
        PushPreferences.prefs.edit().putLong(key, value).commit();
    }
    
    public static void setBoolean(final String key, final Boolean value) {
        PushPreferences.prefs.edit().putBoolean(key, value).commit();
    }
    
    public static void setInteger(final String key, final Integer value) {
        PushPreferences.prefs.edit().putInt(key, value).commit();
    }
    
    public static void setString(final String key, final String value) {
        PushPreferences.prefs.edit().putString(key, value).commit();
    }
    
    public static String getString(final String key) {
        return PushPreferences.prefs.getString(key, "");
    }
    
    public static int getInt(final String key) {
        return PushPreferences.prefs.getInt(key, 0);
    }
    
    public static long getLong(final String key) {
        return PushPreferences.prefs.getLong(key, 0L);
    }
    
    public static long getLongOrNegOne(final String key) {
        // Returns -1 both when init has not run and when the key is unset, so an unset id can be
        // told apart from a stored 0.
        return (PushPreferences.prefs != null) ? PushPreferences.prefs.getLong(key, -1L) : -1L;
    }
    
    public static boolean getBoolean(final String key) {
        return PushPreferences.prefs.getBoolean(key, true);
    }
    
    public static void removeKey(final String key) {
        PushPreferences.prefs.edit().remove(key).commit();
    }
    
    public static List<String> getPushMessageKeys() {
        // Splits the stored list on ';' and drops empty pieces, so the trailing ';' that
        // savePushMessageKeys writes yields no empty key. An unset list gives an empty list.
        final List<String> list = new LinkedList<String>();
        final String list_str = getString("pushMessageKeys");
        if (list_str != null && list_str.length() > 0) {
            final String[] arr = list_str.split(";");
            if (arr != null && arr.length > 0) {
                final String[] array;
                final int length = (array = arr).length;
                for (int i = 0; i < length; ++i) {
                    final String key = array[i];
                    if (key != null) {
                        if (key.length() > 0) {
                            list.add(key);
                        }
                    }
                }
            }
        }
        return list;
    }
    
    /**
     * Leaves out keys whose stored time is missing or not positive, since getLong reads an unset
     * key as 0.
     */
    public static HashMap<String, Long> getPushMessageTimes(final List<String> keys) {
        final HashMap<String, Long> map = new HashMap<String, Long>();
        if (keys != null && keys.size() > 0) {
            for (final String key : keys) {
                if (key != null) {
                    if (key.length() > 0) {
                        final long time = getLong(key);
                        if (time <= 0L) {
                            continue;
                        }
                        map.put(key, time);
                    }
                }
            }
        }
        return map;
    }
    
    // Keeps at most the 10 newest keys with a positive time; the rest are removed.
    public static void savePushMessageKeys(final List<String> keys, final HashMap<String, Long> times) {
        // Walks the list from last to first, so the last ten valid entries are kept, and writes
        // them to the key list in that reversed order. Example: twelve keys a to l, all with
        // times, keep l, k, ..., c as "l;k;...;c;" and remove b and a. A key without a positive
        // time is removed and does not count toward the ten. A null list or map leaves everything
        // unchanged.
        if (keys != null && times != null) {
            int size = 0;
            final StringBuilder builder = new StringBuilder();
            for (int i = keys.size() - 1; i >= 0; --i) {
                final String key = keys.get(i);
                if (key != null) {
                    if (key.length() > 0) {
                        if (size >= 10) {
                            removeKey(key);
                        }
                        else {
                            final Long time = times.get(key);
                            if (time != null && time > 0L) {
                                setLong(key, time);
                                builder.append(String.valueOf(key) + ";");
                                ++size;
                            }
                            else {
                                removeKey(key);
                            }
                        }
                    }
                }
            }
            setString("pushMessageKeys", builder.toString());
        }
    }
    
    public static void recordAppPushInfoReport() {
        setLong("appPushInfoReportTime", System.currentTimeMillis());
    }
    
    /**
     * Same-date test on DAY_OF_MONTH, MONTH and YEAR (fields 5, 2, 1); a never-stamped 0 reads as
     * not today.
     */
    public static boolean isAppPushInfoReportedToday() {
        final long nowTime = System.currentTimeMillis();
        final Calendar nowCalendar = Calendar.getInstance(Locale.CHINESE);
        nowCalendar.setTimeInMillis(nowTime);
        final long lastReportTime = getLong("appPushInfoReportTime");
        final Calendar lastCalendar = Calendar.getInstance(Locale.CHINESE);
        lastCalendar.setTimeInMillis(lastReportTime);
        return nowCalendar.get(5) == lastCalendar.get(5) && nowCalendar.get(2) == lastCalendar.get(2) && nowCalendar.get(1) == lastCalendar.get(1);
    }
    
    /**
     * Same test as isAppPushInfoReportedToday, applied to locationReportTime.
     */
    public static boolean isLocationReportedToday() {
        final long nowTime = System.currentTimeMillis();
        final Calendar nowCalendar = Calendar.getInstance(Locale.CHINESE);
        nowCalendar.setTimeInMillis(nowTime);
        final long lastReportTime = getLong("locationReportTime");
        final Calendar lastCalendar = Calendar.getInstance(Locale.CHINESE);
        lastCalendar.setTimeInMillis(lastReportTime);
        return nowCalendar.get(5) == lastCalendar.get(5) && nowCalendar.get(2) == lastCalendar.get(2) && nowCalendar.get(1) == lastCalendar.get(1);
    }
    
    public static void setStartPushForGprs(final boolean isPush) {
        setBoolean("isStartPushForGprs", isPush);
    }
    
    public static void setUploadLocation(final boolean uploadLocation) {
        setBoolean("isUploadLocation", uploadLocation);
    }
    
    public static boolean isUploadLocation() {
        return getBoolean("isUploadLocation");
    }
    
    public static int getPushSingleAppPca() {
        return getInt("pushSingleAppPCA");
    }
    
    public static void setPushSingleAppPca(final int pushSingleAppPCA) {
        setInteger("pushSingleAppPCA", pushSingleAppPCA);
    }
    
    public static int getUpgradeSuperAppPca() {
        return getInt("upgradeSuperAppPCA");
    }
    
    /**
     * Stores the value first, then passes the same value to the AppUpgradeManager2 singleton;
     * setUpgradeAppListPca follows the same two steps for the list value.
     */
    public static void setUpgradeSuperAppPca(final int pushUpgradeSuperAppPCA) {
        setInteger("upgradeSuperAppPCA", pushUpgradeSuperAppPCA);
        AppUpgradeManager2.getInstance().setSuperAppPCA(pushUpgradeSuperAppPCA);
    }
    
    public static int getUpgradeAppListPca() {
        return getInt("upgradeAppListPCA");
    }
    
    public static void setUpgradeAppListPca(final int pushUpgradeAppListPCA) {
        setInteger("upgradeAppListPCA", pushUpgradeAppListPCA);
        AppUpgradeManager2.getInstance().setAppListPCA(pushUpgradeAppListPCA);
    }
    
    public static long getMaxPrivateMid() {
        // Returns -1 until a value is stored; getMaxPublicMid behaves the same way.
        return getLongOrNegOne("maxprivatemid");
    }
    
    public static void setMaxPrivateMid(final long maxprivatemid) {
        setLong("maxprivatemid", maxprivatemid);
    }
    
    public static long getMaxPublicMid() {
        return getLongOrNegOne("maxpublicmid");
    }
    
    public static void setMaxPublicMid(final long maxpublicmid) {
        setLong("maxpublicmid", maxpublicmid);
    }
    
    public static String getPushServerAddress() {
        // Falls back to a built-in default server address when none is stored; there is no null
        // check on prefs here.
        return PushPreferences.prefs.getString("pushserveraddress", "http://push.daemon.example:11080");
    }
}
