package com.drarivik.IMicroService.boardcast;

import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.util2.CommonFun;

import org.json.JSONObject;

final class SignalStrengthListener extends PhoneStateListener {

	public int lastSignalLevel = -2;
	public int signalLevel = 0;
	TelephonyManager telephonyManager = null;
	final PhoneStateHolder owner;
	
	public SignalStrengthListener(PhoneStateHolder owner,TelephonyManager tm) {
		this.owner=owner;
		this.telephonyManager = tm;
	}

	@Override
	public final void onSignalStrengthsChanged(SignalStrength signalStrength) {
	try {
		super.onSignalStrengthsChanged(signalStrength);
			final int simState = telephonyManager.getSimState();
			if (simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN && simState != TelephonyManager.SIM_STATE_NETWORK_LOCKED)
				
	            {
                    int i3 = signalStrength.getGsmSignalStrength();
                    Logger.print("PhoneStateReceiver","all signal level:"+(-113 + i3 * 2)+":"+i3);
					if(signalStrength.isGsm())
					{
						int i = signalStrength.getGsmSignalStrength();
						Logger.print("PhoneStateReceiver","gsm SignalStrength :" + i);
	                    int dbm = 0;
						if (i <= 2 || i == 99)
							dbm = 0;
						else if (i >= 12)
							 dbm = 4;
						else if (i >= 8)
							dbm = 3;
						else if (i >= 5)
							dbm = 2;
						else
						    dbm = 1;
	                    signalLevel = dbm;
						
						Logger.print("PhoneStateReceiver","get gsm signal level:" + signalLevel);
				} else if (owner.networkType == TelephonyManager.NETWORK_TYPE_EVDO_0 || owner.networkType == TelephonyManager.NETWORK_TYPE_EVDO_A) { // evdo 信号强度 参考值
					final int evdoDbm = signalStrength.getEvdoDbm();
					final int evdoEcio = signalStrength.getEvdoSnr();
					Logger.print("PhoneStateReceiver","evdoDbm :evdoSnr==" + evdoDbm + ":"+ evdoEcio);
                    int levelEvdoDbm = 0;
					if (evdoDbm >= -65)
						levelEvdoDbm = 4;
					else if (evdoDbm >= -75)
						levelEvdoDbm = 3;
					else if (evdoDbm >= -90)
						levelEvdoDbm = 2;
					else if (evdoDbm >= -105)
						levelEvdoDbm = 1;

                    int levelEvdoSnr  = 0;
					if (evdoEcio >= 7)
						levelEvdoSnr = 4;
					else if (evdoEcio >= 5)
						levelEvdoSnr = 3;
					else if (evdoEcio >= 3)
						levelEvdoSnr = 2;
					else if (evdoEcio > 0)
						levelEvdoSnr = 1;
					Logger.print("PhoneStateReceiver","levelEvdoDbm:levelEvdoSnr ==" + levelEvdoDbm + ":" + levelEvdoSnr);
					signalLevel =   levelEvdoDbm <= levelEvdoSnr?levelEvdoDbm:levelEvdoSnr;
					Logger.print("PhoneStateReceiver","get evdo signal level:" + signalLevel);
				} else if (owner.networkType == TelephonyManager.NETWORK_TYPE_CDMA ||simState == TelephonyManager.SIM_STATE_UNKNOWN &&owner.networkType != TelephonyManager.NETWORK_TYPE_EDGE && owner.networkType != TelephonyManager.NETWORK_TYPE_GPRS && owner.networkType != TelephonyManager.NETWORK_TYPE_UMTS) {
					int cdmaDbm = signalStrength.getCdmaDbm();
					int cdmaEcio = signalStrength.getCdmaEcio();
                    int levelDbm = 0;
					if (cdmaDbm >= -75)
						levelDbm = 4;
					else if (cdmaDbm >= -85)
						levelDbm = 3;
					else if (cdmaDbm >= -95)
						levelDbm = 2;
					else if (cdmaDbm >= -100)
						levelDbm = 1;

                    int levelEcio  = 0;
					if (cdmaEcio >= -90)
						levelEcio = 4;
					else if (cdmaEcio >= -110)
						levelEcio = 3;
					else if (cdmaEcio >= -130)
						levelEcio = 2;
					else if (cdmaEcio >= -150)
						levelEcio = 1;

					signalLevel = levelDbm>  levelEcio ?  levelEcio : levelDbm;	
					Logger.print("PhoneStateReceiver","get cdma signal level:" + signalLevel);
				}
			}
			else
			{
			    signalLevel = -1;
			    Logger.print("PhoneStateReceiver","onSignalStrengthsChanged CellSignalLevel:" + signalLevel);
			}
			
			Logger.print("PhoneStateReceiver","phonestateListener CellSignalLevel:" + signalLevel);
			if( signalLevel!=lastSignalLevel )
			{
				lastSignalLevel = signalLevel;

				JSONObject jsobj1 = new JSONObject();
		    	jsobj1.put("conn_state_num", signalLevel);//-1 to 4
		    	JSONObject jsobj2 = new JSONObject();
		    	jsobj2.put("phone_conn_state", jsobj1);
		    	CommonFun.sendJsonMessage(16390, jsobj2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
