/*
 * Carries out one remote request on its own thread: it waits until neither the command service nor
 * the file service reports the last server address busy, uploads the file at srcPath to a remote
 * temp path, then repeats the acknowledgement call until the remote side gives a final answer. The
 * outcome becomes one of the controller's message types and is posted to the controller's handler
 * with the remote thumbnail path as payload. cancel only raises a volatile flag, which the busy
 * loop and the acknowledgement loop check between their one-second sleeps.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.os.Message;

import com.drarivik.ShouJiKongService.prefs.TransferDevicePreferences;
import com.drarivik.common.utils.LogUtils;
import com.norlelio.KmqClient;
import com.norlelio.KmqClient.KMQ_RESULT;

import java.util.UUID;

/**
 * 发送请求命令到远端的后台任务
 * 
 */
final class RequestWorker implements Runnable {
	final RemoteRequestController controller;
	// 请求参数
	private String requestId = null;
	private int requestType = 0;
	private int requestFlags = 0;
	private String srcPath = null;
	/**
	 * Volatile because cancel is called from the controller's thread while run reads the flag on
	 * the worker thread.
	 */
	private volatile boolean cancelled = false;
	/**
	 * Replaced before each acknowledgement call and read by the controller's handler when a
	 * failure or timeout is reported.
	 */
	StringBuilder ackMessage = null;

	public RequestWorker(RemoteRequestController controller, 
			String requestId, int requestType, int requestFlags, String srcPath) {
		super();
		this.controller = controller;
		this.cancelled = false;
		this.ackMessage = null;
		this.requestId = requestId;
		this.requestType = requestType;
		this.requestFlags = requestFlags;
		this.srcPath = srcPath;
	}

	public final void cancel() {
		this.cancelled = true;
	}

