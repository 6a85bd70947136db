/*
 * Turns messages from FaceImageManager back into listener calls. A what of 0 with an
 * ImageResultMessage calls onResponse, and a what of 1 with an ImageStateMessage calls onProgress.
 * Any other what or payload type is ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class ImageHandler implements MessageHandler {
	final FaceImageManager owner;

	ImageHandler(FaceImageManager manager) {
		owner = manager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 下载结果
			if (null != msg.obj && msg.obj instanceof ImageResultMessage) {
				ImageResultMessage message = (ImageResultMessage)msg.obj;
				message.callback.onResponse(message.url, message.response);
			}
			
			break;
			
		case 1: // 状态变化
			if (null != msg.obj && msg.obj instanceof ImageStateMessage) {
				ImageStateMessage message = (ImageStateMessage)msg.obj;
				message.callback.onProgress(message.state, message.url, message.downloaded, message.total);
			}
			
			break;
		}
		
	}

}
