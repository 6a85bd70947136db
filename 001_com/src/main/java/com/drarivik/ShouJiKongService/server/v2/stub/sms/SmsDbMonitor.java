package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;

import com.drarivik.ShouJiKongService.sms.MessageUris;
import com.drarivik.common.utils.LogUtils;

public class SmsDbMonitor {
	private static SmsDbMonitor instance = null;
	
	public static SmsDbMonitor getInstance(Context context) {
		if (instance == null) {
			synchronized (SmsDbMonitor.class) {
				if (instance == null) {
					instance = new SmsDbMonitor(context);
				}
			}
		}
		return instance;
	}
	
	Context context = null;
	private SmsInboxObserver observer = null;
	
	DbChangeHandler handler = null;
	private Looper looper = null;
	
	private SmsDbMonitor(Context context) {
		this.context = context;
	}
	
	public final void registerSmsInboxMonitor2() {
		if (this.context == null) {
			LogUtils.error("SmsDbMonitor", "error: SmsDbMonitor: registerSmsInboxMonitor() mContext == null");
			return;
		}
		
		if (observer == null) {
			observer = new SmsInboxObserver(this);
			HandlerThread thread = new HandlerThread("SmsDbChangeHandler");
			thread.start();
			looper = thread.getLooper();
				
			handler = new DbChangeHandler(this, looper);
				
			long maxId = SmsUtils.getLastReceivedMessageId(context);
				
			SmsPushIdManager.getInstance().setLastId(maxId);
				
			this.context.getContentResolver().registerContentObserver(
					MessageUris.sms,
					true, observer);
		}
		LogUtils.info("tag_sms", "SmsDbMonitor: registerSmsInboxDbMonitor()");
	}

	public final void unregisterSmsInboxMonitor2() {
		if (this.context == null) {
			LogUtils.error("SmsDbMonitor", "error: SmsDbMonitor: unregisterSmsInboxMonitor() mContext == null");
		
			return;
		}
		
		if (observer != null) {
			this.context.getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
		
		if (looper != null) {
			looper.quit();
			looper = null;
		}
		
		handler = null;
		
		LogUtils.info("tag_sms", "SmsDbMonitor: unregisterSmsInboxDbMonitor()");
	}
}
