/*
 * Mirrors accessibility broadcasts onto the settings screen: SettingActivity registers this
 * receiver in onResume, and each broadcast sets mAccSidebutton from its boolean extra.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//开启无障碍模式的广播
class AccessibilityStateReceiver extends BroadcastReceiver {
	final SettingActivity activity;
	
	AccessibilityStateReceiver( final SettingActivity activity ) {
		super ();
		this.activity = activity;
	}
	
	@Override
	public void onReceive( final Context context, final Intent intent ) {
		boolean isOpen;
		// A broadcast without ACC_IS_OPEN reads as false and unchecks the toggle.
		isOpen = intent.getBooleanExtra( "ACC_IS_OPEN", false );
		if ( isOpen ) {
			activity.mAccSidebutton.setChecked( true );
		} else {
			activity.mAccSidebutton.setChecked( false );
		}
	}

}
