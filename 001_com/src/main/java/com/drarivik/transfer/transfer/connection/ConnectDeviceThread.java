/*
 * Runs one connection attempt off the caller's thread. It tells the peer at the given address that
 * services are ready. For PC-like devices it then makes the peer the active device through the
 * ConnectionManager that created this thread, first telling any other active address to
 * disconnect. After that it reports the outcome, stores the peer as the last device, answers the
 * callback and records the connection. All device details are fixed at construction; only the type
 * can change, when an empty type becomes "pc" before it is stored.
 */
package com.drarivik.transfer.transfer.connection;

import android.content.Context;
import android.text.TextUtils;

import com.drarivik.transfer.common.report.StatReporter;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.command.ServiceCommander;
import com.drarivik.transfer.transfer.mainactivities.history.processor.UsbDeviceTable;
import com.drarivik.transfer.transfer.mainactivities.history.processor.TrustDeviceProcessor;
import com.drarivik.transfer.transfer.mainactivities.history.model.TrustDeviceBean;
import com.drarivik.transfer.transfer.pkginfo.exportprefs.TransferDevicePreferences;

class ConnectDeviceThread extends Thread {
	/**
	 * Owner of the active device and listener list; this thread reads and changes that state only
	 * through it.
	 */
	final ConnectionManager manager;

	private Context context = null;
	private String deviceId = null;
	private String deviceName = null;
	private String deviceIp = null;
	private String deviceModel = null;
	private String deviceType = null;
	private String deviceVersion = null;
	private ConnectMode mode = null;
	private BooleanResultListener callback = null;
	/**
	 * When true, the callback gets the real result and listeners hear only of success; when false,
	 * the callback always gets true and listeners are always told.
	 */
	private boolean strictMode = false;

	public ConnectDeviceThread(ConnectionManager manager, Context context,
			String deviceId, String deviceName, String deviceIp,
			String deviceModel, String deviceType, String deviceVersion,
			ConnectMode mode, BooleanResultListener callback, boolean strict) {
		super();
		this.manager = manager;
		this.context = context;
		this.deviceId = deviceId;
		this.deviceName = deviceName;
		this.deviceIp = deviceIp;
		this.deviceModel = deviceModel;
		this.deviceType = deviceType;
		this.deviceVersion = deviceVersion;
		this.mode = mode;
		this.callback = callback;
		this.strictMode = strict;
	}

	@Override
	public void run() {
		int modeCode = toModeCode();

		boolean result = false;
		Logger.debug( 
				"ConnectionManager",
				"[ConnectDeviceThread] SERVICES_READY => "+deviceIp
				);
		// This single call's result is the outcome sent to statistics and, in strict mode, to the
		// callback; every later step runs whether it succeeded or not.
		result = ServiceCommander.getInstance().sendServicesReady(deviceIp, modeCode);
		if (result) {
			Logger.debug( 
					"ConnectionManager",
					"[ConnectDeviceThread] SERVICES_READY => SUCCESS"
					);
		} else {
			Logger.debug( 
					"ConnectionManager",
					"[ConnectDeviceThread] SERVICES_READY => FAILED"
					);
		}

		// Only devices with no type, "pc" or "notebook" become the active device; any other type
		// goes straight to reporting and leaves the active device as it was.
		if (TextUtils.isEmpty(deviceType)
				|| (!TextUtils.isEmpty(deviceType) && (deviceType.equals("pc") || deviceType
						.equals("notebook")))) {
			ActiveDevice actDev = manager.getActiveDevice();
			final String oldIp = (actDev != null) ? actDev.getDeviceIp() : null;
			String needDiscDevIp = oldIp;
			if (needDiscDevIp == null
					|| (needDiscDevIp != null && deviceIp != null && deviceIp
							.equals(needDiscDevIp))) {
				needDiscDevIp = null;
				Logger.debug( 
				"ConnectionManager",
				"[ConnectDeviceThread] set active device to "+deviceIp
				);
			} else {
				Logger.debug( 
						"ConnectionManager",
						"[ConnectDeviceThread] replace active device from "+needDiscDevIp+" to "+deviceIp
						);
			}
			if (needDiscDevIp != null) {
				Logger.debug( 
						"ConnectionManager",
						"[ConnectDeviceThread] DISCONNECT_SERVICES => "+needDiscDevIp
						);
				ServiceCommander.getInstance().sendDisconnectServices(needDiscDevIp);
			}
			// Writing the default into the field also makes the stored last-device record say
			// "pc".
			if (TextUtils.isEmpty(deviceType))
				deviceType = "pc";
			// The device becomes active even if SERVICES_READY failed; setActiveDevice2 notifies
			// listeners itself, so with a callback set they can hear the name twice.
			manager.setActiveDevice2(deviceId, deviceIp, deviceName,
					deviceVersion, deviceType);
			TrustDeviceProcessor.updateLastConnectTime(context, deviceId,
					System.currentTimeMillis());
		}
		recordConnectResult(result, modeCode);

		Logger.debug("devtrace", "[ConnectionManager.run] TransferDevicePreferences.setLastDevice: devName="+deviceName+" && devIp="+deviceIp);
		TransferDevicePreferences.setLastDevice(deviceId, deviceName,
					deviceIp, deviceModel, deviceType, deviceVersion);

		// With no callback, listeners are not told here, whatever the result.
		if (callback != null) {
			if (strictMode) {
				callback.onResult(result);
				if (result) {
					manager.notifyListeners(deviceName);
				}
			} else {
				callback.onResult(true);
				manager.notifyListeners(deviceName);
			}
		}

		UsbDeviceTable.recordConnection(manager.appContext, deviceId);
	}

	/**
	 * Status code is 1 when SERVICES_READY succeeded and 2 when it failed; a device with no trust
	 * record or one not marked trusted counts as untrusted.
	 */
	private void recordConnectResult(boolean result, int internalModeCode) {
		// use the trusted device's configure time, or now if it is not trusted
		long configTime = -1;
		TrustDeviceBean trustDevice = TrustDeviceProcessor.findByIdentity(
				context, deviceId);
		if (trustDevice != null && trustDevice.isTrust()) {
			configTime = trustDevice.getFirstConnectTime();
		} else {
			configTime = System.currentTimeMillis();
		}

		int connectStatus = result ? 1 : 2;

		StatReporter.reportConnection(deviceId, configTime, internalModeCode,
				connectStatus);
	}

	// translate to report mode code
	private int toModeCode() {
		// FG_AUTO gives 0, FG_MANUAL 1, FG_QR 2, BG_AUTO 3, BG_USB 4; any other mode, including
		// null, keeps the default 5.
		int c = 5;
		if (this.mode == ConnectMode.FG_MANUAL) {
			c = 1;
		} else if (this.mode == ConnectMode.FG_AUTO) {
			c = 0;
		} else if (this.mode == ConnectMode.FG_QR) {
			c = 2;
		} else if (this.mode == ConnectMode.BG_AUTO) {
			c = 3;
		} else if (this.mode == ConnectMode.BG_USB) {
			c = 4;
		}
		return c;
	}
}
