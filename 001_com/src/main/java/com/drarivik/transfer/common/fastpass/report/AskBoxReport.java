/*
 * Sends ask-box event reports, each built and sent on its own new thread so the caller doesn't
 * block.
 */
package com.drarivik.transfer.common.fastpass.report;

public class AskBoxReport extends BaseReport {

	AskBoxReport() {
		super("mobile_m_fastpass_ask_box");
	}

	public static void reportAsync(int boxType, int action) {
		new AskBoxThread(boxType, action).start();
	}
}
