/*
 * Keeps per-day totals of screen-on time, screen-on events and app run time in a database table,
 * and reports the stored day's totals once the saved tracking date is no longer today. Screen
 * broadcasts reach onScreenEvent, which records run time, counts a screen-on, opens or closes
 * unlockSignal and flushes elapsed time. A ScreenUnlockTimer thread blocks on that signal and
 * flushes screen-on time every minute while the screen is on. A Timer task also checks every 30
 * minutes whether a report is due. lastUptime is shared by the event path and the timer thread,
 * and flushElapsed is synchronized on the manager.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.SystemClock;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver.ScreenEventType;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenEventListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.ScreenUnlockPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.appstat.StatClock;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.bean.ScreenUnlockDataConvert;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.drarivik.stat.KInfocHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.DeviceStateUtils;

import java.util.HashMap;
import java.util.TimerTask;

/** 
 * @ClassName: ScreenUnlockManager 
 * @Description: 屏幕解锁相关的管理类
 *   
 */

public class ScreenUnlockManager implements ScreenEventListener{
	/**
	 * Singleton; the Context from the first getInstance call is kept and later ones are ignored.
	 */
	private static ScreenUnlockManager instance= null ;
	private ScreenUnlockTimer reportThread ;
	/**
	 * A cancelled java.util.Timer cannot take new tasks, so stop replaces it with a fresh one.
	 */
	private java.util.Timer timer = new java.util.Timer();	
	private Context context = null;
	
	private ScreenUnlockManager(Context context){
		this.context = context;
	}
	
	/**
	 * Synchronized so concurrent first calls still create a single instance.
	 */
	public static synchronized ScreenUnlockManager getInstance(Context context){
		if(instance == null){
			instance = new ScreenUnlockManager(context);
		}
		return instance;
	}
	
	/**
	 * 开始工作
	 */
	public void start(){
		// Calling start twice without stop schedules a second periodic task on the same Timer.
		ScreenBroadcastReceiver.addScreenEventListener(this);//监听屏幕事件
		schedulePeriodicTask();  //调度定时器
		startMonitor();//开始记点亮屏幕时间
	}
	

	/**
	 * Clearing the old thread's running flag only ends it after its current loop pass, so it may
	 * still flush once more.
	 */
	private void startMonitor() {
		// 已在运行,停掉现有的，重新开始
		if (this.reportThread != null) {
			reportThread.setRunning(false);
			this.reportThread = null;
		}
		try {			
			if(DeviceStateUtils.isScreenOn(context)){
				// If the screen is already on, the signal is opened here; otherwise the new thread
				// would wait for a Screen_On event that has already happened.
				unlockSignal.open();
			}
			reportThread = new ScreenUnlockTimer(this);
			reportThread.start();		
		} catch (Exception e) {
		} catch (OutOfMemoryError e) {
			// Failures are swallowed, and monitoring stays off until start runs again.
			System.gc();
		}
	}
	
	private void stopMonitor() {
		// 已在运行,停掉现有的
		if (reportThread != null) {
			reportThread.setRunning(false);
			reportThread = null;
		}
	}
	
	/**
	 * 调度用于定时刷新屏幕点亮时间的定时器
	 */
	private void schedulePeriodicTask(){
		 //延迟1分钟执行，间隔为30分钟
		timer.schedule(new TimerTask(){
			@Override
			public void run() {
				// Unlike reportIfNewDay, this path reports without resetting the stored tracking
				// date.
				if (needsReport()) {
					recordRunTime();//本地统计APP运行时间
					reportYesterday();
				}				
			}		
		}, 1*60*1000,30*60*1000);		
	}
	
	/**
	 * 停止工作
	 */
	public  void stop(){
		ScreenBroadcastReceiver.removeScreenEventListener(this);
		// Cancel first, then replace, so a later start can schedule on a usable Timer.
		timer.cancel();
		timer = new java.util.Timer();
		stopMonitor();
	}
	
