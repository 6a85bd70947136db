/*
 * Forwards messages to the gallery: what 0x01 scrolls it one step right, and every other code is
 * ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class BannerFlowHandler implements MessageHandler {
	final GalleryFlow flow;

	BannerFlowHandler(GalleryFlow flow) {
		this.flow = flow;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0x01:
			flow.scrollRight();
			break;
		default:
			break;
		}
	}
}
