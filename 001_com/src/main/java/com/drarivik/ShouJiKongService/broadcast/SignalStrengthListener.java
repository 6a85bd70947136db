/*
 * Grades the phone's signal strength on each change into a level from 0 to 4, or -1 when the SIM
 * is absent, unknown or network-locked, and sends it as JSON through SocketUtils.sendJsonAsync
 * with code 16390. onSignalStrengthsChanged first checks the SIM state on the TelephonyManager
 * given to the constructor. It grades GSM readings with getGSMLevel; otherwise it picks EVDO or
 * CDMA grading from the network type that BPhoneStateReceiver captured at register.
 */
package com.drarivik.ShouJiKongService.broadcast;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.drarivik.ShouJiKongService.server.v1.SocketUtils;
import com.drarivik.common.utils.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

class SignalStrengthListener extends PhoneStateListener{
	private TelephonyManager tm = null;
    
    public SignalStrengthListener(TelephonyManager telMgr) {
        this.tm = telMgr;
    }
    
    /**
     * CDMALevel是综合判断DBM和ECIO强度从而决定当前的信号等级
     * 
     * @param dbm
     * @param ecio
     * @return 0:none 1:poor 2:middle 3: good 4 : excellent
     */
    private int getCdmaLevel(int dbm, int ecio) {
        // Each reading is graded separately and the lower grade wins: dbm -80 gives 3 and ecio
        // -120 gives 2, so the level is 2.
        int dbmLevel = 4;
        int ecioLevel = 4;
        if (dbm >= -75)
            dbmLevel = 4;
        else if (dbm >= -85)
            dbmLevel = 3;
        else if (dbm >= -95)
            dbmLevel = 2;
        else if (dbm >= -100)
            dbmLevel = 1;
        else
            dbmLevel = 0;

        if (ecio >= -90)
            ecioLevel = 4;
        else if (ecio >= -110)
            ecioLevel = 3;
        else if (ecio >= -130)
            ecioLevel = 2;
        else if (ecio >= -150)
            ecioLevel = 1;
        else
            ecioLevel = 0;

        int level = dbmLevel < ecioLevel ? dbmLevel : ecioLevel;
        return level;
    }

    /**
     * EVDOLevel是综合判断DBM和ECIO强度从而决定当前的信号等级
     * 
     * @param dbm
     * @param ecio
     * @return 0:none 1:poor 2:middle 3: good 4 : excellent
     */
    private int getEvdoLevel(int dbm, int ecio) {
        // As for CDMA, the result is the weaker of the dBm and SNR levels.
        int dbmLevel = 4;
        int ecioLevel = 4;
        if (dbm >= -65)
            dbmLevel = 4;
        else if (dbm >= -75)
            dbmLevel = 3;
        else if (dbm >= -90)
            dbmLevel = 2;
        else if (dbm >= -105)
            dbmLevel = 1;
        else
            dbmLevel = 0;

        // Example: dbm -70 grades 3 and SNR 6 grades 3, giving level 3. An SNR of 0 or below
        // grades 0 whatever the dBm.
        if (ecio >= 7)
            ecioLevel = 4;
        else if (ecio >= 5)
            ecioLevel = 3;
        else if (ecio >= 3)
            ecioLevel = 2;
        else if (ecio > 0)
            ecioLevel = 1;
        else
            ecioLevel = 0;

        int level = dbmLevel < ecioLevel ? dbmLevel : ecioLevel;
        return level;
    }

    /**
     * GSM信号强度分级
     * 
     * @param signal
     * @return 返回0-4 ： 0 为无信号
     */
    private int getGSMLevel(int signal) {
        int level = 0;
        // The input comes from getGsmSignalStrength, where 99 means unknown. It is treated like a
        // reading of 2 or less and gives 0, while a reading of 10 falls in the 8 to 11 band and
        // gives 3.
        if (signal <= 2 || signal == 99) // none
            level = 0;
        else if (signal >= 12) // great
            level = 4;
        else if (signal >= 8) // good
            level = 3;
        else if (signal >= 5) // middle
            level = 2;
        else
            // poor
            level = 1;
        return level;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength signalStrength) {
        super.onSignalStrengthsChanged(signalStrength);
        
    	try {
			// Stays 0 when the SIM is usable but the reading is not GSM and the network type
			// matches neither the EVDO nor the CDMA branch.
			int signalLevel = 0;
			int simState = tm.getSimState();
			if (simState == TelephonyManager.SIM_STATE_ABSENT
					|| simState == TelephonyManager.SIM_STATE_UNKNOWN
					|| simState == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
				signalLevel = -1;
				Logger.verbose("BPhoneStateReceiver", "[onSignalStrengthsChanged] signal signalLevel => " + "-1");
			} else {
				signalStrength.getGsmSignalStrength();
				if (signalStrength.isGsm()) {
					signalLevel = getGSMLevel(signalStrength.getGsmSignalStrength());
					Logger.verbose("BPhoneStateReceiver", "[onSignalStrengthsChanged] GSM signal signalLevel => " + signalLevel);
				} else if ((BPhoneStateReceiver.mNetworkType == TelephonyManager.NETWORK_TYPE_EVDO_A || BPhoneStateReceiver.mNetworkType == TelephonyManager.NETWORK_TYPE_EVDO_0)) {
					signalLevel = getEvdoLevel(signalStrength.getEvdoDbm(), signalStrength.getEvdoSnr());
					Logger.verbose("BPhoneStateReceiver", "[onSignalStrengthsChanged] EVDO signal signalLevel => " + signalLevel);
				} else if (BPhoneStateReceiver.mNetworkType == TelephonyManager.NETWORK_TYPE_CDMA || simState == TelephonyManager.SIM_STATE_UNKNOWN && //
						BPhoneStateReceiver.mNetworkType != TelephonyManager.NETWORK_TYPE_UMTS && BPhoneStateReceiver.mNetworkType != TelephonyManager.NETWORK_TYPE_GPRS && BPhoneStateReceiver.mNetworkType != TelephonyManager.NETWORK_TYPE_EDGE) {
					signalLevel = getCdmaLevel(signalStrength.getCdmaDbm(), signalStrength.getCdmaEcio());
					Logger.verbose("BPhoneStateReceiver", "[onSignalStrengthsChanged] CDMA signal signalLevel => " + signalLevel);
				}
			}
			
			//通知手机信号强度
			Logger.verbose("BPhoneStateReceiver", "[onSignalStrengthsChanged] notify signal signalLevel => " + signalLevel);
			// Each callback that reaches here sends a message, including -1 and an ungraded 0. A
			// JSONException from getJsonResult is caught below, and then nothing is sent.
			SocketUtils.sendJsonAsync(16390, getJsonResult(signalLevel));
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    }
    
    /**
     * Wraps the level as {"phone_conn_state":{"conn_state_num":level}}.
     */
    public JSONObject getJsonResult(int signalLevel) throws JSONException{
    	JSONObject content = new JSONObject();
    	content.put("conn_state_num", signalLevel);
    	
    	JSONObject jsonMsg = new JSONObject();
    	jsonMsg.put("phone_conn_state", content);
		return jsonMsg;
	}
}
