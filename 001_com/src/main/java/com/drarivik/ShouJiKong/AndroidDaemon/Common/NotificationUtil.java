/*
 * Builds and posts the app's status-bar notifications: download progress, the app's own update,
 * upgrade and uninstall prompts for installed apps, server push messages in several layouts, and
 * award and count-based prompts. Nearly every show method follows one path: it picks a RemoteViews
 * layout through a SystemInfo device check and fills its text and icons. It then builds a tap
 * PendingIntent, mostly aimed at MainTabActivity, whose extras ("from", "title", "pageAction" and
 * others) tell that screen what to open, posts through postNotification under a fixed or
 * caller-given ID, and reports a code to KInfocHelper. The upgrade prompts share a daily cap kept
 * in AppStats: canShowNotificationToday is checked first and recordNotificationShown runs after
 * posting. Push notifications leave out sound and vibration in quiet hours, and the build methods
 * only return a Notification for the caller to post.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.RemoteViews;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;
import com.drarivik.ShouJiKong.AndroidDaemon.LayoutRes;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NotificationReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushStyle;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.PushNotice;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.push.mipush.MiPushSender;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.MainTabActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.drarivik.base.stats.AppStats;
import com.drarivik.stat.KInfocHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public class NotificationUtil {
    /**
     * Appended to the "notificationpush" category of the styled and plain push tap intents.
     * Categories take part in PendingIntent matching while extras do not, so tap intents built
     * under different pushSeq values stay separate PendingIntents instead of one replacing the
     * other's extras under FLAG_UPDATE_CURRENT.
     */
    public static int pushSeq = 0;
    public static boolean notifyEnabled = false;

    /**
     * Posts a notification under the given ID and returns true only when
     * NotificationManager.notify was actually called. A null notification or a missing
     * NotificationManager returns false. Posting again with an ID that is already on screen
     * replaces that entry, which is how the methods below that share an ID keep one slot each.
     */
    public static final boolean postNotification(final Notification notification, final int id) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        // On API 10 and older nothing is posted and false comes back; postDefaultNotification
        // handles that range itself and answers true.
        if (sdkVersion <= 10) {
            return false;
        }

        boolean shown = false;
        if (notification != null) {
            final NotificationManager nm = (NotificationManager) DaemonApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);

            if (nm != null) {
                // On API 11 to 13 a notification without a contentIntent gets one that opens an
                // empty Intent, so none reaches the manager there with no tap action. On API 14
                // and up a missing contentIntent is left as it is. The notification object passed
                // in is changed in place.
                final boolean compat = sdkVersion < 14;
                if (compat && (notification.contentIntent == null)) {
                    notification.contentIntent = PendingIntent.getActivity(DaemonApplication.mContext, 0, new Intent(), Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);
                }
                nm.notify(id, notification);
                shown = true;
            }
        }

        return shown;
    }

    /**
     * Removes the notification with this ID. Any exception the manager throws is swallowed, so
     * callers get no signal when cancelling fails.
     */
    public static final void cancelNotification(final int id) {
        final NotificationManager mNM = (NotificationManager) DaemonApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM != null) {
            try {
                mNM.cancel(id);
            } catch (Exception exc) {
            }
        }
    }

    /**
     * Posts under the fixed ID 2222, the same slot cancelDefaultNotification removes. Unlike
     * postNotification, it answers true on API 10 and older, where nothing is posted, so callers
     * there see success.
     */
    public static final boolean postDefaultNotification(final Notification notification) {
        final int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion <= 10) {
            return true;
        }

        return postNotification(notification, 2222);
    }

    /**
     * Cancels the ID 2222 slot used by postDefaultNotification; unlike cancelNotification, an
     * exception from cancel is not caught here.
     */
    public static final void cancelDefaultNotification() {
        final NotificationManager mNM = (NotificationManager) DaemonApplication.mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNM != null) {
            mNM.cancel(2222);
        }
    }

    /**
     * Returns, without posting, a notification that shows a title and one line of text. Because of
     * the ongoing and no-clear flags set below, the user cannot swipe it away; it has to be
     * cancelled by the ID the caller posts it under.
     */
    public static Notification buildTextNotification(String title, String text) {
        Notification notification = new Notification(DrawableRes.ic_notify_download, title, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        // The SystemInfo device check chooses between two layouts that must expose the same view
        // IDs, since the calls below address title_text and content_text without knowing which
        // layout was inflated. The same pattern recurs in most builders below.
        int layoutId = isXiaomi ? LayoutRes.notification_text_miui : LayoutRes.notification_text;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

        DaemonApplication.mContext.getResources();

        notification.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notification.contentView.setViewVisibility(IdRes.title_text, View.VISIBLE);

        // Make it not cleanable.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        notification.icon = DrawableRes.ic_notify_downloading;

        notification.contentView.setTextViewText(IdRes.title_text, title);

        notification.contentView.setTextViewText(IdRes.content_text, text);

        return notification;
    }

    /**
     * Tap action for the download notification: it reopens MainTabActivity with "from" set to
     * "DownloadingNotification". Request code 0 plus FLAG_UPDATE_CURRENT means every call returns
     * the same matching PendingIntent, refreshed with these extras.
     */
    public static PendingIntent buildDownloadingIntent() {
        Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        intent.putExtra("from", "DownloadingNotification");
        // setFlags replaces any earlier flags, so it must run before addFlags; swapping the two
        // lines would drop CLEAR_TOP. Together the two flags bring an existing MainTabActivity to
        // the top and deliver the intent to it rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Builds, without posting, the ongoing progress notification for one download. The bar and
     * percentage come from info.getProgress(), the title from the downloading_title string filled
     * with the app name, and tapping uses buildDownloadingIntent.
     */
    public static Notification buildDownloadingNotification(DownloadInfo info) {
        Notification notification = new Notification(DrawableRes.ic_notify_download, info.getAppname(), System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

        Resources res = DaemonApplication.mContext.getResources();

        // The bar's maximum is 100, so getProgress() is read as a percentage: a value of 42 fills
        // 42 of 100 and the text shows "42%".
        notification.contentView.setProgressBar(IdRes.progress_bar, 100, info.getProgress(), false);
        notification.contentView.setTextViewText(IdRes.progress_text, info.getProgress() + "%");
        notification.contentView.setTextViewText(IdRes.time_text, DownloadManager.getInstance().getDownloadSpeed(info.getAppid()));
        notification.contentView.setViewVisibility(IdRes.progress_layout, View.VISIBLE);
        notification.contentView.setViewVisibility(IdRes.content_text, View.GONE);

        // On API 21 and up the root view gets the notify_bg colour as its background through a
        // setBackgroundResource call made by name. Older releases keep the layout's own
        // background. The same step appears in most builders below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }

        // Make it not cleanable.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;

        notification.icon = DrawableRes.ic_notify_downloading;

        String contentTitle = res.getString(StringRes.downloading_title, info.getAppname());

        notification.contentView.setTextViewText(IdRes.title_text, contentTitle);

        notification.tickerText = contentTitle;

        // A report with code 102 and the title goes out on every build, so a caller that rebuilds
        // for each progress step reports each time.
        KInfocHelper.report(102, contentTitle);

        notification.contentView.setTextViewText(IdRes.time_text, formatTime(System.currentTimeMillis()));
        notification.contentView.setViewVisibility(IdRes.time_text, View.VISIBLE);
        notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);

        // fire the intent when notification bar is tapped
        notification.contentIntent = buildDownloadingIntent();

        return notification;
    }

    public static void startBackgroundThread() {
        Thread thd = new Thread(new Runnable() {

            @Override
            public void run() {
            }
        });

        thd.start();
    }

    /**
     * Returns a tap-to-open update notification for the app itself, or null when data is null; it
     * is not posted here. The title and small tips from data win, and the string resources fill in
     * only when those are null, so an empty string from data is shown as it is.
     */
    public static Notification buildSelfUpdateNotification(UpdateInfo data) {
        Notification notification = null;

        if (data != null) {
            String appname = DaemonApplication.mContext.getString(StringRes.app_name);

            Context ctx = DaemonApplication.mContext;

            String title = data.getBTitle();
            if (title == null) {
                title = ctx.getString(StringRes.self_update_title, appname);
            }

            String text = data.getBSmallTips();

            if (text == null) {
                text = ctx.getString(StringRes.self_update_text);
            }

            notification = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

            // FLAG_AUTO_CANCEL with no ongoing flag: the user can dismiss this notification, and
            // tapping it removes it.
            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(ctx, MainTabActivity.class);
            intent.putExtra("from", "selfUpdNotification");
            intent.putExtra("verData", data.getVerData());
            // verData rides along as an extra. The "selfUpdate" category keeps this PendingIntent
            // from matching other MainTabActivity tap intents built with request code 0, whose
            // extras FLAG_UPDATE_CURRENT would otherwise replace.
            intent.addCategory("selfUpdate");
            notification.contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            boolean isXiaomi = SystemInfo.isXiaomi();
            int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
            notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

            notification.contentView.setTextViewText(IdRes.content_text, text);

            notification.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);
            notification.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
            notification.contentView.setTextViewText(IdRes.title_text, title);

            notification.contentView.setTextViewText(IdRes.time_text, formatTime(System.currentTimeMillis()));
            notification.contentView.setViewVisibility(IdRes.time_text, View.VISIBLE);
            notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);
        }

        return notification;
    }

    /**
     * Delegates to showUpgradeNotification with count 0, so this notification obeys the daily cap,
     * needs both title and text non-empty, and occupies the shared ID 19 slot.
     */
    public static void showSimpleNotification(final CharSequence title, CharSequence text, boolean noCanceled) {
        showUpgradeNotification(title, text, 0);
    }

    /** An app icon as a bitmap: a bitmap icon's own, any other (adaptive, vector) drawn into one. */
    private static Bitmap toBitmap(Drawable d) {
        // A BitmapDrawable's own bitmap is returned directly rather than a copy, so it stays
        // shared with the drawable.
        if (d instanceof BitmapDrawable) {
            return ((BitmapDrawable) d).getBitmap();
        }
        // getIntrinsicWidth and getIntrinsicHeight return -1 for drawables without a natural size,
        // and createBitmap rejects sizes below 1. Each side is therefore clamped to at least one
        // pixel, and such a drawable comes out as a 1x1 bitmap.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);
        return bitmap;
    }

    /**
     * show update tip notification
     */
    public static void showUpgradeInstallNotification(final String pkName, final CharSequence title, final String desc) {
        // Shows nothing for an empty package name, once the daily cap is reached, or when the app
        // icon or its bitmap is missing.
        if (TextUtils.isEmpty(pkName)) {
            return;
        }

        if (!canShowNotificationToday())
            return;

        final Notification notification = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_app_miui : LayoutRes.notification_app;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notification.icon = DrawableRes.ic_notify;
        // A blank or null desc falls back to the upgrade_install_desc string. A given desc is
        // trimmed, so "  New version \n" shows as "New version".
        if (!TextUtils.isEmpty(desc)) {
            notification.contentView.setTextViewText(IdRes.desc_text, desc.trim());
        } else {
            Resources res = DaemonApplication.mContext.getResources();
            final String text = res.getString(StringRes.upgrade_install_desc);
            notification.contentView.setTextViewText(IdRes.desc_text, text);
        }
        notification.contentView.setTextViewText(IdRes.title_text, title);

        // Returning here or at the bitmap check leaves nothing posted. Because
        // recordNotificationShown has not run yet, it also uses none of the day's allowance.
        Drawable d = PackageUtils.getAppIcon(pkName, DaemonApplication.mContext);
        if (d == null) {
            return;
        }

        final Bitmap iconBmp = toBitmap(d);
        if (iconBmp == null) {
            return;
        }

        notification.contentView.setImageViewBitmap(IdRes.icon_image, iconBmp);

        final PendingIntent pending;
        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        intent.putExtra("from", "UpgradeInstallAppNotification");
        intent.putExtra("isstar", false);
        intent.putExtra("pkName", pkName);
        intent.putExtra("auto", 1);
        // The title travels as a plain String, both in the "title" extra and in the report, so any
        // styling spans the CharSequence carried are lost in this copy.
        StringBuffer sbTitle = new StringBuffer(title);
        intent.putExtra("title", sbTitle.toString());
        // Category "upgrade", request code 0 and FLAG_UPDATE_CURRENT make this the same
        // PendingIntent as the other "upgrade" prompts. Whichever of them was built last decides
        // the extras for every one still on screen.
        intent.addCategory("upgrade");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pending = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = pending;

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }

        // ID 19 is shared with the quit, upgrade and upgrade-list prompts, so posting here
        // replaces whichever of them is showing.
        postNotification(notification, 19);

        KInfocHelper.report(107, sbTitle.toString());
        // Counted toward the two-per-day cap only after a full build. The report above and this
        // record run even if postNotification returned false.
        recordNotificationShown();
    }

    /**
     * 软件退出提示
     */
    public static void showUpgradeQuitNotification(final String pkName, final CharSequence title, final String desc) {
        // Same flow as showUpgradeInstallNotification, with a "from" of
        // "UpgradeQuitAppNotification" and report code 106. The one difference in content is that
        // an empty desc leaves desc_text as the layout defines it instead of filling in a default
        // string.
        if (TextUtils.isEmpty(pkName)) {
            return;
        }

        if (!canShowNotificationToday())
            return;

        final Notification notification = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_app_miui : LayoutRes.notification_app;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notification.icon = DrawableRes.ic_notify;
        if (!TextUtils.isEmpty(desc)) {
            notification.contentView.setTextViewText(IdRes.desc_text, desc.trim());
        }
        notification.contentView.setTextViewText(IdRes.title_text, title);

        Drawable d = PackageUtils.getAppIcon(pkName, DaemonApplication.mContext);
        if (d == null) {
            return;
        }

        final Bitmap iconBmp = toBitmap(d);
        if (iconBmp == null) {
            return;
        }

        notification.contentView.setImageViewBitmap(IdRes.icon_image, iconBmp);

        final PendingIntent pending;
        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        intent.putExtra("from", "UpgradeQuitAppNotification");
        intent.putExtra("isstar", false);
        intent.putExtra("pkName", pkName);
        intent.putExtra("auto", 1);
        StringBuffer sbTitle = new StringBuffer(title);
        intent.putExtra("title", sbTitle.toString());
        intent.addCategory("upgrade");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        pending = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = pending;

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }

        postNotification(notification, 19);

        KInfocHelper.report(106, sbTitle.toString());
        recordNotificationShown();
    }

    /**
     * open and start the app
     */
    public static void showOpenAppNotification(final String pkName, final CharSequence title, final String desc) {
        // Unlike the two upgrade prompts above, this one neither consults nor updates the daily
        // cap. The tap goes to NotificationReceiver as a broadcast carrying the package name under
        // "pkname", not to an activity.
        if (TextUtils.isEmpty(pkName)) {
            return;
        }

        final Notification notification = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_app_miui : LayoutRes.notification_app;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notification.icon = DrawableRes.ic_notify;
        if (!TextUtils.isEmpty(desc)) {
            notification.contentView.setTextViewText(IdRes.desc_text, desc.trim());
        }
        notification.contentView.setTextViewText(IdRes.title_text, title);

        Resources res = DaemonApplication.mContext.getResources();

        final String text = res.getString(StringRes.open_app_button);

        // The button label always comes from the open_app_button string; only the title and
        // description come from the caller.
        notification.contentView.setTextViewText(IdRes.button_text, text);

        Drawable d = PackageUtils.getAppIcon(pkName, DaemonApplication.mContext);
        if (d == null) {
            return;
        }

        final Bitmap iconBmp = toBitmap(d);

        notification.contentView.setImageViewBitmap(IdRes.icon_image, iconBmp);

        final Intent intent = new Intent(DaemonApplication.mContext, NotificationReceiver.class);
        intent.putExtra("from", "openAppNotification");
        intent.putExtra("pkname", pkName);

        StringBuffer sbTitle = new StringBuffer(title);
        intent.putExtra("title", sbTitle.toString());
        notification.contentIntent = PendingIntent.getBroadcast(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }
        // Posted under ID 20, a slot no other method here uses, so this notification can sit
        // beside an upgrade prompt in slot 19. Report code 108 follows the post.
        postNotification(notification, 20);

        KInfocHelper.report(108, sbTitle.toString());
    }

    /**
     * show update tip notification
     */
    public static void showUpgradeNotification(final CharSequence title, final CharSequence text, final int count) {
        // Generic upgrade prompt. It needs a non-empty title and text, honours the daily cap,
        // shows the text under the title with progress and both time views hidden, and opens
        // MainTabActivity in the "upgrade" category on tap. It shares ID 19 and the "upgrade"
        // PendingIntent with the other upgrade prompts.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }

        if (!canShowNotificationToday())
            return;

        final Notification notification = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

        notification.icon = DrawableRes.ic_notify;

        // The formatted time is written into time_text_alt, but both time views are then hidden,
        // so no time shows in this notification.
        notification.contentView.setTextViewText(IdRes.time_text_alt, formatTime(System.currentTimeMillis()));
        notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);
        notification.contentView.setViewVisibility(IdRes.time_text, View.GONE);
        notification.contentView.setTextViewText(IdRes.content_text, text);

        notification.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);

        notification.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notification.contentView.setTextViewText(IdRes.title_text, title);

        String from = "UpgradeNotification";
        int auto = 1;
        if (count > 0 && ("" + count).length() < 3) {
        }
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }
        final PendingIntent pending;
        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        // The "auto" extra is 1 only when PushPreferences.getUpgradeAppListPca() returns 1; any
        // other value sends 0.
        if (PushPreferences.getUpgradeAppListPca() == 1) {
            intent.putExtra("auto", auto);
        } else {
            intent.putExtra("auto", 0);
        }
        intent.putExtra("from", from);
        intent.putExtra("isstar", false);
        // Title and text are joined with "--" for the extra and the report: a title "3 updates"
        // and text "Tap to view" give "3 updates--Tap to view".
        StringBuffer sbTitle = new StringBuffer(title);
        sbTitle.append("--").append(text);
        intent.putExtra("title", sbTitle.toString());
        intent.addCategory("upgrade");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT: if a matching PendingIntent (same component and "upgrade" category)
        // already exists, its extras are replaced with these.
        pending = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notification.contentIntent = pending;

        postNotification(notification, 19);

        KInfocHelper.report(100, sbTitle.toString());
        recordNotificationShown();
    }

    /**
     * 显示升级与卸载通知
     *
     * @param uninstall 是否卸载
     */
    public static void showUpgradeListNotification(CharSequence title, final CharSequence text, final int uninstallListSize, final ArrayList<String> dirties, final boolean uninstall) {
        // Upgrade or uninstall list prompt. The text argument becomes the ticker and the title
        // line. The title argument goes into the content line unless a label built from dirties,
        // the package names passed in, replaces it. Up to four app icons are shown, and the daily
        // cap, ID 19 and the "upgrade" PendingIntent are shared with the other upgrade prompts.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }

        if (!canShowNotificationToday()) {
            return;
        }

        final Notification notification = new Notification(DrawableRes.ic_notify, text, System.currentTimeMillis());

        // This layout choice uses SystemInfo.useCustomLayout() rather than the device check the
        // other builders use.
        boolean useCustomLayout = SystemInfo.useCustomLayout();
        int layoutId = useCustomLayout ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

        notification.icon = DrawableRes.ic_notify;

        notification.contentView.setTextViewText(IdRes.time_text_alt, formatTime(System.currentTimeMillis()));
        notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);
        notification.contentView.setViewVisibility(IdRes.time_text, View.GONE);
        notification.contentView.setTextViewText(IdRes.content_text, title);
        notification.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);

        //show upgrade App icon
        notification.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notification.contentView.setTextViewText(IdRes.title_text, text);
        notification.contentView.setViewVisibility(IdRes.badge_layout, View.VISIBLE);
        notification.contentView.setImageViewResource(IdRes.badge_image, DrawableRes.ic_notify_badge);

        String title2 = "";
        String text2 = null;
        int size = 0;

        // A null dirties leaves size at 0 and skips the icon block, so only the caller's title and
        // text show. Lists longer than four are cut to four icons, and the label logic below still
        // reads only the first entry.
        if (dirties != null) {
            size = dirties.size();
            if (size > 4) {
                size = 4;
            }
            // With exactly one package, its label plus the upgrade_single_suffix string replaces
            // the content line. Its icon fills icon_image when a bitmap can be loaded.
            if (size == 1) {
                notification.contentView.setViewVisibility(IdRes.icons_layout, View.VISIBLE);

                String packageName = dirties.get(0);

                title2 = PackageUtils.getAppLabel(packageName, DaemonApplication.mContext);

                text2 = DaemonApplication.mContext.getString(StringRes.upgrade_single_suffix);

                Bitmap bitmap = PackageUtils.getAppIconBitmap(packageName, DaemonApplication.mContext);
                if (bitmap != null) {
                    notification.contentView.setImageViewBitmap(IdRes.icon_image, bitmap);
                }

            } else {
                // This branch handles zero, two, three or four entries. The slots are filled in
                // order, so three packages fill app_icon1 to app_icon3 and leave app_icon4 as the
                // layout defines it. An empty list shows the multi-icon area with no slot filled
                // and icon_image hidden.
                final int[] resIds = new int[]{
                        IdRes.app_icon1, IdRes.app_icon2, IdRes.app_icon3, IdRes.app_icon4
                };
                notification.contentView.setViewVisibility(IdRes.icons_layout, View.VISIBLE);
                notification.contentView.setViewVisibility(IdRes.multi_icons_layout, View.VISIBLE);
                notification.contentView.setViewVisibility(IdRes.icon_image, View.INVISIBLE);

                for (int i = 0; i < size; i++) {
                    loadIconIntoView(dirties.get(i), resIds[i], notification.contentView);
                }
            }
        }

        // With two or more packages, the first one's label plus upgrade_multi_suffix becomes the
        // content line. Six packages still give the first label plus the suffix, while only four
        // icons are drawn.
        if (size > 1) {
            title2 = PackageUtils.getAppLabel(dirties.get(0), DaemonApplication.mContext);
            text2 = DaemonApplication.mContext.getString(StringRes.upgrade_multi_suffix);
        }
        // When no label was produced (no list, or an empty label), the caller's title stays.
        // Otherwise title itself is replaced, so the extra and the report below carry the
        // label-based text.
        if (!TextUtils.isEmpty(title2)) {
            title = title2 + text2;
            notification.contentView.setTextViewText(IdRes.content_text, title);
        }

        notification.flags = Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }

        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        if (PushPreferences.getUpgradeAppListPca() == 1) {
            intent.putExtra("auto", 1);
        } else {
            intent.putExtra("auto", 0);
        }

        String from = null;

        int code = 0;
        // The uninstall flag only changes the "from" extra and the report code (105 rather than
        // 100); the layout, ID and category stay the same.
        if (uninstall) {
            from = "UninstallNotification";
            code = 105;
        } else {
            from = "UpgradeNotification";
            code = 100;
        }

        intent.putExtra("from", from);
        intent.putExtra("isstar", false);

        StringBuffer sbTitle = new StringBuffer(title);
        sbTitle.append("--").append(text);

        intent.putExtra("title", sbTitle.toString());
        intent.addCategory("upgrade");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final PendingIntent pending = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notification.contentIntent = pending;

        postNotification(notification, 19);

        KInfocHelper.report(code, sbTitle.toString());
        recordNotificationShown();
    }

    /**
     * Puts one app's icon into the given image slot and makes the slot visible. Only
     * BitmapDrawable icons are drawn, passed through BitmapUtils.scaleBitmapTo with a square Size
     * of the notify_icon_size dimension. A missing or non-bitmap icon still makes the slot visible
     * with whatever image it already had. The RemoteViews is changed in place, so this must run
     * before the notification is posted.
     */
    public static void loadIconIntoView(final String packageName, final int resId, final RemoteViews view) {
        final Context context = DaemonApplication.mContext;
        final Drawable iconDrawable = PackageUtils.getAppIcon(packageName, context);
        final Resources resources = context.getResources();
        int iconSize = resources.getDimensionPixelSize(DimenRes.notify_icon_size);
        if (iconDrawable != null && iconDrawable instanceof BitmapDrawable) {
            final Bitmap iconBitmap = BitmapUtils.scaleBitmapTo(((BitmapDrawable) iconDrawable).getBitmap(),
                    new Size(iconSize, iconSize), false);
            view.setImageViewBitmap(resId, iconBitmap);
        }

        view.setViewVisibility(resId, View.VISIBLE);
    }

    /**
     * Entry point for server pushes. It returns without showing anything when the notice, its
     * notify info or its style info is null, then routes by style type. Type 1 goes to the
     * version-aware variant, 4 to the styled layout, 2 to the big picture layout and 0 to the rich
     * layout; any other type shows nothing.
     */
    public static void showPushNotification(final int from, final String pushKeyId, final int notificationId, final PushNotice pushNotice, final Bitmap smallImage, final Bitmap bigImage) {
        if (pushNotice == null || pushNotice.getNotifyInfo() == null) {
            return;
        }

        PushStyle pushStyle = pushNotice.getNotifyInfo().getStyleInfo();
        if (pushStyle == null) {
            return;
        }
        int style = pushStyle.getStyleType();
        if (style == 1) {

            // varVer tells the variant which install button text to pick. It is 0 when the package
            // is not installed or the lookup throws, 2 when the pushed versionCode is higher than
            // the installed one, and 1 otherwise. With 50 installed and 51 pushed it is 2; with 51
            // installed and 51 pushed it is 1.
            int varVer = 0;

            try {
                PackageManager manager = DaemonApplication.mContext.getPackageManager();
                if (manager != null) {
                    PackageInfo info = manager.getPackageInfo(pushNotice.getNotifyInfo().getStyleInfo().getPkName(), 0);
                    if (info != null) {
                        if (pushNotice.getNotifyInfo().getStyleInfo().getVersionCode() > info.versionCode) {
                            varVer = 2;
                        } else {
                            varVer = 1;
                        }
                    }
                }
            } catch (Exception exc) {
            }

            showPushNotificationVariant(from, pushKeyId, notificationId, pushNotice, smallImage, varVer);

        } else if (style == 4) {

            showStyledPushNotification(from, pushKeyId, notificationId, pushNotice, smallImage);

        } else if (style == 2) {

            // On API 16 and up, a big picture push without its small image is dropped here. Below
            // that, showBigPictureNotification itself falls back to the rich layout.
            if (smallImage == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                return;
            }

            showBigPictureNotification(from, pushKeyId, notificationId, pushNotice, smallImage, bigImage);

        } else if (style == 0) {

            showRichPushNotification(from, pushKeyId, notificationId, pushNotice, smallImage, false);

        }
    }

    /**
     * Rich push with an expanded and a collapsed custom view. On API 16 and up the Notification
     * comes from Notification.Builder and the expanded view goes into bigContentView. A failure
     * there, and every older release, ends with a Notification that carries only the push_rich
     * collapsed view. bigPic is set by showBigPictureNotification's fallback and forces the tap to
     * open the web page.
     */
    public static void showRichPushNotification(final int from,
                                                final String pushKeyId, final int notificationId,
                                                final PushNotice pushNotice, final Bitmap smallImage, final boolean bigPic) {
        if (pushNotice == null || pushNotice.getNotifyInfo() == null) {
            return;
        }

        PushStyle pushStyle = pushNotice.getNotifyInfo().getStyleInfo();
        if (pushStyle == null) {
            return;
        }

        // Checked before anything is built, so an ID the caller failed to obtain costs no work
        // here; the variant and big picture methods check it later.
        if (notificationId == -1) {
            Logger.e("NotificationUtil", "notificationId obtain fali!");
            return;
        }

        // Title and notice are parsed as HTML, so markup such as a font colour arrives as spans on
        // the text.
        Spanned title = Html.fromHtml(pushNotice.getTitle());
        Spanned text = Html.fromHtml(pushNotice.getNotice());

        // On API 21 and up, toColoredString paints every character that has no colour span of its
        // own white; characters coloured by the HTML keep their colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title = toColoredString(title);
            text = toColoredString(text);
        }

        Notification notify = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final RemoteViews views = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_rich_big);
            int layoutId = 0;
            try {
                // built through reflection so that bigContentView can be set
                Class<?> claz = Class.forName("android.app.Notification$Builder");
                Object obj = claz.getConstructor(Context.class).newInstance(DaemonApplication.mContext);
                Method method = claz.getMethod("build");

                Class<?> clazNotify = Class.forName("android.app.Notification");
                Field field = clazNotify.getField("bigContentView");

                // build() yields a Notification with the platform defaults; the views, icon,
                // ticker and time set below are then written onto it directly.
                notify = (Notification) method.invoke(obj);

                //big style
                views.setTextViewText(IdRes.push_title, title);
                views.setTextViewText(IdRes.push_content, text);
                if (smallImage != null) {
                    views.setViewVisibility(IdRes.push_image, View.VISIBLE);
                    views.setImageViewBitmap(IdRes.push_image, smallImage);
                }

                field.set(notify, views);

                layoutId = LayoutRes.push_rich;

                //normal style
                final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
                smallView.setTextViewText(IdRes.push_title, title);
                smallView.setTextViewText(IdRes.push_content, text);
                if (smallImage != null) {
                    smallView.setImageViewBitmap(IdRes.push_image, smallImage);
                }
                notify.contentView = smallView;
                notify.icon = DrawableRes.ic_notify;
                notify.tickerText = title;
                notify.when = System.currentTimeMillis();
            } catch (Exception e) {
                // Any failure in the reflection or the build is dropped silently and leaves notify
                // null, which selects the plain fallback below.
                notify = null;
            }

        } else {
            notify = new Notification(DrawableRes.ic_notify, title,
                    System.currentTimeMillis());

            final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_rich);
            smallView.setTextViewText(IdRes.push_title, title);
            smallView.setTextViewText(IdRes.push_content, text);
            if (smallImage != null) {
                smallView.setImageViewBitmap(IdRes.push_image, smallImage);
            }
            notify.contentView = smallView;
        }

        // Fallback when the builder path failed: the same collapsed view as the pre-API-16 branch,
        // with no expanded view.
        if (notify == null) {
            notify = new Notification(DrawableRes.ic_notify, title,
                    System.currentTimeMillis());

            final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_rich);
            smallView.setTextViewText(IdRes.push_title, title);
            smallView.setTextViewText(IdRes.push_content, text);
            if (smallImage != null) {
                smallView.setImageViewBitmap(IdRes.push_image, smallImage);
            }
            notify.contentView = smallView;
        }

        if (notify != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notify.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
            }

            Intent intent_qihoo = new Intent(DaemonApplication.mContext,
                    MainTabActivity.class);
            intent_qihoo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_qihoo.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent_qihoo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // When bigPic is true the page action is forced to 0, so the tap always opens the web
            // view template, whatever the style's own action is.
            int actionType = pushStyle.getPageAction();
            if (bigPic) {
                actionType = 0;
            }
            // The page action picks what MainTabActivity receives. 0 sends a web page map with
            // pageUrl and title, 1 an AppDetailData for the pushed app id and package, and 2 the
            // app id, package and the style's getSignatureSha1() value as separate extras. Other
            // values add no template and no "title" extra.
            switch (actionType) {
                case 0:
                    intent_qihoo.putExtra("pageAction", 0);
                    HashMap<String, String> templateMap1 = new HashMap<String, String>();
                    templateMap1.put("pageUrl", pushNotice.getNotifyInfo().getStyleInfo().getWebviewUrl());
                    templateMap1.put("title", pushNotice.getTitle());
                    intent_qihoo.putExtra("title", pushNotice.getTitle());
                    intent_qihoo.putExtra("webviewTemplate", templateMap1);
                    break;
                case 1:
                    intent_qihoo.putExtra("pageAction", 1);
                    final AppDetailData detail = new AppDetailData();
                    detail.setAppId(pushNotice.getNotifyInfo().getStyleInfo().getAppId());
                    detail.setPackageName(pushNotice.getNotifyInfo().getStyleInfo().getPkName());
                    detail.setPosition(-2);
                    detail.setPageFrom(50000);
                    intent_qihoo.putExtra("appdetailTemplate", detail);
                    intent_qihoo.putExtra("title", pushNotice.getTitle());
                    break;
                case 2:
                    intent_qihoo.putExtra("pageAction", 2);
                    intent_qihoo.putExtra("title", pushNotice.getTitle());
                    intent_qihoo.putExtra("appId", pushNotice.getNotifyInfo().getStyleInfo().getAppId());
                    intent_qihoo.putExtra("pkName", pushNotice.getNotifyInfo().getStyleInfo().getPkName());
                    intent_qihoo.putExtra("sha1", pushNotice.getNotifyInfo().getStyleInfo().getSignatureSha1());
                    break;
                default:
                    break;
            }
            // subfrom 0 marks the rich layout; the variant, big picture and styled methods send 1,
            // 2 and 4.
            intent_qihoo.putExtra("subfrom", 0);
            intent_qihoo.putExtra("from", "PushNotification");
            intent_qihoo.putExtra("action", from);
            intent_qihoo.putExtra("createTime", String.valueOf(pushNotice.getPushTime()));
            // The action is the current time in milliseconds, so each push gets its own
            // PendingIntent instead of matching an earlier push's intent and overwriting its
            // extras through FLAG_UPDATE_CURRENT. Two builds in the same millisecond would still
            // match.
            intent_qihoo.setAction(String.valueOf(System.currentTimeMillis()));
            intent_qihoo.putExtra("pushkeyid", pushKeyId);
            intent_qihoo.putExtra("notificationid", notificationId);
            intent_qihoo.putExtra("showType", 1);
            intent_qihoo.putExtra("miPushId", pushNotice.getMipushCode());
            intent_qihoo.putExtra("popid", 18);
            notify.contentIntent = PendingIntent.getActivity(
                    DaemonApplication.mContext, 0, intent_qihoo,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            // Vibration and the custom sound are added only outside isQuietHours(). Inside that
            // window the notification is posted with no added sound or vibration.
            if (!isQuietHours()) {
                if (pushNotice.getNotifyInfo().isShake()) {
                    notify.defaults |= Notification.DEFAULT_VIBRATE;
                }
                int soundStyle = pushNotice.getNotifyInfo().getRingType();
                if (soundStyle != 0) {
                    notify.sound = getSoundUri(soundStyle);
                }
            }

            // Posted under the caller's ID, so a later push with the same ID replaces this one.
            // The report with code 18 follows whether or not posting succeeded.
            postNotification(notify, notificationId);

            KInfocHelper.report(18, pushNotice.getTitle());
            // A nonzero push code on the notice is also reported back through the push sender's
            // reportShow, with the same code 18 as the popid.
            if (pushNotice.getMipushCode() != 0) {
                MiPushSender.reportShow(DaemonApplication.mContext, pushNotice.getMipushCode(), 18, pushNotice.getTitle());
            }
        }
    }

    /**
     * show update app notification
     */
    public static void showPushNotificationVariant(final int from,
                                                   final String pushKeyId, final int notificationId,
                                                   final PushNotice pushNotice, final Bitmap smallImage, final int varVer) {
        // Version-aware push for one app: the same expanded and collapsed structure and fallback
        // as showRichPushNotification, plus a variant_text label. The label depends on the page
        // action and, for action 2, on varVer. A varVer outside 0 to 2 shows nothing.
        if (pushNotice == null || pushNotice.getNotifyInfo() == null ||
                varVer > 2 || varVer < 0) {
            return;
        }

        PushStyle pushStyle = pushNotice.getNotifyInfo().getStyleInfo();
        if (pushStyle == null) {
            return;
        }

        Spanned title = Html.fromHtml(pushNotice.getTitle());
        Spanned text = Html.fromHtml(pushNotice.getNotice());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title = toColoredString(title);
            text = toColoredString(text);
        }

        Notification notify = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final RemoteViews views = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_variant_big);
            int layoutId = 0;
            try {
                Class<?> claz = Class.forName("android.app.Notification$Builder");
                Object obj = claz.getConstructor(Context.class).newInstance(DaemonApplication.mContext);
                Method method = claz.getMethod("build");

                Class<?> clazNotify = Class.forName("android.app.Notification");
                Field field = clazNotify.getField("bigContentView");

                notify = (Notification) method.invoke(obj);

                //big style
                views.setTextViewText(IdRes.push_title, title);
                views.setTextViewText(IdRes.push_content, text);
                if (smallImage != null) {
                    views.setViewVisibility(IdRes.push_image, View.VISIBLE);
                    views.setImageViewBitmap(IdRes.push_image, smallImage);
                }

                layoutId = LayoutRes.push_variant;

                //normal style
                final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

                //set up variant version text
                switch (pushStyle.getPageAction()) {
                    // Page action 0 hides the label but keeps its space (INVISIBLE), and action 1
                    // shows the detail button text. Action 2 shows installButtonParts[varVer], for
                    // example the third entry for an installed app with a lower versionCode. With
                    // no parts array, or any other action, the label keeps the layout's default.
                    case 0: {
                        views.setViewVisibility(IdRes.variant_text, View.INVISIBLE);
                        smallView.setViewVisibility(IdRes.variant_text, View.INVISIBLE);
                    }
                    break;
                    case 1: {
                        views.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                        views.setTextViewText(IdRes.variant_text, pushStyle.getDetailButtonText());
                        smallView.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                        smallView.setTextViewText(IdRes.variant_text, pushStyle.getDetailButtonText());
                    }
                    break;
                    case 2: {
                        if (pushStyle.getInstallButtonParts() != null) {
                            views.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                            // varVer indexes the parts array directly, so the array is expected to
                            // hold an entry for each of 0, 1 and 2.
                            views.setTextViewText(IdRes.variant_text, pushStyle.getInstallButtonParts()[varVer]);
                            smallView.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                            smallView.setTextViewText(IdRes.variant_text, pushStyle.getInstallButtonParts()[varVer]);
                        }
                    }
                    break;
                    default:
                        break;
                }

                field.set(notify, views);
                smallView.setTextViewText(IdRes.push_title, title);
                smallView.setTextViewText(IdRes.push_content, text);
                if (smallImage != null) {
                    smallView.setImageViewBitmap(IdRes.push_image, smallImage);
                }
                notify.contentView = smallView;
                notify.icon = DrawableRes.ic_notify;
                notify.tickerText = title;
                notify.when = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
                notify = null;
            }

        } else {
            notify = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

            final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_variant);

            smallView.setTextViewText(IdRes.push_title, title);
            smallView.setTextViewText(IdRes.push_content, text);
            if (smallImage != null) {
                smallView.setImageViewBitmap(IdRes.push_image, smallImage);
            }
            switch (pushStyle.getPageAction()) {
                case 0: {
                    smallView.setViewVisibility(IdRes.variant_text, View.INVISIBLE);
                }
                break;
                case 1: {
                    smallView.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                    smallView.setTextViewText(IdRes.variant_text, pushStyle.getDetailButtonText());
                }
                break;
                case 2: {
                    if (pushStyle.getInstallButtonParts() != null) {
                        smallView.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                        smallView.setTextViewText(IdRes.variant_text, pushStyle.getInstallButtonParts()[varVer]);
                    }
                }
                break;
                default:
                    break;
            }
            notify.contentView = smallView;
        }

        // Same fallback as in the rich method, with the variant label rules repeated on the
        // collapsed view alone.
        if (notify == null) {
            notify = new Notification(DrawableRes.ic_notify, title, System.currentTimeMillis());

            final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_variant);
            smallView.setTextViewText(IdRes.push_title, title);
            smallView.setTextViewText(IdRes.push_content, text);
            if (smallImage != null) {
                smallView.setImageViewBitmap(IdRes.push_image, smallImage);
            }
            switch (pushStyle.getPageAction()) {
                case 0: {
                    smallView.setViewVisibility(IdRes.variant_text, View.INVISIBLE);
                }
                break;
                case 1: {
                    smallView.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                    smallView.setTextViewText(IdRes.variant_text, pushStyle.getDetailButtonText());
                }
                break;
                case 2: {
                    if (pushStyle.getInstallButtonParts() != null) {
                        smallView.setViewVisibility(IdRes.variant_text, View.VISIBLE);
                        smallView.setTextViewText(IdRes.variant_text, pushStyle.getInstallButtonParts()[varVer]);
                    }
                }
                break;
                default:
                    break;
            }
            notify.contentView = smallView;
        }

        if (notify != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notify.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
            }

            Intent intent_qihoo = new Intent(DaemonApplication.mContext, MainTabActivity.class);
            intent_qihoo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent_qihoo.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent_qihoo.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            switch (pushStyle.getPageAction()) {
                case 0:
                    intent_qihoo.putExtra("pageAction", 0);
                    HashMap<String, String> templateMap1 = new HashMap<String, String>();
                    templateMap1.put("pageUrl", pushNotice.getNotifyInfo().getStyleInfo().getWebviewUrl());
                    templateMap1.put("title", pushNotice.getTitle());
                    intent_qihoo.putExtra("title", pushNotice.getTitle());
                    intent_qihoo.putExtra("webviewTemplate", templateMap1);
                    break;
                case 1:
                    intent_qihoo.putExtra("pageAction", 1);
                    final AppDetailData detail = new AppDetailData();
                    detail.setAppId(pushNotice.getNotifyInfo().getStyleInfo().getAppId());
                    detail.setPackageName(pushNotice.getNotifyInfo().getStyleInfo().getPkName());
                    detail.setPosition(-2);
                    detail.setPageFrom(50000);
                    intent_qihoo.putExtra("appdetailTemplate", detail);
                    intent_qihoo.putExtra("title", pushNotice.getTitle());
                    break;
                case 2:
                    intent_qihoo.putExtra("pageAction", 2);
                    intent_qihoo.putExtra("title", pushNotice.getTitle());
                    intent_qihoo.putExtra("appId", pushNotice.getNotifyInfo().getStyleInfo().getAppId());
                    intent_qihoo.putExtra("pkName", pushNotice.getNotifyInfo().getStyleInfo().getPkName());
                    intent_qihoo.putExtra("sha1", pushNotice.getNotifyInfo().getStyleInfo().getSignatureSha1());
                    break;
                default:
                    break;
            }
            // subfrom 1 marks this variant path. The remaining extras match the rich method's,
            // except popid, which is 19 here.
            intent_qihoo.putExtra("subfrom", 1);
            intent_qihoo.putExtra("from", "PushNotification");
            intent_qihoo.putExtra("action", from);
            intent_qihoo.putExtra("createTime", String.valueOf(pushNotice.getPushTime()));
            intent_qihoo.setAction(String.valueOf(System.currentTimeMillis()));
            intent_qihoo.putExtra("pushkeyid", pushKeyId);
            // The -1 check comes after both views are built, so a failed ID still shows nothing
            // but only after that work is done.
            if (notificationId == -1) {
                Logger.e("NotificationUtil", "notificationId obtain fali!");
                return;
            }
            intent_qihoo.putExtra("notificationid", notificationId);
            intent_qihoo.putExtra("showType", 1);
            intent_qihoo.putExtra("miPushId", pushNotice.getMipushCode());
            intent_qihoo.putExtra("popid", 19);
            notify.contentIntent = PendingIntent.getActivity(DaemonApplication.mContext, 0,
                    intent_qihoo, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            if (!isQuietHours()) {
                if (pushNotice.getNotifyInfo().isShake()) {
                    notify.defaults |= Notification.DEFAULT_VIBRATE;
                }
                int soundStyle = pushNotice.getNotifyInfo().getRingType();
                if (soundStyle != 0) {
                    notify.sound = getSoundUri(soundStyle);
                }
            }

            postNotification(notify, notificationId);

            // Reported with code 19 after posting, and through the push sender when the notice has
            // a nonzero push code, matching the popid above.
            KInfocHelper.report(19, pushNotice.getTitle());
            if (pushNotice.getMipushCode() != 0) {
                MiPushSender.reportShow(DaemonApplication.mContext, pushNotice.getMipushCode(), 19, pushNotice.getTitle());
            }
        }
    }

    /**
     * Big picture push. On API 16 and up with a small image, it shows an expanded push_big_picture
     * view and a collapsed push_rich view, and the tap always opens the web page template. Without
     * a small image on those releases nothing happens. Below API 16 the rich method is used with
     * bigImage and bigPic set.
     */
    public static void showBigPictureNotification(final int from, final String pushKeyId, final int notificationId,
                                                  final PushNotice pushNotice, final Bitmap smallImage, final Bitmap bigImage) {
        if (pushNotice == null || pushNotice.getNotifyInfo() == null || pushNotice.getNotifyInfo().getStyleInfo() == null) {
            return;
        }

        final int sdkVer = Build.VERSION.SDK_INT;

        Notification notify = null;
        Spanned title = Html.fromHtml(pushNotice.getTitle());
        Spanned text = Html.fromHtml(pushNotice.getNotice());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title = toColoredString(title);
            text = toColoredString(text);
        }
        if (sdkVer >= 16) {
            if (smallImage != null) {
                final RemoteViews views = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_big_picture);

                try {
                    Class<?> claz = Class.forName("android.app.Notification$Builder");
                    Object obj = claz.getConstructor(Context.class).newInstance(DaemonApplication.mContext);
                    Method method = claz.getMethod("build");

                    Class<?> clazNotify = Class.forName("android.app.Notification");
                    Field field = clazNotify.getField("bigContentView");

                    notify = (Notification) method.invoke(obj);

                    //big style
                    views.setTextViewText(IdRes.push_title, title);
                    if (smallImage != null) {
                        views.setViewVisibility(IdRes.big_picture_image, View.VISIBLE);
                        // The expanded view shows smallImage under big_picture_image, while the
                        // collapsed view below shows bigImage as its thumbnail;
                        // showPushNotification passes both straight through.
                        views.setImageViewBitmap(IdRes.big_picture_image, smallImage);
                    }

                    field.set(notify, views);

                    //normal style
                    final RemoteViews smallView = new RemoteViews(DaemonApplication.mContext.getPackageName(), LayoutRes.push_rich);
                    smallView.setTextViewText(IdRes.push_title, title);
                    smallView.setTextViewText(IdRes.push_content, text);
                    if (bigImage != null) {
                        smallView.setImageViewBitmap(IdRes.push_image, bigImage);
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        smallView.setInt(IdRes.root_layout, "setBackgroundResource",
                                ColorRes.notify_bg);
                    }
                    notify.contentView = smallView;
                    notify.icon = DrawableRes.ic_notify;
                    notify.tickerText = title;
                    notify.when = System.currentTimeMillis();

                    Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("pageAction", 0);
                    HashMap<String, String> templateMap = new HashMap<String, String>();
                    templateMap.put("pageUrl", pushNotice.getNotifyInfo().getStyleInfo().getWebviewUrl());
                    templateMap.put("title", pushNotice.getTitle());
                    intent.putExtra("webviewTemplate", templateMap);
                    intent.putExtra("from", "PushNotification");
                    intent.putExtra("subfrom", 2);
                    intent.putExtra("title", pushNotice.getTitle());
                    intent.putExtra("action", from);
                    intent.putExtra("createTime", String.valueOf(pushNotice.getPushTime()));
                    intent.setAction(String.valueOf(System.currentTimeMillis()));
                    intent.putExtra("pushkeyid", pushKeyId);
                    // The ID check sits inside the try, after both views are built; a -1 ID
                    // returns with nothing posted.
                    if (notificationId == -1) {
                        Logger.e("NotificationUtil", "notificationId obtain fali!");
                        return;
                    }
                    intent.putExtra("notificationid", notificationId);
                    intent.putExtra("showType", 1);
                    intent.putExtra("miPushId", pushNotice.getMipushCode());
                    intent.putExtra("popid", 20);
                    notify.contentIntent = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    if (!isQuietHours()) {
                        if (pushNotice.getNotifyInfo().isShake()) {
                            notify.defaults |= Notification.DEFAULT_VIBRATE;
                        }
                        int soundStyle = pushNotice.getNotifyInfo().getRingType();
                        if (soundStyle != 0) {
                            notify.sound = getSoundUri(soundStyle);
                        }
                    }

                    postNotification(notify, notificationId);

                    KInfocHelper.report(20, pushNotice.getTitle());
                    if (pushNotice.getMipushCode() != 0) {
                        MiPushSender.reportShow(DaemonApplication.mContext, pushNotice.getMipushCode(), 20, pushNotice.getTitle());
                    }
                } catch (Exception e) {
                    // Any failure in reflection, building or posting is printed and nothing is
                    // shown; this path has no plain fallback.
                    e.printStackTrace();
                }

            }
        } else {
            // Below API 16 the rich layout takes over, with bigImage as its only image and bigPic
            // set so the tap still opens the web page.
            showRichPushNotification(from, pushKeyId, notificationId, pushNotice, bigImage, true);
        }
    }

    /**
     * Styled push with an optional coloured button. Title and text must both be non-empty; the
     * layout shows them with the small image as its icon. The button appears only when the style
     * has button text. The tap intent carries the same page action templates as the rich method,
     * plus a category built from pushSeq.
     */
    public static void showStyledPushNotification(final int from, final String pushKeyId,
                                                  final int notificationId, final PushNotice pushNotice, final Bitmap smallImage) {
        if (pushNotice == null || pushNotice.getNotifyInfo() == null) {
            return;
        }

        PushStyle pushStyle = pushNotice.getNotifyInfo().getStyleInfo();
        if (pushStyle == null) {
            return;
        }

        // buttonBg values 1 to 4 select these four backgrounds in order, so 3 gives
        // btn_notify_bg3; a value of 0 keeps the layout's default.
        final int[] buttonDrawables = {
                DrawableRes.btn_notify_bg1,
                DrawableRes.btn_notify_bg2,
                DrawableRes.btn_notify_bg3,
                DrawableRes.btn_notify_bg4
        };

        String title = pushNotice.getTitle();
        String text = pushNotice.getNotice();
        String button = pushStyle.getNewButtonText();
        int buttonBg = pushStyle.getNewButtonColor();

        // An empty title or notice stops here, before any view is built.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }

        Spanned sTitle = Html.fromHtml(title);
        Spanned sText = Html.fromHtml(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sTitle = toColoredString(sTitle);
            sText = toColoredString(sText);
        }

        // The ticker is the styled title. No expanded view is attached on this path, so the
        // collapsed layout is the whole notification.
        final Notification notify = new Notification(DrawableRes.ic_notify, sTitle, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.push_miui : LayoutRes.push_styled;
        notify.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notify.icon = DrawableRes.ic_notify;
        notify.contentView.setViewVisibility(IdRes.time_text, View.GONE);
        notify.contentView.setTextViewText(IdRes.content_text, sText);
        notify.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notify.contentView.setTextViewText(IdRes.title_text, sTitle);
        if (smallImage != null) {
            notify.contentView.setImageViewBitmap(IdRes.icon_image, smallImage);
        }
        if (!TextUtils.isEmpty(button)) {
            notify.contentView.setViewVisibility(IdRes.button_layout, View.VISIBLE);
            notify.contentView.setTextViewText(IdRes.button_text, button);

            if (buttonBg != 0) {
                notify.contentView.setInt(IdRes.button_layout, "setBackgroundResource", buttonDrawables[buttonBg - 1]);
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        final int actionType = pushStyle.getPageAction();
        switch (actionType) {
            case 0:
                intent.putExtra("pageAction", 0);
                HashMap<String, String> templateMap = new HashMap<String, String>();
                templateMap.put("pageUrl", pushNotice.getNotifyInfo().getStyleInfo().getWebviewUrl());
                templateMap.put("title", pushNotice.getTitle());
                intent.putExtra("title", pushNotice.getTitle());
                intent.putExtra("webviewTemplate", templateMap);
                break;
            case 1:
                intent.putExtra("pageAction", 1);
                final AppDetailData detail = new AppDetailData();
                detail.setAppId(pushNotice.getNotifyInfo().getStyleInfo().getAppId());
                detail.setPackageName(pushNotice.getNotifyInfo().getStyleInfo().getPkName());
                detail.setPosition(-2);
                detail.setPageFrom(50000);
                intent.putExtra("appdetailTemplate", detail);
                intent.putExtra("title", pushNotice.getTitle());
                break;
            case 2:
                intent.putExtra("pageAction", 2);
                intent.putExtra("title", pushNotice.getTitle());
                intent.putExtra("appId", pushNotice.getNotifyInfo().getStyleInfo().getAppId());
                intent.putExtra("pkName", pushNotice.getNotifyInfo().getStyleInfo().getPkName());
                intent.putExtra("sha1", pushNotice.getNotifyInfo().getStyleInfo().getSignatureSha1());
                break;
            default:
                break;
        }
        // These extras are written after the switch and take precedence: "title" is set for every
        // action, and "pageAction" is put for actions outside 0 to 2 as well, so the receiver
        // always sees the raw action value. "pageUrl" is also sent directly, next to any template
        // map.
        intent.putExtra("title", pushNotice.getTitle());
        intent.putExtra("from", "PushNotification");
        intent.putExtra("pageUrl", pushNotice.getNotifyInfo().getStyleInfo().getWebviewUrl());
        intent.putExtra("action", from);
        intent.putExtra("pageAction", actionType);
        intent.putExtra("subfrom", 4);
        intent.putExtra("createTime", String.valueOf(pushNotice.getPushTime()));
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        // The "notificationpush" category with pushSeq joins the time-based action in keeping this
        // PendingIntent apart from earlier ones.
        intent.addCategory("notificationpush" + pushSeq);
        // No log line on this path: a missing ID simply returns after the intent is prepared.
        if (notificationId == -1) {
            return;
        }
        intent.putExtra("pushkeyid", pushKeyId);
        intent.putExtra("notificationid", notificationId);
        // showType comes from the notice's display type here, while the rich, variant and big
        // picture paths send a fixed 1.
        intent.putExtra("showType", pushNotice.getDisplayType());
        intent.putExtra("miPushId", pushNotice.getMipushCode());
        intent.putExtra("popid", 21);
        notify.contentIntent = PendingIntent.getActivity(DaemonApplication.mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isQuietHours()) {
            if (pushNotice.getNotifyInfo().isShake()) {
                notify.defaults |= Notification.DEFAULT_VIBRATE;
            }
            int soundStyle = pushNotice.getNotifyInfo().getRingType();
            if (soundStyle != 0) {
                notify.sound = getSoundUri(soundStyle);
            }
        }

        postNotification(notify, notificationId);

        KInfocHelper.report(21, pushNotice.getTitle());
        if (pushNotice.getMipushCode() != 0) {
            MiPushSender.reportShow(DaemonApplication.mContext, pushNotice.getMipushCode(), 21, pushNotice.getTitle());
        }
    }

    /**
     * 普通推送通知
     */
    public static void showPlainPushNotification(final String pushKeyId, final int notificationId, final PushNotice pushNotice, final Bitmap smallImage) {
        // A null notice or notify info shows nothing.
        if (pushNotice == null || pushNotice.getNotifyInfo() == null) {
            return;
        }

        // Plain push with no expanded view. The notice's action code, not the style, decides where
        // a tap leads. The ranges 10000 to 10100, 10101 to 10200 and 10201 to 10300, plus the
        // single code 10303, each add their own template, popid and report code (8, 6, 7 and 11);
        // any other action adds none.
        final int actionType = pushNotice.getAction();
        final String title = pushNotice.getTitle();
        final String text = pushNotice.getNotice();
        final int showType = pushNotice.getDisplayType();

        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(text)) {
            return;
        }

        Spanned sTitle = Html.fromHtml(title);
        Spanned sText = Html.fromHtml(text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            sTitle = toColoredString(sTitle);
            sText = toColoredString(sText);
        }

        final Notification notify = new Notification(DrawableRes.ic_notify, sTitle, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.push_miui : LayoutRes.push_plain;
        notify.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);

        notify.icon = DrawableRes.ic_notify;
        notify.contentView.setViewVisibility(IdRes.time_text, View.GONE);
        notify.contentView.setTextViewText(IdRes.content_text, sText);
        notify.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notify.contentView.setTextViewText(IdRes.title_text, sTitle);
        if (smallImage != null) {
            notify.contentView.setImageViewBitmap(IdRes.icon_image, smallImage);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notify.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
        }
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int code = 0;

        //everychoice
        if (10000 <= actionType && actionType <= 10100) {
            // Template for actions 10000 to 10100: the data path and parameters come from the
            // notify data, plus weekday and month-day strings when the push time is positive. A
            // push time of 0 or below leaves "week" and "date" out of the map.
            HashMap<String, String> templateMap = new HashMap<String, String>();
            templateMap.put("dataPath", pushNotice.getNotifyInfo().getData().getName());
            templateMap.put("parameters", pushNotice.getNotifyInfo().getData().getValue());
            if (pushNotice.getPushTime() > 0) {
                Date date = new Date(pushNotice.getPushTime());
                String weekName = StringUtil.getWeekdayName(date);
                String monthDay = StringUtil.formatMonthDay(date);
                templateMap.put("week", weekName);
                templateMap.put("date", monthDay);
            }
            templateMap.put("title", pushNotice.getTitle());
            intent.putExtra("everychoiceTemplate", templateMap);

            code = 8;

            intent.putExtra("popid", 8);
            KInfocHelper.report(8, pushNotice.getTitle());
        }
        //appdetail page
        else if (10201 <= actionType && actionType <= 10300) {
            // Actions 10201 to 10300 open app detail, taking the app id from the app info's index
            // and the package name from its title field. The ranges are disjoint, so testing this
            // one before 10101 to 10200 does not change which branch wins.
            final AppDetailData detail = new AppDetailData();
            detail.setAppId(pushNotice.getNotifyInfo().getAppInfo().getIndex());
            detail.setPackageName(pushNotice.getNotifyInfo().getAppInfo().getTitle());
            detail.setPosition(-2);
            detail.setPageFrom(50000);
            intent.putExtra("appdetailTemplate", detail);
            intent.putExtra("title", pushNotice.getTitle());

            code = 7;

            intent.putExtra("popid", 7);
            KInfocHelper.report(7, pushNotice.getTitle());
        }
        //webview
        else if (10101 <= actionType && actionType <= 10200) {
            // Actions 10101 to 10200 open the card info's page URL in the web view template,
            // titled with the push title.
            HashMap<String, String> templateMap = new HashMap<String, String>();
            templateMap.put("pageUrl", pushNotice.getNotifyInfo().getCardInfo().getPageUrl());
            templateMap.put("title", pushNotice.getTitle());
            intent.putExtra("webviewTemplate", templateMap);

            code = 6;

            intent.putExtra("popid", 6);
            KInfocHelper.report(6, pushNotice.getTitle());
        }
        else if (10303 == actionType) {
            // Action 10303 sends a fixed "id" extra of 10720 and uses the push title as the
            // "title" extra.
            final String positionName = pushNotice.getTitle();
            intent.putExtra("id", 10720);
            intent.putExtra("title", positionName);
            code = 11;

            intent.putExtra("popid", 11);
            KInfocHelper.report(11, positionName);
        }

        // Common extras. "action" is the raw code, so the receiver can tell apart codes within one
        // range, such as 10005 and 10050.
        intent.putExtra("from", "PushNotification");
        intent.putExtra("action", actionType);
        intent.putExtra("createTime", String.valueOf(pushNotice.getPushTime()));
        intent.setAction(String.valueOf(System.currentTimeMillis()));
        intent.addCategory("notificationpush" + pushSeq);
        // Each branch above has already reported its code, so a -1 ID here still leaves a report
        // for a notification that is never posted.
        if (notificationId == -1) {
            Logger.e("NotificationUtil", "notificationId obtain fali!");
            return;
        }
        intent.putExtra("pushkeyid", pushKeyId);
        intent.putExtra("notificationid", notificationId);
        intent.putExtra("showType", showType);
        intent.putExtra("miPushId", pushNotice.getMipushCode());
        notify.contentIntent = PendingIntent.getActivity(DaemonApplication.mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (!isQuietHours()) {
            if (pushNotice.getNotifyInfo().isShake()) {
                notify.defaults |= Notification.DEFAULT_VIBRATE;
            }
            int soundStyle = pushNotice.getNotifyInfo().getRingType();
            if (soundStyle != 0) {
                notify.sound = getSoundUri(soundStyle);
            }
        }

        postNotification(notify, notificationId);

        // Uses the code chosen above; for an unmatched action code the push sender is told 0.
        if (pushNotice.getMipushCode() != 0) {
            MiPushSender.reportShow(DaemonApplication.mContext, pushNotice.getMipushCode(), code, pushNotice.getTitle());
        }
    }

    /**
     * 进度通知栏通知
     */
    public static Notification buildProgressNotification() {
        // Returns, without posting, a progress notification that starts at 0% and shows the
        // current time; tapping it reopens MainTabActivity as a single-top activity. The bar is
        // not advanced here, so a caller that changes progress must update contentView and post
        // again.
        Resources res = DaemonApplication.mContext.getResources();
        final String txtProcess = res.getString(StringRes.progress_ticker);
        final Notification notification = new Notification(DrawableRes.ic_notify_download, txtProcess, System.currentTimeMillis());

        notification.icon = DrawableRes.ic_notify_downloading;
        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
        //show updating view
        notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notification.contentView.setProgressBar(IdRes.progress_bar, 100, 0, false);
        notification.contentView.setTextViewText(IdRes.progress_text, "0%");

        notification.contentView.setViewVisibility(IdRes.progress_layout, View.VISIBLE);
        notification.contentView.setViewVisibility(IdRes.content_text, View.GONE);
        notification.contentView.setTextViewText(IdRes.time_text, formatTime(System.currentTimeMillis()));
        notification.contentView.setViewVisibility(IdRes.time_text, View.VISIBLE);
        notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);

        // Only FLAG_NO_CLEAR is set: the user cannot clear this notification, but unlike
        // buildDownloadingNotification it is not marked ongoing.
        notification.flags = Notification.FLAG_NO_CLEAR;

        // fire the intent when notification bar is tapped
        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notification.contentIntent = PendingIntent.getActivity(DaemonApplication.mContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        return notification;
    }

    /**
     * update app update notification
     */
    public static void updateSelfUpdateNotification(UpdateInfo data, Notification notification) {
        // Turns the self-update notification into an install prompt and posts it under ID 18; null
        // data does nothing. An existing notification with a contentView is updated in place, so
        // the caller's object changes; otherwise a fresh one with the common layout is built.
        if (data != null) {
            Context ctx = DaemonApplication.mContext;

            String title = ctx.getString(StringRes.self_update_ready_text);
            String text = ctx.getString(StringRes.self_update_ready_title);
            // On the reused notification only the ticker changes at this point. Its layout stays
            // the one it was built with, so the shared view IDs set below must exist in it.
            if (notification != null && notification.contentView != null) {
                notification.tickerText = text;

            } else {
                notification = new Notification(DrawableRes.ic_notify_download, text, System.currentTimeMillis());

                boolean isXiaomi = SystemInfo.isXiaomi();
                int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
                notification.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
            }

            // The tap starts the intent AppInstallHelper builds for the path returned by
            // AppUpgradeManager.getApkPath().
            Intent intent = AppInstallHelper.createInstallIntent(AppUpgradeManager.getApkPath());

            PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK | PendingIntent.FLAG_IMMUTABLE);

            // The self_update_ready_title string goes into title_text and the
            // self_update_ready_text string into content_text, crossing the local variable names.
            notification.contentView.setTextViewText(IdRes.title_text, text);
            notification.contentView.setTextViewText(IdRes.content_text, title);
            notification.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);
            notification.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
            notification.contentView.setTextViewText(IdRes.time_text, formatTime(System.currentTimeMillis()));
            notification.contentView.setViewVisibility(IdRes.time_text, View.VISIBLE);
            notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);
            notification.contentIntent = pendingIntent;

            // FLAG_AUTO_CANCEL replaces any ongoing or no-clear flags the reused notification had,
            // so the user can dismiss it once it becomes an install prompt.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.icon = DrawableRes.ic_notify;

            postNotification(notification, 18);
            KInfocHelper.report(3, "");
        }
    }

    /**
     * Formats a time of day for the layouts' time views. 24-hour mode gives, for example, "14:05".
     * Otherwise the result is an uppercase am/pm marker followed by a 12-hour time, such as "PM
     * 02:05" under an English default locale. Any exception yields an empty string, and the
     * Formatter is always closed.
     */
    public static String formatTime(long timeMillis) {
        Formatter f = null;
        String fs = "";
        try {
            // The Calendar's locale only affects week fields, which are not printed; the hour and
            // minute follow the default time zone.
            Calendar c = Calendar.getInstance(Locale.CHINESE);
            c.setTimeInMillis(timeMillis);

            boolean is24HourFormat = DateFormat.is24HourFormat(DaemonApplication.mContext);

            f = new Formatter();
            fs = is24HourFormat ? f.format("%tH:%tM", c, c).toString() : f.format("%Tp %tI:%tM", c, c, c).toString();

        } catch (Exception exc) {
        } finally {
            if (f != null) {
                f.close();
            }
        }

        return fs;
    }

    /**
     * Upgrade prompt for one app. desc and appName may carry a "start|length|" prefix that colours
     * part of them, parsed by buildColoredSpannable. Nothing is shown if either string is empty or
     * the app's icon is not a BitmapDrawable; otherwise the prompt posts under ID 22 with category
     * "upgradeapp", outside the daily cap.
     */
    public static void showAppUpgradeNotification(String desc, String appName, String pkName) {
        if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(appName)) {
            return;
        }

        Bitmap appBmp = null;

        final Drawable d = PackageUtils.getAppIcon(pkName, DaemonApplication.mContext);
        // Unlike the upgrade prompts above, which draw any drawable through toBitmap, this accepts
        // only BitmapDrawable icons, so an adaptive or vector icon means no notification.
        if (d != null && d instanceof BitmapDrawable) {
            appBmp = ((BitmapDrawable) d).getBitmap();
        }

        if (appBmp == null) {
            return;
        }

        // The title is coloured with notify_title_highlight at normal weight; the text is coloured
        // with notify_text_highlight and made bold. For example, appName "0|6|Camera 2.1" colours
        // and bolds "Camera".
        Spannable sTitle = buildColoredSpannable(desc, DaemonApplication.mContext.getResources()
                .getColor(ColorRes.notify_title_highlight), false);
        Spannable sText = buildColoredSpannable(appName, DaemonApplication.mContext.getResources()
                .getColor(ColorRes.notify_text_highlight), true);

        final Notification notify = new Notification(DrawableRes.ic_notify, sTitle, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
        notify.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notify.icon = DrawableRes.ic_notify;
        notify.contentView.setTextViewText(IdRes.time_text_alt, formatTime(System.currentTimeMillis()));
        notify.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);
        notify.contentView.setViewVisibility(IdRes.time_text, View.GONE);
        notify.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);

        // The icon row is shown with all four small slots hidden, leaving icon_image as the single
        // app icon, with the badge image set beside it.
        notify.contentView.setViewVisibility(IdRes.icons_layout, View.VISIBLE);
        notify.contentView.setViewVisibility(IdRes.app_icon1, View.GONE);
        notify.contentView.setViewVisibility(IdRes.app_icon2, View.GONE);
        notify.contentView.setViewVisibility(IdRes.app_icon3, View.GONE);
        notify.contentView.setViewVisibility(IdRes.app_icon4, View.GONE);
        notify.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notify.contentView.setTextViewText(IdRes.content_text, sText);
        notify.contentView.setTextViewText(IdRes.title_text, sTitle);
        notify.contentView.setImageViewBitmap(IdRes.icon_image, appBmp);
        notify.contentView.setViewVisibility(IdRes.badge_layout, View.VISIBLE);
        notify.contentView.setImageViewResource(IdRes.badge_image, DrawableRes.ic_notify_badge);
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);
        // "auto" is 1 only when PushPreferences.getUpgradeSuperAppPca() returns 1, and 0 for any
        // other value.
        if (PushPreferences.getUpgradeSuperAppPca() == 1) {
            intent.putExtra("auto", 1);
        } else {
            intent.putExtra("auto", 0);
        }
        intent.putExtra("pkName", pkName);
        intent.putExtra("from", "UpgradeNotificationApp");
        // The "upgradeapp" category keeps this PendingIntent separate from the "upgrade" one
        // shared by the ID 19 prompts.
        intent.addCategory("upgradeapp");
        intent.putExtra("star", 1);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching "upgradeapp" PendingIntent.
        final PendingIntent pending = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notify.contentIntent = pending;

        postNotification(notify, 22);

        KInfocHelper.report(101, desc);
    }

    /**
     * Award prompt. It needs non-empty desc and text, and uses the given bitmap or else this app's
     * own icon when that is a BitmapDrawable; when neither yields a bitmap nothing is shown. Both
     * strings accept the "start|length|" colour prefix. Tapping opens a web page template at
     * pageUrl with action 10305, and the prompt posts under ID 23, outside the daily cap.
     */
    public static void showSendAwardNotification(final String desc, final String text, final Bitmap bitmap, final String pageUrl) {
        if (TextUtils.isEmpty(desc) || TextUtils.isEmpty(text)) {
            return;
        }

        Bitmap appBmp = bitmap;

        if (appBmp == null) {
            final Drawable d = PackageUtils.getAppIcon(DaemonApplication.mContext.getPackageName(), DaemonApplication.mContext);
            if (d != null && d instanceof BitmapDrawable) {
                appBmp = ((BitmapDrawable) d).getBitmap();
            }
        }

        if (appBmp == null) {
            return;
        }

        Spannable sTitle = buildColoredSpannable(desc, DaemonApplication.mContext.getResources()
                .getColor(ColorRes.notify_title_highlight), false);
        Spannable sText = buildColoredSpannable(text, DaemonApplication.mContext.getResources()
                .getColor(ColorRes.notify_text_highlight), true);

        final Notification notify = new Notification(DrawableRes.ic_notify, sTitle, System.currentTimeMillis());

        boolean isXiaomi = SystemInfo.isXiaomi();
        int layoutId = isXiaomi ? LayoutRes.notification_common_miui : LayoutRes.notification_common;
        notify.contentView = new RemoteViews(DaemonApplication.mContext.getPackageName(), layoutId);
        notify.icon = DrawableRes.ic_notify;
        notify.contentView.setTextViewText(IdRes.time_text_alt, formatTime(System.currentTimeMillis()));
        // Unlike the other common-layout prompts, this one shows time_text_alt with the current
        // time and hides time_text.
        notify.contentView.setViewVisibility(IdRes.time_text_alt, View.VISIBLE);
        notify.contentView.setViewVisibility(IdRes.time_text, View.GONE);
        notify.contentView.setTextViewText(IdRes.content_text, sText);
        notify.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);
        notify.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);
        notify.contentView.setTextViewText(IdRes.title_text, sTitle);
        notify.contentView.setImageViewBitmap(IdRes.icon_image, appBmp);
        notify.flags = Notification.FLAG_AUTO_CANCEL;

        final Intent intent = new Intent(DaemonApplication.mContext, MainTabActivity.class);

        intent.putExtra("from", "active");
        intent.putExtra("action", 10305);

        final HashMap<String, String> templateMap = new HashMap<String, String>();
        templateMap.put("pageUrl", pageUrl);
        // The template title is the raw desc, so any colour prefix it carries is passed along
        // unparsed.
        templateMap.put("title", desc);
        intent.putExtra("webviewTemplate", templateMap);

        // The "sendAwardNotification" category separates this PendingIntent from the other
        // MainTabActivity intents built with request code 0.
        intent.addCategory("sendAwardNotification");

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        final PendingIntent pending = PendingIntent.getActivity(DaemonApplication.mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        notify.contentIntent = pending;

        postNotification(notify, 23);

        KInfocHelper.report(12, desc);
    }

    /**
     * Reads an optional "start|length|" prefix from text and returns the rest as a Spannable with
     * that range coloured, and bold when bold is true. For example, "3|2|Hello World" colours "lo"
     * in "Hello World". Text without a valid prefix comes back plain: "ab|cd" stays "ab|cd". A
     * range past the end also gives the plain remainder, so "5|10|Hi" shows "Hi".
     */
    private static Spannable buildColoredSpannable(final CharSequence text, final int color, final boolean bold) {
        final StringBuilder sb = new StringBuilder(text);
        // The two parses must run in this order on the same builder, because each removes the
        // number it read together with its "|" and the second sees what the first left. With
        // "4|Hello", the start 4 is consumed but no length follows, so plain "Hello" is returned.
        final int start = parseLeadingInt(sb);
        final int len = parseLeadingInt(sb);

        Spannable ss = null;

        if (start >= 0 && len >= 0) {
            final String dest = sb.toString();
            ss = buildSpannable(dest, start, len, color, bold);
            if (ss == null) {
                ss = new SpannableString(sb.toString());
            }
        } else {
            ss = new SpannableString(sb.toString());
        }

        return ss;
    }

    /**
     * Applies a colour span over [start, start+len) of text, plus a bold span when fgColorBlack is
     * true. It returns null for empty text, a negative start or length, a range that ends past the
     * text, or when setting a span throws, so callers must handle null. A zero length passes the
     * check and gives spans that cover no characters.
     */
    private static Spannable buildSpannable(final CharSequence text, final int start, final int len, final int color, final boolean fgColorBlack) {
        Spannable ss = null;

        if (!TextUtils.isEmpty(text) && start >= 0 && len >= 0 && (start + len) <= text.length()) {
            try {
                ss = new SpannableString(text);
                if (fgColorBlack) {
                    ss.setSpan(new StyleSpan(Typeface.BOLD), start, start + len,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                ss.setSpan(new ForegroundColorSpan(color), start, start
                        + len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception exc) {
            }
        }

        return ss;
    }

    /**
     * Reads the integer before the first "|" in sb and deletes it along with the "|". With no "|"
     * it returns -1 and leaves sb as it is. When the part before "|" is not a number, the parse
     * throws before the delete, so again -1 with sb unchanged. "12|ab" gives 12 and leaves "ab",
     * while "x|ab" gives -1 and leaves "x|ab". "-3|ab" returns -3 and leaves "ab", and callers
     * treat that like a missing number.
     */
    private static int parseLeadingInt(final StringBuilder sb) {
        int ret = -1;

        try {
            final int index = sb.indexOf("|");
            ret = index == -1 ? index : Integer.parseInt(sb.substring(0, index));
            sb.delete(0, index + 1);

        } catch (Exception exc) {
        }

        return ret;
    }

    /**
     * True from 23:00 through 07:59:59 local time, and at exactly 08:00:00. So 22:59 and 08:00:01
     * are outside, while 23:00 and 07:30 are inside. The push methods use it to leave out
     * vibration and sound.
     */
    private static boolean isQuietHours() {
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        int m = c.get(Calendar.MINUTE);
        int s = c.get(Calendar.SECOND);

        boolean hit = h >= 23 ||
                h < 8 ||
                ((h == 8) && (m == 0) && (s == 0));

        return hit;
    }

    /**
     * Maps the push ring type to a sound: 1 gives the app's raw tethys resource, and any other
     * value gives null.
     */
    private static Uri getSoundUri(int soundStyle) {

        String pkgName = DaemonApplication.mContext.getPackageName();
        Uri soundUri = null;

        switch (soundStyle) {
            case 1: {
                // Builds an android.resource URI from the package name and the resource's numeric
                // ID, the form the platform resolves to a raw resource; File.separator supplies
                // the "/" on Android.
                soundUri = Uri.parse("android.resource://" + pkgName + File.separator + R.raw.tethys);
            }
            break;
            default:
                break;
        }

        return soundUri;
    }

    /**
     * Shows the count prompt: count is put into the memscan_title and memscan_text format strings,
     * and the button uses btn_notify_bg3 as its background. A missing string resource is printed
     * and nothing is shown; a null context does nothing.
     */
    public static void showNotificationWithCount(int count) {
        Context ctx = DaemonApplication.mContext;
        if (ctx != null) {
            try {
                String title = String.format(ctx.getString(StringRes.memscan_title), count);
                String text = String.format(ctx.getString(StringRes.memscan_text), count);
                String button = ctx.getString(StringRes.memscan_button);
                showMemScanNotification(title, text, button, DrawableRes.btn_notify_bg3);

            } catch (Resources.NotFoundException nfe) {
                nfe.printStackTrace();
            }
        }
    }

    /**
     * Picks one of three layouts through two SystemInfo device checks, the first check winning
     * when both match. It tags the tap with "from" set to "MemScanNotification" and posts under ID
     * 109.
     */
    private static void showMemScanNotification(String title, String text, String button, int bgDrawableId) {

        int layout = LayoutRes.notification_memscan;
        if (SystemInfo.isXiaomi()) {
            layout = LayoutRes.notification_memscan_miui;
        } else if (SystemInfo.isFlyme()) {
            layout = LayoutRes.notification_memscan_flyme;
            Logger.e("NotificationUtil", "isFlyMe");
        }

        int smallIconId = DrawableRes.ic_notify_memscan;

        Bundle extras = new Bundle();
        extras.putString("from", "MemScanNotification");

        showNotificationInternal(title, text, button, bgDrawableId, layout, smallIconId, extras, 109);
    }

    /**
     * Shared builder for the count prompt. The layout, small icon, extras and ID come from the
     * caller, and the ID serves at once as notification ID, PendingIntent request code and report
     * code. Any exception is logged and nothing is shown.
     */
    private static void showNotificationInternal(String title, String text, String button,
                                                 int bgDrawableId, int layout, int smallIconId, Bundle extras, int notifyId) {
        try {
            Context ctx = DaemonApplication.mContext;

            Spanned sTitle = Html.fromHtml(title);
            Spanned sText = Html.fromHtml(text);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                sTitle = toColoredString(sTitle);
                sText = toColoredString(sText);
            }

            // The constructor's icon only seeds the notification: icon is overwritten with
            // ic_notify below, while smallIconId is drawn inside the layout as icon_image.
            final Notification notification = new Notification(DrawableRes.ic_notify_memscan, sTitle, System.currentTimeMillis());
            notification.contentView = new RemoteViews(ctx.getPackageName(), layout);

            notification.icon = DrawableRes.ic_notify;
            notification.contentView.setViewVisibility(IdRes.time_text, View.GONE);
            notification.contentView.setViewVisibility(IdRes.time_text_alt, View.GONE);
            notification.contentView.setViewVisibility(IdRes.side_view, View.GONE);

            notification.contentView.setTextViewText(IdRes.content_text, sText);

            notification.contentView.setViewVisibility(IdRes.progress_layout, View.GONE);
            notification.contentView.setViewVisibility(IdRes.content_text, View.VISIBLE);

            notification.contentView.setImageViewResource(IdRes.icon_image, smallIconId);

            // The title goes into push_title rather than title_text, so any layout passed in must
            // contain that view.
            notification.contentView.setTextViewText(IdRes.push_title, sTitle);

            if (!TextUtils.isEmpty(button)) {
                notification.contentView.setViewVisibility(IdRes.button_layout, View.VISIBLE);
                notification.contentView.setTextViewText(IdRes.button_text, button);

                notification.contentView.setInt(IdRes.button_layout,
                        "setBackgroundResource", bgDrawableId);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification.contentView.setInt(IdRes.root_layout, "setBackgroundResource", ColorRes.notify_bg);
            }

            notification.flags = Notification.FLAG_AUTO_CANCEL;

            Intent intent = new Intent(ctx, MainTabActivity.class);
            intent.putExtras(extras);
            intent.putExtra("title", sTitle.toString());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Using notifyId as the request code gives this PendingIntent its own identity, so it
            // never takes on the extras of the request-code-0 intents built elsewhere.
            notification.contentIntent = PendingIntent.getActivity(ctx, notifyId,
                    intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            postNotification(notification, notifyId);

            KInfocHelper.report(notifyId, sTitle.toString());

        } catch (Exception exc) {
            Logger.e("NotificationUtil", exc.toString());
        }
    }

    /**
     * Daily cap: returns false when the last recorded time falls on today's date and at least two
     * notifications are counted. A last time on any other day resets the stored count to 0 and
     * allows the prompt. For example, a last time of 09:00 today with count 2 blocks, while a last
     * time yesterday with count 5 resets to 0 and allows.
     */
    private static boolean canShowNotificationToday() {
        boolean canShow = true;

        final long lastTime = AppStats.getInstance().getLastNotifyTime();
        final Calendar lastCal = Calendar.getInstance();
        lastCal.setTimeInMillis(lastTime);

        final Calendar today = Calendar.getInstance();
        today.setTimeInMillis(System.currentTimeMillis());

        // Year, month and day of month are compared in the default time zone, so a change of
        // device time zone can move the day boundary.
        if ((today.get(Calendar.YEAR) == lastCal.get(Calendar.YEAR)) &&
                (today.get(Calendar.MONTH) == lastCal.get(Calendar.MONTH)) &&
                (today.get(Calendar.DATE) == lastCal.get(Calendar.DATE))) {
            final int notifyCount = AppStats.getInstance().getNotifyCount();
            if (notifyCount >= 2) {
                canShow = false;
            }
        } else {
            // The reset happens during the check itself, so asking on a new day clears the old
            // count even if nothing is shown afterwards.
            AppStats.getInstance().setNotifyCount(0);
        }

        return canShow;
    }

    private static void recordNotificationShown() {
        // The last-notify time is written on every call, together with the count.
        {
            final long curTime = System.currentTimeMillis();
            AppStats.getInstance().setLastNotifyTime(curTime);
        }

        // After the time is set to now, the count goes up by one toward the cap of two that
        // canShowNotificationToday enforces for that day.
        final int nCount = AppStats.getInstance().getNotifyCount() + 1;
        AppStats.getInstance().setNotifyCount(nCount);
    }

    /**
     * Returns a copy of text in which every character with no ForegroundColorSpan gets its own
     * white span, one character at a time, while characters already coloured keep their span. An
     * empty text returns an empty SpannableString.
     */
    private static SpannableString toColoredString(final CharSequence text){
        final SpannableString ss = new SpannableString(text);
        for (int i = 0; i < ss.length(); ++i) {
            ForegroundColorSpan[] spans = ss.getSpans(i, i + 1, ForegroundColorSpan.class);
            if (spans.length == 0) {
                // Spans cover one character each: "<font color=red>A</font>BC" after fromHtml ends
                // with A red, and B and C each under a separate white span.
                ss.setSpan(new ForegroundColorSpan(Color.WHITE), i, i + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            }
        }
        return ss;
    }
}
