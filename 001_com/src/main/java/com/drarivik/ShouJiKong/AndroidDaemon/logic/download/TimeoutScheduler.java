/*
 * Posts one reused TimeoutTask to the UI handler, to run 40000 ms after each call to schedule.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

public class TimeoutScheduler {
	
	private TimeoutTask timeoutTask=null;
	private int timeoutMillis = 40000;
	
	public void schedule(){
		if(timeoutTask==null){
			timeoutTask = new TimeoutTask(this);
		}
		UiInstance.getInstance().postDelayed(timeoutTask,timeoutMillis);
	}
}
