package com.drarivik.ShouJiKong.AndroidDaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.ShouJiKong.service.DaemonManagerImpl;

/**
 * The market's daemon service (its own ":daemon" process): hands the UI process the
 * IDaemonManager binder through which it reaches the daemon's downloads and tables, and keeps
 * running (started again by the receivers through startService()).
 */
public class AppDaemonService extends Service {

	public static void startService() {
		Context context = DaemonApplication.mContext;
		context.startService(new Intent(context, AppDaemonService.class));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return DaemonManagerImpl.getInstance();
	}
}
