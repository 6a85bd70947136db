package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.ShouJiKongService.server.v2.PushMessages;

final class DbChangeHandler extends Handler {
	final SmsDbMonitor monitor;
	public DbChangeHandler(SmsDbMonitor monitor, Looper looper) {
		super(looper);
		this.monitor = monitor;
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		
		long maxId = ((Long) msg.obj).longValue();
		
		PushMessages.pushRecvSms(this.monitor.context,
				null,
				2, maxId);
	}
}
