package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.database.ContentObserver;
import android.os.Message;

import com.drarivik.common.utils.LogUtils;

final class SmsInboxObserver extends ContentObserver {
	final SmsDbMonitor monitor;
	public SmsInboxObserver(SmsDbMonitor monitor) {
		super(null);
		this.monitor = monitor;
	}
	
	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
	
		if (this.monitor.handler != null) {
			long maxInboxId = SmsUtils.getLastReceivedMessageId(
					this.monitor.context);
			
			if (SmsPushIdManager.getInstance().compareWithLastId(maxInboxId) > 0) {
				SmsPushIdManager.getInstance().setLastId(maxInboxId);
				LogUtils.info("tag_sms",
						"SmsInboxMoitor: onChange()  maxInboxId change less not notify = " +
						maxInboxId);
						
			} else if (SmsPushIdManager.getInstance().compareWithLastId(maxInboxId) == 0) {
				LogUtils.info("tag_sms",
						"SmsInboxMoitor: onChange()  maxInboxId equal not notify = " +
							maxInboxId);
			} else {
				Message message = this.monitor.handler.obtainMessage(1);
				message.obj = Long.valueOf(maxInboxId);
				this.monitor.handler.sendMessageDelayed(message, 3000L);
				LogUtils.info("tag_sms", "SmsInboxMonitor: onChange()  notify maxInboxId = " + maxInboxId);
			}
		} else {
			LogUtils.info("tag_sms", "error: SmsInboxMonitor onChange() dbhandler == null");
		}
	}
}
