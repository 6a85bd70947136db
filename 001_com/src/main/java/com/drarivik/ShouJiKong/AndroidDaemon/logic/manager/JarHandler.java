/*
 * Turns messages from JarManager back into JarCallback calls. A what of 0 with a JarResultMessage
 * calls onResult, a what of 1 with a JarStateMessage calls onStateChange, and anything else is
 * ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class JarHandler implements MessageHandler {
	final JarManager owner;
	
	JarHandler(JarManager manager) {
		owner = manager;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // 下载结果
			if (null != msg.obj && msg.obj instanceof JarResultMessage) {
				JarResultMessage message = (JarResultMessage)msg.obj;
				message.callback.onResult(message.url, message.response);
			}
			
			break;
			
		case 1: // 状态变化
			if (null != msg.obj && msg.obj instanceof JarStateMessage) {
				JarStateMessage message = (JarStateMessage)msg.obj;
				message.callback.onStateChange(message.state, message.url, message.downloaded, message.total);
			}
			
			break;
		}
		
	}

}
