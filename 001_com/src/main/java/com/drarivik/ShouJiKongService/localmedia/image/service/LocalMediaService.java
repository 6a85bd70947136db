/*
 * Background service that, on creation, sets up the album classification database, starts three
 * periodic jobs on the shared ScheduleTask, and initialises the notification and debug singletons;
 * it returns null from onBind, so clients can only start it, not bind to it.
 */
package com.drarivik.ShouJiKongService.localmedia.image.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.ShouJiKongService.localmedia.image.business.NotificationHandler;
import com.drarivik.ShouJiKongService.localmedia.image.business.ScheduleTask;
import com.drarivik.ShouJiKongService.localmedia.image.db.AlbumClassifyDbHelper;
import com.drarivik.ShouJiKongService.localmedia.image.ui.DebugHandler;

public class LocalMediaService extends Service {
	private ScheduleTask mScheduleTask;
	
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The database helper is created before the scheduled jobs start, so it is ready before
		// any of them run.
		initDbData();
		initScheduleTask();
	}
	
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	
	private void initDbData(){
		AlbumClassifyDbHelper.getInstance(getApplicationContext());
	}
	
	private void initScheduleTask() {
		mScheduleTask = ScheduleTask.getInstance(getApplicationContext());
		mScheduleTask.startUpdateAlbumClassifyRule();
		mScheduleTask.startReportGalleryInfo();
		mScheduleTask.startCheckNotificationUpdateInfo();
		
		NotificationHandler.getInstance(getApplicationContext());
		// init must come before getInstance so DebugHandler has a context to hold.
		DebugHandler.init(getApplicationContext());
		DebugHandler.getInstance();
	}
	
	
}
