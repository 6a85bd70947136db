/*
 * Stores app-wide flags and timestamps in the private preference file "common_preference_name"
 * through a PreferenceHelper subclass. There is a single instance, created lazily on first
 * getInstance from the application context. Every setter writes its value and then calls commit
 * straight away. The checkFirst methods read a flag that defaults to true and turn it off, so each
 * returns true only the first time it is called.
 */
package com.drarivik.transfer.transfer.prefs;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.PreferenceHelper;

public class CommonPrefs extends PreferenceHelper {
    private static CommonPrefs instance = null;
    /**
     * Creates the instance on first call, using KApplication.getInstance() as the context; later
     * calls return the same object.
     */
    public static CommonPrefs getInstance() {
        if(instance == null) {
            instance = new CommonPrefs();
        }
        return instance;
    }

    private CommonPrefs() {
        super(KApplication.getInstance(), "common_preference_name", Context.MODE_PRIVATE);
    }

    public static final String KEY_CHECK_NOTIFY_UPDATE_INTERVAL = "key_check_notify_update_interval";
    public void setCheckNotifyInterval(int seconds){
        this.putInt(KEY_CHECK_NOTIFY_UPDATE_INTERVAL, seconds);
        this.commit();
    }

    public static final String KEY_FIRST_ENTER_MAIN = "key_first_enter_main";
    /**
     * Returns true only the first time. That call finds the default true and stores false, so
     * every later call, including after a restart, reads false.
     */
    public boolean checkFirstEnterMain() {
        boolean first = this.getBoolean(KEY_FIRST_ENTER_MAIN, true);
        if(first) {
            this.putBoolean(KEY_FIRST_ENTER_MAIN, false);
            this.commit();
        }
        return first;
    }

    private static final String KEY_FIRST_LAN_SCAN = "key_first_lan_scan";
    /**
     * Uses the same one-shot pattern as checkFirstEnterMain, with its own key.
     */
    public boolean checkFirstLanScan() {
        boolean first = this.getBoolean(KEY_FIRST_LAN_SCAN, true);
        if(first) {
            this.putBoolean(KEY_FIRST_LAN_SCAN, false);
            this.commit();
        }
        return first;
    }

    private static final String KEY_STORED_PC_SSID = "key_stored_pc_ssid";
    /**
     * Returns an empty string when nothing has been stored.
     */
    public String getStoredPcSsid() {
        return this.getString(KEY_STORED_PC_SSID, "");
    }

    private static final String KEY_STORED_PC_IP = "key_stored_pc_ip";
    public String getStoredPcIp() {
        return this.getString(KEY_STORED_PC_IP, "");
    }

    private final String LAST_NOTIFY_UNEXPORT_MEDIA = "last_notify_unexport_media";
    public void setLastNotifyUnexportMedia(long time) {
        this.putLong(LAST_NOTIFY_UNEXPORT_MEDIA, time);
        this.commit();
    }

    public void setMainActivityRunning(boolean running) {
        this.putBoolean("main_activity_running", running);
        this.commit();
    }

    private final String PREFERENCE_NAME_HAS_ENTER_MAIN = "has_enter_main_activity";
    public void setHasEnterMainActivity(boolean has) {
        this.putBoolean(PREFERENCE_NAME_HAS_ENTER_MAIN, has);
        this.commit();
    }

    public static final String KEY_NO_PC_FOUND_QQ_DLG = "key_has_show_no_pc_found_qq_dlg";
    public void markNoPcFoundQqDlgShown() {
        this.putBoolean(KEY_NO_PC_FOUND_QQ_DLG, true);
        this.commit();
    }

    public boolean hasShownNoPcFoundQqDlg() {
        return this.getBoolean(KEY_NO_PC_FOUND_QQ_DLG, false);
    }

    /**
     * Stores the time under the base key plus "_" plus the given key, so "wifi" becomes
     * "key_last_bg_discovery_time_wifi". A null or empty key writes nothing.
     */
    public void setLastBgDiscoveryTime(String key, long time) {
        if ( ! TextUtils.isEmpty(key)) {
            this.putLong(KEY_LAST_BG_DISCOVERY_TIME + "_" + key, time);
            this.commit();
        }
    }

    public final static String KEY_LAST_BG_DISCOVERY_TIME = "key_last_bg_discovery_time";
    /**
     * Reads the same combined key. It gives -1 both when the key is empty and when no time has
     * been stored for it.
     */
    public long getLastBgDiscoveryTime(String key) {
        if ( ! TextUtils.isEmpty(key)) {
            return this.getLong(KEY_LAST_BG_DISCOVERY_TIME + "_" + key, -1);
        } else {
            return -1;// Default value
        }
    }

    private final static String KEY_WAKE_UP_SETTING_CHANNEL_NUMBER = "key_wake_up_setting_channel_number";
    /**
     * Joins the channels with commas, so {"1","6"} is stored as "1,6". A null or empty array
     * stores an empty string, which overwrites any earlier list.
     */
    public void setWakeUpChannelNumbers(String[] channels){
        String value = "";
        if (channels != null && channels.length > 0){
            value = TextUtils.join(",", channels);
        }
        this.putString(KEY_WAKE_UP_SETTING_CHANNEL_NUMBER, value);
        this.commit();
    }

    private final static String KEY_WAKE_UP_SETTING_FIRST_OPEN = "key_wake_up_setting_first_open";
    public void setWakeUpFirstOpen(int state){
        this.putInt(KEY_WAKE_UP_SETTING_FIRST_OPEN, state);
        this.commit();
    }

    private final static String KEY_WAKE_UP_SETTING_FORCE_OPEN = "key_wake_up_setting_force_open";
    public void setWakeUpForceOpen(int state){
        this.putInt(KEY_WAKE_UP_SETTING_FORCE_OPEN, state);
        this.commit();
    }

    private final static String KEY_WAKE_UP_SETTING_CHECK_DELAY = "key_wake_up_setting_check_delay";
    public void setWakeUpCheckDelay(int delay){
        this.putInt(KEY_WAKE_UP_SETTING_CHECK_DELAY, delay);
        this.commit();
    }

    private final static String KEY_WAKE_UP_SETTING_NOTIFY_PERMANENT = "key_wake_up_setting_notify_permanent";
    public void setWakeUpNotifyPermanent(int permanent){
        this.putInt(KEY_WAKE_UP_SETTING_NOTIFY_PERMANENT, permanent);
        this.commit();
    }

    public final static String KEY_HAS_AWAKE_MAIN_ACTIVITY = "key_has_awake_main_activity";
    public void setHasAwakeMainActivity(boolean hasAwake){
        this.putBoolean(KEY_HAS_AWAKE_MAIN_ACTIVITY, hasAwake);
        this.commit();
    }
}
