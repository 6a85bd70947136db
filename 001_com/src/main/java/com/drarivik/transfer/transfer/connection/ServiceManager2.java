package com.drarivik.transfer.transfer.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.KmqServerCallback;
import com.drarivik.transfer.kmq.server.IKmqServer;
import com.drarivik.transfer.kmq.server.KmqServerService;
import com.drarivik.transfer.kmq.server.KmqServerStub;
import com.drarivik.transfer.service.IDiscoveryService;
import com.drarivik.transfer.service.KDiscoveryService;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds the receiving server (KmqServerService) and the LAN discovery service (KDiscoveryService)
 * once and hands them out. A request made before the bind completed returns null, and its
 * callback is told when the service arrives.
 */
public class ServiceManager2 {
	private static ServiceManager2 instance = null;

	public static synchronized ServiceManager2 getInstance() {
		if (instance == null) {
			instance = new ServiceManager2();
		}
		return instance;
	}

	private IKmqServer server = null;
	private IDiscoveryService discovery = null;
	private boolean serverBinding = false;
	private boolean discoveryBinding = false;
	private final List<KmqServerCallback> serverCallbacks = new ArrayList<KmqServerCallback>();
	private final List<DiscoveryCallback> discoveryCallbacks = new ArrayList<DiscoveryCallback>();

	private final ServiceConnection serverConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			List<KmqServerCallback> callbacks;
			synchronized (ServiceManager2.this) {
				server = KmqServerStub.asInterface(service);
				callbacks = new ArrayList<KmqServerCallback>(serverCallbacks);
				serverCallbacks.clear();
			}
			for (KmqServerCallback callback : callbacks) {
				callback.onServerEvent(server);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (ServiceManager2.this) {
				server = null;
				serverBinding = false;
			}
		}
	};

	private final ServiceConnection discoveryConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName name, IBinder service) {
			List<DiscoveryCallback> callbacks;
			synchronized (ServiceManager2.this) {
				discovery = service == null ? null : (IDiscoveryService) service.queryLocalInterface("com.drarivik.transfer.service.IKDiscovery");
				callbacks = new ArrayList<DiscoveryCallback>(discoveryCallbacks);
				discoveryCallbacks.clear();
			}
			for (DiscoveryCallback callback : callbacks) {
				callback.onDiscoveryConnected(discovery);
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			synchronized (ServiceManager2.this) {
				discovery = null;
				discoveryBinding = false;
			}
		}
	};

	public synchronized IKmqServer requestServer(KmqServerCallback callback) {
		if (server != null) {
			return server;
		}
		if (callback != null) {
			serverCallbacks.add(callback);
		}
		if (!serverBinding) {
			Context context = KApplication.getInstance();
			serverBinding = context.bindService(new Intent(context, KmqServerService.class),
					serverConnection, Context.BIND_AUTO_CREATE);
		}
		return null;
	}

	public synchronized IDiscoveryService requestDiscovery(DiscoveryCallback callback) {
		if (discovery != null) {
			return discovery;
		}
		if (callback != null) {
			discoveryCallbacks.add(callback);
		}
		if (!discoveryBinding) {
			Context context = KApplication.getInstance();
			discoveryBinding = context.bindService(new Intent(context, KDiscoveryService.class),
					discoveryConnection, Context.BIND_AUTO_CREATE);
		}
		return null;
	}
}
