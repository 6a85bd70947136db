/*
 * Runs the handler's stopService on a separate thread so the caller does not wait for it; with a
 * null handler only the first log line is written.
 */
package com.drarivik.transfer.transfer.transdata.service;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.transdata.handler.KFileServiceHandler;

class StopServiceTask extends Thread {

	private KFileServiceHandler handler = null;

	public StopServiceTask(KFileServiceHandler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		Logger.infoSimplify("KTransfer", "[stopServiceTask] >>>>>");
		if (handler != null) {
			Logger.info("KTransfer", "[stopServiceTask] >>>>> before StopService");
			handler.stopService();
			Logger.info("KTransfer", "[stopServiceTask] >>>>> after StopService");
		}
	}

}
