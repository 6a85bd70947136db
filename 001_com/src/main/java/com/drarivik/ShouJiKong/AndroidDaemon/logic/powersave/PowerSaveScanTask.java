/*
 * Builds the suggested and optional app groups on a PowerSaveScanThread and delivers the results
 * to a PowerSaveCallback on the handler's thread. The worker adds items through synchronized
 * addItem and posts message 1 (type and index) for each item and message 2 when done. The handler
 * looks up the item and calls onCleanResult, or calls onCleanStart at the end. start2 begins a
 * fresh scan, and cancel stops delivery. isRunning gates every worker step, so a cancelled or
 * replaced thread stops changing the shared groups.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.powersave;

import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveGroup;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave.PowerSaveItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * 用于初始化待加锁的应用列表
 */
public class PowerSaveScanTask {
	/** 仅作Resources及AMH环境的获取使用 */
	Context context = null;
	/**
	 * Current receiver, which cancel clears; ownerListener keeps the original so that start2 can
	 * restore it after a cancel.
	 */
	private PowerSaveCallback listener = null;
	private PowerSaveCallback ownerListener = null;
	/**
	 * The derived constants are 60000, 3600000 and 86400000 ms.
	 */
	private final long minuteMillis = 1000L * 60;
	private final long hourMillis = minuteMillis * 60;
	private final long dayMillis = hourMillis * 24;

	/**
	 * Reused across scans; resetLists empties them, and their sort orders 0 and 1 match the
	 * message type codes.
	 */
	PowerSaveGroup suggestGroup = new PowerSaveGroup();
	PowerSaveGroup optionalGroup = new PowerSaveGroup();

	private ColorMatrix grayMatrix = null;
	ColorMatrixColorFilter grayFilter = null;

	/** 用于判断用户是否已取消操作 */
	private boolean cancelled = false;