	/**
	 * 重置记录的数据
	 */
	public void resetData() {
		Logger.e("ScreenUnlockManager","resetData");
		// Zero means "no date saved"; the next needsReport call stamps the current time as the new
		// tracking date.
		ScreenUnlockPreferences.setScreenUnlockDataTime(0);
	}
	
	
	/**
	 * 监听屏幕开关的事件
	 */
	@Override
	public synchronized void onScreenEvent(ScreenEventType screenEventType) {
        // Run time is recorded on every event, before the on/off handling and the report check;
        // this method shares the manager's lock with flushElapsed and recordRunTime.
        recordRunTime();//本地统计APP运行时间
        if(screenEventType == ScreenEventType.Screen_On)
        {
        	recordUnlockCount();//统计屏幕解锁的次数
			onScreenOn();// 开始记录点亮时间
        }
		if(screenEventType ==ScreenEventType.Screen_Off){
			onScreenOff();//停止记时				
		}			
        if (needsReport()) {
            reportIfNewDay();
        }
	}
	
	
	/**
	 * Open while the screen is on; while it is closed, the timer thread blocks in block().
	 */
	ConditionVariable unlockSignal = new ConditionVariable(false);
	private void onScreenOff() {
		// Closing first pauses the thread after its current sleep; the flush then saves the time
		// since the last baseline.
		unlockSignal.close();
		flushElapsed();
	}

	private void onScreenOn() {
		unlockSignal.open();
		// Resetting the baseline keeps screen-off time out of the next flush.
		lastUptime =SystemClock.uptimeMillis();
	}
	/**
	 * Uptime in milliseconds at the last flush or screen-on; uptimeMillis does not advance during
	 * deep sleep.
	 */
	long lastUptime =0;
	/**
	 * Saves the time since lastUptime, then moves the baseline. Example: lastUptime 1,000,000 and
	 * now 1,060,500 give 60,500 ms, stored as 60 seconds.
	 */
	synchronized final void flushElapsed() {
		recordElapsedTime(SystemClock.uptimeMillis() - lastUptime);
		lastUptime = SystemClock.uptimeMillis();
	}
    private synchronized void recordElapsedTime(long elapsed)
    {
		long currentTimeLong = DateUtils.todayAsLong();
		// The int cast holds up to about 24 days of milliseconds.
		saveUnlockDuration((int) Math.abs(elapsed), currentTimeLong);  
    }
    
	/**
	 * 保存屏幕点亮时间
	 * @param elapsed 点亮时长（毫秒）
	 * @param date 日期
	 */
	private void saveUnlockDuration(int elapsed, long date) {
		// Integer division drops partial seconds, so 59,999 ms becomes 59 s.
		int time = elapsed / 1000;
		ScreenUnlockData data = new ScreenUnlockData();
		data.setUnlockDate(date);
		data.setUnlockCount(0);
		data.setUnlockDuration(time);
		data.setUnlockHour(DateUtils.currentHourOfDay());
		Logger.e("ScreenUnlockManager", "日期:" + date + ",持续时间:" + time);
		// Passes the seconds with a zero count; a null result is logged as a database error, and
		// otherwise the returned row is converted and logged in minutes.
		Object ret = DbInvokeManager.getInstance().runSql(
				"ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA", data,
				SQLType.OTHER, "TABLE_NAME_SCREEN_UNLOCK_DATA");		
		if (ret == null) {
			Logger.e("ScreenUnlockManager", "更新数据库出错了!!!");
		} else {
			ScreenUnlockData d = (ScreenUnlockData) new ScreenUnlockDataConvert(ret).clone();
			Logger.e("ScreenUnlockManager", "今天看手机屏幕分钟:" + d.getUnlockDuration()/60);
		}
	}

	/**	
	 * 记录屏幕解锁次数的函数
	 */
	private void recordUnlockCount()
	{	
        long currentTimeLong = System.currentTimeMillis();
        ScreenUnlockData unlockData=new ScreenUnlockData();
        unlockData.setUnlockDate(DateUtils.formatDateAsLong("yyyyMMdd", currentTimeLong));
        // A count of 1 with zero duration, so this call touches only the screen-on count.
        unlockData.setUnlockCount(1);
        unlockData.setUnlockDuration(0);
        unlockData.setUnlockHour(DateUtils.currentHourOfDay());
	    Object retData = DbInvokeManager.getInstance().runSql("ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA_DETAIL", unlockData,
                                                                 SQLType.OTHER, "TABLE_NAME_SCREEN_UNLOCK_DATA");
	    
		if (retData == null) {
			Logger.e("ScreenUnlockManager", "更新数据库出错了!!!");
		} else {
			ScreenUnlockData d = (ScreenUnlockData) new ScreenUnlockDataConvert(retData).clone();
			Logger.e("ScreenUnlockManager", "今天解锁次数："+ d.getUnlockCount());
		}
	}
	
