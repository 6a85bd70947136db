/*
 * Runs on the UI thread after SelfAppEventEngine confirms a watched package change. It replays the
 * matching package broadcasts through CAppEventReceiver and records the entry in the engine's
 * dispatchedEvents, so onPackageEvent can recognise the later real broadcast as already handled.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.content.Intent;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.CAppEventReceiver;

class EventDispatchRunnable implements Runnable {
	final SelfAppEventEngine owner;

	public EventDispatchRunnable(SelfAppEventEngine owner,TimedEntry entry)
	{
		this.owner = owner;
		this.entry=null;
		this.entry=entry;
	}
	
	private TimedEntry entry=null;

	@Override
	public void run() 
	{
		// Skips entries whose pending flag was set by removePending.
		if(this.entry != null && !this.entry.pending) 
		{
				synchronized (owner.dispatchedEvents) {
					// appId 0 replays removal, addition and replacement in that order; 1 replays
					// only addition; any other value replays only removal.
					if(entry.appId==0)
					{
						CAppEventReceiver.dueToAppEvent(DaemonApplication.mContext, Intent.ACTION_PACKAGE_REMOVED,entry.pkgName);
						CAppEventReceiver.dueToAppEvent(DaemonApplication.mContext, Intent.ACTION_PACKAGE_ADDED, entry.pkgName);
						CAppEventReceiver.dueToAppEvent(DaemonApplication.mContext, Intent.ACTION_PACKAGE_REPLACED,entry.pkgName);
					}
					else if(1 == entry.appId)
					{
						CAppEventReceiver.dueToAppEvent(DaemonApplication.mContext,Intent.ACTION_PACKAGE_ADDED, entry.pkgName);
					}
					else
					{
						CAppEventReceiver.dueToAppEvent(DaemonApplication.mContext,Intent.ACTION_PACKAGE_REMOVED, entry.pkgName);
					}					
					owner.dispatchedEvents.add(entry);
				}
		   }
		}


}