	/** The thread of the latest start2; an earlier scan thread reads as cancelled. */
	private Thread scanThread = null;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so the task must be
	 * created on a thread that has one, and the callbacks run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg2) {
			super.handleMessage(msg2);
			switch(msg2.what) {
			case 1:
				Object obj2 = msg2.obj;
				if(obj2 instanceof int[]) {
					handleProgress((int[])obj2);
				}
				break;

			case 2:
				onFinished();
				break;

			default:
				break;
			}
		};
	};

	public PowerSaveScanTask(PowerSaveCallback uiListener, Context c) {
		this.listener = uiListener;
		this.ownerListener = uiListener;
		this.context = c;
		grayMatrix = new ColorMatrix();
		// Saturation 0 turns the filter into a grayscale filter.
		grayMatrix.setSaturation(0);
		grayFilter = new ColorMatrixColorFilter(grayMatrix);
	}

	/**
	 * Gives 0 when the map is null or has no entry; the scan thread treats 0 as "no time" and
	 * shows an empty summary.
	 */
	long getLastCleanTime(HashMap<String, Long> times, String pkg) {
		long time = 0;

		if(times != null) {
			if(times.get(pkg) != null) {
				time = times.get(pkg).longValue();
			}
		}

		return time;
	}

	/**
	 * Integer division truncates. For example, 45 s elapsed shows as 1 minute, 90 min shows as 1
	 * hour, and 3 days 5 h shows as 3 days. A time in the future gives an empty string.
	 */
	String formatElapsed(long lastTime) {
		String str = "";
		long elapsed = System.currentTimeMillis() - lastTime;
		long time;

		if(elapsed >= 0) {
			if(elapsed < minuteMillis) {
				str = "1" + context.getString(StringRes.minuteUnit);
			} else if(elapsed < hourMillis) {
				time = elapsed / minuteMillis;
				str = String.valueOf(time) + context.getString(StringRes.minuteUnit);
			} else if(elapsed < dayMillis) {
				time = elapsed / hourMillis;
				str = String.valueOf(time) + context.getString(StringRes.hourUnit);
			} else {
				time = elapsed / dayMillis;
				str = String.valueOf(time) + context.getString(StringRes.dayUnit);
			}

			str = context.getString(StringRes.elapsedFormat, str);
		}

		return str;
	}

	/**
	 * 开始运行
	 */
	public synchronized void start2() {
		// Each call starts a new thread and clears any earlier cancel. An earlier thread stays
		// stopped, and its queued results are dropped.
		cancelled = false;
		listener = ownerListener;
		// Drops every message still queued from the previous scan before the new thread starts
		// posting.
		handler.removeCallbacksAndMessages(null);
		// isRunning compares against this field, so from now on any older scan thread reads as
		// stopped.
		scanThread = new PowerSaveScanThread(this);
		scanThread.start();
		log("execute");
	}

	/** 终止后台线程的运行 */
	public synchronized void cancel() {
		cancelled = true;

		// Messages already queued then reach no callback, even if they are handled after this
		// point.
		listener = null;

		log("cancel");
	}

	/**
	 * True only when not cancelled and the caller is either the latest scan thread or not a scan
	 * thread at all, such as the handler's thread.
	 */
	final synchronized boolean isRunning() {
		return !cancelled && (Thread.currentThread() == scanThread
				|| !(Thread.currentThread() instanceof PowerSaveScanThread));
	}

	/**
	 * The index is the item's position in the group that matches its type.
	 */
	synchronized void sendProgress(int type, int index) {
		if(!isRunning()) {
			return;
		}
		int[] values = new int[] { type, index };
		Message msg = handler.obtainMessage();

		msg.what = 1;
		msg.obj = values;

		handler.sendMessage(msg);
	}
 
	final synchronized void sendFinish() {
		if(!isRunning()) {
			return;
		}
		Message msg = handler.obtainMessage();
		msg.what = 2;

		handler.sendMessage(msg);
	}

	final synchronized void resetLists() {
		if(!isRunning()) {
			return;
		}
		suggestGroup.clearChildren();
		suggestGroup.setSortOrder(0);
		optionalGroup.clearChildren();
		optionalGroup.setSortOrder(1);
	}

	/**
	 * Returns the new count, so the caller subtracts 1 to get the index. When the scan is not
	 * running it returns 0, the index becomes -1, and getItem later yields null.
	 */
	synchronized int addItem(PowerSaveGroup group, PowerSaveItem item) {
		if(!isRunning()) {
			return 0;
		}
		group.addChild(item);
		return group.getChildCount();
	}

	/**
	 * An index out of range gives null.
	 */
	private synchronized PowerSaveItem getItem(PowerSaveGroup group, int index) {
		return index >= 0 && index < group.getChildCount() ?
				group.getChildren().get(index) : null;
	}

	/**
	 * Runs on the handler's thread. An unknown type passes a null item to the callback.
	 */
	private void handleProgress(int[] progress) {
		log("onProgressUpdate");

		if(!isRunning()) {
			return;
		}
		if(progress == null || progress.length == 0) {
			return;
		}

		int type = progress[0];
		int index = progress[1];
		PowerSaveItem item = null;

		switch(type) {
		case 0:
			item = getItem(suggestGroup, index);
			break;
		case 1:
			item = getItem(optionalGroup, index);
			break;
		default:
			break;
		}

		notifyProgress(type, item);
	}

	/**
	 * There is no isRunning check here; stale completions are stopped by cancel clearing the
	 * listener and by start2 removing queued messages.
	 */
	final void onFinished() {
		if(listener != null) {
			listener.onCleanStart();
		}
	}

	/**
	 * Synchronized so that the listener read cannot interleave with cancel.
	 */
	private synchronized void notifyProgress(int type, PowerSaveItem item) {
		if(listener != null) {
			listener.onCleanResult(type, item);
		}
	}

	/**
	 * The name holds the package name, which every lookup and saved map uses as its key; the
	 * description holds the display name.
	 */
	PowerSaveItem createItem(AppInfo info) {
		PowerSaveItem result = new PowerSaveItem();
		result.setDescription(info.getName());
		result.setName(info.getPkname());
		return result;
	}

	/** 指示后台线程加载应用列表 */
	final ArrayList<AppInfo> loadApps() {
		// Fills a new list on each call, running on the scan thread.
		ArrayList<AppInfo> list = new ArrayList<AppInfo>();
		PackageUtils.loadInstalledApps(list, 1, context);
		return list;
	}

	final HashSet<String> getLockPkgs() {
		return PowerSaveDataHelper.getInstance().getLockPkgNames();
	}

	void log(String s) {
		Logger.e("PowerSaveScanTask", s);
	}
}
