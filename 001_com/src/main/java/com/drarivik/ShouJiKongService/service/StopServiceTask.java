/*
 * When started with a handler, calls the handler's getDeviceIdentify() on a separate thread
 * between two log lines, so a call that blocks there does not hold up the caller.
 */
package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.transfer.business.KFileServiceHandler;
import com.drarivik.common.utils.log.Logger;

/**
 * 停止执行2c功能的PC端服务的异步线程，以免产生线程阻塞
 * 
 *
 */
public final class StopServiceTask extends Thread {
	final KTransferService service;
	private KFileServiceHandler handler = null;

	/**
	 * 构造函数
	 * @param host 所属的传输服务
	 * @param handler 所属的2C功能代理
	 */
	public StopServiceTask(KTransferService host, KFileServiceHandler handler) {
		this.service = host;
		this.handler = handler;
	}
	
	@Override
	public final void run() {
		Logger.debug("KTransfer", "[stopServiceTask] >>>>>");
		// With a null handler, run() only writes the entry log line.
		if (handler != null) {
			Logger.error("KTransfer",
					"[stopServiceTask] >>>>> before StopService");
			handler.getDeviceIdentify();
			Logger.error("KTransfer",
					"[stopServiceTask] >>>>> after StopService");
		}
	}
}
