package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.drarivik.common.utils.LogUtils;

public final class SmsRecord {
	private Context context = null;
	private String address = "";
	private String body = "";
	private long timestamp = 0;
	private long threadId = 0;
	private String contactName = "";
	private String contactType = "";
	private String displayName = "";
	private int simSlot = 0;
	private long msgId = 0;
	private boolean isEmail = false;
	private int pcMsgId = 0;
	private int flag = 1;
	private int simId = -1;
	
	public SmsRecord() {}
	
	public final int getPcMsgId() {
		return this.pcMsgId;
	}
	
	public final void setPcMsgId(int pcMsgId) {
		this.pcMsgId = pcMsgId;
	}
	
	public final void setAddress(String address) {
		this.address = address;
	}
	
	public final void setBody(String body) {
		this.body = body;
	}
	
	public final void setThreadId(long threadId) {
		this.threadId = threadId;
	}
	
	public final long getTimestamp() {
		return this.timestamp;
	}
	
	public final String getDisplayName() {
		if (displayName == null) {
			displayName = this.context.getString(android.R.string.unknownName);
		}
		return displayName;
	}
	
	public final String getBody() {
		if (body == null) {
			body = "";
		}
		return body;
	}
	
	private void resolveThreadId() {
		if (threadId == 0) {
			threadId = SmsUtils.getThreadIdFromRecipient(context, address);
		}
	}
	
	public final long getThreadId() {
		resolveThreadId();
		return threadId;
	}
	
	
	private void resolveMsgId() {
		if (msgId == 0) {
			if (threadId == 0) {
				resolveThreadId();
			}
			
			msgId = SmsUtils.findMessageId2(context, threadId, timestamp, body, simSlot, flag);
		}
	}
	
	public final long getMsgId() {
		resolveMsgId();
		return msgId;
	}
	
	public final String getAddress() {
		return address;
	}
	
	public final int getSimId() {
		return simId;
	}
	
	public final void setSimId(int simId) {
		this.simId = simId;
	}
	
	public final void markSendFlag() {
		this.flag = 1;
	}
	
	public SmsRecord(Context context, String address, String body, long timestamp, long threadId, long msgId, int simId) {
		this.context = context;
		this.address = address;
		this.body = body;
		this.timestamp = timestamp;
		
		this.simSlot = 0;
		ContactInfo cinfo = null;
		if (this.address != null) {
			if (PhoneNumberUtils.isWellFormedSmsAddress(this.address)) {
				cinfo = SmsUtils.getPersonIdFromPhone(this.context,
						this.address);
				displayName = PhoneNumberUtils.formatNumber(this.address);
				isEmail = false;
			} else {
				cinfo = SmsUtils.getPersonIdFromEmail2(
						this.context, this.address);
				displayName = this.address;
				isEmail = true;
			}
		}		
		
		if (cinfo != null) {
			this.contactName = cinfo.contactName;
			this.contactType = cinfo.contactType;
			this.displayName = cinfo.displayName;
		}

		this.threadId = threadId;
		this.msgId = msgId;
		
		this.simId = simId;
		if (displayName == null) {
			displayName = this.context
					.getString(android.R.string.unknownName);
		}
	}
	
	public SmsRecord(Context context, SmsMessage[] msgs, long timestamp) {
		if (msgs == null || msgs.length <= 0 || context == null) return;
		
		SmsMessage sms = msgs[0];
		this.context = context;
		this.timestamp = timestamp;
		this.simSlot = 0;
				try {
					this.address = sms.getDisplayOriginatingAddress();
				} catch (Exception e) {
					e.printStackTrace();
				}
				this.isEmail = sms.isEmail();
				String body;
				try {
					if (msgs.length == 1 || sms.isReplace()) {
						body = sms.getDisplayMessageBody();
					} else {
						StringBuilder bodyText = new StringBuilder();
						for (int i = 0; i < msgs.length; i++) {
							bodyText.append(msgs[i].getMessageBody());
						}
						body = bodyText.toString();
					}
				} catch (Exception e) {
					LogUtils.info("tag_sms",
							"SmsMmsMessage<init> exception: " + e.toString());
					body = "";
				}
				this.body = body;

				ContactInfo cinfo = null;
				if (this.isEmail) {
					LogUtils.info("tag_sms",
							"Sms came from email gateway");
					if (this.address != null) {
						cinfo = SmsUtils.getPersonIdFromEmail2(
								this.context, address);
					}
					this.displayName = this.address;
				} else {
					LogUtils.info("tag_sms",
							"Sms did NOT come from email gateway");
					if (this.address != null) {
						cinfo = SmsUtils.getPersonIdFromPhone(
								this.context, this.address);
						this.displayName = PhoneNumberUtils
								.formatNumber(this.address);

					}
				}
				
				if (cinfo != null) {
					this.contactName = cinfo.contactName;
					this.contactType = cinfo.contactType;
					this.displayName = cinfo.displayName;
				}

				if (displayName == null) {
					this.displayName = this.context
							.getString(android.R.string.unknownName);
				}
	}
	
	public final boolean send(String msg) {
		resolveMsgId();
		SmsUtils.setMessageRead2(context, msgId, this.simSlot);
		SmsSender sender = new SmsSender(context, new String[] {this.address}, msg, 
				getThreadId(), this.pcMsgId, this.simId);
		return sender.sendMessage2();
	}
}
