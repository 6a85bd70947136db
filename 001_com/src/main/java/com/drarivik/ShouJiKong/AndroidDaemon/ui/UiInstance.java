/*
 * Keeps one process-wide instance that tracks the app's open activities, opens pages by numeric id
 * and queues messages and Runnables on a Handler. Activities report their lifecycle through
 * pushActivity, popActivity, onActivityResume and onActivityPause. The first push after a reset
 * loads the slide animations, registers the download receiver and turns gzip on. When only the
 * root activity is left it is finished and reset() clears the state, so the next push initializes
 * again. Each queued message is stored in pendingMessages under a generated key, and the handler
 * uses that key to find the listener, call it and drop the entry. resetDownloadingApps reconciles
 * stored download rows with the installed-app info once per reset cycle.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;
import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.DownloadAppReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.NetManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.FaceImageManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.ResourceCache;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppOriginalImageActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.ToptenBasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicFragment;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.FragmentStackManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.CatalogLabelActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.SubcatalogActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask.UpgradeBadgeView;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.feedback.FeedbackActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.game.GameDialyAppListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.guide.GuidePlanBActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.label.LabelActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.manage.ManageBaseActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.msgcenter.MsgCenterActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushListTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.push.PushWebViewTemplateAct;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.NeedListActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation.TopicRecommendActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.search.SearchActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.setting.SettingActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.topic.TopicBannerAppActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeHelperActivity;
import com.drarivik.ShouJiKong.AppTime.ui.AppTimeBaseActivity;
import com.drarivik.ShouJiKong.AppTime.ui.home.AppTimeHomeActivity;
import com.drarivik.stat.DeviceInfo;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.stat.PathTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registered with ActionDispatcher as its Navigator, so dispatcher page requests arrive through
 * openPage and goBack.
 */
public class UiInstance implements ActionDispatcher.Navigator {

    /**
     * Created lazily by getInstance and kept for the process lifetime; reset() clears its state
     * but keeps the object.
     */
    private static UiInstance instance = null;

    private Animation slideLeftInAnim;
    private Animation slideLeftOutAnim;
    private Animation slideRightInAnim;
    private Animation slideRightOutAnim;

    /**
     * Gives the low 16 bits of each message key; enqueueMessage sets it back to 0 when
     * incrementing makes it negative, so it cycles through 0..32767.
     */
    private short messageSeq = 0;
    /**
     * Ordered oldest first, so the last element is the top activity; pushActivity and
     * onActivityResume move an activity to the end rather than adding a duplicate.
     */
    private List<Activity> activityStack = null;
    private Bitmap screenshot = null;
    /**
     * Maps a generated key to the caller's original what and listener; the handler removes the
     * entry after dispatch, and a key that is no longer present is only logged.
     */
    ConcurrentHashMap<Integer, PendingMessage> pendingMessages = new ConcurrentHashMap();

    /**
     * needInit and dbResetPending are set to true again by reset(), so initUi and
     * resetDownloadingApps do their work once per cycle.
     */
    private boolean needInit = true;
    private boolean needsRefresh = false;
    private boolean dbResetPending = true;

    /**
     * Acts as a latch for usage reporting: onActivityResume clears it on the first resume while a
     * tracked screen is active, and onActivityPause sets it again once all tracked screens are
     * idle.
     */
    private boolean isVisible = true;

    private DownloadAppReceiver downloadReceiver = null;
    /**
     * Set by clearActivitiesExcept; once it is the only activity left in the stack, popActivity
     * finishes it and resets the instance.
     */
    private Activity rootActivity = null;

