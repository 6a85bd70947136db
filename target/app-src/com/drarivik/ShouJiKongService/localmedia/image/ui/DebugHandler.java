package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * With DEBUG false every method returns at once and getInstance returns null, so callers must not
 * rely on an instance.
 */
public class DebugHandler {
	private final static String ACTION_DISCONNECTED_FOR_UNKNOW_RESON 	= "com.ijinsha.ShouJiKongService.ACTION_DISCONNECTED_FOR_UNKNOW_RESON";
	private final static String ACTION_SEND_FILE_ACK_FAILED 			 	= "com.ijinsha.ShouJiKongService.ACTION_SEND_FILE_ACK_FAILED";
	private final static String EXTRA_MSG = "msg";

	// DEBUG 标识
	private final static boolean DEBUG = false;
	private static Context sContext;

	private static DebugHandler sInstance;

	private ErrorReceiver mReceiver;

	public static DebugHandler getInstance() {
		if (!DEBUG)return null;
		
		if (sInstance == null) {
			sInstance = new DebugHandler();
		}

		return sInstance;
	}

	/**
	 * Must invoke this first
	 */
	public static void init(Context context) {
		sContext = context;
	}

	/**
	 * initReceiver does nothing unless DEBUG is true, so mReceiver stays null.
	 */
	private DebugHandler () {
		initReceiver();
	}


	private void initReceiver() {
		if (!DEBUG)return;
	}

	public static void broadcastSendFileAckFailed(String message) {
		if (!DEBUG)return;
	}

	public void showMsgDialog(Context context, String msg) {
		if (!DEBUG)return;
	}

	static class ErrorReceiver extends BroadcastReceiver {

	    final DebugHandler handler;

	    private ErrorReceiver(DebugHandler handler) {
	        this.handler = handler;

	    }

	    @Override
	    public void onReceive(Context context, Intent intent) {
	    }
	}
}
