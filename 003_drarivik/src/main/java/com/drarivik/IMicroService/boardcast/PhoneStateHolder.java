package com.drarivik.IMicroService.boardcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * While a PC is connected, watches the phone's signal strength and battery level
 * (SignalStrengthListener, BatteryLevelReceiver), which push their changes to the PC.
 */
public class PhoneStateHolder {
    private static PhoneStateHolder sInstance;
    private final Context mContext;
    /** The network type when watching began; the signal listener picks its thresholds by it. */
    int networkType = TelephonyManager.NETWORK_TYPE_UNKNOWN;
    private TelephonyManager mTelephonyManager;
    private SignalStrengthListener mSignalListener;
    private BatteryLevelReceiver mBatteryReceiver;

    private PhoneStateHolder(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PhoneStateHolder getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PhoneStateHolder(context);
        }
        return sInstance;
    }

    public synchronized void onConnect() {
        if (mBatteryReceiver != null) {
            return;
        }
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (mTelephonyManager != null) {
            networkType = mTelephonyManager.getNetworkType();
            mSignalListener = new SignalStrengthListener(this, mTelephonyManager);
            mTelephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        }
        mBatteryReceiver = new BatteryLevelReceiver(this);
        mContext.registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    public synchronized void onDisconnect() {
        if (mBatteryReceiver == null) {
            return;
        }
        if (mTelephonyManager != null && mSignalListener != null) {
            mTelephonyManager.listen(mSignalListener, PhoneStateListener.LISTEN_NONE);
        }
        mSignalListener = null;
        mContext.unregisterReceiver(mBatteryReceiver);
        mBatteryReceiver = null;
    }
}