    /**
     * Built in a field initializer, so it is bound to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only keys still in pendingMessages are dispatched; the entry is removed after the
            // listener or Runnable has run.
            if (pendingMessages.containsKey(msg.what)) {
                int savedWhat = msg.what;
                UiInstance.this.dispatchMessage(msg);
                // dispatchMessage overwrites what with the caller's original value, so the key is
                // put back here to remove the right map entry and to clear queued copies below.
                msg.what = savedWhat;
                pendingMessages.remove(msg.what);
            } else {
                Logger.debug("UiInstance", "Ui_______________________1" + "handleDetialMessage not exist!!!");
            }
            // Drops any other queued message with the same key, for example one queued again under
            // a reused key after the sequence wrapped.
            removeMessages(msg.what);

            // Clears the target, payload and bundle so the handled message no longer holds
            // references to the Runnable or the listener's data.
            msg.setTarget(null);
            msg.obj = null;
            msg.setData(null);
        }
    };

    private ArrayList<Fragment> fragments = null;
    private Stack<Fragment> fragmentStackA;
    private Stack<Fragment> fragmentStackB;
    private Stack<Fragment> fragmentStackC;

    private UiInstance() {
        activityStack = new LinkedList<Activity>();
        fragments = new ArrayList<Fragment>();
        fragmentStackA = new Stack<Fragment>();
        fragmentStackB = new Stack<Fragment>();
        fragmentStackC = new Stack<Fragment>();
    }

    /**
     * The first call also registers the new instance as ActionDispatcher's navigator; later calls
     * return the same object.
     */
    public static UiInstance getInstance() {
        if (null == instance) {
            synchronized (UiInstance.class) {
                if (null == instance) {
                    instance = new UiInstance();
                    ActionDispatcher.getInstance().setNavigator(instance);
                }
            }
        }

        return instance;
    }

    private void initCommon() {
        ResourceCache.init(DaemonApplication.mContext);
    }

    /**
     * Runs its body only while needInit is true; pushActivity calls it on every push, so the
     * animations, resource cache and receiver are set up only on the first push after a reset.
     */
    private void initUi() {
        if (needInit) {
            slideLeftInAnim = AnimationUtils.loadAnimation(DaemonApplication.mContext, AnimRes.slide_left_in_50);
            slideLeftOutAnim = AnimationUtils.loadAnimation(DaemonApplication.mContext, AnimRes.slide_left_out_50);
            slideRightInAnim = AnimationUtils.loadAnimation(DaemonApplication.mContext, AnimRes.slide_right_in_50);
            slideRightOutAnim = AnimationUtils.loadAnimation(DaemonApplication.mContext, AnimRes.slide_right_out_50);
            initCommon();
            registerDownloadReceiver();

            AppConfig.setNeedGZip(true);
        }

        needInit = false;
    }

