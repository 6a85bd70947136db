package com.drarivik.stat.report;

import android.os.Bundle;

import com.drarivik.stat.InstallReporter;
import com.drarivik.stat.KInfocHelper;

/**
 * KInfocHelper under the name several screens use, with the few report forms only they call.
 */
public class StatReporter extends KInfocHelper {
    private static long lastDailyReport;

    public static void report(Bundle bundle) {
        reportData(bundle);
    }

    public static void reportEvent(Bundle bundle) {
        reportData(bundle);
    }

    public static void reportTabShow(Bundle bundle) {
        reportTabShowBundle(bundle);
    }

    /** A card or list click: the page, the item's name, the action and its position. */
    public static void report(int page, String name, int action, int position) {
        reportMarketAppTab(page, name, action, position);
    }

    public static void reportEvent(int page, String name, int action, int position) {
        reportMarketAppTab(page, name, action, position);
    }

    /** A first-start guide page: the guide, how it was closed and the page. */
    public static void report(byte guide, byte closeType, byte page) {
        reportMarketWelcome(guide, closeType, page);
    }

    /** A recommendation dialog's command with the count and names of the apps it showed. */
    public static void report(int cmd, int count, String names) {
        reportHomeClick(cmd, count, names);
    }

    public static void reportCardEvent(int page, String name, int action, int position) {
        reportMarketAppTab(page, name, action, position);
    }

    public static void reportAppTabInfo(int page, String name, int action, int position) {
        reportMarketAppTab(page, name, action, position);
    }

    public static void report(InstallReporter reporter, short step, int errorCode, int extra1, int extra2, boolean finished) {
        reportInstallError(reporter, step, errorCode, extra1, extra2, finished);
    }

    public static void reportDialogAction(int dialog, int count, int action) {
        reportDialogClick(dialog, count, false, action);
    }

    public static void reportMenuAction(int source, int item) {
        reportMenu(source, item);
    }

    public static void reportPath(String tabName) {
        reportTabShow(tabName);
    }

    /** A recommendation dialog's shown/install/cancel action, whether it showed the app's icon. */
    public static void reportRecommendAction(int cardId, int showIcon, int action, int source, int version) {
        reportRecommendApk(cardId, action, showIcon, source, 0, version);
    }

    public static void reportFirstLaunch() {
        reportFirstRun();
    }

    /** True when a daily report was already made today; marks today as reported otherwise. */
    public static synchronized boolean isReportedToday() {
        long today = System.currentTimeMillis() / 86400000L;
        if (lastDailyReport == today) {
            return true;
        }
        lastDailyReport = today;
        return false;
    }
}
