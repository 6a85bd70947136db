package com.drarivik.ShouJiKong.AndroidDaemon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;

/**
 * The market's daemon service (its own ":daemon" process): hands the UI process the
 * IDaemonManager binder (DaemonManagerImpl of the service module) through which it reaches the
 * daemon's downloads and tables, and keeps running (started again by the receivers through
 * startService()).
 */
public class AppDaemonService extends Service {

	/** The service module, whose DaemonManagerImpl is looked up by name as the db component is. */
	static final String SERVICE_PACKAGE = "com.drarivik.ShouJiKong.service";

	public static void startService() {
		Context context = DaemonApplication.mContext;
		context.startService(new Intent(context, AppDaemonService.class));
	}

	/**
	 * Created in the process that binds it (a host with one process, as Robolectric): that process
	 * is the daemon's too, so the daemon's start runs and table access goes to the db component.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		if (DaemonApplication.isUIProcess()) {
			DaemonApplication.joinDaemon(getApplication());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		try {
			return (IBinder) Class.forName(SERVICE_PACKAGE + ".DaemonManagerImpl").getMethod("getInstance").invoke(null);
		} catch (Exception e) {
			Logger.e("AppDaemonService", "no daemon manager: " + e);
			return null;
		}
	}
}