    /**
     * Runs only when dbResetPending is true and clears the flag first, so a cycle processes the
     * stored rows at most once even if a query or update fails partway.
     */
    @SuppressWarnings("unchecked")
    public void resetDownloadingApps() {
        if (dbResetPending) {
            dbResetPending = false;
            Logger.debug("UiInstance", "resetDB");

            // runSql returns a plain Object; only an ArrayList result is used, and anything else
            // is logged as an empty database.
            Object result = DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.QUERY_ALL_DOWNLOADING_APP",
                    null, SQLType.QUERY, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
            ArrayList<DownloadInfo> Infos = null;
            if (result instanceof ArrayList<?>) {
                Infos = (ArrayList<DownloadInfo>) result;
            }
            if (Infos != null) {
                for (DownloadInfo info : Infos) {
                    if (info != null) {
                        Logger.debug("UiInstance", "info name:" + info.getAppname() + "Downloadstate():"
                                + info.getDownloadstate());
                        // Compares each stored row with the installed app that has the same
                        // package name. An installed app with no signature is handled the same way
                        // as a missing app.
                        AppInfo appinfo = AppUpgradeManager2.getInstance().getApp(info.getPkname());
                        if (appinfo != null && appinfo.getSignatureSha1() != null) {
                            if (appinfo.getSignatureSha1().equals(info.getSignatureSha1())) {
                                // With matching signatures, a row whose versionCode is above the
                                // installed one is left alone, for example row 12 against
                                // installed 10.
                                if (appinfo.getVersioncode() >= info.versionCode) {
                                    // The versionName test compares strings lexicographically. For
                                    // equal codes, row "2.1" against installed "2.0" gives a
                                    // positive result, so the row is kept as it is.
                                    if (appinfo.getVersioncode() == info.versionCode && info.versionName != null
                                            && info.versionName.compareTo(appinfo.getVersion()) > 0) {
                                        // 数据库versionCode等于本地versionCode，数据库versionName比本地大，不删除（不执行if内的东西）
                                    } else {
                                        Logger.debug("UiInstance", "本地的大于数据库的 info name:" + info.getAppname());
                                        // The row is written back with state 3 only when it has a
                                        // different state, so rows already at 3 cause no update.
                                        if (info.getDownloadstate() != 3) {
                                            Logger.debug("UiInstance", "info name:" + info.getAppname() + "修改为下载");
                                            info.setDownloadstate(3);
                                            DbInvokeManager
                                                    .getInstance()
                                                    .runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS",
                                                            info, SQLType.UPDATA,
                                                            "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                                        }
                                    }
                                }
                                // 小于数据库的不处理
                            } else {
                                /* 签名不同 */
                                if (info.versionCode < appinfo.getVersioncode()) {
                                    // With different signatures, only a row whose versionCode is
                                    // lower than the installed app's changes state; equal or
                                    // higher codes are left alone.
                                    if (info.getDownloadstate() != 3) {
                                        info.setDownloadstate(3);
                                        Logger.debug("UiInstance", "q签名不同 -->" + "info name:" + info.getAppname() + "修改为下载");
                                        DbInvokeManager
                                                .getInstance()
                                                .runSql("DownloadingAppDbAdapter.UPDATE_DOWNLOAD_APP_ALL_COLUMNS",
                                                        info, SQLType.UPDATA, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                                    }
                                }
                            }
                        } else {
                            // 本地没有或者丢失signature
                            Logger.debug("UiInstance", "本地没有 -->" + "info name:" + info.getAppname());
                            // With no installed match, the row is deleted by appid when its state
                            // is 3 or 8 or when signatureType is anything other than -1.
                            int state = info.getDownloadstate();
                            if (state == 3
                                    || state == 8
                                    || info.signatureType != -1) {
                                Logger.debug("UiInstance", "本地没有 -->" + "info name:" + info.getAppname() + "修改为下载");
                                DbInvokeManager.getInstance().runSql("DownloadingAppDbAdapter.DEL_DOWNLOAD_APP_BY_APPID",
                                        info.appid, SQLType.DELETE, "TABLE_NAME_MARKETDOWNLOADINGAPPLIST");
                            }
                            // Changes only the loaded object's state from 8 to 2; by this point
                            // the delete above has already run for a state-8 row.
                            if (info.getDownloadstate() == 8) {
                                info.setDownloadstate(2);
                            }

                        }
                    }
                }
            } else {
                Logger.debug("UiInstance", "DB is null!!");
            }
        }

    }

    /**
     * The null check stops double registration; the receiver is registered on the application
     * context, so it outlives individual activities.
     */
    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            IntentFilter downloadFilter = new IntentFilter();
            downloadFilter.addAction("download.app.DOWNLOAD_APP");
            downloadReceiver = new DownloadAppReceiver();
            DaemonApplication.mContext.registerReceiver(downloadReceiver, downloadFilter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered;
     * that case is logged and the field keeps its value.
     */
    private void unregisterDownloadReceiver() {
        try {
            if (downloadReceiver != null) {
                DaemonApplication.mContext.unregisterReceiver(downloadReceiver);
                downloadReceiver = null;
            }
        } catch (IllegalArgumentException e) {
            Logger.error("UiInstance", e.getMessage());
        }
    }

    /**
     * Returns the instance to its first-use state: initUi and resetDownloadingApps run again, the
     * receiver is dropped, the helper managers stop their work, and the navigator is registered
     * again.
     */
    private void reset() {
        needInit = true;
        dbResetPending = true;
        needsRefresh = false;
        unregisterDownloadReceiver();

        FaceImageManager.getInstance().cancelPendingRequests();
        AppUpgradeManager2.getInstance().clearListeners();
        NetManager.getInstance().stop();
        DownloadManager.getInstance().setDownloadOnWifiOnly(false);
        ActionDispatcher.getInstance().setNavigator(this);
    }

    /**
     * Fragment-page ids are handled first and never start an activity. Otherwise an animationID of
     * -1 launches with no transition override, and any other value selects a slide.
     */
    public void startActivity(int activityID, int animationID, Object param, PathTracker pathTracker, Activity activity) {
        if (pushFragmentPage(activityID, param, pathTracker, activity)) {
            return;
        }
        if (-1 != animationID) {
            launchActivity(1, animationID, activityID, param, pathTracker, activity, -1);
        } else {
            launchActivity(0, animationID, activityID, param, pathTracker, activity, -1);
        }
    }

    /**
     * Callers may pass a callback in the path's place; only a PathTracker is forwarded.
     */
    @Override
    public void openPage(int pageId, int animationId, Object param, Object pathTracker, Activity from) {
        // Callers may hand another object (a callback) in the path's place: no path then.
        startActivity(pageId, animationId, param,
                pathTracker instanceof PathTracker ? (PathTracker) pathTracker : null, from);
    }

    @Override
    public void goBack(int animationId, Activity activity) {
        finishActivity(animationId, activity);
    }

    /**
     * Starts the page through the fragment so the result is delivered to that fragment. Unlike
     * startActivity, it does not check for fragment-page ids first.
     */
    public void startActivityForResult(int activityID, int animationID, Object param, PathTracker pathTracker,
            int requestCode, Activity activity, Fragment fragment) {
        if (-1 != animationID) {
            launchFromFragment(1, animationID, activityID, param, pathTracker, activity,
                    fragment, requestCode);
        } else {
            launchFromFragment(0, animationID, activityID, param, pathTracker, activity,
                    fragment, requestCode);
        }
    }

    /**
     * Only a MainTabActivity has a fragment stack here; every other activity gives null, which
     * pushFragmentPage treats as having nowhere to push.
     */
    public FragmentStackManager getViewControl(Activity activity) {
        if (activity instanceof MainTabActivity) {
            MainTabActivity mainTabActivity = (MainTabActivity) activity;
            return mainTabActivity.getCurViewControl();
        }

        return null;
    }

    /**
     * Ids 3, 7, 8 and 21 are fragment pages: they are pushed on the activity's fragment stack.
     * Returns false for other ids. For an activity without a fragment stack the page is not
     * opened and true is returned, as these ids have no activity class to launch.
     */
    private boolean pushFragmentPage(int activityId, Object param, PathTracker pathTracker, Activity activity) {
        BasicFragment page;
        switch (activityId) {
            case 3:
                page = new SubcatalogActivity();
                break;
            case 7:
                page = new TopicAppActivity();
                break;
            case 8:
                page = new LabelActivity();
                break;
            case 21:
                page = new ToptenBasicActivity();
                break;
            default:
                return false;
        }
        FragmentStackManager stack = getViewControl(activity);
        if (stack == null) {
            Logger.debug("UiInstance", "no fragment stack for page " + activityId);
            return true;
        }
        // The stack manager receives param and pathTracker unchanged; here they are not turned
        // into Intent extras as they are in launchActivity.
        stack.pushFragmentWithArgs(page, param, pathTracker);
        return true;
    }

    public FragmentStackManager getStackManager(Activity activity) {
        return getViewControl(activity);
    }

    public FragmentStackManager getFragmentStack(Activity activity) {
        return getViewControl(activity);
    }

    /**
     * Maps a page id to its activity class. Several ids share one class, for example 0, 2, 5 and 6
     * all open the search page, and ids not listed give null.
     */
    private Class<? extends Activity> getActivityClass(int activityId) {
        Class<? extends Activity> clazz = null;
        switch (activityId) {
            case 0:
            case 2:
            case 5:
            case 6:
                // 搜索页面
                clazz = SearchActivity.class;
                break;
            case 1:
                // app详情页面
                clazz = AppDetailActivity.class;
                break;
            case 9:
                // 用户反馈
                clazz = FeedbackActivity.class;
                break;
            case 10:
                // 设置页面
                clazz = SettingActivity.class;
                break;
            case 15:
                // 原始图片页面
                clazz = AppOriginalImageActivity.class;
                break;
            case 16:
                // 应用开启需求
                clazz = NeedListActivity.class;
                break;
            case 17:
                clazz = AppUpgradeHelperActivity.class;
                break;
            case 18:
                clazz = MainTabActivity.class;
                break;
            case 19:
                clazz = PushListTemplateAct.class;
                break;
            case 20:
                clazz = PushWebViewTemplateAct.class;
                break;
            case 36:
            case 282:
                // 游戏日报
                clazz = GameDialyAppListActivity.class;
                break;
            case 37:
                // 消息中心
                clazz = MsgCenterActivity.class;
                break;
            case 40:
                // 专题推荐
                clazz = TopicRecommendActivity.class;
                break;
            case 41:
                clazz = ManageBaseActivity.class;
                break;
            case 49:
                clazz = AppTimeBaseActivity.class;
                break;
            case 51:
                clazz = AppTimeHomeActivity.class;
                break;
            case 52:
                clazz = GuidePlanBActivity.class;
                break;
            case 53:
                clazz = CatalogLabelActivity.class;
                break;
            case 54:
                clazz = AboutActivity.class;
                break;
            case 281:
                clazz = TopicBannerAppActivity.class;
                break;

            default:
                break;
        }

        return clazz;
    }

    /**
     * Only animationId 1 adds the right-slide transition; any other value finishes with the
     * default transition, and a null activity is ignored.
     */
    public void finishActivity(int animationId, Activity activity) {
        if (null != activity) {
            activity.finish();
            if (1 == animationId) {
                activity.overridePendingTransition(AnimRes.slide_right_in_50, AnimRes.slide_right_out_50);
            }
        }
    }

    /**
     * The send and dispatch variants below all end in enqueueMessage as plain messages: the
     * immediate ones with a 0 delay and the delayed ones with the delay they are given.
     */
    public void sendMessage(Message msg, MessageHandler handler) {
        enqueueMessage(msg, false, 0, handler);
    }

    public void sendMessageDelayed(Message msg, long delayMillis, MessageHandler handler) {
        enqueueMessage(msg, false, delayMillis, handler);
    }

    public void dispatchMessage(Message msg, MessageHandler handler) {
        sendMessage(msg, handler);
    }

    public void postMessage(Message msg, MessageHandler handler) {
        sendMessage(msg, handler);
    }

    public void dispatchMessageTo(Message msg, MessageHandler handler) {
        sendMessage(msg, handler);
    }

    public void sendDelayedMessage(Message msg, int delayMillis, MessageHandler handler) {
        sendMessageDelayed(msg, delayMillis, handler);
    }

    public void dispatchMessageDelayed(Message msg, int delayMillis, MessageHandler handler) {
        sendMessageDelayed(msg, delayMillis, handler);
    }

    /**
     * True while a tracked screen is active (the app is in the foreground).
     */
    public boolean isForeground() {
        return !isIdle();
    }

    /**
     * Synchronized because it reads and advances messageSeq and writes the shared map. The key
     * keeps the kind in the top byte and the sequence in the low 16 bits; the caller's what is
     * kept in PendingMessage.
     */
    private synchronized void enqueueMessage(Message msg, boolean isRunnable, long delayMillis,
            MessageHandler handler) {
        int msgKeyId = 0;
        if (isRunnable) {
            // For a Runnable, what is always 1 here, so the top byte becomes 1. With sequence 5
            // the key is 0x01000005, and a plain message with the same sequence gets key 5.
            msgKeyId = (msgKeyId | (msg.what << 24)) & 0xFF000000;
        }
        msgKeyId = (msgKeyId | (messageSeq & 0x0000FFFF));

        ++messageSeq;
        // A short goes from 32767 to -32768 when incremented; that is caught here and restarted at
        // 0, so the mask above never sees a negative value.
        if (messageSeq < 0) {
            messageSeq = 0;
        }

        int orignWhat = msg.what;
        msg.what = msgKeyId;
        // The entry is stored before the message is queued, so the handler always finds it even
        // with a 0 delay.
        pendingMessages.put(msgKeyId, new PendingMessage(this, orignWhat, msg, handler));
        this.handler.sendMessageDelayed(msg, delayMillis);
    }

    /**
     * Runnables carry no listener; they travel in msg.obj and are recognised by the key's top
     * byte.
     */
    public void post(Runnable r) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = r;
        enqueueMessage(msg, true, 0, null);
    }

    public void postDelayed(Runnable r, long delayMillis) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = r;
        enqueueMessage(msg, true, delayMillis, null);
    }

    /**
     * Called by the handler with msg.what still holding the generated key.
     */
    public void dispatchMessage(Message msg) {
        // the top byte of the key tells a plain message (0) from a posted Runnable (1)
        int flags = (msg.what >> 24) & 0xFF;
        // A top byte of 0 restores the caller's what before calling the listener, so listeners see
        // their own code rather than the key. Top-byte values other than 0 and 1 do nothing.
        if (flags == 0) {
            PendingMessage m = pendingMessages.get(msg.what);
            if (m != null) {
                msg.what = m.what;
                if (m.listener != null) {
                    m.listener.handleMessage(msg);
                }
            }
        } else if (flags == 1) {
            Runnable r = (Runnable) msg.obj;
            r.run();
        }
    }

    /**
     * Returns the last entry of the stack, or null when no activity has been pushed.
     */
    public Activity getTopActivity() {
        Activity result = null;
        if (activityStack != null && activityStack.size() > 0) {
            result = activityStack.get(activityStack.size() - 1);
        }
        return result;
    }

    /**
     * Searches from the oldest entry, so it returns the lowest MainTabActivity in the stack, or
     * null when there is none.
     */
    public MainTabActivity getMainTabActivity() {
        MainTabActivity activity = null;
        Activity t = null;

        int stackSize = activityStack.size();
        for (int i = 0; i < stackSize; i++) {
            t = activityStack.get(i);
            if (t != null && (t instanceof MainTabActivity)) {
                activity = (MainTabActivity) t;
                break;
            }
        }
        return activity;
    }

    /**
     * Needs at least two tracked activities; with one or none it returns null.
     */
    public Activity getPreviousActivity() {
        Activity result = null;
        if (activityStack != null && activityStack.size() > 1) {
            result = activityStack.get(activityStack.size() - 2);
        }
        return result;
    }

    /**
     * A null activity is ignored. An activity already in the stack is moved to the top instead of
     * added twice, so each activity appears at most once.
     */
    public void pushActivity(Activity activity) {
        if (null != activity) {
            Logger.debug("AppUpgradeCompt", activity.toString());
            initUi();

            if (false == activityStack.contains(activity)) {
                activityStack.add(activity);
            } else {
                activityStack.remove(activity);
                activityStack.add(activity);
            }
        }
    }

    /**
     * Removes the activity, then finishes the root when it is the only activity left. For example,
     * with the root and one page left, popping the page finishes the root and calls reset().
     */
    public void popActivity(Activity activity) {
        if (activity != null) {
            if (activityStack.contains(activity)) {
                activityStack.remove(activity);
            }

            if (activityStack.size() <= 1 && rootActivity != null && activityStack.contains(rootActivity)) {
                rootActivity.finish();
                rootActivity = null;
                resetIfEmpty();
            }
        }
    }

    private void resetIfEmpty() {
        reset();
    }

    /**
     * Makes the given activity the root and finishes every other tracked activity. If there were
     * none to finish, the root is finished and reset at once; otherwise the reset waits until
     * popActivity sees only the root left.
     */
    public void clearActivitiesExcept(Activity activityNeedToExcept, boolean isStopService) {
        if (activityNeedToExcept != null) {
            rootActivity = activityNeedToExcept;
            boolean isActivityFinished = false;
            for (Activity activity : activityStack) {
                if (activity != activityNeedToExcept) {
                    activity.finish();
                    isActivityFinished = true;
                }
            }

            // Sets badge display type 2 whether or not the service is stopped.
            UpgradeBadgeView.setDisplayType(2);
            if (isStopService) {
                // stop services
                activityNeedToExcept.stopService(new Intent(activityNeedToExcept, AppDaemonService.class));
            }

            AppConfig.setNeedGZip(true);
            if (false == isActivityFinished) {
                rootActivity.finish();
                rootActivity = null;
                resetIfEmpty();
            }
        }
    }

    /**
     * Sends param as a Serializable extra when it is one, otherwise as a Parcelable extra; other
     * types are not sent. The page id travels as the what of a Message in the "OnCreateData"
     * extra.
     */
    private void launchActivity(int callFromActivity, int animationID, int activityID, Object param,
            PathTracker pathTracker, Activity activity, int requestCode) {
        if (null != activity) {

            Intent intent = new Intent(activity, getActivityClass(activityID));
            Message msg = new Message();
            msg.what = activityID;

            if (null != param) {
                if (param instanceof Serializable) {
                    intent.putExtra("SerializableParam", (Serializable) param);
                } else if (param instanceof Parcelable) {
                    intent.putExtra("ParcelableParam", (Parcelable) param);
                }
            }

            if (pathTracker != null) {
                intent.putExtra("MapPath", pathTracker);
            }

            intent.putExtra("OnCreateData", msg);
            // A launch failure such as a missing activity is logged rather than thrown, and the
            // transition below is still applied.
            try {
                if (-1 == requestCode) {
                    activity.startActivity(intent);
                } else {
                    activity.startActivityForResult(intent, requestCode);
                }

            } catch (Exception e) {
                Logger.error("UiInstance", e);
            }

            // Animation 0 slides right, 1 slides left and 2 slides from the top; other values keep
            // the default transition.
            if (1 == callFromActivity) {
                if (animationID == 0) {
                    activity.overridePendingTransition(AnimRes.slide_right_in_50, AnimRes.slide_right_out_50);
                } else if (1 == animationID) {
                    activity.overridePendingTransition(AnimRes.slide_left_in_50, AnimRes.slide_left_out_50);
                } else if (2 == animationID) {
                    activity.overridePendingTransition(AnimRes.slide_top_in_50, AnimRes.slide_top_out_50);
                }
            }
        }
    }

    /**
     * Unlike launchActivity, every animation other than 0 slides left here, so 2 does not give the
     * top slide. The fragment must be non-null whenever the parent activity is.
     */
    private void launchFromFragment(int callFromActivity, int animationID, int activityID, Object param,
            PathTracker pathTracker, Activity Parentactivity, Fragment fragment, int requestCode) {
        if (null != Parentactivity) {
            Intent intent = new Intent(Parentactivity, getActivityClass(activityID));
            Message msg = new Message();
            msg.what = activityID;

            if (null != param) {
                if (param instanceof Serializable) {
                    intent.putExtra("SerializableParam", (Serializable) param);
                } else if (param instanceof Parcelable) {
                    intent.putExtra("ParcelableParam", (Parcelable) param);
                }
            }
            if (pathTracker != null) {
                intent.putExtra("MapPath", pathTracker);
            }

            intent.putExtra("OnCreateData", msg);
            try {
                if (-1 == requestCode) {
                    fragment.startActivity(intent);
                } else {
                    fragment.startActivityForResult(intent, requestCode);
                }

            } catch (Exception e) {
                Logger.error("UiInstance", e);
            }

            if (1 == callFromActivity) {
                if (animationID == 0) {
                    Parentactivity.overridePendingTransition(AnimRes.slide_right_in_50, AnimRes.slide_right_out_50);
                } else {
                    Parentactivity.overridePendingTransition(AnimRes.slide_left_in_50, AnimRes.slide_left_out_50);
                }

            }
        }
    }

    /**
     * Returns true when no main tab activity or basic activity is active.
     */
    public boolean isIdle() {
        // Checks every tracked activity and returns false at the first BasicActivity or
        // MainTabActivity that reports itself active; an empty stack counts as idle.
        if (activityStack != null) {
            Activity activity = null;
            for (Iterator<Activity> it = activityStack.iterator(); it.hasNext();) {
                activity = it.next();
                if (activity instanceof BasicActivity) {
                    if (((BasicActivity) activity).isActive()) {
                        return false;
                    }
                }
                if (activity instanceof MainTabActivity) {
                    if (((MainTabActivity) activity).isActive()) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * @param serviceName
     *            完整类名（包名+类名）
     */
    private boolean isServiceRunning(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            return false;
        }

        // Compares the full class name with each running service's component class name; a null
        // list from the system counts as not running.
        List<RunningServiceInfo> list = getRunningServices();
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (serviceName.equals(list.get(i).service.getClassName().toString())) {
                    return true;
                }
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * 获取正在运行的serivce
     */
    private List<RunningServiceInfo> getRunningServices() {
        ActivityManager myManager = (ActivityManager) DaemonApplication.mContext.getSystemService(Context.ACTIVITY_SERVICE);
        if (myManager == null) {
            return null;
        }
        // At most 200 running services are fetched, so the search in isServiceRunning only sees
        // those entries.
        final int maxRecords = 200;
        List<RunningServiceInfo> runningService = myManager.getRunningServices(maxRecords);

        return runningService;
    }

    public void onActivityResume(Activity activity) {
        // Fires the start-of-use reports once per foreground period: the latch is cleared here and
        // set again only by onActivityPause when every tracked screen is idle.
        if (isVisible && !isIdle()) {
            KInfocHelper.setUseStartTime(System.currentTimeMillis());
            KInfocHelper.scheduleSecondaryReport();
            KInfocHelper.scheduleStartupReport();
            KInfocHelper.reportFirstRun();

            isVisible = false;
            // Reports 1 when the daemon service is among the running services and 0 otherwise.
            if (isServiceRunning("com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService")) {
                KInfocHelper.reportDownError(1);
            } else {
                KInfocHelper.reportDownError(0);
            }
        }

        if (activityStack != null && activityStack.size() > 0) {

            int index = activityStack.indexOf(activity);
            // A resumed activity is moved to the top only when it is in the stack but neither
            // first nor already last. An activity at index 0 keeps its place, so for example [A,
            // B, C] stays as it is when A resumes.
            if (index > 0) {

                if (index != activityStack.size() - 1) {

                    if (activityStack.remove(activity)) {

                        activityStack.add(activity);
                    }
                }

            }

        }

    }

    public void onActivityPause() {
        // Runs once per foreground period, only after onActivityResume has cleared the latch and
        // every tracked screen has become idle.
        if (!isVisible && isIdle()) {
            isVisible = true;
            KInfocHelper.setEnabled(false);
            KInfocHelper.reportUseTime(System.currentTimeMillis());

            // 首次检测到桌面快捷方式时记录标记
            if (DeviceInfo.getShortcut(DaemonApplication.mContext) == 1
                    && !AppConfig.getBoolean("firstCreateDeskSearchShortCut")) {
                AppConfig.setBoolean("firstCreateDeskSearchShortCut", true);
            }
            KInfocHelper.onAppIdle();
        }

    }

    /**
     * Leaves a page that was opened outside the main tabs and shows the main tab screen.
     */
    public void returnToMainTab(Activity activity) {
        // FLAG_ACTIVITY_CLEAR_TOP brings back an existing MainTabActivity in the task and finishes
        // the activities above it; the calling activity is also finished.
        activity.startActivity(new Intent(activity, MainTabActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.finish();
    }

    public boolean isAppDetailOnTop() {
        if (getTopActivity() instanceof AppDetailActivity) {
            return true;
        }

        return false;
    }

    /**
     * The activity must be a FragmentActivity, or the cast throws. popBackStack only queues the
     * pop, so ManageBaseActivity's resetPreFragment runs before the fragment is actually removed.
     */
    public void popFragment(Activity activity) {
        ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
        if (activity instanceof ManageBaseActivity) {
            ManageBaseActivity manage = (ManageBaseActivity) activity;
            manage.resetPreFragment();
        }
    }
}
