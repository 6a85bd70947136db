package com.drarivik.ShouJiKong.AndroidDaemon.daemon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.drarivik.ShouJiKong.AndroidDaemon.AppDaemonService;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.db.PushPreferences;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.AppActionProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.AppDbProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.AppMD5Proxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.AppReportProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.AppStatProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.DownloadingAppDbProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.PushRecordProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbproxy.ScreenUnlockDataProxy;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.promo.ScreenListener;
import com.drarivik.ShouJiKong.service.DaemonManagerStub;
import com.drarivik.ShouJiKong.service.IDaemonManager;

/**
 * The market's part of the app start in the UI process: follows the network state, opens the db
 * component, and binds AppDaemonService so that the download manager and the table proxies reach
 * the daemon's services through its IDaemonManager; the promos' cloud config is synced at screen-on.
 */
public final class MarketStartup {

	private MarketStartup() {
	}

	public static void start(Context context) {
		ConnectionChangedReceiver.registReceiver();
		ConnectionChangedReceiver.initNetType(context);
		PushPreferences.init();
		DbInvokeManager.getInstance();
		Intent daemon = new Intent(context, AppDaemonService.class);
		context.bindService(daemon, new DaemonConnection(), Context.BIND_AUTO_CREATE);
		context.startService(daemon);
		// the promo readers' cloud config is synced at each screen-on
		ScreenBroadcastReceiver.registerReceiver(context);
		ScreenListener.getInstance(context).register();
	}

	/** Hands the daemon's services to the UI process's download manager and table proxies. */
	static final class DaemonConnection implements ServiceConnection {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			IDaemonManager manager = DaemonManagerStub.asInterface(binder);
			if (manager == null) {
				return;
			}
			try {
				DownloadManager.getInstance().setDownloadService(manager.getDownloadService());
				AppDbProxy.getInstance().setService(manager.getProcessService());
				AppReportProxy.getInstance().setService(manager.getScannerService());
				AppMD5Proxy.getInstance().setService(manager.getNetworkService());
				DownloadingAppDbProxy.getInstance().setService(manager.getAppMonitorService());
				PushRecordProxy.getInstance().setService(manager.getSettingsService());
				AppActionProxy.getInstance().setService(manager.getRootService());
				AppStatProxy.getInstance().setService(manager.getBackupService());
				ScreenUnlockDataProxy.getInstance().setService(manager.getPowerService());
			} catch (RemoteException e) {
				Logger.e("MarketStartup", "daemon services: " + e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			DownloadManager.getInstance().setDownloadService(null);
			AppDbProxy.getInstance().setService(null);
			AppReportProxy.getInstance().setService(null);
			AppMD5Proxy.getInstance().setService(null);
			DownloadingAppDbProxy.getInstance().setService(null);
			PushRecordProxy.getInstance().setService(null);
			AppActionProxy.getInstance().setService(null);
			AppStatProxy.getInstance().setService(null);
			ScreenUnlockDataProxy.getInstance().setService(null);
		}
	}
}
