package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Telephony.Sms;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.drarivik.ShouJiKongService.sms.IntentQueueService;
import com.drarivik.ShouJiKongService.sms.MessageUris;
import com.drarivik.ShouJiKongService.server.v2.PushMessages;
import com.drarivik.ShouJiKongService.server.v2.ServerStatusSender;
import com.drarivik.common.utils.LogUtils;

public class SmsReceiverService extends IntentQueueService {
	private static SmsReceiverService instance = null;
	public static final SmsReceiverService getInstance(Context context) {
		if (instance == null) {
			synchronized (SmsReceiverService.class) {
				if (instance == null) {
					instance = new SmsReceiverService(context);
				}
			}
		}
		return instance;
	}
	
	private static String serviceName = "HandleReceiverSmsService";
	private SmsReceiverService(Context context) {
		super(context, serviceName);
	}

	 /**
	  * 处理收到的短信息
	  */
	private void handleReceivedSms(Intent intent) {
		if (intent == null || context == null) return;
			
		try {
			LogUtils.debug("tag_sms", "[handleSmsReceived] start");
				
			if (intent.getExtras() == null) {
				LogUtils.info("tag_sms", "[handleSmsReceived] ERROR: sms data == null");
				return;
			}
			
			SmsMessage[] messages = SmsUtils.getMessagesFromIntent(intent);
			if (messages == null) {
				LogUtils.error("tag_sms", "[handleSmsReceived] ERROR: messages equals null");
				return;
			}
			
			if (context == null) return;
			SmsRecord sms = new SmsRecord(context, messages, System.currentTimeMillis());
			sms.markSendFlag();
			int simId = DualSmsManager.getInstance(context).getPhoneType(intent);
			sms.setSimId(simId);

			LogUtils.debug("tag_sms", "[handleSmsReceived] simId = " + simId);
			
			// 设置短信的 thread_id 和 _id
			int timeout = 5;   // 总共 5 * 0.25s = 1.25s
			long threadId = sms.getThreadId();
			long msgId = sms.getMsgId();
			if (threadId == 0 || msgId == 0) {
				while (--timeout >= 0) {
					if (threadId == 0) {
						threadId = sms.getThreadId();
					}
					if (msgId == 0) {
						msgId = sms.getMsgId();
					}
					if (threadId > 0 && msgId > 0) break;
					try {
						Thread.sleep(250);
					} catch(Exception e) {
					}
				}
			}
			
			LogUtils.debug("tag_sms", "[handleSmsReceived] threadId=" + threadId + ", msgId=" + msgId);
			if (msgId > 0) {
				PushMessages.pushRecvSms(context, sms , 1, msgId);
			} else {
				LogUtils.info("tag_sms", "[handleSmsReceived] ERROR: msgId not found");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 处理发送短信的结果
	 */
	private void handleSmsSentResult(Intent intent, boolean isSmsEnd) {
		if (intent == null) return;
		int result = intent.getIntExtra("result", 0);
		int pcMsgId = intent.getIntExtra("pcMsgId", 0);
		long threadId = intent.getLongExtra("thread_id", 0);
		long msgId = intent.getLongExtra("message_Id", 0);
		int type;
		
		LogUtils.info("tag_sms", "[handleSmsSentResult] start resultCode = " + result  + " pcMsgId = " + pcMsgId 
				+ " address = " +  intent.getStringExtra("address") + " isLast = " + isSmsEnd
				+ " threadId = " + threadId + " msgId = " + msgId);
		Uri messageUri = intent.getData();
		if (messageUri == null) {
			if (threadId > 0 && msgId > 0) {
				messageUri = Uri.withAppendedPath(MessageUris.sms, String.valueOf(msgId));
			}
		}
		
		// 更新短信类型
		if (result == Activity.RESULT_OK) {
			type = Sms.MESSAGE_TYPE_SENT;
			SmsUtils.updateMessageType(context, messageUri, type);
		} else {
			if (result == SmsManager.RESULT_ERROR_RADIO_OFF
					|| result == SmsManager.RESULT_ERROR_NO_SERVICE) {
				type = Sms.MESSAGE_TYPE_QUEUED;
				if (result == SmsManager.RESULT_ERROR_RADIO_OFF) {
					result = 2;
				} else {
					result = 4;
				}
				SmsUtils.updateMessageType(context,  messageUri, type);
				ServerStatusSender.report(1, result, -1);
			} else {
				type = Sms.MESSAGE_TYPE_FAILED;
				SmsUtils.updateMessageType(context,  messageUri, type);
				ServerStatusSender.report(1, result, -1);
			}
		}
		
		if (isSmsEnd) {
			if (result == Activity.RESULT_OK) {
				result = 0;
				ServerStatusSender.report(1,  0xFF, 0);
			}
			
			if (SmsSender.pcMsgIds.containsValue(pcMsgId)) {
				SmsSender.pcMsgIds.remove(msgId);
			} else if (SmsSender.pcMsgIds.containsKey(msgId)) {
				// 被动答复电脑端消息, PcMsgId在电脑消息映射里可以查到
				pcMsgId = SmsSender.pcMsgIds.get(msgId);
				SmsSender.pcMsgIds.remove(msgId);
			}
			
			PushMessages.pushSmsSendResult(result, pcMsgId, threadId, msgId);
			LogUtils.info("tag_sms", "[handleSmsSentResult] pushReplyresSms() resultCode = " + result  + " threadId = " + threadId + " msgId = " + msgId);
		}
	}
	
	@Override
	protected void handleIntent(Intent intent) {
		if (intent == null || context == null) return;
		
		String action = intent.getAction();
		try {
			if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
				handleReceivedSms(intent);
			} else if ("com.android.mms.transaction.MESSAGE_SENT".equals(action)) {
				handleSmsSentResult(intent, false);
			} else if ("com.android.mms.transaction.MESSAGE_SENT_END".equals(action)) {
				handleSmsSentResult(intent, true);
			}
		} catch(Exception e)  {
			e.printStackTrace();
		}
	}
}
