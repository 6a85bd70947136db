/*
 * Dual-SIM strategy for one further phone model, built like HtcDualSms but with its own numbering:
 * SIM ids are 1 and 5, slots are 1 and 2, and the extra key is "sim_slot". isDeviceMatch2 decides
 * whether it applies. sendMultipart then calls a SIM-aware send method found by reflection on the
 * platform SmsManager, caching the manager and method in fields once both are found.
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

public final class HtcT328wDualSms implements DualSimStrategy{

    /**
     * Id of the second SIM in this numbering; toSlotIndex maps it to slot 2 and toSimId maps slot
     * 2 back to it.
     */
    private final int simIdDual               = 5;
    private final int simIdFirst              = 1;
    private final int simIdSecond             = 2;
    private final int defaultSim              = simIdFirst;

    private final String simSlotExtra         = "sim_slot";
    private final String phoneTypeExtra       = "phone_type";

    private Object smsManager                 = null;
    private Method sendMethod                 = null;

    /**
     * 是否为"HTC T328w"双卡设备
     */
    public static boolean isDeviceMatch2(Context context){
    	// True only when the vendor telephony class and its system service are present, both
    	// dual-phone queries run, and Build.MODEL equals the single name below, ignoring case; the
    	// query results are only logged.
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
				//The HTC T328w
				 if (Build.MODEL.equalsIgnoreCase("HTC T328w")) {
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
            // A null intent or a missing extra gives -1.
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
    	try{

    		boolean sendDo = false;
    	// Only 5 passes through; every other id, 2 included, becomes 1.
    	simId = simId == simIdDual ? simIdDual:simIdFirst;
        // The lookup is repeated on each call until both fields are non-null.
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
            sendDo = true;
        } else {
        	sendDo = false;
        }
        Logger.info("tag_sms",
            "HtcT328wDualSms: send() simId = " + simId + " sendDo = " + sendDo);
        // True only when invoke returned; if no method was found this is false, and any exception
        // below also ends in false.
        return sendDo;
    	}catch(NumberFormatException nfe){
    		nfe.printStackTrace();
    	}catch (IllegalArgumentException e) {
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
    	return false;
    }

    @Override
    public String getExtraKey(){
        // Unlike HtcDualSms, which reports a format key, this strategy reports a slot key.
        return simSlotExtra;
    }

    /**
     * 用户选择的卡idToSlot
     */
    @Override
    public int toSlotIndex(int simId){
    	// Id 5 gives slot 2; any other id, such as 1, gives slot 1.
    	return (simId == simIdDual) ? simIdSecond:simIdFirst;
    }

    /**
     * simSlotIdToSimId
     */
    @Override
    public int toSimId(int simCardSlotId){
    	 // Slot 2 gives id 5; any other slot, 1 or 0, gives id 1.
    	 return simCardSlotId == simIdSecond ? simIdDual:simIdFirst;
    }
}
