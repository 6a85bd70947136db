/*
 * Dual-SIM strategy that detects two specific phone models and sends multipart SMS through a
 * SIM-aware send method, looked up by reflection on the platform SmsManager. isDeviceMatch3 is the
 * static check for whether this strategy applies. The instance then numbers SIMs 1 and 2, maps
 * them to slots 0 and 1, reads the phone type from an intent extra, and reports "is_cdma_format"
 * as its extra key. The reflected manager and method are cached in fields after the first lookup
 * that succeeds.
 */
package com.drarivik.ShouJiKongService.sms.dual;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsRecord;
import com.drarivik.ShouJiKongService.server.v2.stub.sms.SmsUtils;
import com.drarivik.common.utils.log.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class HtcDualSms implements DualSimStrategy{

	// sim id(1~2)
	private final int simIdFirstDevice        = 1;
	private final int simIdSecond             = 2;
	private final int simIdNone               = 0;
	private final int defaultSim              = simIdFirstDevice;

    private final String cdmaFormatKey        = "is_cdma_format";
    private final String phoneTypeExtra       = "phone_type";

    private Object smsManager                 = null;
    private Method sendMethod                 = null;

    /**
     * Returns true only when the vendor telephony class loads, its system service exists, both
     * dual-phone queries run without a caught exception, and Build.MODEL matches one of the two
     * names below, ignoring case. The two query results are only logged and do not affect the
     * answer.
     */
    public static boolean isDeviceMatch3(Context context){
    	if (context == null) {
			return false;
		} else {
			try {
				Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass(
						"com.htc.service.HtcTelephonyManager");
				if (clazz == null) {
					return false;
				}
				Object sso = context.getSystemService("htctelephony");
				if (sso == null) {
					return false;
				}
				Method localMethod1 = clazz.getMethod("dualPhoneEnable",
						new Class[0]);
				Method localMethod2 = clazz.getMethod("dualGSMPhoneEnable",
						new Class[0]);
				Boolean result1 = (Boolean) localMethod1.invoke(sso,
						new Object[0]);
				Boolean result2 = (Boolean) localMethod2.invoke(sso,
						new Object[0]);
				Logger.info("tag_sms", "HtcDualSms isDeviceMatch() bool1 = "
						+ result1.booleanValue() + " bool2 = "
						+ result2.booleanValue());

			      if (Build.MODEL.equalsIgnoreCase("HTC T329d")){
			    	  return true;
			      } else if (Build.MODEL.equalsIgnoreCase("HTC T328d")) {
			    	  return true;
			    }
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		return false;
    }

    /**
     * 是否支持双卡短信
     */
    @Override
    public boolean supportsDualSim(){
		return true;
	}

    @Override
    public int getPhoneType(Intent intent){
        if(intent != null){
            // A missing extra or a null intent both give -1.
            return intent.getIntExtra(phoneTypeExtra, -1);
        }

        return -1;
    }

    @Override
    public SmsRecord createStub(Context context, long msgId){
        return SmsUtils.getMsgDetail2(context, msgId, this);
    }

    @Override
    public boolean sendMultipart(String dest, String serviceCenter, ArrayList<String> texts,
    		ArrayList<PendingIntent> sentIntents, ArrayList<PendingIntent> deliverIntents, int simId)
    {
    	boolean sendDo = false;
    	try{
    	// Ids 1 and 2 pass through; any other value, such as 0, is treated as the second SIM, 2.
    	simId = (simId == simIdSecond || simId == simIdFirstDevice)? simId:simIdSecond;
        // A failed lookup leaves sendMethod null, so the next send tries the lookup again.
        if (sendMethod == null || smsManager == null) {
        	try {
            Class<?> clazz = ClassLoader.getSystemClassLoader().loadClass("android.telephony.SmsManager");
            smsManager = clazz.getMethod("getDefault").invoke(null);
            sendMethod = clazz.getMethod("sendMultipartTextMessageExt", String.class, String.class,
                    ArrayList.class, ArrayList.class, ArrayList.class, Bundle.class, int.class);
        	} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
        }

        if (sendMethod != null && smsManager != null) {
            Object[] invokeParams = {
                    dest, serviceCenter, texts, sentIntents, deliverIntents, new Bundle(), Integer.valueOf(simId)};
            sendMethod.invoke(smsManager, invokeParams);
            // Set only after invoke returns, so any exception it throws leaves the result false
            // and skips the log line.
            sendDo = true;
        } else {
        	sendDo = false;
        }
        Logger.info("tag_sms", "HtcDualSms: send() simId = " + simId + " sendDo = " + sendDo);
    	}catch(NumberFormatException nfe){
    		nfe.printStackTrace();
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	} catch (SecurityException e) {
    		e.printStackTrace();
    	} catch (IllegalAccessException e) {
    		e.printStackTrace();
    	} catch (InvocationTargetException e) {
    		e.printStackTrace();
    	}catch(Exception e){
    		e.printStackTrace();
   	}
        return sendDo;
    }

    /**
     * 获取simKey
     */
    @Override
    public String getExtraKey(){
        return cdmaFormatKey;
    }

    /**
     * 用户选择的卡idToSlot
     */
    @Override
    public int toSlotIndex(int simId){
    	// Id 2 gives 1; any other id, such as 1, gives 0.
    	return (simId == simIdSecond) ? 1 : simIdNone;
    }

    /**
     * simSlotIdToSimId
     */
    @Override
    public int toSimId(int simCardSlotId){
    	 // Slot 0 gives id 1; any other slot, such as 1, gives id 2, which reverses toSlotIndex
    	 // for slots 0 and 1.
    	 return simCardSlotId == simIdNone ? simIdFirstDevice:simIdSecond;
    }
}
