/*
 * Keeps the device awake for a bounded time. triggerAwake acquires a wake lock if none exists and
 * schedules a release message on the main looper after the given seconds. Each call cancels any
 * pending release and schedules a new one, so repeated calls extend the window on a single lock
 * instead of stacking locks. mLock serializes acquiring and releasing the lock.
 */
package com.drarivik.export_jar.framework.server.http.manage;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;

import com.drarivik.export_jar.util2.AppLog;

public class PhoneAwakeManager
{
	private static final String TAG = "PhoneAwakeManager";
	private Context mContext = null;
	private Handler mHandler = null;
	private PowerManager.WakeLock mWakeLock = null;
	private Object mLock = new Object();
	private static final int MSG_RELEASE = 0;

	private PhoneAwakeManager(Context context)
	{
		this.mContext = context;

		// Bound to the main looper, so the delayed release runs on the main thread whichever
		// thread called triggerAwake.
		this.mHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				// What 0 matches is the same value as MSG_RELEASE, the only message this handler
				// sends.
				if (msg.what == 0)
					PhoneAwakeManager.this.releaseWakeLock();
			}
		};
	}

	private void acquireWakeLock()
	{
		synchronized (this.mLock)
		{
			// A lock already created is reused as is; only the release timer is renewed.
			if (this.mWakeLock == null)
			{
				PowerManager pm = (PowerManager) this.mContext.getSystemService("power");
				this.mWakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
				if (this.mWakeLock != null)
				{
					AppLog.Logger.debug("PhoneAwakeManager", "call acquireWakeLock");
					this.mWakeLock.acquire();
				}
			}

		}

	}

	public static PhoneAwakeManager getInstance(Context context)
	{
		if (mInstance == null)
			mInstance = new PhoneAwakeManager(context);
		return mInstance;
	}
	private static PhoneAwakeManager mInstance = null;

	final void releaseWakeLock()
	{
		synchronized (this.mLock)
		{
			if ((this.mWakeLock != null) && (this.mWakeLock.isHeld()))
			{
				AppLog.Logger.debug("PhoneAwakeManager", "call releaseWakeLock");
				this.mWakeLock.release();
				// Clearing the field lets the next acquireWakeLock create and acquire a fresh
				// lock.
				this.mWakeLock = null;
			}

		}

	}

	public void triggerAwake(int timeout)
	{
		AppLog.Logger.debug("PhoneAwakeManager", "awake => " + timeout + "s");
		acquireWakeLock();
		if (this.mHandler.hasMessages(0))
			this.mHandler.removeMessages(0);
		// The timeout is in seconds: 30 becomes a 30000 ms delay.
		this.mHandler.sendEmptyMessageDelayed(0, timeout * 1000);
	}
}
