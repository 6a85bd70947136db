/*
 * Starts and stops two device-status feeds together: a SignalStrengthListener on the
 * TelephonyManager for signal-strength changes, and a BatteryReceiver for battery broadcasts.
 * mReceiver acts as the registered flag for both, so register does its work only once until
 * unregister clears it. mNetworkType is captured once at register time for the listener to read.
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.drarivik.common.utils.log.Logger;

//监听电话信号 强度
public class BPhoneStateReceiver {

	private static final String TAG = "BPhoneStateReceiver";
	
	public static SignalStrengthListener mListener = null;
	private static TelephonyManager mTelMgr = null;
	public static BatteryReceiver mReceiver = null;
	/**
	 * Read by SignalStrengthListener to choose between EVDO and CDMA grading; it is not refreshed
	 * after register.
	 */
	static int mNetworkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
	
	public static void register(Context context) {
		try {
			if (mReceiver == null) {
				mTelMgr = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				mListener = new SignalStrengthListener(mTelMgr);
	        	mNetworkType = mTelMgr.getNetworkType();
	        	mTelMgr.listen(mListener,
						// 信号强度变化
						PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
				
				mReceiver = new BatteryReceiver();
            	context.registerReceiver(mReceiver,
                        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

			}
		} catch (Exception e) {
			Logger.debug(TAG, "[register] error=" + e.getMessage());
		}
	}
	
	public static void unregister(Context context) {
		try {
			if (mReceiver != null) {
				// LISTEN_NONE stops the signal callbacks, while mListener and mTelMgr stay
				// assigned.
				mTelMgr.listen(mListener, PhoneStateListener.LISTEN_NONE);
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
}
