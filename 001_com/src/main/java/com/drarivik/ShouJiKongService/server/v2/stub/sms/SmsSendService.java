package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.content.Context;
import android.content.Intent;

import com.drarivik.ShouJiKongService.sms.IntentQueueService;
import com.drarivik.common.utils.LogUtils;

import java.util.HashSet;

public class SmsSendService extends IntentQueueService {
	private static volatile SmsSendService instance = null;
	public static SmsSendService getInstance(Context context) {
		if (instance == null) {
		  synchronized (SmsSendService.class) {
		    if (instance == null) {
		    	instance = new SmsSendService(context);
		    }
		  }
		}
		return instance;
	}
	
	
	private SmsSendService(Context context) {
		super(context, "SmsHandleService");
	}

	@Override
	protected void handleIntent(Intent intent) {
		if (intent == null || context == null) return;
		
		String action = intent.getAction();
		String address = intent.getStringExtra("address");
		long threadId = intent.getLongExtra("thread_id", 0);
		long msgId = intent.getLongExtra("message_Id", 0);
		int simId = intent.getIntExtra("simId", -1);
		String body = intent.getStringExtra("body");
		int pcMsgId = intent.getIntExtra("pcMsgId", 0);  // 电脑端发送的信息id
		
		SmsRecord record = new SmsRecord(context, address, 
				body, System.currentTimeMillis(), 
				threadId, msgId, simId);
		record.setPcMsgId(pcMsgId);
		
		if ("com.drarivik.sjk.sendsms".equals(action)) {
			// 发送短信
			if (threadId == 0) {
				threadId = record.getThreadId();
				if (threadId == 0) {
					HashSet<String> recipients = new HashSet<String>();
					recipients.add(address);
					threadId = SmsUtils.getOrCreateThreadId(context, recipients);
					if (threadId == 0) {
						threadId = SmsUtils.getThreadIdByReflection(context, recipients);
					}
				}
	
				record.setThreadId(threadId);
			}
			
			LogUtils.info("tag_sms", "SmsHandleService: send message address = " 
							+ (address == null ? "null" : address) + " simId = " + simId);
			record.send(body);
		}
	}
}
