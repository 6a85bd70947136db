/*
 * Owns the single native server instance and its five service handlers, and turns the server's
 * text notifications into file events for one listener. getInstance builds it lazily. The
 * constructor creates the handlers, opens a reader and a writer on the server's notify socket, and
 * starts a thread that runs the read loop. KmqServerBinder calls setCallback, initServer and then
 * setEventListener, and initServer registers every handler before it calls Init. Each notify line
 * has comma-separated fields: event type, file path, total bytes and done bytes.
 */
package com.drarivik.transfer.kmq.server;

import com.drarivik.transfer.common.store.report.ErrorTracker;
import com.drarivik.transfer.common.store.report.TransferReport;
import com.drarivik.transfer.common.utils.FileUtil;
import com.drarivik.transfer.common.utils.log.Logger;
import com.norlelio.KmqServer;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class KmqServerNotifier implements Runnable {

	private static final String LOG_TAG = KmqServerNotifier.class.getSimpleName();

	protected KmqServerEventListener eventListener = null;

	private static KmqServerNotifier instance = null;

	private KmqServer server = null;
	private KmqServerCmdServiceHandler cmdHandler = null;
	private KmqServerFileServiceHandler fileHandler = null;
	private KmqServerPullServiceHandler pullHandler = null;
	private KmqServerAliveServiceHandler aliveHandler = null;
	private KmqServerGenServiceHandler genHandler = null;

	private FileDescriptor notifySocket = null;
	private BufferedReader notifyReader = null;
	OutputStreamWriter notifyWriter = null;

	private Thread notifyThread = null;

	private KmqServerNotifier() {
		this.server = new KmqServer();
		this.cmdHandler = new KmqServerCmdServiceHandler(this.server);
		this.fileHandler = new KmqServerFileServiceHandler(this.server);
		this.pullHandler = new KmqServerPullServiceHandler(this.server);
		this.aliveHandler = new KmqServerAliveServiceHandler(this.server);
		this.genHandler = new KmqServerGenServiceHandler(this.server);

		this.notifySocket = server.GetNotifySocket();
		this.notifyReader = new BufferedReader(new InputStreamReader(
				new FileInputStream(notifySocket)));
		this.notifyWriter = new OutputStreamWriter(new FileOutputStream(
				this.notifySocket));

		this.notifyThread = new Thread(this, "KmqServerNotify");
		this.notifyThread.start();
	}

	public void setEventListener(KmqServerEventListener listener) {
		this.eventListener = listener;
	}

	public void setCallback(FileServiceCallback callback) {
		// The same callback object serves both the command handler and the file handler.
		this.cmdHandler.setListener(callback);
		this.fileHandler.setCallback(callback);
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance, and so start only one
	 * notify thread.
	 */
	public static synchronized KmqServerNotifier getInstance() {
		if (KmqServerNotifier.instance == null) {
			KmqServerNotifier.instance = new KmqServerNotifier();
		}
		return KmqServerNotifier.instance;
	}

	public void initServer() {
		this.cmdHandler.registerCallback();
		this.fileHandler.register();
		this.pullHandler.register();
		this.aliveHandler.register();
		this.genHandler.registerCallback();

		this.server.Init();
	}

	/**
	 * Passes the value straight to the file handler's cancelled flag: true from cancel and
	 * disconnect, false from resetCancelState.
	 */
	public void setFileTransferActive(boolean value) {
		this.fileHandler.setCancelled(value);
		if (value) {
			new Thread(new Runnable() {
				@Override
				public void run() {
				}
			
			}
			).start();
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				String line = this.notifyReader.readLine();
				Logger.debug(LOG_TAG, "mNotifyReader.readLine()=" + line);
				// A null line means the socket reached end of stream, which ends the loop and the
				// thread.
				if (line == null)
					break;
					
				String[] parts = line.split(",");
				// Lines with fewer than four fields are skipped.
				if (parts.length < 4)
					continue;
					
				String eventType = parts[0];
				// The path is everything between the first comma and the last two fields, so
				// commas inside it survive: in file_data,/a,b.jpg,100,40 the path is /a,b.jpg, the
				// total is 100 and done is 40.
				String filePath = line.substring(parts[0].length() + 1,
						line.length() - parts[parts.length - 1].length()
								- parts[parts.length - 2].length() - 2);
				Long totalBytes = Long.parseLong(parts[parts.length - 2]);
				Long doneBytes = Long.parseLong(parts[parts.length - 1]);
				
				boolean isTokenPrefix = KmqServerReplies.hasTokenPrefix(filePath);
				FileCallbackEvent event = FileCallbackEvent.UNKNOWN;
				
				if ("file_data".equals(eventType)) {
					event = FileCallbackEvent.UPDATE;
					
				} else if ("file_data_begin".equals(eventType)) {
					Logger.debug(LOG_TAG,
							"[KFileServiceHandler] OnFileCallback => BEGIN");
					event = FileCallbackEvent.BEGIN;
				
				} else if ("file_data_end".equals(eventType)) {
					Logger.debug(LOG_TAG,
							"[KFileServiceHandler] OnFileCallback => END");
					event = FileCallbackEvent.END;
	
					// Paths carrying the token prefix get a transfer report; Long.equals compares
					// values, so the report says SUCCESS when total equals done and FAILED
					// otherwise.
					if (isTokenPrefix) {
						String name2 = FileUtil.getFileName(filePath);
	
						TransferReport report = new TransferReport();
						report.setPath(name2);
						if (totalBytes.equals(doneBytes)) {
							report.setResult(TransferReport.SUCCESS);
						} else {
							report.setResult(TransferReport.FAILED);
						}	
						report.send();
					}
					
				} else if ("file_data_cancel".equals(eventType)) {
					event = FileCallbackEvent.CANCEL;
	
					Logger.debug(LOG_TAG,
							"[KFileServiceHandler] OnFileCallback => CANCEL");
	
					// A cancelled token-prefixed path is reported as CANCELLED whatever its byte
					// counts.
					if (isTokenPrefix) {
						String name2 = FileUtil.getFileName(filePath);
						TransferReport report = new TransferReport();
						report.setPath(name2);
						report.setResult(TransferReport.CANCELLED);
						report.send();
					}
					
				} else if ("file_data_error".equals(eventType)) {
					event = FileCallbackEvent.ERROR;

					ErrorTracker.getInstance().recordError(2);
					
				} else if ("file_origin_name".equals(eventType)) {
					event = FileCallbackEvent.ORIGIN_NAME;
				
				} else {
					// Unrecognised event types are dropped without reaching the listener.
					continue;
				}
				
				this.eventListener.onEvent("file_service", event, filePath,
						doneBytes, totalBytes);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
