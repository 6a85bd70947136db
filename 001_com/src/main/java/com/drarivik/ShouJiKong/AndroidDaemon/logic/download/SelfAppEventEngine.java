/*
 * Tracks expected package changes as TimedEntry objects and turns them into package broadcasts
 * once the system state confirms them. addEvent queues an entry in pendingEvents. A worker thread
 * started by the constructor polls the queue head, asks isEventResolved whether PackageManager now
 * shows the expected state, and requeues the entry at the tail if not. A confirmed entry goes to
 * the UI thread as an EventDispatchRunnable, which replays broadcasts and records it in
 * dispatchedEvents. onPackageEvent drops a real broadcast that matches a record; with no match it
 * cancels any waiting entry and forwards the broadcast.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.CAppEventReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;

import java.util.ArrayList;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SelfAppEventEngine {
	
	private static SelfAppEventEngine instance = null;
	/**
	 * The worker is running as soon as getInstance first returns.
	 */
	private SelfAppEventEngine() {
		start();
	}

	/** 
	* @Title: getInstance 
	* @Description: 创建或者返回静态的SelfAppEventEngine
	* @return SelfAppEventEngine    返回类型 
	*/

	public synchronized static SelfAppEventEngine getInstance() {
		if (instance == null) {
			instance = new SelfAppEventEngine();
		}
		return instance;
	}
	
	private PackageManager packageManager;
	/**
	 * Entries still awaiting confirmation; guarded by lock.
	 */
	private ArrayList<TimedEntry> pendingEvents = new ArrayList<TimedEntry>();
	/**
	 * Entries already replayed; guarded by synchronizing on the list itself, and package-private
	 * so EventDispatchRunnable can add to it.
	 */
	ArrayList<TimedEntry> dispatchedEvents = new ArrayList<TimedEntry>();
	private Lock lock = new ReentrantLock();
	private final Condition eventAvailable = lock.newCondition();
	private Thread worker = null;
	private boolean running = false;
	
	public void start() {
		if (!running) {
			running = true;
			worker = new Thread(new EventLoopRunnable(this));
			worker.start();
		}
	}
	
	/**
	 * 判断当前事件是否在列表pendingEvents中
	 * @param event 判断事件
	 * @return boolean 是否在列表中
	 */
	private boolean isPending(TimedEntry event) {
		// Two entries match when appId and package name are both equal, with the name compared
		// case-sensitively.
		boolean pending = false;
		lock.lock();
		for (TimedEntry e : pendingEvents) {
			if (e != null && e.appId == event.appId && e.pkgName.compareTo(event.pkgName) == 0) {
				pending = true;
				break;
			}
		}
		lock.unlock();
		
		return pending;
	}
	
	/**
	 * 如果事件存在于等待列表中，那么从等待列表中移除该事件
	 * @param Pkgname
	 * @param Appid
	 * void
	 */
	private void removePending(String Pkgname, int Appid)
	{
			// Removes only the first match and marks it pending, a flag EventDispatchRunnable
			// checks before dispatching; the break also stops iteration right after the list
			// changes.
			lock.lock();
			for (TimedEntry e : pendingEvents) {
				if (e != null && e.appId == Appid && e.pkgName.compareTo(Pkgname) == 0) {
					pendingEvents.remove(e);
					e.pending = true;
					break;
				}
			}
			lock.unlock();
	}
	
	/**
	 * 
	* @Title: addEvent 
	* @Description: 增加事件，增加事件前会判断改事件是否在等待列表中 
	* @param event 增加事件
	* @return void    返回类型 
	*/

	public void addEvent(TimedEntry event) {
		// Entries matching a queued one by appId and package name are ignored; the signal wakes
		// processEvents if it is waiting on an empty queue.
		if (event != null && !isPending(event)) {
			lock.lock();
			pendingEvents.add(event);
			if (running){ 
				eventAvailable.signal();
			}
			lock.unlock();
			Logger.e("SelfAppEventEngine","SelfAppEventEngine addEvent:"+pendingEvents.size());
		}
	}
	
	private boolean isDispatched(String pkgName, int appId) {
		boolean dispatched = false;
		
		synchronized (dispatchedEvents) {
			for (TimedEntry e : dispatchedEvents) {
				if (e != null && e.appId == appId && e.pkgName.compareTo(pkgName) == 0) {
					dispatched = true;
					break;
				}
			}
		}
		
		return dispatched;
	}
	
	private void removeDispatched(String pkgName, int appId) {
		synchronized (dispatchedEvents) {
			for (TimedEntry e : dispatchedEvents) {
				if (e != null && e.appId == appId && e.pkgName.compareTo(pkgName) == 0) {
					dispatchedEvents.remove(e);
					break;
				}
			}
		}
	}
	
	/**
	 * 如果dispatchedEvents列表中没有，那么从等待列表中移除该事件并发送广播
	 * @param context
	 * @param action
	 * @param pkgName
	 * @param reason
	 * void
	 */
	public void onPackageEvent(Context context, String action, String pkgName, int reason) {
		// Empty package names and reasons outside 0 to 2 are ignored entirely.
		if (!TextUtils.isEmpty(pkgName) && reason >= 0 && reason <= 2) {
			// check if we need to cancel the event
			boolean pendingTmp = false;
			
			// An ADDED broadcast with reason 0 can answer either a type 0 or a type 1 replay, so
			// both records are checked; otherwise only the record with the same reason is checked.
			// Example: after a type 1 replay, a real ADDED with reason 1 finds the record, removes
			// it and is not forwarded.
			if (0 == reason && Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
				pendingTmp = isDispatched(pkgName, 0) || isDispatched(pkgName, 1);
				Logger.e("SelfAppEventEngine","SelfAppEventEngine cancelEvent____0:"+pendingEvents.size());
			}
			else {
				Logger.e("SelfAppEventEngine","SelfAppEventEngine cancelEvent____1:"+pendingEvents.size());
				pendingTmp = isDispatched(pkgName, reason);
			}
			
			// A matched broadcast is never forwarded; its record is cleared only for the action
			// and reason pairs below, and other pairs leave it in place.
			if (pendingTmp) {
					Logger.e("SelfAppEventEngine","SelfAppEventEngine cancelEvent____2:"+pendingEvents.size());
				if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
					if (0 == reason) {
						removeDispatched(pkgName, reason);
					}
				}
				else if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
					if (1 == reason) {
						removeDispatched(pkgName, reason);
					}
					
					if (0 == reason) {
						removeDispatched(pkgName, 0);
						removeDispatched(pkgName, 1);
					}
				}
				else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
					if (2 == reason) {
						removeDispatched(pkgName, reason);
					}
				}
			}
			else
			{
				Logger.e("SelfAppEventEngine","SelfAppEventEngine cancelEvent____3:"+pendingEvents.size());
				// No replay has happened, so the waiting entry with this reason is cancelled and
				// the real broadcast is passed through.
				removePending(pkgName,reason);
				CAppEventReceiver.dueToAppEvent(context, action, pkgName);
			}
		}
	}
	
	/**
	 * Unresolved heads go back to the tail, so entries are checked round-robin; with five queued,
	 * each is rechecked about every half second because of the 100 ms pause.
	 */
	final void processEvents() {
		TimedEntry event;		
		while (running) {
			lock.lock();
			try {
				event = null;
				if (pendingEvents.size() <= 0) {
					eventAvailable.await();
				}
				// Re-checked because await can return without an entry having been added.
				if (pendingEvents.size() > 0) {
					event = pendingEvents.get(0);
					pendingEvents.remove(0);
					if (!isEventResolved(event)) {
						pendingEvents.add(event);
					}
				}
				lock.unlock();
				
				Thread.sleep(100);
			} catch (InterruptedException ie) {
				lock.unlock();
			}
		}
	}
	
	/**
	 * 判断应用程序是否存在或安装
	 * @param event
	 * @return boolean
	 */
	private boolean isEventResolved(TimedEntry event) {
		// Returns true when the entry should leave the queue. Invalid or stale entries are
		// dropped, and confirmed ones are dispatched on the UI thread after 10 ms. appId 0 needs
		// the package installed with a versionCode different from fileSize; 1 needs it installed;
		// any other value needs it absent.
		boolean resolved = false;	
		if(null==event||TextUtils.isEmpty(event.pkgName))
		{
			resolved=true;
		}
		else if(event.isStale())
		{
			resolved=true;
		}
		else
		{
			PackageInfo packageInfo = null;
			try {
				if(null==packageManager)
				{
					packageManager = DaemonApplication.mContext.getPackageManager();
				}
				if(packageManager==null)
				{
					// Without a PackageManager the entry is dropped rather than retried.
					resolved=true;
					return resolved;
				}
				else
				{
					packageInfo = packageManager.getPackageInfo(event.pkgName, 0);
				}
			} catch (Exception e) {
				// type 1 events stay queued until the package shows up
				if(1 == event.appId)
				{
					resolved=false;
					return resolved;
				}	
				else if(2 == event.appId)
				{
					// A failed lookup counts as the package being absent, which confirms a
					// removal; appId 0 falls through with null package info and stays queued.
					EventDispatchRunnable entry = new EventDispatchRunnable(this, event);
					UiInstance.getInstance().postDelayed(entry,10);						
					resolved=true;
					return resolved;
				}
			}
			
			if(0 == event.appId)
			{
				// Example: fileSize 41 with installed versionCode 42 dispatches, while equal
				// values keep the entry waiting.
				if (packageInfo != null)
				{
					if (packageInfo.versionCode != event.fileSize) /*升级包下载更新，而不是安装，收到的也是安装*/
					{
						EventDispatchRunnable entry = new EventDispatchRunnable(this, event);
						UiInstance.getInstance().postDelayed(entry,10);	
						resolved=true;
						return resolved;
					}					
					else
					{
						resolved= false;
					}
				}
				else 
				{
					resolved= false;
				}
			}
			else if(1 == event.appId)
			{
				if(packageInfo != null)
				{
					EventDispatchRunnable entry = new EventDispatchRunnable(this, event);
					UiInstance.getInstance().postDelayed(entry,10);	
					resolved=true;
				}
				else {
					resolved= false;
				}
			}
			else
			{
				if (packageInfo == null) {
					EventDispatchRunnable entry = new EventDispatchRunnable(this, event);
					UiInstance.getInstance().postDelayed(entry,10);	
					resolved=true;
				}
				else {
					resolved= false;
				}
			}
		}
		return resolved;		
	}
}
