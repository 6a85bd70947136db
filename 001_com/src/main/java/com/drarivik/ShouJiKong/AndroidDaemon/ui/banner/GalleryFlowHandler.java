/*
 * Message handler that scrolls its GalleryFlow right on message code 1 and ignores every other
 * code.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class GalleryFlowHandler implements MessageHandler {
	final GalleryFlow flow;
	
	GalleryFlowHandler(GalleryFlow flow) {
		this.flow = flow;
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what) {
		case 1:
			flow.scrollRight();
			break;
		default:
			break;
		}
	}
}
