/*
 * Singleton screen-event listener that decides when a power-save clean is scheduled. Unlock events
 * always go to PowerSaveCleaner.scheduleClean, which acts only if a screen-off clean is pending.
 * Screen-on and screen-off events are classed as locked or unlocked through the keyguard. A
 * screen-off is passed on only when it is locked and the previous recorded event was not a locked
 * screen-on. Every event's class is then stored as the last event, and unlock or other events
 * store NotSet.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenBroadcastReceiver.ScreenEventType;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ScreenEventListener;

public class PowerSaveManager implements ScreenEventListener{
	public enum PowerSaveScreenEventType {
		Screen_PowerSave_NotSet, 
		Screen_PowerSave_On_Lock,
		Screen_PowerSave_On_Unlock,
		Screen_PowerSave_Off_Lock,
		Screen_PowerSave_Off_UnLock,
		Screen_PowerSave_Unlock,
	}

	private static PowerSaveManager instance = null; 
	
	private Context context = null; 
	
	/**
	 * Read by isUserLock, and reset to NotSet by any event that is neither screen on nor screen
	 * off.
	 */
	private PowerSaveScreenEventType lastScreenEvent = PowerSaveScreenEventType.Screen_PowerSave_NotSet;
	private PowerSaveManager(Context context) {
		this.context = context;
	}

	/**
	 * The context from the first call is kept; later arguments are ignored.
	 */
	public static synchronized PowerSaveManager getInstance(Context context) {
		if (instance == null) {
			instance = new PowerSaveManager(context);
		}
		
		return instance;
	}
	
	public void registerScreenListener() {
		ScreenBroadcastReceiver.addScreenEventListener(this);
		Logger.error("PowerSaveManager", "startListenerScreenEvent");
	}
	
	public void unregisterScreenListener() {
		ScreenBroadcastReceiver.removeScreenEventListener(this);
		Logger.error("PowerSaveManager", "startListenerScreenEvent");
	}
	
	@Override
	public void onScreenEvent(ScreenEventType emType) {
		Logger.error("PowerSaveManager", "ScreenEventType:" +emType.toString());
		PowerSaveScreenEventType emPowerSaveType = PowerSaveScreenEventType.Screen_PowerSave_NotSet;
		switch(emType) {
    	case Screen_Unlock:
    		// Unlock is forwarded without any lock check; the cleaner decides from its own pending
    		// flag.
    		PowerSaveCleaner.getInstance(context).scheduleClean(emType);
    		break;
    	case Screen_On:
    		if (isScreenLocked()) {
				emPowerSaveType = PowerSaveScreenEventType.Screen_PowerSave_On_Lock;
			} else {
				emPowerSaveType = PowerSaveScreenEventType.Screen_PowerSave_On_Unlock;
			}
    		break;
    	case Screen_Off:
    		if (isScreenLocked()) {
    			emPowerSaveType = PowerSaveScreenEventType.Screen_PowerSave_Off_Lock;			
			} else {
				emPowerSaveType = PowerSaveScreenEventType.Screen_PowerSave_Off_UnLock;			
			}
    		
    		// Example: a screen-on while locked records On_Lock, so the next locked screen-off
    		// schedules nothing. A screen-on while unlocked records On_Unlock, so a locked
    		// screen-off after it schedules the clean.
    		if (isUserLock(emPowerSaveType)) {
    			PowerSaveCleaner.getInstance(context).scheduleClean(emType);
			}
    		break;
    	default:
    		break;
		}
		
		// Runs after isUserLock, so that check sees the event before this one.
		setLastScreenEvent(emPowerSaveType);
	}
	
	private void setLastScreenEvent(PowerSaveScreenEventType emPowerSaveType) {
		lastScreenEvent = emPowerSaveType;
	}
	
	@SuppressLint("NewApi")
	private boolean isScreenLocked() {
		boolean flag = false;
		
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		// Below API 16 the older inKeyguardRestrictedInputMode is used; from API 16 on,
		// isKeyguardLocked is used.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			flag = keyguardManager.inKeyguardRestrictedInputMode();
			Logger.error("PowerSaveManager", "isScreenLocked_inKeyguardRestrictedInputMode"+String.valueOf(flag));			
		} else {
			flag = keyguardManager.isKeyguardLocked();
			Logger.error("PowerSaveManager", "isScreenLocked_isKeyguardLocked"+String.valueOf(flag));			
		}
        
		return flag;
	}
	
	// True when the screen went off locked and was not already locked when it came on
	private boolean isUserLock(PowerSaveScreenEventType emType) {
		boolean flag = false;
		
		switch (emType) {
			// Only a locked screen-off can count; every other type returns false at once.
			case Screen_PowerSave_Off_Lock:
				break;
			default:
				Logger.error("PowerSaveManager", "isUserLock:" + "emType_"+emType.toString());
				return false;
		}		
		
		if (lastScreenEvent == PowerSaveScreenEventType.Screen_PowerSave_On_Lock) {
			Logger.error("PowerSaveManager", "isUserLock:" + "mLastScreenEvent_"+lastScreenEvent.toString());
			return false;
		}	
		
		flag = true;
		
		return flag;
	}
}
