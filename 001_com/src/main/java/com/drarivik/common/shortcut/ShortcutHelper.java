/*
 * Creates a home-screen shortcut that opens a URL, unless the given launcher already shows one
 * with the same title. hasShortcut maps a launcher package to a checker that queries that
 * launcher's content provider. createShortcut calls it first, then builds an icon and a VIEW
 * intent, packs them into a ShortcutInfo through ShortcutInfoBuilder and passes that to
 * BroadcastShortcutInstaller. After sending, it records a created flag in private shared
 * preferences.
 */
package com.drarivik.common.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.common.utils.log.Logger;

public class ShortcutHelper {
    private static final String logTag = ShortcutHelper.class.getSimpleName();

    /**
     * Set once in the constructor and never changed afterwards.
     */
    private String shortcutTitle;
    /**
     * shortcutTitle is used both for the existence check and as the name
     * put on the new shortcut.
     */
    private String shortcutUrl;

    public ShortcutHelper(String shortcutTitle, String shortcutUrl) {
        this.shortcutTitle = shortcutTitle;
        this.shortcutUrl = shortcutUrl;
    }

    public final boolean createShortcut(Context context, String homePackage) {
        // Without a context or its resources, nothing is checked or installed.
        if (context == null || context.getResources() == null) {
            return false;
        }
        // Checks only by title, against the given home package. A match ends the method with
        // false, so repeated calls add no copies.
        boolean hasShortcut = hasShortcut(context, homePackage, shortcutTitle);
        Logger.debug(logTag, "[installShortcut] shortcut exists on desktop => " + hasShortcut);

        if (hasShortcut) {
            return false;
        }
        Intent.ShortcutIconResource iconResource = null;
        int drawResource = R.drawable.shortcut_icon;
        try {
            // A failure here, thrown or null, aborts with false before anything is sent.
            iconResource = Intent.ShortcutIconResource.fromContext(context, drawResource);
        } catch (Exception e) {
            iconResource = null;
        }
        if (iconResource == null) {
            return false;
        }
        ShortcutInfoBuilder builder = new ShortcutInfoBuilder();
        // Keeps duplicate at false, which the broadcast passes on as its duplicate extra.
        builder.disableDuplicate();
        String url = shortcutUrl;
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The stored URL becomes the intent data, so tapping the shortcut views that URL.
        intent.setData(Uri.parse(url));
       
        builder.setIntent(intent).setIcon(iconResource).setName(shortcutTitle); // 快捷方式名称

        ShortcutInfo shortcutInfo = new ShortcutInfo(builder, (byte) 0);

        ShortcutInstaller broadcastInstaller = new BroadcastShortcutInstaller((byte) 0);
        // The result is not checked. Context and info are both non-null here, so the broadcast is
        // always sent.
        broadcastInstaller.install(context, shortcutInfo);
        // The flag is written after every send and is never read in this class.
        SharedPreferences pref = context.getSharedPreferences(
                "baidu_popular_shortcut",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("created",
                true);
        // commit writes synchronously before returning.
        editor.commit();
        return true;
    }

    public static boolean hasShortcut(Context context, String launcherPackage, String shortcutName) {

        ShortcutChecker shortcutChecker = null;
        // Known launcher packages get a dedicated checker. For example, com.tsf.shell gets
        // TsfLauncherChecker with the authority com.tsf.shell.settings.
        if (!TextUtils.isEmpty(launcherPackage)) {
            if ("com.qihoo360.launcher".equals(launcherPackage)) {
                shortcutChecker = new Qihoo360LauncherChecker();
            } else if ("com.nd.android.pandahome2".equals(launcherPackage)) {
                shortcutChecker = new PandaLauncherChecker();
            } else if ("com.fede.launcher".equals(launcherPackage)) {
                shortcutChecker = new FedeLauncherChecker();
            } else if ("telecom.mdesk".equals(launcherPackage)) {
                shortcutChecker = new MdeskLauncherChecker();
            } else if ("com.tsf.shell".equals(launcherPackage)) {
                shortcutChecker = new TsfLauncherChecker();
            } else if ("com.baidu.launcher".equals(launcherPackage)) {
                shortcutChecker = new BaiduLauncherChecker();
            } else if ("com.tencent.qlauncher".equals(launcherPackage)) {
                shortcutChecker = new QLauncherChecker();
            } else if ("com.tencent.launcher".equals(launcherPackage)) {
                shortcutChecker = new TencentLauncherChecker();
            }
        }
        // Unknown packages fall back to provider discovery. An empty or null package makes
        // checkShortcut return false at once.
        if (shortcutChecker == null) {
            shortcutChecker = new LauncherShortcutChecker(launcherPackage);
        }
        // Passes an empty filter, so the checker matches intents containing this app's package
        // name.
        boolean ret = shortcutChecker.checkShortcut(context, shortcutName, "");

        Logger.debug(logTag, "[hasShortcut] isCreated => " + ret);
        return ret;
    }
}
