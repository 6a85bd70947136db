/*
 * Loads yesterday's ranking report in one of three ways: from the cache kept by AppTimeRemote,
 * synchronously on the caller's thread, or on a single background thread. A background fetch that
 * yields a report sends message 100 to every registered Handler, and ActivityHandler turns that
 * message into a refresh of the current page. fetchReport and the handler-list methods share the
 * class lock, so fetches never overlap and handler changes wait for a running fetch.
 */
package com.drarivik.ShouJiKong.AppTime.report;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.DateUtils;
import com.alibaba.fastjson.JSON;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.screenunlock.ScreenUnlockData;
import com.drarivik.ShouJiKong.AppTime.bean.AppTimeCloudBean;
import com.drarivik.ShouJiKong.AppTime.util.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 昨日报告预加载
 */
public class YesterdayReportLoader {
	private static String logTag = "YesterdayReportModel";
	
	/**
	 * One worker thread runs queued requests one at a time, in the order they were submitted.
	 */
	private static ExecutorService executor = Executors.newSingleThreadExecutor();
	
	private static List<Handler> handlers = new ArrayList<Handler>();  
	static synchronized void notifyHandlers() {
        for (Handler handler : YesterdayReportLoader.handlers) {
            if (handler != null) {  
                Message msg = new Message();
                msg.what = 100;
                handler.sendMessage(msg);
            }
        }
    }
    /**
     * 注册Handler消息
     */
    public static synchronized void addHandler(Handler handler) { 
        // Skips a handler that is already in the list, so registering it twice still yields one
        // message per notification.
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }
    public static synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }
    
    public static boolean isSameUnlockSession() {
		// True when AppTimeRemote's cached date equals yesterday's day value from
		// DateUtils.dayOffsetAsLong(-1); fetchReport stores that same value with each result it
		// saves.
		return DateUtils.dayOffsetAsLong(-1) == AppTimeRemote.getCachedDate();
} 
	public static AppTimeCloudBean getReport(boolean isWaitResponse) {
		AppTimeCloudBean result = null;
		long yesterday = DateUtils.dayOffsetAsLong(-1);
		// A cache hit returns the cached report, which can still be null. Otherwise,
		// isWaitResponse true fetches on this thread, while false queues one background attempt
		// and returns null at once.
		if (isSameUnlockSession()) {
			result = getCachedReport();
		} else if (isWaitResponse) {
			result = fetchReport(yesterday);
		}
		else {
			requestReportAsync(1);
		}
		return result;
	}
	public static void requestReportUpdate() {
		requestReportAsync(1);
	}
	public static void requestReportAsync(final int retries) {
		executor.execute(new Runnable() {
			public void run() {
				AppTimeCloudBean result = fetchWithRetry(DateUtils.dayOffsetAsLong(-1), retries);
				if (result != null) {
					notifyHandlers();
				}
			}
		});		
	}
	
	static AppTimeCloudBean fetchWithRetry(long yesterday, int retries) {
		AppTimeCloudBean result = null;
		// A retries value of 0 or less makes no attempt and returns null. With 3 retries that all
		// fail, fetchReport runs three times with a 100 ms pause after each, about 300 ms in all.
		for (int attempt =0; attempt < retries; attempt++) {
			result = fetchReport(yesterday);
			if (result != null) {
				break;
			}
			ThreadUtils.sleep(100);
		}
		return result;
	}
	public synchronized static AppTimeCloudBean fetchReport(long yesterday) {
		AppTimeCloudBean report = null;
		ScreenUnlockData unlockData = ScreenUnlockHelper.queryUnlockData(Long.valueOf(yesterday));
		if (unlockData == null) {
			Log.e(logTag, yesterday+"没有解锁数据!");
		}else {
			int unlockTimeSecond = unlockData.getUnlockDuration();
			String offsetAsString = DateUtils.dayOffsetAsString(-1);
			
			Log.e(logTag, yesterday+offsetAsString+"-请求数据-"+unlockTimeSecond);
			String result = AppTimeRemote.getRankWithCache(unlockTimeSecond, offsetAsString);
			
			Log.e(logTag, yesterday+"产生昨日报告-"+result);
			
			AppTimeRemote.saveCache(yesterday, unlockTimeSecond,result);
			report = JSON.parseObject(result, AppTimeCloudBean.class);
			// A non-zero result code triggers one direct fetch with an empty date string; its
			// result replaces both the cache and the report, even if its code is also non-zero.
			if (report != null && report.getResult() != null && report.getResult().getCode() != 0) {
				String result1 = AppTimeRemote.fetchRank(unlockTimeSecond, "");
				AppTimeRemote.saveCache(yesterday, unlockTimeSecond,result1);
				report = JSON.parseObject(result1, AppTimeCloudBean.class);
			}
		}
		return report;
	}
	
	 public static AppTimeCloudBean getCachedReport() {
		 AppTimeCloudBean report = null;
			if (isSameUnlockSession()) {
				AppTimeCloudBean cachedBean = AppTimeRemote.getCloudBean();
				// A cached report with a non-zero result code is withheld, so callers get null and
				// must fetch instead.
				if (cachedBean == null || cachedBean.getResult() == null || cachedBean.getResult().getCode() == 0) {
					report = cachedBean;
				}
			}
			return report;
	}
}
