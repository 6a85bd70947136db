package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;

import java.util.List;

/**
 * Watchdog for the daemon service: start() checks, off the caller's thread, that the named service
 * of the package runs and starts it again when it does not.
 */
public class DaemonUtil {

	/** Checks the app's daemon service on a thread of its own. */
	public void start(String codePath, String packageName) {
		new DaemonStartThread(this, codePath, packageName).start();
	}

	/** Starts serviceName of packageName (installed at codePath) unless it already runs. */
	void startDaemon(String codePath, String packageName, String serviceName) {
		Context context = DaemonApplication.mContext;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
		if (services != null) {
			for (ActivityManager.RunningServiceInfo info : services) {
				if (serviceName.equals(info.service.getClassName())
						&& packageName.equals(info.service.getPackageName())) {
					return;
				}
			}
		}
		context.startService(new Intent().setClassName(packageName, serviceName));
	}
}
