/*
 * Runs three recurring background jobs through AlarmManager alarms delivered as broadcasts to one
 * receiver, which is registered when the single instance is built: refreshing album classification
 * rules, reporting gallery recognition statistics and checking notification update info. Each job
 * handler reads its last run time from one preference file and decides whether to run now. Work
 * runs on a new thread, and the handler then sets the next alarm, so each chain goes on only while
 * its handler keeps rescheduling. When the album rule update or the notification check finds the
 * network it needs missing, it sets a flag instead of running, and no alarm is set. A later
 * connectivity broadcast clears the flag and runs the job after five seconds on the main looper,
 * which restarts that chain. The start methods must be called once to place the first alarms.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.drarivik.common.report.RecognizeReport;
import com.drarivik.common.report.UnknownPathReport;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.SharedPrefs;
import com.drarivik.common.utils.log.Logger;
import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * 定制task，使用AlarmManager实现。
 *         每次执行任务，调用下次任务时间之后到此处。
 *         任务分别为：
 *         1. 每隔6小时拉取新的分类相册规则。
 *         2. 每隔2 小时上报图库信息。
 *         3. 每隔4 小时检查通知更新信息。
 *
 */
public class ScheduleTask {
    static final String TAG = ScheduleTask.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept afterwards, so the receiver stays registered
     * with the context given at that call.
     */
    private static ScheduleTask sInstance;

    /**
     * Six hours in milliseconds: 1000*60*60*6 = 21,600,000, which fits in an int.
     */
    private static final int UPDATE_ALBUM_CLASSIFY_INTERVAL = 1000 * 60 * 60 * 6;

    private static final int UPDATE_ALBUM_CLASSIFY_FIRST_DELAY = 1000 * 20;

    /**
     * One preference file holds the last-run times, the daily report count and the flags for tasks
     * put off until a network is available. Not "trigger_task": the transfer module's AlarmScheduler
     * keeps the same keys there in the same app, and one copy's run would put off the other's.
     */
    private static final String PREFERENCE_TRIGGER_TASK = "localmedia_trigger_task";
    /**
     * Each action string serves both as the alarm intent's action and as an entry in the
     * receiver's filter, so both uses must stay the same.
     */
    private static final String ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY = "com.drarivik.ShouJiKongService.localmedia.image.ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY";
    private static final String KEY_LAST_UPDATE_ALBUM_CLASSIFY = "last_update_album_classify";

    private static final String KEY_NEED_UPDATE_ALBUM_CLASSIFY_WHEN_NET_WORK = "need_update_album_classify_when_net_work";

    /**
     * The first report alarm fires two minutes after start, and later ones fire two hours apart.
     */
    private static final int REPORT_GALLERY_INFO_FIRST_DELAY = 1000 * 60 * 2;
    private static final int REPORT_GALLERY_INFO_INTERVAL = 1000 * 60 * 60 * 2;
    private static final String ACTION_SCHEDULE_REPORT_GALLERY_INFO = "com.drarivik.ShouJiKongService.localmedia.image.ACTION_SCHEDULE_REPORT_GALLERY_INFO";
    private static final String KEY_LAST_REPORT_GALLERY_INFO = "last_report_gallery_info";
    private static final String KEY_DAY_REPORT_GALLERY_INFO_COUNT = "day_report_gallery_info_count";

    /**
     * The first check fires after 30 seconds, and later ones fire four hours apart.
     */
    private static final int CHECK_NOTIFICATION_UPDATE_INFO_FIRST_DELAY = 1000 * 30;
    private static final int CHECK_NOTIFICATION_UPDATE_INFO_INTERVAL = 1000 * 60 * 60 * 4;
    private static final String ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO = "com.drarivik.ShouJiKongService.localmedia.image.ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO";
    private static final String KEY_LAST_CHECK_NOTIFICATION_UPDATE_INFO = "last_check_notification_update_info";
    private static final String KEY_NEED_CHECK_NOTIFICATION_UPDATE_INFO_WHEN_NET_WORK = "need_check_notification_update_info_when_net_work";
    
    
    
