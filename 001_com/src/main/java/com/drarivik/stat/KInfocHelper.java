package com.drarivik.stat;

import android.content.Context;
import android.os.Bundle;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.common.kinfoc.KInfocReporter;
import com.drarivik.did.DidHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The market's statistics: each report* call builds one record ("key=value&...") from the caller's
 * values and hands it with its table name to the app's KInfoc reporter (common.kinfoc). Reports
 * are dropped before the application context is set. The enabled flag tells whether the session
 * is in the foreground since start (read by the badge and the must-have list); it stops no report.
 */
public class KInfocHelper {
    private static final String TAG = "KInfocHelper";

    /** Common parameters handed to the stats library with its settings (SupportInitParams). */
    static String commonParams = "";
    /** The app's first install time in seconds, sent with the main report. */
    static long installTime;

    private static volatile boolean enabled = true;
    private static long useStartTime;
    /** Apps whose download is being followed, by app id, so later state reports carry their names. */
    private static final Map<Integer, AppInfo> reportApps = new HashMap<Integer, AppInfo>();

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    /** Hands one record to the reporter. */
    public static void sendReport(String table, String data) {
        Context context = DaemonApplication.mContext;
        if (context == null) {
            return;
        }
        Logger.debug(TAG, "table:" + table + " data:" + data);
        KInfocReporter.getInstance(context).report(table, data, false);
    }

    /** Joins the entries as key=value pairs separated by '&', in the map's order. */
    public static String toQueryString(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return sb.toString();
    }