	/**
	 *  记录APP运运行时间
	 */
	synchronized final void recordRunTime(){
		// The preference total grows in seconds, and reportYesterday divides it by 3600 to get
		// hours.
		int timeInSeconds = StatClock.getElapsedSeconds();
		long totalTimeInSeconds= ScreenUnlockPreferences.getAppRunMillis()+timeInSeconds ;
		ScreenUnlockPreferences.setAppRunMillis(totalTimeInSeconds);
		ScreenUnlockPreferences.recordAppRunBegin();
		long date = DateUtils.formatDateAsLong("yyyyMMdd", System.currentTimeMillis());
		ScreenUnlockData data = new ScreenUnlockData();
		data.setUnlockDate(date);
		data.setUnlockCount(0);
		data.setUnlockDuration(0);
		data.setSjkRunDuration(timeInSeconds);
		data.setUnlockHour(DateUtils.currentHourOfDay());
		Object obj=DbInvokeManager.getInstance().runSql("ScreenUnlockDataAdapter.UPDATE_INSERT_UNLOCK_DATA",
				data, SQLType.OTHER, "TABLE_NAME_SCREEN_UNLOCK_DATA");
		Logger.e("ScreenUnlockManager", "今天APP已运行"+new ScreenUnlockDataConvert(obj).getSjkRunDuration()/3600+"小时");
	}
	

	synchronized final boolean reportIfNewDay() {
		if (shouldReport()) {
			reportYesterday();
			// Resetting after the report makes the next needsReport stamp the current time as a
			// new day.
			resetData();
			return true;
		}		
		return false;
	}
 
/**
 * 判断待上报数据的日期是否已不是今天
 */
	private boolean needsReport() {
		// On the first call the saved value is zero, so now is stored and the result is false,
		// because now is today.
		long time = ScreenUnlockPreferences.getScreenUnlockDataTime();
		if (0 == time) {
			time = System.currentTimeMillis();
			ScreenUnlockPreferences.setScreenUnlockDataTime(time);
		}
		Logger.e("ScreenUnlockManager", "待上报解锁数据日期：" + DateUtils.formatDateAsLong("yyyyMMdd", time));
		return !DateUtils.isToday(time);
	}
    
	/**
	* 判断上报的数据是否已经过期
	*/
	private boolean shouldReport() {
		return needsReport();
	}
	
	/**
	 * 解锁统计数据上报	
	 */
	private void reportYesterday() {	
		long savedTime = ScreenUnlockPreferences.getScreenUnlockDataTime();	
		// Integer hours, so 7,300 seconds reports as 2.
		long sjkTimeInHours=ScreenUnlockPreferences.getAppRunMillis() / 3600;	
		long date = DateUtils.formatDateAsLong("yyyyMMdd", savedTime);
		// With no matching row, nothing is reported and nothing is marked.
		ScreenUnlockData unlockData = queryData(date);	
		if (unlockData != null) {
		    KInfocHelper.reportUnlockData(date,unlockData.getUnlockCount(), unlockData.getUnlockDuration()/60, sjkTimeInHours);
			markReported(date);
			Logger.e("ScreenUnlockManager", String.format("上报解锁数据日期：%s",unlockData.toString()));
		}
	}
	
	/**
	 * 查询要更新的数据
	 * @param date 日期
	 * @return 未上报的数据，没有时为null
	 */
	private ScreenUnlockData queryData(long date) {
		// Queries a one-day range restricted to rows with report flag 0.
		ScreenUnlockQuery query = new ScreenUnlockQuery();
		query.setStartDate(date);
		query.setEndDate(date);
		query.setReport(0);
		Object retData = DbInvokeManager.getInstance().runSql("ScreenUnlockDataAdapter.QUERY_UNLOCKDATA_BY_PARAM",
				query, SQLType.QUERY, "TABLE_NAME_SCREEN_UNLOCK_DATA");
		HashMap dataMap = null;
		if (retData instanceof HashMap) {
			dataMap = (HashMap) retData;
			if (dataMap.isEmpty()) {
				return null;
			}
		} else {
			return null;
		}

		// The long is autoboxed to Long, so the map keys must be Long for a match.
		return (ScreenUnlockData) dataMap.get(date);
	}
	
	/**
	 * 把上报的数据标注为已上报
	 * @param date 日期
	 */
	private void markReported(long date) {
		ScreenUnlockQuery query = new ScreenUnlockQuery();
		// Builds a parenthesized date list holding just this one date.
		StringBuffer sb = new StringBuffer("(");
		sb.append(date).append(")");
		query.setDates(sb.toString());
		query.setReport(1);
		DbInvokeManager.getInstance().runSql("ScreenUnlockDataAdapter.UPDATE_UNLOCK_DATA_REPORT", query,
				SQLType.UPDATA, "TABLE_NAME_SCREEN_UNLOCK_DATA");
	}
	
}
