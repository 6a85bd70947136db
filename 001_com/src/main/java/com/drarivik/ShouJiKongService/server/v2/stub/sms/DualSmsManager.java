package com.drarivik.ShouJiKongService.server.v2.stub.sms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.drarivik.ShouJiKongService.sms.dual.DefaultSmsSender;
import com.drarivik.ShouJiKongService.sms.dual.DualSimStrategy;
import com.drarivik.ShouJiKongService.sms.dual.HtcDualSms;
import com.drarivik.ShouJiKongService.sms.dual.HtcT328wDualSms;
import com.drarivik.ShouJiKongService.server.v2.ServerStatusSender;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;

public class DualSmsManager implements DualSimStrategy {
	private static DualSmsManager instance = null;
	public static DualSmsManager getInstance(Context context) {
		if (instance == null) {
			synchronized (DualSmsManager.class) {
				if (instance == null) {
					instance = new DualSmsManager(context);
				}
			}
		}
		return instance;
	}
	public int defaultSimId = -1;
	
	private Context context = null;
	private DualSimStrategy primaryManager = null;
	private DualSimStrategy fallbackManager = null;
	
	private DualSmsManager(Context context) {
		this.context = context;
		primaryManager = null;
		
		String model = Build.MODEL;
		LogUtils.info("tag_sms", "DualSmsManager: init() mode = " + model);
		
		if (HtcDualSms.isDeviceMatch3(this.context)) {
			primaryManager = new HtcDualSms();
			LogUtils.info("tag_sms", "DualSmsManager: init() ---htcT329d");
		} else if (HtcT328wDualSms.isDeviceMatch2(this.context)) {
			primaryManager = new HtcT328wDualSms();
			LogUtils.info("tag_sms", "DualSmsManager: init() ---htcT328w");
		}
		
		fallbackManager = new DefaultSmsSender(this.context);
	}
	
    @Override
	public int getPhoneType(Intent intent) {
		int phoneType = -1;
		if (primaryManager != null) {
			phoneType = primaryManager.getPhoneType(intent);
		}
		return phoneType;
	}

	@Override
	public boolean sendMultipart(String address, String serviceCenter,
			ArrayList<String> parts, ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents, int simId) {
		boolean result = false;
	 
		if (primaryManager != null) {
		  if (simId == -1) {
		    simId = defaultSimId;
		  }
		  result = primaryManager.sendMultipart(address, serviceCenter, parts, sentIntents, deliveryIntents, simId);
		}
		if (!result && fallbackManager != null) {
		  result = fallbackManager.sendMultipart(address, serviceCenter, parts, sentIntents, deliveryIntents, simId);
		}
		
		if (result == false) {
			ServerStatusSender.report(1, 0x68, -1);
		}
		return result;
	}
	
	
	@Override
	public SmsRecord createStub(Context context, long id) {
		SmsRecord stub = null;
		if (primaryManager != null) {
			stub = primaryManager.createStub(this.context, id);
		}
		else if (fallbackManager != null) {
			stub = fallbackManager.createStub(context, id);
		}
		return stub;
	}

	@Override
	public String getExtraKey() {
		String key = null;
		if (primaryManager != null) {
			key = primaryManager.getExtraKey();
		}
		return key;
	}

	@Override
	public int toSlotIndex(int simId) {
		int index = 0;
		if (primaryManager != null) {
			index = primaryManager.toSlotIndex(simId);
		}
		else if (fallbackManager != null) {
			index = fallbackManager.toSlotIndex(simId);
		}
		return index;
	}
	
	@Override
	public boolean supportsDualSim() {
		boolean supported = false;
		if (primaryManager != null) {
			supported = primaryManager.supportsDualSim();
		}
		return supported;
	}

	@Override
	public int toSimId(int index) {
		int simId = 0;
		if (primaryManager != null) {
			simId = primaryManager.toSimId(index);
		}
		else if (fallbackManager != null) {
			simId = fallbackManager.toSimId(index);
		}
		return simId;
	}
}
