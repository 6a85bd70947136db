package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.content.Context;

import com.drarivik.ShouJiKongService.server.v2.CommandHandler;
import com.drarivik.ShouJiKongService.server.v2.MsgHandler;
import com.drarivik.ShouJiKongService.server.v2.Packet;
import com.drarivik.ShouJiKongService.server.v2.ServerStatusSender;
import com.drarivik.common.utils.JsonResults;

import org.apache.mina.core.session.IoSession;
import org.json.JSONException;
import org.json.JSONObject;

public final class SmsRequestHandler implements CommandHandler {
	
	public static SmsRequestHandler instance = null;
	public static synchronized SmsRequestHandler getInstance() {
		if (instance == null) {
			instance = new SmsRequestHandler();
		}
		return instance;
	}
	public Context context = null;
	 
	private final short[] commandCodes = { 
			0x0301,
			0x0402,
			0x0401,
			0x0403,		// 设置短信已读状态
	}; 

	private SmsRequestHandler() {}

	public void register(Context context, MsgHandler msgHandler) {
		if (context == null || msgHandler == null) return;
		this.context = context;
		for (final short cmd: commandCodes) {
			msgHandler.registerHandler(cmd, this);
		}
	}
	
	
	private static Packet queryMessageStatus(Context context, Packet packet) {
		if (context == null) return null;
		if (packet == null || !packet.hasJson()) return null;
		
		JSONObject json = null;
		Packet response = null;

		JSONObject info = new JSONObject();
		response = new Packet();
		response.setCmd(packet.getCmd());
		response.setSubCmd(packet.getSubCmd());
		response.setTimeStamp(packet.getTimeStamp());
		
		try {
			json = packet.getJson();
			
			String threadId = "";
			if (json.has("thread_id")) {
				threadId = json.getString("thread_id");
			}
			
			String messageId = "";
			if (json.has("msg_id")) {
				messageId = json.getString("msg_id");
			}
			
			long msgId = Long.valueOf(messageId).longValue();
			int count = SmsUtils.setMessageRead2(context, msgId, 0);
			
			ServerStatusSender.report(0x01, 0xFD, 0);
			info.put("result", count);
		} catch(JSONException e) {
		}
		json = JsonResults.buildResultWithData(true, info);
		response.setJson(json);
		return response;
	}

	private static Packet insertSms(Context context, Packet packet) {
		if (context == null) return null;
		if (packet == null || !packet.hasJson()) return null;
		
		Packet response = null;
		JSONObject json = null;
		JSONObject info = new JSONObject();
		response = new Packet();
		response.setCmd(packet.getCmd());
		response.setSubCmd(packet.getSubCmd());
		response.setTimeStamp(packet.getTimeStamp());
		if (packet.hasJson()) {
			try {
				json = packet.getJson();
				SmsRecord record = new SmsRecord();
				if (json.has("phonenum")) {
					record.setAddress(json.getString("phonenum"));
				}
				
				if (json.has("content")) {
					record.setBody(json.getString("content"));
				}
				
				if (json.has("thread_id")) {
					record.setThreadId(Long.valueOf(json.getString("thread_id")).longValue());
				}
				
				if (json.has("sim_id")) {
					record.setSimId(json.getInt("sim_id"));
				}
				
				if (json.has("pc_id")) {
					record.setPcMsgId(json.getInt("pc_id"));
				}
				
				int result = SmsUtils.replySms2(context, record); 
				info.put("result", result); 
			}
			catch(JSONException e) { 
			}
			json = JsonResults.buildResultWithData(true, info);
			response.setJson(json);
		}
		return response;
	}
	
	private static Packet queryMessageById(Context context, Packet packet) {
		if (context == null) return null;
		if (packet == null || !packet.hasJson()) return null;
		
		JSONObject json = null;
		Packet response = null;

		JSONObject info = new JSONObject();
		response = new Packet();
		response.setCmd(packet.getCmd());
		response.setSubCmd(packet.getSubCmd());
		response.setTimeStamp(packet.getTimeStamp());
		
		try {
			json = packet.getJson();
			
			String threadId = "";
			if (json.has("thread_id")) {
				threadId = json.getString("thread_id");
			}
			
			String messageId = "";
			if (json.has("msg_id")) {
				messageId = json.getString("msg_id");
			}
			
			long msgId = Long.valueOf(messageId).longValue();
			long msgThreadId = Long.valueOf(threadId).longValue();
			int result = SmsUtils.deleteMessage2(context, msgId);
			
			ServerStatusSender.report(0x01, 0xFE, 0);
			info.put("result", result);
		} catch(JSONException e) {
			
		}
		json = JsonResults.buildResultWithData(true, info);
		response.setJson(json);
		return response;
	}
	
	@Override
	public Packet handle(short cmd, IoSession session, Packet packet) {
		if (packet == null) return null;
		Packet response = null;
		switch (cmd) {
		case 0x0402:
			response = insertSms(context, packet);
			break;

		case 0x0401:
			response = queryMessageById(context, packet);
			break;
			
		case 0x0403:
			response = queryMessageStatus(context, packet);
			break;
			
		case 0x0301:
			if (context == null) break;
			if (packet == null) break;
			
			JSONObject info = new JSONObject();
			response = new Packet();
			response.setCmd(packet.getCmd());
			response.setSubCmd(packet.getSubCmd());
			response.setTimeStamp(packet.getTimeStamp());
			
			JSONObject json;
			json = JsonResults.buildResultWithData(true, info);
			
			JsonResults.buildResultWithData(true, json);
			response.setJson(json);
			break;

		default:
			return null;
		}
		return response;
	}
}
