/*
 * Background service that, on creation, first obtains the album classification database helper and
 * then schedules the periodic alarms and the transfer notifier through their singletons. It cannot
 * be bound, so it only runs when started.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.transfer.transfer.albumupdate.AlarmScheduler;
import com.drarivik.transfer.transfer.mainactivities.localmedia.db.AlbumClassifyDbHelper;
import com.drarivik.transfer.transfer.notification.TransferNotifier;

public class LocalMediaService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        initDbData();
        initScheduleTask();
    }

    private void initDbData() {
        AlbumClassifyDbHelper.getInstance(getApplicationContext());
    }

    private void initScheduleTask() {
        try {
            AlarmScheduler scheduler = AlarmScheduler.getInstance(getApplicationContext());
            scheduler.scheduleAlbumUpdate();
            scheduler.scheduleNotificationCheck();
            scheduler.scheduleVideoScan();
            scheduler.scheduleWakeUpCheck();
            TransferNotifier.getInstance(getApplicationContext());
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind request.
        return null;
    }
}
