/*
 * Wraps a SelfUpgradeManager built with the application context and no progress listener. Its
 * listener reports the alarm type and passes only STATE_CHECKVER_END, with its version data, on to
 * onNewVersion.
 */
package com.drarivik.ShouJiKongService.upgrade;

import android.content.Context;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.upgrade.SelfUpgradeManager.SelfUpgradeEventListener;

public class UpgradeChecker {
	
	private Context mContext = null;
	private SelfUpgradeManager mSelfUpgradeManager = null;
	
	/**
	 * Ignores every state except STATE_CHECKVER_END.
	 */
	private SelfUpgradeEventListener mSelfUpgradeEventListener = new SelfUpgradeEventListener(){

		@Override
		public void onSelfUpgradeEvent(int state, CheckVersion newVerInfo) {
			switch(state){
				case SelfUpgradeEventListener.STATE_CHECKVER_END:{
					onNewVersion(newVerInfo);
				}
				break;
			}
		}

		@Override
		public int getType() {
			return SelfUpgradeEventListener.TYPE_ALARM;
		}};
		
	/**
	 * Uses KApplication's instance as the context, so the checker does not hold on to any
	 * activity.
	 */
	public UpgradeChecker(){
		mContext = KApplication.getInstance();
		mSelfUpgradeManager = new SelfUpgradeManager(mContext, mSelfUpgradeEventListener, null);
	}
	
	public void startCheck() {
	}
	
	private boolean checkOnTime(){
		return false;
	}
	
	private void onNewVersion(CheckVersion newVerInfo){
		
	}
}
