/*
 * Android-side core of the export service, driven by host lifecycle calls and broadcast callbacks.
 * onCreate registers session, heartbeat, USB and media-mount receivers and sets up prefs and media
 * records. onStart calls initData, which starts the servers once and starts a thread that runs
 * AudioObserverStarter. E_ClinetConn and E_ClinetDisconn switch the static connection flags and
 * add or remove the connection-scoped receivers, and disconnect starts DataRecoverTask in the
 * background. onSessionCreate and onSessionClose turn the SMS monitor and battery receiver on and
 * off, and onDestroy undoes everything through destory. Each receiver field is null while
 * unregistered, so repeated register or unregister calls do nothing.
 */
package com.drarivik.export_jar.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Handler;

import com.drarivik.AppContextHolder;
import com.drarivik.IMicroService.boardcast.CSessionChangedReceiver;
import com.drarivik.IMicroService.boardcast.HeartbeatBroadcast;
import com.drarivik.IMicroService.boardcast.JAppEventReceiver;
import com.drarivik.IMicroService.boardcast.JConnectionChangedReceiver;
import com.drarivik.IMicroService.boardcast.PhoneBatteryInfoReceiver;
import com.drarivik.IMicroService.boardcast.PhoneStateHolder;
import com.drarivik.IMicroService.boardcast.SmsMonitorReceiver;
import com.drarivik.IMicroService.boardcast.USBBroadcast;
import com.drarivik.IMicroService.boardcast.USBShareReveiver;
import com.drarivik.export_jar.adapter.FileAdapter;
import com.drarivik.export_jar.datamanager.VideoDBManager;
import com.drarivik.export_jar.datamanager.prefs.ExportPrefs;
import com.drarivik.export_jar.datamanager.prefs.PhotoPrefs;
import com.drarivik.export_jar.device.DevConnManager;
import com.drarivik.export_jar.dsm.backup.utils.KitKatRevertSmsHelper;
import com.drarivik.export_jar.framework.file.DelMediaQueueManager;
import com.drarivik.export_jar.framework.ftp.CFtp;
import com.drarivik.export_jar.framework.server.IClientConnEvent;
import com.drarivik.export_jar.framework.server.LoginVerify;
import com.drarivik.export_jar.framework.server.ServerManager;
import com.drarivik.export_jar.framework.server.udp.Wifimanager;
import com.drarivik.export_jar.manager.ImageManager;
import com.drarivik.export_jar.manager.StoragePathUtils;
import com.drarivik.export_jar.manager.VideoManager;
import com.drarivik.export_jar.media.AudioMediaManager;
import com.drarivik.export_jar.media.BitmapDecoder;
import com.drarivik.export_jar.media.MediaRecordManager;
import com.drarivik.export_jar.sms.SmsEventService;
import com.drarivik.export_jar.net_core.CMsgPackage;
import com.drarivik.export_jar.net_core.CMsgPush;
import com.drarivik.export_jar.session.SessionCallback;
import com.drarivik.export_jar.usb.UsbListener;
import com.drarivik.export_jar.util2.AppLog;
import com.drarivik.export_jar.util2.CommonFun;
import com.drarivik.export_jar.util2.HeartbeatSender;
import com.drarivik.export_jar.util2.ResponseBuilder;
import com.drarivik.pcservice.transverters.MicroServiceTransverter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CMicroService implements IClientConnEvent, SessionCallback,  UsbListener, MicroServiceTransverter{
	/**
	 * Log tag used for every message this class writes.
	 */
	public static final String PC_JAR_TAG = "PCServiceJar";
	
	/**
	 * Static, so it is shared by all instances: onDestroy sets it and onCreate clears it, and
	 * isDestory reports it.
	 */
	private static boolean mIsDestory = false;

	/**
	 * Package-private; every register and unregister helper skips its work when this is null.
	 */
	Context mContext = null;
	/**
	 * Built eagerly; initData gives it the context and starts its servers, and destory stops them.
	 */
	private ServerManager serverManager = new ServerManager();
	private JConnectionChangedReceiver connectionChangedReceiver;

	/**
	 * Constant -1; in this class it appears only in log messages.
	 */
	public static int getJarVerCode() {
		return -1;
	}
	

	/**
	 * Static connection flags that other code can read: E_ClinetConn sets the first three, and
	 * E_ClinetDisconn clears them only if m_bIsConn was set. isdisconn is cleared on connect and
	 * set by DataRecoverTask.
	 */
	public static boolean m_bIsMobilConn = false;
	public static boolean m_bIsFirstConn = false;
	public static boolean m_bIsConn = false;
	public static boolean isdisconn = false;

	/**
	 * Receiver for media mount and scanner broadcasts; null means it is not registered.
	 */
	private USBShareReveiver broadcastRec = null;

	private PhoneBatteryInfoReceiver batteryinfoReceiver = null;
	private HeartbeatBroadcast heartbeatBroadcast = null;
	private CSessionChangedReceiver mSessionChangedReceiver = null;


	/**
	 * Recreated only when null or no longer alive, so repeated onStart calls do not start a second
	 * observer-starter thread while one runs.
	 */
	private Thread m_thread = null;
	/**
	 * Same rule for the recovery thread, so a client disconnect and a USB disconnect close
	 * together run only one DataRecoverTask.
	 */
	private Thread m_dataRecoverThread = null;

	/**
	 * Set at the start of initData and never reset, so servers start at most once per instance,
	 * even if a step threw on the first try.
	 */
	private boolean isInit = false;
	private JAppEventReceiver mAppEventReceiver = null;
	
	

	/**
	 * The context must be non-null here, because getPackageName is called on it unchecked. It also
	 * overwrites the static package name, so getPackageName reflects the most recently constructed
	 * instance.
	 */
	public CMicroService(Context context) {
		this.mContext = context;

		mPackageName = this.mContext.getPackageName();
	}

	/**
	 * No-argument Handler binds to the looper of the thread constructing this service.
	 * startDataObsrever registers the observer and destory unregisters it.
	 */
	private ContentObserver audioObserver = new AudioStoreObserver(this, new Handler());

	/**
	 * Starts DataRecoverTask on a new thread and returns at once; the disconnect paths do not wait
	 * for recovery to finish.
	 */
	private void DataRecover() {
		try {
			if ((m_dataRecoverThread == null) || (!m_dataRecoverThread.isAlive())) {
				m_dataRecoverThread = new Thread(new DataRecoverTask(this));

				m_dataRecoverThread.start();
			}
		} catch (Exception e) {
			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->DataRecover() e = " + e.getMessage());
		}
	}
	/**
	 * Runs the client disconnect first so the connection-scoped receivers are removed and recovery
	 * starts, then detaches listeners, stops servers and releases the rest. The helpers catch
	 * their own exceptions, but a throw from a direct call such as stopFtpServer skips every later
	 * step.
	 */
	private void destory() {
		try {
			E_ClinetDisconn();
			USBBroadcast.getInstance().removeListener(this);
			unRegisterDelMediaQueueManager();
			HeartbeatBroadcast.removeConnEvent(this);
			unregisterUsbReceiver();
			unregisterUsbShareReceiver();

			CFtp.GetInstance().stopFtpServer();
			if (this.serverManager != null) {
				this.serverManager.StopServer();
			}
			if (this.mContext != null) {
				Wifimanager.releaseWakeLock(this.mContext);
			}
			this.unInitHeartbeadReceiver();

			uninitSessionChangedReceiver();
			unInitBatteryInfoReceiver();
			if (this.mContext != null) {
				this.mContext.getContentResolver().unregisterContentObserver(this.audioObserver);
			}
			// Unlike the other steps, this one is called without a context null check.
			SmsMonitorReceiver.unregisterReceiver(this.mContext);
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG, "[destory] e:" + e.getMessage());
		}
	}

	/**
	 * Heartbeat connect callback. Flags are set before the receivers are registered, and any
	 * exception logs and skips the remaining steps.
	 */
	@Override
	public void E_ClinetConn() {
		try {
			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->E_ClinetConn() start ver = " + getJarVerCode());
			isdisconn = false;
			m_bIsConn = true;
			m_bIsFirstConn = true;
			m_bIsMobilConn = true;
			if (mContext != null) {
				PhoneStateHolder.getInstance(mContext).onConnect();
				// Return value unused; registerFilePath is then called statically with the
				// context.
				FileAdapter.getInstance();
				FileAdapter.registerFilePath(mContext);
			}

			// Receivers that live only while a client is connected; E_ClinetDisconn removes the
			// first two. The battery one is shared with session create and torn down on session
			// close or destroy.
			this.initConnectionChangedReceiver();
			this.registerAppEventReceiver();
			this.initBatteryInfoReceiver();
			
			// Connection counter: 0 becomes 1, and later connects store 2, 3 and so on.
			// DataRecoverTask records update_time only while it still equals 1, that is, after the
			// first connection.
			int isFirst = PhotoPrefs.getInt("isfirst");
			if (isFirst == 0) {
				PhotoPrefs.putInt("isfirst", 1);
			} else {
				PhotoPrefs.putInt("isfirst", isFirst + 1);
			}
			
			// The stamp is refreshed only once it has expired, not on every connect.
			if (ServicePrefs.isStampExpired()) {
				ServicePrefs.updateStamp();
			}

			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->E_ClinetConn() end");
		} catch (Exception e) {
			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->E_ClinetConn() e = " + e.getMessage());
		}
	}

	/**
	 * The flags, file path unregistering, recovery and receiver removal run only if a connection
	 * was open. ImageManager and VideoManager are released on every call, including from destory.
	 */
	@Override
	public void E_ClinetDisconn() {
		AppLog.Logger
				.debug(PC_JAR_TAG,
						"CMicroService->E_ClinetDisconn() start m_bisConn = "
								+ m_bIsConn + " ver = " + getJarVerCode());
		
		try {
			if (m_bIsConn) {
				m_bIsConn = false;
				m_bIsFirstConn = false;
				m_bIsMobilConn = false;
				if (mContext != null) {
					PhoneStateHolder.getInstance(mContext).onDisconnect();
				}
				FileAdapter.getInstance().unregisterFilePath();
				// Started before the receivers are removed; recovery runs concurrently with the
				// rest of this method.
				DataRecover();
				unInitConnectionChangedReceiver();
				unregisterAppEventReceiver();
			}
			ImageManager.getInstance().destroy2();			
			VideoManager.getInstance().release();
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->E_ClinetDisconn() e = "
									+ e.getMessage());
		}
		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->E_ClinetDisconn() end");
	}

	/**
	 * The order is new server, old server, then HTTP server. The servers start even with a null
	 * context, just without setContext and the other context setup.
	 */
	private void initData() {
		try {
			if (!this.isInit) {
				this.isInit = true;

				if (this.mContext != null) {
					BitmapDecoder.init(this.mContext);
					VideoDBManager.setAppContext(this.mContext);
					LoginVerify.getInstance().Initialize(this.mContext);
					AppLog.Logger
							.debug(PC_JAR_TAG,
									"CMicroService->initData() serverManager begin");
					this.serverManager.setContext(this.mContext);
				}
				AppLog.Logger.debug(PC_JAR_TAG,
						"CMicroService->initData() startNewServer begin");
				this.serverManager.startNewServer();
				AppLog.Logger
						.debug(PC_JAR_TAG,
								"CMicroService->initData() startNewServer end");
				this.serverManager.startOldServer();
				AppLog.Logger
						.debug(PC_JAR_TAG,
								"CMicroService->initData() startOldServer end");
				this.serverManager.startHttpServer(this.mContext);
				// Starts a thread that runs AudioObserverStarter with this service; mContext is
				// not needed for this step.
				if ((this.m_thread == null) || (!this.m_thread.isAlive())) {
					this.m_thread = new Thread(new AudioObserverStarter(this));
					this.m_thread.start();
				}
			}
		} catch (Exception e) {
			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->initData() e = " + e.getMessage());
		}
	}

	/**
	 * Called on both connect and session create; the null check turns the second call into a
	 * no-op. Only onSessionClose and destory() unregister it.
	 */
	private void initBatteryInfoReceiver() {
		try {
			if (this.batteryinfoReceiver == null) {
				if (this.mContext != null) {
					IntentFilter localIntentFilter = new IntentFilter();
					localIntentFilter
							.addAction("android.intent.action.BATTERY_CHANGED");
					localIntentFilter
							.addAction("android.intent.action.ACTION_POWER_CONNECTED");
					localIntentFilter
							.addAction("android.intent.action.ACTION_POWER_DISCONNECTED");
					// Assigned before registering, so if registerReceiver throws, the field stays
					// set: later init calls skip it and unInitBatteryInfoReceiver tries to
					// unregister it.
					this.batteryinfoReceiver = new PhoneBatteryInfoReceiver();
					this.mContext.registerReceiver(
							this.batteryinfoReceiver, localIntentFilter);
				}
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->initBatteryInfoReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Registered on connect and removed on disconnect; the null check keeps repeated connects from
	 * registering twice.
	 */
	private void initConnectionChangedReceiver() {
		try {
			if (this.connectionChangedReceiver == null) {
				if (this.mContext != null) {
					IntentFilter localIntentFilter = new IntentFilter();
					localIntentFilter
							.addAction("android.net.conn.CONNECTIVITY_CHANGE");
					this.connectionChangedReceiver = new JConnectionChangedReceiver(
							(byte) 0);
					this.mContext.registerReceiver(this.connectionChangedReceiver,
							localIntentFilter);
				}
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->initConnectionChangedReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Registered in onCreate and removed only in destory.
	 */
	private void initHeartbeadReceiver() {
		try {
			if (this.heartbeatBroadcast == null) {
				if (this.mContext != null) {
					IntentFilter localIntentFilter1 = new IntentFilter();
					localIntentFilter1
							.addAction("com.drarivik.ShouJiKong.AndroidDaemon.RecvBroadcast.Conn");
					// Priority 1000 places this receiver ahead of lower-priority receivers when
					// the action is sent as an ordered broadcast.
					localIntentFilter1.setPriority(1000);
					this.heartbeatBroadcast = new HeartbeatBroadcast();
					this.mContext.registerReceiver(
							this.heartbeatBroadcast, localIntentFilter1);
				}
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->initHeartbeadReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Besides registering the receiver, adds this service as its listener;
	 * uninitSessionChangedReceiver removes the listener before unregistering.
	 */
	private void initSessionChangedReceiver() {
		try {
			if (this.mSessionChangedReceiver == null) {
				if (this.mContext != null) {
					IntentFilter localIntentFilter1 = new IntentFilter();
					localIntentFilter1
							.addAction("com.drarivik.ShouJiKong.AndroidDaemon.SessionChanged");
					localIntentFilter1.setPriority(1000);
					this.mSessionChangedReceiver = new CSessionChangedReceiver();
					this.mContext.registerReceiver(
							this.mSessionChangedReceiver, localIntentFilter1);
					this.mSessionChangedReceiver.addListener(this);
				}
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->initSessionChangedReceiver() e = "
									+ e.getMessage());
		}
	}

	public static boolean isDestory() {
		return mIsDestory;
	}

	/**
	 * Set at the end of onCreate and not cleared by onDestroy, so it can still refer to a
	 * destroyed instance.
	 */
	private static CMicroService sRunningInstance = null;

	/** The instance created last by onCreate; null before. */
	public static CMicroService getRunningInstance() {
		return sRunningInstance;
	}

	/**
	 * Reports whether the heartbeat sender singleton is running.
	 */
	public static boolean isInfinitedSendConnect() {
		return HeartbeatSender.getInstance().isRunning();
	}

	/**
	 * AppContextHolder and both pref stores are set up first, before ServicePrefs.init and any
	 * connect handling, which reads PhotoPrefs.
	 */
	public void onCreate() {
		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->onCreate:::begin");
		AppLog.Logger.setEnabled(false);
		if (this.mContext != null) {
			AppContextHolder.context = this.mContext;
			PhotoPrefs.init(this.mContext);
			ExportPrefs.init(this.mContext);
		}

		this.initSessionChangedReceiver();
		this.initHeartbeadReceiver();

		KitKatRevertSmsHelper.holdDefaultMessagingApp(mContext);

		MediaRecordManager.getInstance().initRecords();
		this.registerDelMediaQueueManager();
		// Subscribes this service to USB events (usbDisconn) and heartbeat connect events
		// (E_ClinetConn and E_ClinetDisconn); destory removes both.
		USBBroadcast.getInstance().addListener(this);
		this.registerUsbShareReceiver();
		HeartbeatBroadcast.addConnEvent(this);
		this.registerUsbReceiver();
		ServicePrefs.init(mContext);

		// Cleared and published only after all registration has run.
		mIsDestory = false;
		sRunningInstance = this;
		AppLog.Logger.debug(PC_JAR_TAG, "CMicroService->onCreate:::end");
	}

	/**
	 * Sets the flag before teardown, so isDestory already reports true while destory runs.
	 */
	public void onDestroy() {
		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->onDestroy() start ver = " + getJarVerCode());
		mIsDestory = true;
		this.destory();
		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->onDestroy() end ver = " + getJarVerCode());
	}

	/**
	 * Counterpart of onSessionCreate. The battery receiver is torn down here and in destory().
	 */
	@Override
	public void onSessionClose() {
		AppLog.Logger
				.debug(PC_JAR_TAG,
						"CMicroService->onSessionClose() ver = "
								+ getJarVerCode());
		// If SMS unregistering throws, the battery receiver is left registered until destory.
		try {
			SmsMonitorReceiver.unregisterReceiver(this.mContext);
			unInitBatteryInfoReceiver();
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->onSessionClose() e = "
									+ e.getMessage());
		}
	}

	/**
	 * The battery receiver may already exist from a client connect; its null check then leaves it
	 * as is.
	 */
	@Override
	public void onSessionCreate() {
		AppLog.Logger
				.debug(PC_JAR_TAG,
						"CMicroService->onSessionCreate() ver = "
								+ getJarVerCode());
		try {
			SmsMonitorReceiver.registerReceiver(this.mContext);
			this.initBatteryInfoReceiver();
		} catch (Exception e) {
			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->onSessionCreate() e = " + e.getMessage());
		}
	}

	/**
	 * May be called many times; initData does its work only on the first call.
	 */
	public void onStart() {
		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->onStart() start");
		this.initData();

		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->onStart() end");
	}

	/**
	 * notifyForDescendants is true, so changes under any child URI of AUDIO_URI also reach the
	 * observer. The manager singleton is created before loadAudioIds runs with a null list.
	 */
	public void startDataObsrever() {
		try {
			if (this.mContext != null) {
				ContentResolver contentResolver = this.mContext
						.getContentResolver();
				if (contentResolver != null) {
					contentResolver.registerContentObserver(
							com.drarivik.export_jar.media.AudioMediaManager.AUDIO_URI,
							true, this.audioObserver);
					AudioMediaManager.getInstance(mContext);
					AudioMediaManager
							.loadAudioIds((ArrayList) null, this.mContext);
				}
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->startDataObsrever() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Asks the system to stop the service matched by this action-only intent; no-op without a
	 * context.
	 */
	public void stopService() {
		if (this.mContext != null) {
			Intent intent = new Intent();
			intent.setAction("com.drarivik.ShouJiKong.AndroidDaemon.action.MY_SERVICE");
			this.mContext.stopService(intent);
		}
	}

	/**
	 * The listener is removed before unregistering, so no session callback reaches a half-detached
	 * receiver.
	 */
	private void uninitSessionChangedReceiver() {
		try {
			if ((this.mSessionChangedReceiver != null)
					&& (this.mContext != null)) {
				this.mSessionChangedReceiver.removeListener(this);
				this.mContext.unregisterReceiver(this.mSessionChangedReceiver);
				this.mSessionChangedReceiver = null;
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->uninitSessionChangedReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * A USB disconnect triggers the same background recovery as a client disconnect but leaves the
	 * connection flags unchanged.
	 */
	@Override
	public void usbDisconn() {
		try {
			DataRecover();
		} catch (Exception e) {
			AppLog.Logger.debug(PC_JAR_TAG,
					"CMicroService->usbDisconn() e = " + e.getMessage());
		}
	}

	private void unInitConnectionChangedReceiver() {
		try {
			if ((this.connectionChangedReceiver != null)
					&& (this.mContext != null)) {
				this.mContext.unregisterReceiver(this.connectionChangedReceiver);
				this.connectionChangedReceiver = null;
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unInitConnectionChangedReceiver() e = "
									+ e.getMessage());
		}
	}

	private void unInitHeartbeadReceiver() {
		try {
			if ((this.heartbeatBroadcast != null) && (this.mContext != null)) {
				this.mContext.unregisterReceiver(this.heartbeatBroadcast);
				this.heartbeatBroadcast = null;
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unInitHeartbeadReceiver() e = "
									+ e.getMessage());
		}
	}

	private void unInitBatteryInfoReceiver() {
		try {
			if ((this.batteryinfoReceiver != null) && (this.mContext != null)) {
				this.mContext.unregisterReceiver(this.batteryinfoReceiver);
				this.batteryinfoReceiver = null;
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unInitBatteryInfoReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Registers the shared USBBroadcast singleton with no guard flag; it is unregistered in
	 * destory.
	 */
	private void registerUsbReceiver() {
		try {
			if (this.mContext != null) {
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter
						.addAction("android.intent.action.UMS_DISCONNECTED");
				localIntentFilter
						.addAction("android.intent.action.UMS_CONNECTED");
				this.mContext.registerReceiver(USBBroadcast.getInstance(),
						localIntentFilter);
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->registerUsbReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * No registered flag is kept here: if the receiver is not registered, unregisterReceiver
	 * throws IllegalArgumentException, which is caught and logged.
	 */
	private void unregisterUsbReceiver() {
		try {
			if (this.mContext != null) {
				this.mContext.unregisterReceiver(USBBroadcast.getInstance());
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unregisterUsbReceiver() e = "
									+ e.getMessage());
		}
	}

	private void registerUsbShareReceiver() {
		try {
			if ((this.broadcastRec == null) && (this.mContext != null)) {
				this.broadcastRec = new USBShareReveiver();
				IntentFilter localIntentFilter = new IntentFilter(
						"android.intent.action.MEDIA_MOUNTED");
				localIntentFilter.setPriority(1000);
				localIntentFilter
						.addAction("android.intent.action.MEDIA_UNMOUNTED");
				localIntentFilter
						.addAction("android.intent.action.MEDIA_REMOVED");
				localIntentFilter
						.addAction("android.intent.action.MEDIA_SHARED");
				localIntentFilter
						.addAction("android.intent.action.MEDIA_BAD_REMOVAL");
				localIntentFilter
						.addAction("android.intent.action.MEDIA_SCANNER_STARTED");
				localIntentFilter
						.addAction("android.intent.action.MEDIA_SCANNER_FINISHED");
				// These media broadcasts carry a file: URI, and a filter with no data scheme
				// matches only intents without data, so this line is required for any of them to
				// arrive.
				localIntentFilter.addDataScheme("file");
				this.mContext.registerReceiver(this.broadcastRec,
						localIntentFilter);
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->registerUsbShareReceiver() e = "
									+ e.getMessage());
		}
	}

	private void unregisterUsbShareReceiver() {
		try {
			if ((this.broadcastRec != null) && (this.mContext != null)) {
				this.mContext.unregisterReceiver(this.broadcastRec);
				this.broadcastRec = null;
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unregisterUsbShareReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * The delete queue manager singleton gets the same USB and connect callbacks as this service;
	 * destory detaches it.
	 */
	private void registerDelMediaQueueManager() {
		try {
			USBBroadcast.getInstance().addListener(
					DelMediaQueueManager.getInstance());
			HeartbeatBroadcast.addConnEvent(DelMediaQueueManager
					.getInstance());
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->registerDelMediaQueueManager() e = "
									+ e.getMessage());
		}
	}

	private void unRegisterDelMediaQueueManager() {
		try {
			USBBroadcast.getInstance().removeListener(
					DelMediaQueueManager.getInstance());
			HeartbeatBroadcast.removeConnEvent(DelMediaQueueManager
					.getInstance());
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unRegisterDelMediaQueueManager() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Registered on connect and removed on disconnect. The package scheme is needed because
	 * package broadcasts carry a package: URI.
	 */
	private void registerAppEventReceiver() {
		try {
			if ((this.mContext != null) && (this.mAppEventReceiver == null)) {
				this.mAppEventReceiver = new JAppEventReceiver();
				IntentFilter localIntentFilter = new IntentFilter();
				localIntentFilter.addAction("android.intent.action.PACKAGE_ADDED");
				localIntentFilter
						.addAction("android.intent.action.PACKAGE_INSTALL");
				localIntentFilter
						.addAction("android.intent.action.PACKAGE_REMOVED");
				localIntentFilter
						.addAction("android.intent.action.PACKAGE_REPLACED");
				localIntentFilter.addDataScheme("package");
				this.mContext.registerReceiver(this.mAppEventReceiver,
						localIntentFilter);

				AppLog.Logger
						.debug(PC_JAR_TAG,
								"CMicroService->registerAppEventReceiver() over");
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->registerAppEventReceiver() e = "
									+ e.getMessage());
		}
	}

	private void unregisterAppEventReceiver() {
		try {
			if ((this.mContext != null) && (this.mAppEventReceiver != null)) {
				this.mContext.unregisterReceiver(this.mAppEventReceiver);
				this.mAppEventReceiver = null;
				AppLog.Logger
						.debug(PC_JAR_TAG,
								"CMicroService->unregisterAppEventReceiver() over");
			}
		} catch (Exception e) {
			AppLog.Logger
					.debug(PC_JAR_TAG,
							"CMicroService->unregisterAppEventReceiver() e = "
									+ e.getMessage());
		}
	}

	/**
	 * Forwards the message type and text to CommonFun.sendStringMessage.
	 */
	public static void sendSocket(int sType, String str) {
		AppLog.Logger.debug(PC_JAR_TAG,
				"CMicroService->sendSocket()");
		CommonFun.sendStringMessage(sType, str);
	}


	/**
	 * Default value until a constructor runs, which replaces it with the context's package name.
	 */
	private static String mPackageName = "com.drarivik.ShouJiKongService";


	public static String getPackageName() {
		return mPackageName;
	}


	/**
	 * Dispatches on the intent action: MMS send results go to SmsEventService, and the video
	 * delete result is pushed to the client. A null intent, null context or unknown action does
	 * nothing beyond logging.
	 */
	public void notifyPendingIntent(Intent intent) {
		AppLog.Logger
				.debug(PC_JAR_TAG,
						"CMicroService->notifyPendingIntent()");
		if ((intent != null) && (this.mContext != null)) {
			String action = intent.getAction();
			if (action == null) {
				AppLog.Logger
						.debug(PC_JAR_TAG,
								"CMicroService->notifyPendingIntent() action == null");
			} else if (action.equals("com.android.mms.transaction.MESSAGE_SENT_END") || action.equals("com.android.mms.transaction.MESSAGE_SENT"))  {
					AppLog.Logger
							.debug(PC_JAR_TAG,
									"CMicroService->notifyPendingIntent()  sms send result");
					SmsEventService.getInstance(mContext).handleIntent(intent);
			} else if("com.drarivik.sjk.delvideo".equals(action)) {

				
				try {
					JSONArray jsonArr = new JSONArray();
					// Missing extras default to id -1 and result 1. For example, id 7 with result
					// 0 becomes [{"id":"7","video_file_path":<converted path>,"result":0}], with
					// id as a string and result as an int, wrapped by successWithData.
					int id = intent.getIntExtra("id", -1);
					String videoPath = intent.getStringExtra("media_path");
					int result = intent.getIntExtra("result", 1);
					String videoPathReturn = StoragePathUtils.toSdcard0Path(videoPath);
					JSONObject jsonDelInfo = new JSONObject();
					jsonDelInfo.put("id", String.valueOf(id));
					jsonDelInfo.put("video_file_path", videoPathReturn);
					jsonDelInfo.put("result", result);
					jsonArr.put(jsonDelInfo);

					JSONObject resultPush = ResponseBuilder
							.successWithData(jsonArr);
					AppLog.Logger
							.debug("CMsgPushManager",
									"pushDelVideoResult() jsonObject = " + resultPush.toString() + " cmd = 4360");
					CMsgPush.getInstance().pushMsg(
							CMsgPackage.CMD_PHONE_DEL_VIDEO, resultPush);

				} catch (JSONException localJSONException) {

				}
			}
		}
	}


	/**
	 * Pushes {"devIdentity": devIdentity, "isTrust": isTrust}; any failure is logged, not thrown.
	 */
	public void notifyTrustInfoChanged(String devIdentity, boolean isTrust) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("devIdentity", devIdentity);
			jsonObj.put("isTrust", isTrust);
			CMsgPush.getInstance().pushMsg(
					CMsgPackage.CMD_TRUST_INFO_CHANGED,
					jsonObj);
		}catch(Exception e) {
			AppLog.Logger.error(PC_JAR_TAG, "CMicroService->notifyTrustInfoChanged() ERROR=" + e.getMessage());
		}
	}


	/**
	 * Clears the active device in DevConnManager; it sends no message of its own.
	 */
	public void disconnectDevice() {
		AppLog.Logger.debug(PC_JAR_TAG, "CMicroService->disconnectDevice");
		DevConnManager.getInstance().clearActiveDevice();
	}


	public int connectDevice(String ip, String identity) {
		AppLog.Logger.debug(PC_JAR_TAG, "CMicroService->connectDevice:::ip=" + ip + ", identity=" + identity);
		return -99;
	}


	/**
	 * Logs, then records the device as active in the DevConnManager singleton.
	 */
	public void setActiveDevice(String ip, String identity, String name) {
		AppLog.Logger.debug(PC_JAR_TAG, "CMicroService->setActiveDevice:::ip=" + ip + ", identity=" + identity + ", name=" + name);
		DevConnManager.getInstance().setActiveDevice(ip, identity, name);
	}


	/**
	 * Taken from the heartbeat sender singleton's getConnectType2.
	 */
	public static int getConnectType()
	{
		return HeartbeatSender.getInstance().getConnectType2();
	}
}