    /** Sends one record made of the given key, value, key, value... in that order. */
    private static void send(String table, Object... keyValues) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            }
            params.put(String.valueOf(keyValues[i]), String.valueOf(value));
        }
        sendReport(table, toQueryString(params));
    }

    /** Sends the bundle's entries, by key order, as one record. */
    private static void sendBundle(String table, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        Map<String, String> params = new LinkedHashMap<String, String>();
        for (String key : new TreeSet<String>(bundle.keySet())) {
            Object value = bundle.get(key);
            if (value instanceof Boolean) {
                value = ((Boolean) value) ? 1 : 0;
            }
            params.put(key, String.valueOf(value));
        }
        sendReport(table, toQueryString(params));
    }

    private static void runInBackground(Runnable task) {
        new Thread(task, TAG).start();
    }

    public static String getConnectState() {
        Context context = DaemonApplication.mContext;
        return context != null && NetworkUtils.isNetworkAvailable(context) ? "1" : "0";
    }

    public static String getImsi(Context context) {
        return DeviceInfo.getPaddedImsi(context);
    }

    public static String getSvrId(Context context, String uuid) {
        return new DidHelper(context, uuid, "sjzs").getUserId();
    }

    // Start, use time and idle

    public static void scheduleStartupReport() {
        Context context = DaemonApplication.mContext;
        if (context != null && installTime == 0) {
            try {
                installTime = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime / 1000;
            } catch (Exception e) {
                Logger.logException(TAG, e);
            }
        }
        runInBackground(new MainReportTask());
    }

    public static void scheduleAppCheck(String startMode, int startTime, int uiInitTime) {
        runInBackground(new StartReportTask(startMode, startTime, uiInitTime));
    }

    public static void scheduleSecondaryReport() {
        send("mobile_m_secondary", "activetime", System.currentTimeMillis() / 1000, "connect", getConnectState());
    }

    public static void scheduleNotifyReport(int popId, String title) {
        send("mobile_m_notify_pop", "popid", popId, "title", title);
    }

    public static void reportFirstRun() {
        send("mobile_m_firstrun", "activetime", System.currentTimeMillis() / 1000);
    }

    public static void setUseStartTime(long time) {
        useStartTime = time;
    }

    /** Sends the seconds used since setUseStartTime; nothing when no start was set. */
    public static void reportUseTime(long endTime) {
        if (useStartTime > 0 && endTime >= useStartTime) {
            send("mobile_m_usetime", "usetime", (endTime - useStartTime) / 1000);
            useStartTime = 0;
        }
    }

    public static void onAppIdle() {
        flushOnExit();
    }

    public static void flushOnExit() {
        Context context = DaemonApplication.mContext;
        if (context != null) {
            KInfocReporter.getInstance(context).flush();
        }
    }

    // Tabs, pages and clicks

    public static void reportTabShowBundle(Bundle bundle) {
        sendBundle("mobile_m_tabshow", bundle);
    }

    public static void reportData(Bundle bundle) {
        sendBundle("mobile_m_data", bundle);
    }

    public static void reportMarketSpeedup(Bundle bundle) {
        sendBundle("mobile_m_speedup", bundle);
    }

    public static void reportTabShow(String tabName) {
        send("mobile_m_tabshow", "tabname", tabName);
    }

    public static void reportString(String tabName) {
        send("mobile_m_tabshow", "tabname", tabName, "action", 2);
    }

    public static void reportClick(String tabName) {
        send("mobile_m_tabshow", "tabname", tabName, "action", 1);
    }

    public static void reportAppPage(String appName) {
        send("mobile_m_apppage", "appname", appName);
    }

    public static void reportAppClick(AppInfo app, PathTracker path) {
        send("mobile_m_appclick", "appid", app == null ? 0 : app.getId(), "appname", app == null ? "" : app.getName(),
                "tab1", path == null ? "" : path.getTab1(), "path", path == null ? "" : path.getPath());
    }

    public static void report(int action, String content) {
        send("mobile_m_action", "action", action, "content", content);
    }

    public static void reportUserAction(int action, String content) {
        send("mobile_m_useraction", "action", action, "content", content);
    }

    public static void reportMenu(int source, int item) {
        send("mobile_m_menu", "source", source, "item", item);
    }

    public static void reportManagementFunction(int source, int function, int state, int action) {
        send("mobile_m_management_function", "source", source, "function", function, "state", state, "action", action);
    }

    public static void reportMarketManagement(int action, int count, int source) {
        send("mobile_m_management", "action", action, "count", count, "source", source);
    }

    public static void reportGridClick(int grid, int count, int action) {
        send("mobile_m_grid", "grid", grid, "count", count, "action", action);
    }

    public static void reportHomeClick(int area, int site, String name) {
        send("mobile_m_home_click", "area", area, "site", site, "name", name);
    }

    public static void reportHomeRecommend(byte area, byte action, String name) {
        send("mobile_m_home_recommend", "area", area, "action", action, "name", name);
    }

    public static void reportMarketAppTab(int tab, String name, int tabId, int position) {
        send("mobile_m_apptab", "tab", tab, "name", name, "tabid", tabId, "position", position);
    }

    public static void reportMarketPop(int position, int action, int item, int source) {
        send("mobile_m_market_pop", "position", position, "action", action, "item", item, "source", source);
    }

    public static void reportPop(int pop, int action) {
        send("mobile_m_pop", "pop", pop, "action", action);
    }

    public static void reportDialogClick(int dialog, int button, boolean checked, int source) {
        send("mobile_m_dialog", "dialog", dialog, "button", button, "checked", checked, "source", source);
    }

    public static void reportRedPoint(byte type, byte shown, byte action) {
        send("mobile_m_redpoint", "type", type, "shown", shown, "action", action);
    }

    public static void reportMarketWelcome(byte page, byte click, byte action) {
        send("mobile_m_welcome", "page", page, "click", click, "action", action);
    }

    public static void reportNotify(int action, String title) {
        send("mobile_m_notify", "action", action, "title", title);
    }

    public static void reportSetting(int item, int imageDisplay, int upgradeNotify, int root) {
        send("mobile_m_setting", "item", item, "img_display", imageDisplay, "upgrade_notify", upgradeNotify, "root", root);
    }

    public static void reportFeedback(String contact, String content) {
        send("mobile_m_feedback", "contact", contact, "content", content);
    }

    public static void reportShare(int action) {
        send("mobile_m_share", "action", action);
    }

    public static void reportShareResult(int channel, int result) {
        send("mobile_m_share_result", "channel", channel, "result", result);
    }

    public static void reportShareFailed(int channel, int reason) {
        send("mobile_m_share_result", "channel", channel, "result", 0, "reason", reason);
    }

    public static void reportMarketShare(int channel, String pkgName, int action, int result, int source) {
        send("mobile_m_market_share", "channel", channel, "pkname", pkgName, "action", action, "result", result, "source", source);
    }

    public static void reportUpdatePromo1(int site, String appName, int action) {
        send("mobile_m_update_promo", "site", site, "appname", appName, "action", action, "card", 1);
    }

    public static void reportUpdatePromo2(int site, String appName, int action) {
        send("mobile_m_update_promo", "site", site, "appname", appName, "action", action, "card", 2);
    }

    public static void reportOneKeyUp(int source, int action) {
        send("mobile_m_onekey_upgrade", "source", source, "action", action);
    }

    public static void reportAutoInstallClick() {
        send("mobile_m_autoinstall_click", "action", 1);
    }

    public static void reportFloatSms() {
        send("mobile_m_float_sms", "action", 1);
    }

    // Search

    public static void reportSearchWord(byte op, int position, String keyword, String word, int extra1, int extra2, int extra3, int extra4) {
        send("mobile_m_search_word", "op", op, "position", position, "keyword", keyword, "word", word,
                "extra1", extra1, "extra2", extra2, "extra3", extra3, "extra4", extra4);
    }

    public static void reportSearchBox(byte source, String keyword) {
        send("mobile_m_search_box", "source", source, "keyword", keyword);
    }

    public static void reportSearchFilter(String keyword, int filter) {
        send("mobile_m_search_filter", "keyword", keyword, "filter", filter);
    }

    public static void reportWordShow(byte source) {
        send("mobile_m_search_wordshow", "source", source);
    }

    public static void reportSearchResultList(String keyword, String word, String title, int count) {
        send("mobile_m_search_result", "keyword", keyword, "word", word, "title", title, "count", count);
    }

    public static void reportSearchResultList(String keyword, String appName, String word, int type, int area,
            int site, int action, int position, int appId) {
        send("mobile_m_search_result", "keyword", keyword, "appname", appName, "word", word, "type", type,
                "area", area, "site", site, "action", action, "position", position, "appid", appId);
    }

    public static void reportAppSearchDetail(int action, int source, String pkgName, String appName, String keyword,
            int appId, int position, int type) {
        send("mobile_m_search_detail", "action", action, "source", source, "pkname", pkgName, "appname", appName,
                "keyword", keyword, "appid", appId, "position", position, "type", type);
    }

    // Message flow, cards and recommendations

    public static void reportMarketMessageFlow(int card, int action, boolean clicked, int source) {
        send("mobile_m_msgflow", "card", card, "action", action, "clicked", clicked, "source", source);
    }

    public static void reportMarketMessageFlowDetail(int cardId, int action, int type, int source, int position, int version) {
        send("mobile_m_msgflow_detail", "cardid", cardId, "action", action, "type", type, "source", source,
                "position", position, "version", version);
    }

    public static void reportMarketMessageFlowInstall(int card, int position, int action, boolean installed, int appId, int source) {
        send("mobile_m_msgflow_install", "card", card, "position", position, "action", action,
                "installed", installed, "appid", appId, "source", source);
    }

    public static void reportRecommendApk(int cardId, int action, int type, int source, int position) {
        reportRecommendApk(cardId, action, type, source, position, 0);
    }

    public static void reportRecommendApk(int cardId, int action, int type, int source, int position, int version) {
        send("mobile_m_recommend_apk", "cardid", cardId, "action", action, "type", type, "source", source,
                "position", position, "version", version);
    }

    // App management

    public static void reportManageApk(long scanned, int found, int installed, int uninstalled, long size,
            long cleaned, int action, int interval, int source) {
        send("mobile_m_manage_apk", "scanned", scanned, "found", found, "installed", installed,
                "uninstalled", uninstalled, "size", size, "cleaned", cleaned, "action", action,
                "interval", interval, "source", source);
    }

    public static void reportManageChoose(int action, String pkgName, int choose, int source, Object name) {
        send("mobile_m_manage_choose", "action", action, "pkname", pkgName, "choose", choose, "source", source, "name", name);
    }

    public static void reportAppUninstallBatch(ArrayList<AppInfo> apps, int sortType) {
        StringBuilder names = new StringBuilder();
        if (apps != null) {
            for (AppInfo app : apps) {
                if (names.length() > 0) {
                    names.append('|');
                }
                names.append(app.getPkname());
            }
        }
        send("mobile_m_uninstall", "count", apps == null ? 0 : apps.size(), "sort", sortType, "pknames", names);
    }

    public static void reportAppCommonSet(int item, int keepEdit, int type, String pkgName) {
        send("mobile_m_app_common_set", "item", item, "keep_edit", keepEdit, "type", type, "pkname", pkgName);
    }

    public static void reportLockscreenClean(int type, int num, boolean root) {
        send("mobile_m_lockscreen_clean", "type", type, "num", num, "root", root);
    }

    public static void reportLockscreenSet(boolean on, int type, int suggestCount, int optionalCount, int cleanTime) {
        send("mobile_m_lockscreen_set", "switch", on, "type", type, "suggest", suggestCount,
                "optional", optionalCount, "cleantime", cleanTime);
    }

    public static void reportNotificationLogicTest(int type, int event, String tips) {
        send("mobile_m_notification_test", "type", type, "event", event, "tips", tips);
    }

    public static void reportThreadStack(int cpuUsage) {
        StringBuilder names = new StringBuilder();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (names.length() > 0) {
                names.append('|');
            }
            names.append(thread.getName());
        }
        send("mobile_m_thread_stack", "cpuusage", cpuUsage, "threads", names);
    }

    // App time

    public static void reportTimeData(int page, int minutes, boolean sameSession, int statType, int source) {
        send("mobile_m_apptime_data", "page", page, "minutes", minutes, "same_session", sameSession,
                "stattype", statType, "source", source);
    }

    public static void reportPage(int page, long minutes, long runCount, long unlockCount, long extra1, long extra2, int source) {
        send("mobile_m_apptime_page", "page", page, "minutes", minutes, "runcount", runCount,
                "unlockcount", unlockCount, "extra1", extra1, "extra2", extra2, "source", source);
    }

    public static void reportUnlockData(long date, int unlockCount, int unlockMinutes, long sjkHours) {
        send("mobile_m_unlock", "date", date, "count", unlockCount, "minutes", unlockMinutes, "sjktime", sjkHours);
    }

    public static void reportBatteryCost(long date, long quota, int count, int type) {
        send("mobile_m_battery_cost", "date", date, "quota", quota, "count", count, "type", type);
    }

    // Push and connections

    public static void reportPush(String pushId, int action, int minVersion, int maxVersion, int result,
            String title, int reason, boolean shown) {
        send("mobile_m_push", "pushid", pushId, "action", action, "minver", minVersion, "maxver", maxVersion,
                "result", result, "title", title, "reason", reason, "shown", shown);
    }

    public static void reportPushConnection(int net, int code, String message, int time) {
        send("mobile_m_push_connection", "net", net, "code", code, "message", message, "time", time);
    }

    public static void reportSjkPushConnection(String net, int code, String message, int time) {
        send("mobile_m_sjk_push_connection", "net", net, "code", code, "message", message, "time", time);
    }

    public static void reportSjkConnection(int net, int count, String openSource, int source) {
        send("mobile_m_sjk_connection", "net", net, "count", count, "opensource", openSource, "source", source);
    }

    public static void reportAppRunInfo(String pushId) {
        send("mobile_m_apprun_info", "pushid", pushId);
    }

    public static void reportAppRunAction(String pushId) {
        send("mobile_m_apprun_action", "pushid", pushId);
    }

    // Downloads and installs

    /** Checks the download address: its host is resolved and sent with it (UrlConnectionReportThread). */
    public static void reportInBackground(String url, int type) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("url", url);
        params.put("type", String.valueOf(type));
        runInBackground(new UrlConnectionReportThread(type, NetworkUtils.getUrlHost(url), params));
    }

    public static void reportDownError(int type) {
        send("mobile_m_download_error", "type", type, "net", getConnectState());
    }

    public static void reportDownloadResult(ConnectionStats stats, DownloadInfo info, boolean success, int errType) {
        send("mobile_m_download", "appid", info.getAppid(), "pkname", info.getPkname(), "result", success,
                "err_type", errType, "requests", stats == null ? 0 : stats.getRequestCount(),
                "host", stats == null ? "" : stats.getResolvedHost());
    }

    public static void reportDownloadInstallResult(DownloadInfo info, int action, int result) {
        send("mobile_m_download_install", "appid", info.getAppid(), "pkname", info.getPkname(),
                "action", action, "result", result);
    }

    /** Sends the install steps the reporter collected, with the error's kind and codes. */
    public static void reportInstallError(InstallReporter reporter, short step, int errorCode, int extra1, int extra2, boolean finished) {
        send("mobile_m_install_error", "pkname", reporter == null ? "" : reporter.getPackageName(),
                "step", step, "error", errorCode, "extra1", extra1, "extra2", extra2, "finished", finished,
                "detail", reporter == null ? "" : reporter.getRecords());
    }

    public static void saveReportApp(AppInfo app) {
        if (app != null) {
            synchronized (reportApps) {
                reportApps.put(app.getId(), app);
            }
        }
    }

    /** Sends the new state of a followed app; the last state (0, installed) ends the following. */
    public static void updateReportApp(int appId, int state, int result, Object extra) {
        AppInfo app;
        synchronized (reportApps) {
            app = state == 0 ? reportApps.remove(appId) : reportApps.get(appId);
        }
        send("mobile_m_report_app", "appid", appId, "pkname", app == null ? "" : app.getPkname(),
                "tab1", app == null ? "" : app.getTab1(), "path", app == null ? "" : app.getPath(),
                "state", state, "result", result, "extra", extra == null ? "" : extra);
    }

    public static void updateReportAppById(int appId, int state, int pathHash, int result) {
        updateReportApp(appId, state, result, pathHash);
    }

    public static void batchUpdateReportApps(List<AppInfo> apps, int state) {
        if (apps != null) {
            for (AppInfo app : apps) {
                updateReportApp(app.getId(), state, 0, null);
            }
        }
    }
}