	@Override
	public final void run() {
		// 先等待0.5秒再检查远端状态
		try {
			Thread.sleep(500); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 获取PC端的连接地址
		String deviceIp = TransferDevicePreferences.getLastServerAddress();
		// 检查远端是否忙
		boolean serverBusy = ((KCmdServiceHandler.getDeviceName().isServerBusy(deviceIp) || 
				KFileServiceHandler.getDeviceName().isServerBusy(deviceIp))) ? true : false;
		boolean busyNotifed = false;
		// MSG_SERVER_BUSY is posted only on the first busy check; later checks poll once a second
		// without notifying.
		while (serverBusy && !this.cancelled) {
			// 首次检测到忙时通知一次
			if (!busyNotifed) {
				this.controller.handler.sendEmptyMessage(
						RemoteRequestController.MSG_SERVER_BUSY);
				busyNotifed = true;
			}
			// 等待1秒钟后再次检查
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
			serverBusy = ((KCmdServiceHandler.getDeviceName().isServerBusy(deviceIp) || 
					KFileServiceHandler.getDeviceName().isServerBusy(deviceIp))) ? true : false;
		}
		// A worker cancelled while waiting for the server posts nothing; one cancelled later still
		// posts its result message.
		if (!this.cancelled) {
			// 调用服务器端处理传文件请求
			StringBuilder requestResponse = new StringBuilder();
			int msgRet = this.processRequest(deviceIp, requestResponse);
			// 发送结果消息给主线程
			Message msg = this.controller.handler.obtainMessage(msgRet);
			// The payload is the remote thumbnail path, or an empty string if the command service
			// did not start, no temp path came back or the upload failed.
			msg.obj = requestResponse.toString();
			msg.sendToTarget();
		}
	}

	/**
	 * 向远端发送请求并等待回复
	 * 
	 * @return 发给主线程的消息类型
	 */
	private int processRequest(String deviceIp, StringBuilder requestResponse) {
		int msgRet;
		boolean isCmdStarted = false;
		try {
			// 启动命令服务
			isCmdStarted = KCmdServiceHandler.getDeviceName().startService(deviceIp);
			LogUtils.debug(MODULE, "[AsyncTaskHandler] isCmdStarted=" + isCmdStarted);
			if (isCmdStarted) {
				// 上传缩略图文件
				String deviceTempPath = KCmdServiceHandler.getDeviceName().getTempPath(this.requestId);
				String thumbFilePath = "";
				if (deviceTempPath != null) {
					LogUtils.debug(MODULE, "[AsyncTaskHandler] tmpDirPath=" + deviceTempPath);
					// The remote file name is the temp path followed by the request id, e.g. temp
					// path "/t/" and id "abc" give "/t/abc".
					String thumbFile = deviceTempPath + this.requestId;
					KmqClient.KMQ_RESULT putResult = KCmdServiceHandler.getDeviceName().sendFile(this.srcPath, thumbFile);
					LogUtils.debug("KTransfer", "[AsyncTaskHandler] put thumbFile[" + thumbFile
							+ "] result => " + KmqClient.toKmqResultString(putResult));
					if (putResult == KMQ_RESULT.OK) {
						thumbFilePath = thumbFile;
					}
				} else {
					LogUtils.debug("KTransfer", "[AsyncTaskHandler] Failed to get tmpFilePath!!!");
				}
				requestResponse.append(thumbFilePath);
				// 等待用户交互回复，只要不是等待，就退出循环
				KBaseServiceHandler.ACK transferAck = KBaseServiceHandler.ACK.WAIT;
				while (!this.cancelled) {
					// 发送命令，等待用户回复
					this.ackMessage = new StringBuilder();
					transferAck = KCmdServiceHandler.getDeviceName().sendFileAck(this.requestId, 
							this.requestType, this.requestFlags, thumbFilePath, this.ackMessage);
					if (transferAck == KBaseServiceHandler.ACK.WAIT) {
						LogUtils.debug(MODULE, 
								"[AsyncTaskHandler] WAIT ... sleep 1000 ms and try ack...");
						// 等待前回调通知调用者等待用户确认
						if (this.controller.requestActive && !this.cancelled) {
							this.controller.handler.sendEmptyMessage(
									RemoteRequestController.MSG_WAIT);
							this.controller.requestActive = false;
						}
						// An interrupt during this sleep is caught by the outer handler and
						// reported as MSG_FAILED.
						Thread.sleep(1000);
					} else {
						break;
					}
				}
				if (this.cancelled) {
					LogUtils.debug("KTransfer", "[AsyncTaskHandler] User cancel");
					String cancelKey = UUID.randomUUID().toString();
					KCmdServiceHandler.getDeviceName().sendCancelTransfer(cancelKey);
					msgRet = RemoteRequestController.MSG_CANCEL;
				} else {
					if (transferAck == KBaseServiceHandler.ACK.ALLOW) {
						LogUtils.debug("KTransfer", "[AsyncTaskHandler] ALLOW");
						msgRet = RemoteRequestController.MSG_ALLOW;
					} else if (transferAck == KBaseServiceHandler.ACK.DENY) {
						LogUtils.debug("KTransfer", "[AsyncTaskHandler] DENY");
						msgRet = RemoteRequestController.MSG_DENY;
					} else if (transferAck == KBaseServiceHandler.ACK.TIMEOUT) {
						LogUtils.debug("KTransfer", "[AsyncTaskHandler] TIMEOUT");
						msgRet = RemoteRequestController.MSG_TIMEOUT;
					} else if (transferAck == KBaseServiceHandler.ACK.TRUST) {
						msgRet = RemoteRequestController.MSG_TRUST;
					} else {
						LogUtils.debug("KTransfer", "[AsyncTaskHandler] FAILED");
						msgRet = RemoteRequestController.MSG_FAILED;
					}
				}
			} else {
				msgRet = RemoteRequestController.MSG_FAILED;
			}
		} catch (Exception e) {
			msgRet = RemoteRequestController.MSG_FAILED;
		} finally {
			if (isCmdStarted) {
				KCmdServiceHandler.getDeviceName().getDeviceIdentify();
			}
		}
		return msgRet;
	}

	private static final String MODULE = "TransferRequestController";
}
