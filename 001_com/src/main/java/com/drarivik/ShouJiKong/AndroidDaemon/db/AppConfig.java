/*
 * Wraps one shared preferences file in static typed getters and setters, and builds small policy
 * checks on top of it: a daily report limit, once-a-day report checks, first-call-only tip flags,
 * a remembered random data source and a patch size limit. Every write goes through
 * AppMarketPreferences' cached editor and commits synchronously, while every read reopens the file
 * through that class. The static prefs field stays null until init runs, so init must be called
 * first. Only setPushNotification, isPushNotification, getSpoilEndTime, setNeedGZip and
 * setDbcomptVersion check for null; the rest would throw NullPointerException before init.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.db;

import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AppConfig
{
    /**
     * Null until init; shared by every static method here.
     */
    private static AppMarketPreferences prefs;
    
    static {
        AppConfig.prefs = null;
    }
    
    /**
     * Creates the preferences wrapper and resets the four media-transfer flags to false, so each
     * later call to init clears them again.
     */
    public static void init() {
        AppConfig.prefs = new AppMarketPreferences();
        setBoolean("firstMediaTransferDone", Boolean.valueOf(false));
        setBoolean("newMediaTransferDone", Boolean.valueOf(false));
        setBoolean("newMediaTransferDoneSub", Boolean.valueOf(false));
        setBoolean("showMediaTransferDone", Boolean.valueOf(false));
    }
    
    public static void setLong(final String key, final long value) {
        AppConfig.prefs.getEditor().putLong(key, value).commit();
    }
    
    public static void setBoolean(final String key, final Boolean value) {
        AppConfig.prefs.getEditor().putBoolean(key, value).commit();
    }
    
    public static void setInteger(final String key, final Integer value) {
        AppConfig.prefs.getEditor().putInt(key, value).commit();
    }
    
    public static void setString(final String key, final String value) {
        AppConfig.prefs.getEditor().putString(key, value).commit();
    }
    
    /**
     * A missing key reads as the empty string; getInt, getLong and getBoolean likewise fall back
     * to 0, 0L and false.
     */
    public static String getString(final String key) {
        return AppConfig.prefs.getString2(key, "");
    }
    
    public static int getInt(final String key) {
        return AppConfig.prefs.getInt2(key, 0);
    }
    
    public static void setInt(final String key, final int value) {
        AppConfig.prefs.getEditor().putInt(key, value).commit();
    }
    
    public static long getLong(final String key) {
        return AppConfig.prefs.getLong2(key, 0L);
    }

    public static void setLong2(String key, long value) {
        AppConfig.prefs.getEditor().putLong(key, value).commit();
    }

    public static boolean getBoolean(final String key) {
        return AppConfig.prefs.getBoolean2(key, false);
    }
    
    /**
     * Primitive overload. setBoolean(String, Boolean) unboxes its argument, so a null Boolean
     * passed there throws NullPointerException.
     */
    public static void setBoolean(final String key, final boolean value) {
        AppConfig.prefs.getEditor().putBoolean(key, value).commit();
    }
    
    // Limited when reported within the last two hours today, or already twice today.
    public static boolean isAcReportLimited() {
        boolean result = false;
        long lastAcReportTime = getLong("ac_report_time");
        long currentTime = System.currentTimeMillis();
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINESE);
        currentCalendar.setTimeInMillis(currentTime);
        final Calendar lastCalendar = Calendar.getInstance(Locale.CHINESE);
        lastCalendar.setTimeInMillis(lastAcReportTime);
        
        // Same-date test on Calendar fields 5, 2 and 1 (DAY_OF_MONTH, MONTH, YEAR) in the default
        // time zone; the locale does not change the date. A never-stamped time of 0 falls on the
        // epoch date, so it counts as a new day.
        if (currentCalendar.get(5) == lastCalendar.get(5) 
        	&& currentCalendar.get(2) == lastCalendar.get(2) 
        	&& currentCalendar.get(1) == lastCalendar.get(1)) {
            
        	// The limit is two hours in milliseconds (7,200,000). Example: last report 09:00 and
        	// now 10:30 is under two hours, so limited. At 11:30 with a count of 1 it is not
        	// limited; with a count of 2 it is.
        	if (Math.abs(currentTime - lastAcReportTime) >= 2 * 60 * 1000 * 60) {
                final long acReportCount = getLong("ac_report_count");
                
                if (acReportCount >= 2L) {
                    result = true;
                    return result;
                }
                else {
                    return result;
                }
            }
            else {
                result = true;
                return result;
            }
        }
        else {
            // The daily count is reset here as a side effect of the check, not in recordAcReport,
            // so a new day starts at 0 only once this method has run.
            setLong("ac_report_count", 0L);
            return result;
        }
    }
    
    /**
     * Stamps the current time and adds one to the day's count; the reset to 0 on a new day happens
     * in isAcReportLimited.
     */
    public static void recordAcReport() {
    	long currentTime = System.currentTimeMillis();
    	
        setLong("ac_report_time", currentTime);
        setLong("ac_report_count", getLong("ac_report_count") + 1L);
    }
    
    /**
     * True only when the stored time falls on today's date; a never-recorded 0 gives false.
     */
    public static boolean isJingpinReportedToday() {
        long lastReportTime = getLong("jingpin_report_time");
        long currentTime = System.currentTimeMillis();
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINESE);
        currentCalendar.setTimeInMillis(currentTime);
        Calendar lastCalendar = Calendar.getInstance(Locale.CHINESE);
        lastCalendar.setTimeInMillis(lastReportTime);
        
        return (currentCalendar.get(5) == lastCalendar.get(5) && currentCalendar.get(2) == lastCalendar.get(2)
        	&& currentCalendar.get(1) == lastCalendar.get(1));
    }
    
    public static void recordJingpinReport() {
    	long currentTime = System.currentTimeMillis();
    	setLong("jingpin_report_time", currentTime);
    }
    
    public static void setPopTime(final long pop_time) {
        setLong("pop_time", pop_time);
    }
    
    /**
     * Defaults to true when never set, unlike getBoolean's false default.
     */
    public static boolean isImgDisplayEnabled() {
        return AppConfig.prefs.getBoolean2("img_display", true);
    }
    
    /**
     * Running total: each call adds to the stored sum.
     */
    public static void addCutDownFlow(final long cutDownFlow) {
        final long cut_flow = getLong("cut_down_flow") + cutDownFlow;
        setLong("cut_down_flow", cut_flow);
    }
    
    public static long getCutDownFlow() {
        return getLong("cut_down_flow");
    }
    
    public static long getHomeSelfUpdateTime() {
        return AppConfig.prefs.getLong2("home_self_update_time", 0L);
    }
    
    public static void setHomeSelfUpdateTime(final long homeSelfUpdateTime) {
        setLong("home_self_update_time", homeSelfUpdateTime);
    }
    
    /**
     * Same date test as isJingpinReportedToday, applied to the home self-update time.
     */
    public static boolean isHomeSelfUpdateToday() {
        final long lastReportTime = getHomeSelfUpdateTime();
        final long currentTime = System.currentTimeMillis();
        final Calendar currentCalendar = Calendar.getInstance(Locale.CHINESE);
        currentCalendar.setTimeInMillis(currentTime);
        final Calendar lastCalendar = Calendar.getInstance(Locale.CHINESE);
        lastCalendar.setTimeInMillis(lastReportTime);
        return currentCalendar.get(5) == lastCalendar.get(5) && currentCalendar.get(2) == lastCalendar.get(2) && currentCalendar.get(1) == lastCalendar.get(1);
    }
    
    private static void setPopRootTips(final long pop_root_tips) {
        setLong("pop_root_tips", pop_root_tips);
    }
    
    /**
     * Writes the current time on every call before returning, so only the very first call (stored
     * value still 0) returns true and every later call returns false.
     */
    public static boolean shouldShowRootTips() {
        final long pop_root_tips = getLong("pop_root_tips");
        final long currentTime = System.currentTimeMillis();
        setPopRootTips(currentTime);
        return 0L == pop_root_tips;
    }
    
    private static void setPopRootTipsOnekey(final long pop_root_tips_onekey) {
        setLong("pop_root_tips_onekey", pop_root_tips_onekey);
    }
    
    /**
     * Same first-call-only pattern, with its own key.
     */
    public static boolean shouldShowRootTipsOnekey() {
        final long pop_root_tips_onekey = getLong("pop_root_tips_onekey");
        final long currentTime = System.currentTimeMillis();
        setPopRootTipsOnekey(currentTime);
        return 0L == pop_root_tips_onekey;
    }
    
    private static void setPopAutoUninstallTips(final long pop_auto_uninstall_tips) {
        setLong("pop_auto_uninstall_tips", pop_auto_uninstall_tips);
    }
    
    /**
     * Same first-call-only pattern; the stamp is written whether or not the tip is then shown.
     */
    public static boolean shouldShowAutoUninstallTips() {
        final long pop_auto_uninstall_tips = getLong("pop_auto_uninstall_tips");
        final long currentTime = System.currentTimeMillis();
        setPopAutoUninstallTips(currentTime);
        return 0L == pop_auto_uninstall_tips;
    }
    
    private static void setPopAutoUninstallTipsBatch(final long pop_auto_uninstall_tips_batch) {
        setLong("pop_auto_uninstall_tips_batch", pop_auto_uninstall_tips_batch);
    }
    
    /**
     * Same first-call-only pattern, separate from the single-app tip above.
     */
    public static boolean shouldShowAutoUninstallTipsBatch() {
        final long pop_auto_uninstall_tips_batch = getLong("pop_auto_uninstall_tips_batch");
        final long currentTime = System.currentTimeMillis();
        setPopAutoUninstallTipsBatch(currentTime);
        return 0L == pop_auto_uninstall_tips_batch;
    }
    
    public static void setGetRoot(final boolean isGetRoot) {
        setBoolean("get_root", Boolean.valueOf(isGetRoot));
    }
    
    public static boolean isGetRoot() {
        return getBoolean("get_root");
    }
    
    /**
     * Whether the market installs finished downloads by itself through root: the settings page's
     * root switch ("get_root"), on once root was granted to the market.
     */
    public static boolean isAutoInstallEnabled() {
        return isGetRoot();
    }

    /** Whether installing through root is held back for now ("install_paused"; off unless set). */
    public static boolean isInstallPaused() {
        return getBoolean("install_paused");
    }
    
    public static void setGetPushinfo(final boolean isGetPushinfo) {
        setBoolean("get_pushinfo", Boolean.valueOf(isGetPushinfo));
    }
    
    public static boolean isGetPushinfo() {
        return getBoolean("get_pushinfo");
    }
    
    public static void setDeleteApkAfterSetup(final boolean deleteApk) {
        setBoolean("delete_apk_after_setup", Boolean.valueOf(deleteApk));
    }
    
    /**
     * Defaults to true when never set.
     */
    public static boolean isDeleteApkAfterSetup() {
        return AppConfig.prefs.getBoolean2("delete_apk_after_setup", true);
    }
    
    /**
     * Takes megabytes and stores bytes. Example: 30 is stored as 30*1024*1024 = 31457280. A value
     * of 20 or less is ignored.
     */
    public static void setMaxPatchSize(final int maxPatchSize) {
        if (maxPatchSize > 20 && maxPatchSize != getMaxPatchSize()) {
            setLong("maxPatchSize", maxPatchSize * 1024 * 1024);
        }
    }
    
    // Defaults to 20 MB.
    public static long getMaxPatchSize() {
        // Any stored value of 20 or less, including the unset 0, yields 20971520, which is
        // 20*1024*1024.
        return (getLong("maxPatchSize") <= 20L) ? 20971520L : getLong("maxPatchSize");
    }
    
    public static void setPushNotification(final boolean isPush) {
        if (AppConfig.prefs != null) {
            AppConfig.prefs.getEditor().putBoolean("ispushnotification", isPush).commit();
        }
    }
    
    public static boolean isPushNotification() {
        // Returns false, not the true default, when init has not run.
        return (AppConfig.prefs != null) ? AppConfig.prefs.getBoolean2("ispushnotification", true) : false;
    }
    
    public static long getSpoilEndTime() {
        // Returns 0 when init has not run or the key is unset.
        return (AppConfig.prefs != null) ? AppConfig.prefs.getLong2("spoilendtime", 0L) : 0L;
    }
    
    // Picks a data source once (2 with 80% chance, else 1) and remembers it.
    public static boolean resolveDataSource() {
        // The return value means "source is 1". Unset (0) or any value other than 1 or 2 falls
        // into default, which draws 0 to 99 and stores 2 for draws under 80, else 1. Example: a
        // draw of 42 stores 2 and returns false; a draw of 91 stores 1 and returns true. Later
        // calls return the stored choice without drawing.
        switch (getInt("data_source")) {
            default: {
                if (new Random().nextInt(100) < 80) {
                    setInteger("data_source", 2);
                    return false;
                }
                setInteger("data_source", 1);
                return true;
            }
            case 1: {
                return true;
            }
            case 2: {
                return false;
            }
        }
    }
    
    /**
     * An unset value reads as 0, so any nonzero mainVersion counts as changed until setMainVersion
     * stores it.
     */
    public static boolean isMainVersionChanged(final long mainVersion) {
        final long oldVersion = getLong("mainversion");
        return oldVersion != mainVersion;
    }
    
    public static void setMainVersion(final long mainVersion) {
        setLong("mainversion", mainVersion);
    }
    
    public static void setNeedGZip(final boolean isNeed) {
        if (AppConfig.prefs != null) {
            AppConfig.prefs.getEditor().putBoolean("isNeedGZip", isNeed).commit();
        }
    }
    
    public static boolean isNeedGZip() {
        // Defaults to true when never set; this getter has no null check, unlike setNeedGZip.
        return AppConfig.prefs.getBoolean2("isNeedGZip", true);
    }
    
    public static void setDbcomptVersion(final int dbcomptVersion) {
        if (AppConfig.prefs != null) {
            AppConfig.prefs.getEditor().putInt("DbcomptVersion", dbcomptVersion).commit();
        }
    }
    
    public static int getDbcomptVersion() {
        return getInt("DbcomptVersion");
    }
    
    /** Records whether a way to get root exists; the check then need not run again. */
    public static void setRootAvailable(final boolean available) {
        // Also stamps the check time, which is the only thing needRootCheck tests; needRootCheck
        // does not read the availability flag.
        setBoolean("root_available", available);
        setLong("root_check_time", System.currentTimeMillis());
    }
    
    /** True until setRootAvailable has recorded a check. */
    public static boolean needRootCheck() {
        return getLong("root_check_time") == 0L;
    }
    
    /** When the market last went to the background (0 while it is in front). */
    public static void setBackgroundTime(final long time) {
        setLong("background_time", time);
    }
    
    /** When the user's activation (invite code) runs out; 0 when never activated. */
    public static long getActiveExpireTime() {
        return getLong("active_expire_time");
    }
    
    /** When the self-upgrade tip was last shown. */
    public static void setUpdateTipTime(final long time) {
        setLong("update_tip_time", time);
    }
}
