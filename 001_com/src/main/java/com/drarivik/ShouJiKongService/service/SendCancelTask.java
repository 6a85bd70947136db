/*
 * Background thread that, when started, tells the PC side that the phone cancelled the transfer,
 * so this network call stays off the caller's thread.
 */
package com.drarivik.ShouJiKongService.service;

import com.drarivik.ShouJiKongService.transfer.business.KBaseServiceHandler;
import com.drarivik.ShouJiKongService.transfer.business.KCmdServiceHandler;
import com.drarivik.common.utils.log.Logger;

/**
 * 通知PC端传输任务已经结束的异步线程
 * 
 * 
 */
public final class SendCancelTask extends Thread {
	final KTransferService service;

	/**
	 * 构造函数
	 * @param transferService 所属的传输服务
	 */
	public SendCancelTask(KTransferService transferService) {
		this.service = transferService;
	}
	
	@Override
	public final void run() {
		Logger.debug("KTransfer", "[SendCancelTask] >>>>>");
		// A new UUID is generated for each cancel message sent.
		KCmdServiceHandler.getDeviceName().cancelTransfer(KBaseServiceHandler.generateUuid());// 通知PC端手机取消了本次传输
	}
}
