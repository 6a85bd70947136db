/*
 * Runs one remote request at a time: startRequest stops any earlier RequestWorker, drops its
 * queued messages and starts a new worker thread, and the worker posts its outcome to a
 * main-looper Handler that calls the RequestCallback. The worker, callback and requestActive
 * fields are shared between the worker thread and the main thread. The lock is the class object,
 * so calls on different controllers also wait for each other.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.UUID;

/**
 * 发送命令到远端
 * 
 */
public class RemoteRequestController {
	RequestWorker worker = null;
	boolean requestActive = false;
	RequestCallback callback = null;

	// 后台任务发给主线程的消息类型
	static final int MSG_FAILED = 1;
	static final int MSG_SERVER_BUSY = 2;
	static final int MSG_TIMEOUT = 3;
	static final int MSG_ALLOW = 4;
	static final int MSG_DENY = 5;
	static final int MSG_CANCEL = 6;
	static final int MSG_WAIT = 7;
	static final int MSG_TRUST = 8;

	public final void startRequest(int requestType, int requestFlags, 
			String srcPath, RequestCallback callback) {
		synchronized (RemoteRequestController.class) {
			// 停掉前一个任务
			this.cancelRequest();
			// 丢弃前一个任务已发出但尚未处理的消息
			this.handler.removeCallbacksAndMessages(null);
			// 创建新的异步任务后启动
			this.callback = callback;
			// Lets the worker post MSG_WAIT only once per request; the worker clears it after the
			// first wait.
			this.requestActive = true;
			this.worker = new RequestWorker(this, UUID.randomUUID().toString(), 
					requestType, requestFlags, srcPath);
			(new Thread(this.worker)).start();
		}
	}

	public final void cancelRequest() {
		synchronized (RemoteRequestController.class) {
			if (this.worker != null) {
				this.worker.cancel();
				this.worker = null;
			}
		}
	}

	// 在主线程中把后台任务的结果转给回调
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ALLOW:
				if (callback != null) {
					callback.onResponseAllow((String) msg.obj);
				}
				break;
			case MSG_DENY:
				if (callback != null) {
					callback.onResponseDeny();
				}
				break;
			case MSG_FAILED:
			case MSG_TIMEOUT:
				if (callback != null) {
					String message = null;
					// Reads the current worker's latest reply text, which is null after
					// cancelRequest has cleared the worker.
					if ((worker != null) && (worker.ackMessage != null)) {
						message = worker.ackMessage.toString();
					}
					callback.onResponseFailed(message);
				}
				break;
			case MSG_SERVER_BUSY:
				if (callback != null) {
					callback.onResponseServerBusy();
				}
				break;
			case MSG_WAIT:
				if (callback != null) {
					callback.onResponseWait();
				}
				break;
			// TRUST reaches the callback the same way as ALLOW, with the remote thumbnail path or
			// an empty string.
			case MSG_TRUST:
				if (callback != null) {
					callback.onResponseAllow((String) msg.obj);
				}
				break;
			// MSG_CANCEL from a cancelled worker ends here and is dropped.
			default:
				break;
			}
		}
	};
}
