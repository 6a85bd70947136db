/*
 * Handler tied weakly to MainTabActivity that saves its tab index to AppConfig under
 * "MainTab_Index" when it is built; handleMessage returns early once the activity has been
 * collected.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.db.AppConfig;

import java.lang.ref.WeakReference;

class TabIndexHandler extends Handler {

	/**
	 * The weak reference keeps pending messages from holding the activity alive.
	 */
	WeakReference<MainTabActivity> activityRef;  
	int tabIndex = 0;
	
	public TabIndexHandler(MainTabActivity activity, int tabIndex) {
		activityRef = new WeakReference<MainTabActivity>(activity);
		this.tabIndex = tabIndex;
    	AppConfig.setInteger("MainTab_Index", Integer.valueOf(this.tabIndex));
	}
	

	
	@Override
	public void handleMessage(Message msg) {

        MainTabActivity activity = activityRef.get();  
        if(activity==null) {
        	return;
        }
        
	}
}
