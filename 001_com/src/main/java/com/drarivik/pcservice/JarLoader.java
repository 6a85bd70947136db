/*
 * Loads the plugin jar into the process and activates it. load() checks the state, copies the jar
 * from assets when needed, marks LOADING and posts a message to a dedicated HandlerThread. On that
 * thread loadAndInit() creates the transverter class from the plugin, hands it to
 * PcServiceDispatcher, records LOADED_SUCCESS or LOADED_FAILED and reports that state. It then
 * quits the thread unless another load is queued. The state, handler and thread fields are shared
 * between the calling thread and the worker.
 */
package com.drarivik.pcservice;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.drarivik.pcservice.model.LoadState;
import com.drarivik.pcservice.util.JarFileUtils;
import com.ryg.dynamicload.internal.DLPluginManager;

public class JarLoader {
	/**
	 * Message code used both to post a load request and to test whether one is still queued.
	 */
	private final int LOAD_MESSAGE = 100;
	private static JarLoader instance = null;
	private LoadState state = null;
	private String jarPath = null;
	private Handler handler = null;
	private HandlerThread handlerThread = null;

	public static synchronized JarLoader getInstance() {
		if (instance == null) {
			instance = new JarLoader();
		}
		return instance;
	}

	private JarLoader() {
		jarPath = null;
		handler = null;
		handlerThread = null;
		setState(LoadState.UNLOAD);
	}

	public synchronized void load() {
		// Requests are ignored while a load is running or after one succeeded; only UNLOAD or
		// LOADED_FAILED pass canLoad().
		if (PcServiceApplication.getInstance() == null || canLoad() == false) {
			return;
		}
		// A failed copy returns before the state changes, so the loader stays loadable and a later
		// call retries; no listener is notified in this case.
		if (JarFileUtils.isCopyNeeded(PcServiceApplication.getInstance()) == true
				&& JarFileUtils.copyJarFile(PcServiceApplication.getInstance()) == false) {
			Log.d("PCService", "JarLoadHandler->Jar file copy failed.");
			return;
		}

		jarPath = JarFileUtils.getJarPath(PcServiceApplication.getInstance());
		setState(LoadState.LOADING);
		sendInitMessage();
	}

	private void sendInitMessage() {
		Log.d("PCService", "JarLoadHandler->sendInitMsg");
		if (handler != null) {
			// Dropping any queued request keeps at most one pending load message.
			handler.removeMessages(LOAD_MESSAGE);
		}

		initHandlerThread();
		if (handler != null) {
			Message message = handler.obtainMessage(LOAD_MESSAGE);
			handler.sendMessage(message);
		}
	}

	private void initHandlerThread() {
		Log.d("PCService", "JarLoadHandler->initHandleThread");
		// A new thread and handler are created only when the previous thread was quit or never
		// started; otherwise the live one is reused.
		if (handlerThread == null || handlerThread.isAlive() == false) {
			handlerThread = new HandlerThread("JarLoadHandler");
			handlerThread.start();
			// 在工作线程中加载jar
			handler = new Handler(handlerThread.getLooper()) {
				@Override
				public void handleMessage(Message msg) {
					loadAndInit();
				}
			};
		}
	}

	public void loadAndInit() {
		setState(LoadState.LOADING);
		try {
			if (JarFileUtils.fileExists(jarPath) == true) {
				DLPluginManager dlPluginManager = DLPluginManager
						.getInstance(PcServiceApplication.getInstance());
				ITransverter transverter = (ITransverter) dlPluginManager.loadApk(jarPath).classLoader
						.loadClass("com.drarivik.export_jar.main.PCServiceTransverter").newInstance();
				transverter
						.onAppServe(PcServiceApplication.getInstance());
				PcServiceDispatcher.putTransverter(transverter);
				setState(LoadState.LOADED_SUCCESS);
			} else {
				Log.d("PCService", "JarLoadHandler -> Invalid Jar File");
				setState(LoadState.LOADED_FAILED);
			}
		} catch (Throwable e) {
			Log.e("PCService", "JarLoadHandler->loadAndInit:::FAILED="
					+ e.getMessage(), e);
			setState(LoadState.LOADED_FAILED);
		}
		PcServiceDispatcher.getInstance().onLoadFinished(state);

		// Locks the same monitor as load(), so a request cannot be queued between the hasMessages
		// check and quitting the thread.
		synchronized (this) {
			// A load request queued meanwhile keeps this thread running to serve it.
			if (handler != null && handler.hasMessages(LOAD_MESSAGE)) {
				return;
			}
			// Clearing both fields makes the next load() start a fresh thread.
			handler = null;
			if (handlerThread != null) {
				handlerThread.quit();
				handlerThread = null;
			}
		}
	}

	private boolean canLoad() {
		if (state == LoadState.UNLOAD || state == LoadState.LOADED_FAILED) {
			return true;
		} else {
			return false;
		}
	}

	private void setState(LoadState state) {
		this.state = state;
	}
}
