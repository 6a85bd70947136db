package com.drarivik.ShouJiKong.AppTime.ui;

/** 
 * Fragment类型
 */
public enum FragmentType {
	/**
	 * Chooses which fragment and cache updateFragmentData refreshes.
	 */
	CFT_UseTimes,
	CFT_Unlock,
	CFT_RunTime;
}
