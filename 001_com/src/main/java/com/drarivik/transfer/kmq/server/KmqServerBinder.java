/*
 * Connects the singleton file server to app-side RecvCallback listeners and holds the receive-side
 * state that KmqServerCallbackImpl reads and writes: the accept decision, the transferring flag
 * and the cancel flag. The constructor gives the server a callback object, initialises it,
 * installs an event listener and starts a UDP ping responder, so building one instance starts the
 * whole receive path. Server file events fan out to every listener. A finished file received while
 * no listener is attached is queued for the Android media scanner instead. Files land either in
 * one receive folder or in per-type folders under a shared base.
 */
package com.drarivik.transfer.kmq.server;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.RemoteException;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.kmq.AcceptResult;
import com.drarivik.transfer.kmq.bean.RequestTransferFileBean;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class KmqServerBinder extends KmqServerBase implements
		MediaScannerConnection.MediaScannerConnectionClient {

	/**
	 * Decision for the pending request: set by allowRequest or denyRequest, reset to WAIT by
	 * prepareTmpPath, and returned by onStartTransferRecord whenever it is not WAIT.
	 */
	AcceptResult state = AcceptResult.WAIT;
	/**
	 * True from a notified transfer start until endTransfer, cancelTransfer or a disconnect; while
	 * true, new start requests are answered as busy.
	 */
	boolean transferring = false;
	Context context;

	List<RecvCallback> listeners = null;
	FileServiceCallback callback;

	static final String receiveDir = Environment
			.getExternalStorageDirectory() + "/ShouJiKong/server_receive/";

	private static final String baseDir = Environment
			.getExternalStorageDirectory() + "/文件快传接收到的文件/";
	static final String imageDir = baseDir + "图片/";
	static final String videoDir = baseDir + "视频/";
	static final String audioDir = baseDir + "音乐/";
	static final String appDir = baseDir + "应用/";
	static final String documentDir = baseDir + "文档/";
	static final String otherDir = baseDir + "其他/";

	/**
	 * Set by cancelTransfer and consumed by the next startTransfer or checkTransferFile, which
	 * clear it through resetCancelState.
	 */
	boolean cancelled = false;
	MediaScannerConnection scanner;

	public KmqServerBinder(Context context) {
		this.context = context;
		callback = new KmqServerCallbackImpl(this);
		// A copy-on-write list lets the notify loops iterate while listeners are added or removed
		// on other threads without a ConcurrentModificationException.
		this.listeners = new CopyOnWriteArrayList<RecvCallback>();

		KmqServerNotifier server = KmqServerNotifier.getInstance();

		server.setCallback(callback);
		server.initServer();
		server.setEventListener(new KmqServerEventListener() {

			@Override
			public void onEvent(String category, FileCallbackEvent event,
					String filePath, Long doneBytes, Long totalBytes) {

				String eventName = "";
				// The name is built only for the log line; forwarding below uses the enum itself.
				switch (event) {
				case BEGIN:
					eventName = "BEGIN";
					break;
				case END:
					eventName = "END";
					break;
				case CANCEL:
					eventName = "CANCEL";
					break;
				case UPDATE:
					eventName = "UPDATE";
					break;
				case ERROR:
					eventName = "ERROR";
					break;
				case ORIGIN_NAME:
					eventName = "ORIGIN_NAME";
					break;
				default:
					break;
				}
				Logger.error("IKmqServerBinder", "[KmqServerEventListener] => "
						+ filePath + " @ " + eventName);

				// Every event, UNKNOWN included, reaches listeners under the file_service category
				// with the enum ordinal as its code.
				notifyFileUpdate("file_service", event.ordinal(), filePath, doneBytes,
						totalBytes);
				// On END, listeners also get a media_scanner update with code 1; the binder queues
				// the file for scanning itself only when no listener is attached.
				if (event == FileCallbackEvent.END) {
					notifyFileUpdate("media_scanner", 1, filePath, doneBytes,
							totalBytes);

					if (KmqServerBinder.this.listeners.isEmpty()) {
						KmqServerBinder.this.startScan(filePath);
					}
				}
			}

		});

		new UdpPingResponder(context).start();
	}

	final void notifyFileUpdate(String category, int event, String filePath,
			long done, long total) {
		// A RemoteException from one listener is printed and the loop carries on, so the remaining
		// listeners still get the update.
		for (RecvCallback listener : this.listeners) {
			try {
				listener.onProgress(category, event, filePath, done, total);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	final List<String> pendingScanPaths = new ArrayList<String>();

	/**
	 * The path is queued before connecting, and onMediaScannerConnected drains the queue; the
	 * scanner is created once and reused, and connect is called only when it is not already
	 * connected.
	 */
	private void startScan(String filePath) {
		synchronized (pendingScanPaths) {
			pendingScanPaths.add(filePath);
		}

		if (this.scanner == null) {
			this.scanner = new MediaScannerConnection(context, this);
		}

		Logger.debug("IKmqServerBinder", "[startScan] mMediaScannerConnection.connect()");
		synchronized (this.scanner) {
			if (!this.scanner.isConnected()) {
				this.scanner.connect();
			}	
		}
	}

	@Override
	public void onMediaScannerConnected() {
		if (this.scanner != null) {
			// Takes a snapshot of the queue and clears it while holding the lock only for the
			// copy, then scans on a new thread.
			new Thread() {
				@Override
				public void run() {				
					List<String> paths;
					synchronized (pendingScanPaths) {
						paths = new ArrayList<String>(pendingScanPaths);
						pendingScanPaths.clear();
					}
					Logger.error("Client", "paths="+paths.toString());
					for (String path : paths) {
						KmqServerBinder.this.scanner.scanFile(path, null);
					}
				}
			}.start();
		}
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		Logger.warn("IKmqServerBinder", "path="+path+" && uri="+uri);
	}

	@Override
	public boolean allowRequest() {
		state = AcceptResult.ALLOW;
		return true;
	}

	@Override
	public boolean denyRequest() {
		state = AcceptResult.DENY;
		// Denying also forgets the device that made the current request.
		KmqServerCmdReceiver.getInstance().setCurrentRequestDeviceIdentify(
				null);
		return true;
	}

	@Override
	public boolean cancelTransfer() {
		cancelled = true;
		// Passes true to the file handler's cancelled flag, as onDeviceDisconnected does;
		// resetCancelState later passes false.
		KmqServerNotifier.getInstance().setFileTransferActive(true);
		KmqServerCmdReceiver.getInstance().setCurrentRequestDeviceIdentify(
				null);
		transferring = false;
		return true;
	}

	@Override
	public void addListener(RecvCallback listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(RecvCallback listener) {
		this.listeners.remove(listener);
	}

	final void notifyRequestFile(String path,
			RequestTransferFileBean fileFileBean) {
		for (RecvCallback listener : this.listeners) {
			try {
				listener.onFileRequest(path, fileFileBean);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	final void notifyFileSent(String devName, String devIdentify, int count,
			String filePath, String fileType, long fileSize) {
		for (RecvCallback listener : this.listeners) {
			try {
				listener.onFileSent(devName, devIdentify, count, filePath,
						fileType, fileSize);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public synchronized void resetCancelState() {
		this.cancelled = false;
		KmqServerNotifier.getInstance().setFileTransferActive(false);
	}

	/**
	 * Maps a file type to its folder, ignoring case; null or any unlisted type, such as zip, falls
	 * through to otherDir.
	 */
	String getDirForType(String type) {
		String result;
		if ("image".equalsIgnoreCase(type)) {
			result = KmqServerBinder.imageDir;
		} else if ("video".equalsIgnoreCase(type)) {
			result = KmqServerBinder.videoDir;
		} else if ("audio".equalsIgnoreCase(type)) {
			result = KmqServerBinder.audioDir;
		} else if ("document".equalsIgnoreCase(type)) {
			result = KmqServerBinder.documentDir;
		} else {
			if ("app".equalsIgnoreCase(type)) {
				result = KmqServerBinder.appDir;
			} else {
				result = KmqServerBinder.otherDir;
			}
		}

		return result;
	}

	@Override
	public boolean isTransferring() {
		return transferring;
	}

	/**
	 * Polls every 200 ms until a listener appears and gives up after 25 polls, about five seconds;
	 * an interrupt is printed and polling goes on.
	 */
	final void waitForListeners() {
		int count = 0;

		while (this.listeners.isEmpty()) {
			try {
				Thread.sleep(200);

			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			count++;
			if (!this.listeners.isEmpty() || count >= 25) {
				break;
			}
		}
	}

}