    Context mContext;
    private TaskReceiver mReceiver;
    /**
     * Bound to the main looper and used only to delay deferred jobs by five seconds after
     * connectivity returns.
     */
    Handler mHandler;

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static ScheduleTask getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScheduleTask(context);
        }
        return sInstance;
    }

    private ScheduleTask(Context context) {
        mContext = context;
        initReceiver();
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * One receiver handles all three alarm actions plus network changes; it is registered at
     * runtime with mContext rather than declared statically.
     */
    private void initReceiver() {
        mReceiver = new TaskReceiver(this);
        IntentFilter filter = new IntentFilter(ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY);
        filter.addAction(ACTION_SCHEDULE_REPORT_GALLERY_INFO);
        filter.addAction(ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mReceiver, filter);
    }

    /**
     * The start methods place only the first alarm; the do methods set every later alarm.
     */
    public void startUpdateAlbumClassifyRule() {
        scheduleNextTask(ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY, UPDATE_ALBUM_CLASSIFY_FIRST_DELAY);
    }

    public void startReportGalleryInfo() {
        scheduleNextTask(ACTION_SCHEDULE_REPORT_GALLERY_INFO, REPORT_GALLERY_INFO_FIRST_DELAY);
    }
    
    public void startCheckNotificationUpdateInfo() {
        scheduleNextTask(ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO, CHECK_NOTIFICATION_UPDATE_INFO_FIRST_DELAY);        
    }

    /**
     * 安排下一次任务
     *
     * @param interval
     */
    private void scheduleNextTask(String action, long interval) {
        // Request code 0 is shared, so the action alone tells the PendingIntents apart; scheduling
        // the same action again replaces that task's pending alarm rather than adding a second
        // one.
        Intent intent = new Intent(action);
        PendingIntent operation = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; the interval is added to the
        // current time.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + interval, operation);
    }

    /**
     * Also used to read the daily report count, which is stored as a long under its own key.
     */
    private long getLastTaskTime(String key, long defaultValue) {
        SharedPrefs sp = new SharedPrefs(mContext, PREFERENCE_TRIGGER_TASK);
        return sp.getLong(key, defaultValue);
    }

    private void setLastTaskTime(String key, long val) {
        SharedPrefs sp = new SharedPrefs(mContext, PREFERENCE_TRIGGER_TASK);
        sp.putLong(key, val);
        sp.commit();
    }
    
    /**
     * An absent flag reads as false, meaning no job is waiting for the network.
     */
    final boolean isNeedDoTaskWhenNetWorked(String key) {
        SharedPrefs sp = new SharedPrefs(mContext, PREFERENCE_TRIGGER_TASK);
        return sp.getBoolean(key, false);
    }
    
    final void setNeedDoTaskWhenNetWorked(String key, boolean need) {
        SharedPrefs sp = new SharedPrefs(mContext, PREFERENCE_TRIGGER_TASK);
        sp.putBoolean(key, need);
        sp.commit();
    }
    
    /**
     * Runs the job if it never ran (stored 0), six hours or more have passed, or the clock moved
     * backwards (elapsed at or below 0). Otherwise only the next alarm is set, for the remaining
     * time. Example: last run two hours ago gives next = 6h - 2h = 4h.
     */
    final void doUpdateAlbumClassifyRule() {
        long next = UPDATE_ALBUM_CLASSIFY_INTERVAL;
        long currentTime = System.currentTimeMillis();
        long lastTaskTime = getLastTaskTime(KEY_LAST_UPDATE_ALBUM_CLASSIFY, 0);
        if (lastTaskTime == 0
                || currentTime - lastTaskTime >= UPDATE_ALBUM_CLASSIFY_INTERVAL
                || currentTime - lastTaskTime <= 0) {
            AlbumClassifyUpdateTask updateTask = new AlbumClassifyUpdateTask(mContext);
            Thread t = new Thread(updateTask);
            t.start();
            
            // The time is saved when the thread starts, not when it finishes, so a failed update
            // still waits a full interval.
            setLastTaskTime(KEY_LAST_UPDATE_ALBUM_CLASSIFY, currentTime);
        } else {
            next = UPDATE_ALBUM_CLASSIFY_INTERVAL
                    - (currentTime - lastTaskTime);
            if (next < 0) {
                next = UPDATE_ALBUM_CLASSIFY_INTERVAL;
            }
        }

        scheduleNextTask(ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY, next);
    }

    /**
     * 默认两小时上报，1天最多上报1次
     */
    public boolean isNeedReportGalleryInfo() {

        // Returns false within two hours of the last report on the same day, or once a report was
        // counted that day; otherwise it records a count of 1 and returns true. Because the
        // new-day branch also sets the count to 1, this allows one report per calendar day.
        boolean isNeed = true;
        long lastReportGalleryInfoTime = getLastTaskTime(
                KEY_LAST_REPORT_GALLERY_INFO, 0);
        long currentTime = System.currentTimeMillis();

        // Calendar fields use the default time zone, so day boundaries follow the device's local
        // time.
        Calendar currentCalendar = Calendar.getInstance(Locale.CHINESE);
        currentCalendar.setTimeInMillis(currentTime);

        Calendar lastCalendar = Calendar.getInstance(Locale.CHINESE);
        lastCalendar.setTimeInMillis(lastReportGalleryInfoTime);

        // Example: last report at 23:00 and now 00:30 the next day fails this test, so a report
        // happens even though only 1.5 hours passed.
        if (currentCalendar.get(Calendar.DATE) == lastCalendar
                .get(Calendar.DATE)
                && currentCalendar.get(Calendar.MONTH) == lastCalendar
                        .get(Calendar.MONTH)
                && currentCalendar.get(Calendar.YEAR) == lastCalendar
                        .get(Calendar.YEAR)) { // 同一天

            Logger.debug(TAG, "[isNeedReportGalleryInfo] 同一天");

            // Math.abs also treats a clock moved back by under two hours as too soon.
            if (Math.abs(currentTime - lastReportGalleryInfoTime) < REPORT_GALLERY_INFO_INTERVAL) {
                isNeed = false;
            } else {

                Logger.debug(TAG, "[isNeedReportGalleryInfo] 间隔时间大于两小时");

                long reportCount = getLastTaskTime(
                        KEY_DAY_REPORT_GALLERY_INFO_COUNT, 0);
                if (reportCount < 1) { // 当日小于1次
                    String today = currentCalendar.get(Calendar.YEAR) + "-"
                            + (currentCalendar.get(Calendar.MONTH) + 1) + "-"
                            + currentCalendar.get(Calendar.DATE);

                    Logger.debug(TAG, "[isNeedReportGalleryInfo] " + today
                            + " 上报次数为 0");
                    setLastTaskTime(KEY_DAY_REPORT_GALLERY_INFO_COUNT, 1);
                } else { // 已达1次当日不再执行
                    isNeed = false;
                }
            }
        } else {

            String lastReportDateString = lastCalendar.get(Calendar.YEAR)
                    + "-" + (lastCalendar.get(Calendar.MONTH) + 1) + "-"
                    + lastCalendar.get(Calendar.DATE);
            String todayDateString = currentCalendar.get(Calendar.YEAR) + "-"
                    + (currentCalendar.get(Calendar.MONTH) + 1) + "-"
                    + currentCalendar.get(Calendar.DATE);

            Logger.debug(TAG, "[isNeedReportGalleryInfo] today="
                    + todayDateString + " && lastReportDate="
                    + lastReportDateString + ", 重置上报图库信息次数为0");
            // A new calendar day starts the count at one for this report and leaves isNeed true.
            // This includes the first call, when the stored time is 0.
            setLastTaskTime(KEY_DAY_REPORT_GALLERY_INFO_COUNT, 1);
        }

        return isNeed;
    }

    /**
     * Needs no network; the last report time is saved before the work starts, and the next alarm
     * is always two hours ahead whether or not a report ran.
     */
    final void doReportGalleryInfo() {
        long currentTime = System.currentTimeMillis();
        if (isNeedReportGalleryInfo()) {
            setLastTaskTime(KEY_LAST_REPORT_GALLERY_INFO, currentTime);
            new Thread() {
                @Override
                public void run() {
                    
                    // UE统计分类效果
                    RecognizeReport recognizeTable = new RecognizeReport();
                    UnknownPathReport unknownTable = new UnknownPathReport();

                    List<PreviewAbleBean> list = ImageProvider
                            .queryAllImageAndVideo(mContext, false);
                    List<AlbumBean> aList = ImageProvider
                            .queryAlbumListByBucketClassify(mContext, list);
                    int galleryNum = aList.size();
                    int hitNum = 0;
                    for (AlbumBean album : aList) {
                        if (album != null) {
                            // By this test, albums whose type is Integer.MAX_VALUE count as
                            // unrecognized and their name and path are recorded. Example: 10
                            // albums with 3 such gives galleryNum 10 and hitNum 7. Null entries
                            // count in galleryNum but in neither group.
                            if (album.getType() != Integer.MAX_VALUE) {
                                ++hitNum;
                            } else {
                                Logger.debug(
                                        TAG,
                                        "[unknownTable.reportData] album.getName()="
                                                + album.getName()
                                                + " && album.getPath()="
                                                + album.getPath());
                                unknownTable.recordUnknownPath(album.getName(),
                                        album.getPath());
                            }
                        }
                    }
                    Logger.debug(TAG,
                            "[recognizeTable.reportData] galleryNum="
                                    + galleryNum + " && hitNum=" + hitNum);
                    recognizeTable.recordRecognition(galleryNum, hitNum);
                }

            }.start();

        }

        scheduleNextTask(ACTION_SCHEDULE_REPORT_GALLERY_INFO,
                REPORT_GALLERY_INFO_INTERVAL);
    }
    
   
    /**
     * 触发获取通知更新信息的任务
     */
    final void doCheckNotificationUpdateInfo() {
        // Same timing rule as the album update, with four hours, written as a negated condition:
        // it waits when a run happened within the last four hours, and otherwise runs now.
        long next = CHECK_NOTIFICATION_UPDATE_INFO_INTERVAL;
        long currentTime = System.currentTimeMillis();
        long lastTaskTime = getLastTaskTime(KEY_LAST_CHECK_NOTIFICATION_UPDATE_INFO, 0);
        if (lastTaskTime != 0
                && !(currentTime - lastTaskTime >= CHECK_NOTIFICATION_UPDATE_INFO_INTERVAL)
                && !(currentTime - lastTaskTime <= 0)) {
            next = CHECK_NOTIFICATION_UPDATE_INFO_INTERVAL
                    - (currentTime - lastTaskTime);
            if (next < 0) {
                next = CHECK_NOTIFICATION_UPDATE_INFO_INTERVAL;
            }
        } else {
            Thread t = new Thread() {
                @Override
                public void run() {
                    CheckNotificationUpdateInfoTask task = new CheckNotificationUpdateInfoTask(mContext);
                    task.doTask();                    
                }
            };
            t.start();
            
            // Saved at thread start, like the album rule time.
            setLastTaskTime(KEY_LAST_CHECK_NOTIFICATION_UPDATE_INFO, currentTime);
        }

        scheduleNextTask(ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO, next);        
    }

    /**
     * Holds the ScheduleTask so alarms and network changes can call its package-private methods
     * and reach its handler.
     */
    static class TaskReceiver extends BroadcastReceiver {
        final ScheduleTask scheduleTask;
        
        TaskReceiver(ScheduleTask scheduleTask) {
            this.scheduleTask = scheduleTask;
        }
        
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            
            String action = intent.getAction();
            if (ScheduleTask.ACTION_SCHEDULE_UPDATE_ALBUM_CLASSIFY
                    .equals(action)) { // 当前时间到达更新分组规则时间
                // Any network suffices for rule updates; when offline, only the flag is set and no
                // alarm is scheduled, so this chain waits for a connectivity broadcast.
                if (NetworkUtils.isNetworkAvailable(context)) { // 有网络
                    scheduleTask.doUpdateAlbumClassifyRule();
                } else {
                    scheduleTask.setNeedDoTaskWhenNetWorked(ScheduleTask.KEY_NEED_UPDATE_ALBUM_CLASSIFY_WHEN_NET_WORK, true);
                }
            } else if (ScheduleTask.ACTION_SCHEDULE_REPORT_GALLERY_INFO
                    .equals(action)) { // 当前时间到达上报图库信息时间
                // Runs without a network check; the report keeps its own two-hour and daily
                // limits.
                scheduleTask.doReportGalleryInfo();
            } else if (ScheduleTask.ACTION_SCHEDULE_CHECK_NOTIFICATION_UPDATE_INFO
                    .equals(action)) {
                // Needs Wi-Fi; on mobile data or offline the check is deferred through its flag,
                // and no alarm is set.
                if (!(NetworkUtils.isNetworkAvailable(context) && NetworkUtils.isWifiConnected(context))) {  // 网络不可用或不是wifi网络
                    scheduleTask.setNeedDoTaskWhenNetWorked(ScheduleTask.KEY_NEED_CHECK_NOTIFICATION_UPDATE_INFO_WHEN_NET_WORK, true);
                } else {
                    scheduleTask.doCheckNotificationUpdateInfo(); 
                }
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) { // 网络状态变化
                // Losing the network does nothing; flags stay set until a broadcast arrives while
                // a network is available.
                if (!NetworkUtils.isNetworkAvailable(context)) { //  网络不可用
                    return ;
                } 
                
                // 执行更新规则
                if (scheduleTask.isNeedDoTaskWhenNetWorked(
                        ScheduleTask.KEY_NEED_UPDATE_ALBUM_CLASSIFY_WHEN_NET_WORK)) { 
                    // The flag is cleared before posting, so further connectivity broadcasts
                    // within the five seconds do not queue a second run.
                    scheduleTask.setNeedDoTaskWhenNetWorked(
                            ScheduleTask.KEY_NEED_UPDATE_ALBUM_CLASSIFY_WHEN_NET_WORK, false);
                    // Runs five seconds later on the main looper; doUpdateAlbumClassifyRule then
                    // starts its own worker thread and sets the next alarm.
                    scheduleTask.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scheduleTask.doUpdateAlbumClassifyRule();
                        }
                    }, 5 * 1000);
                }
                
                // 执行检查通知更新信息任务
                if (NetworkUtils.isWifiConnected(context)) { // wifi状态   
                    if (scheduleTask.isNeedDoTaskWhenNetWorked(
                            ScheduleTask.KEY_NEED_CHECK_NOTIFICATION_UPDATE_INFO_WHEN_NET_WORK)) { // 需要检查更新信息
                        scheduleTask.setNeedDoTaskWhenNetWorked(
                                ScheduleTask.KEY_NEED_CHECK_NOTIFICATION_UPDATE_INFO_WHEN_NET_WORK, false);
                        scheduleTask.mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scheduleTask.doCheckNotificationUpdateInfo();
                            }
                        }, 5 * 1000);
                    }                                
                } 
            }
        }

    }

}
