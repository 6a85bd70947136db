/*
 * Throttles and triggers an activity report. tryReportActive checks the device state, then allows
 * one attempt per hour and at most six per 24-hour window, using the time and counter values kept
 * in ActiveReportStore. doReportActive starts this activity, which closes itself when resumed, and
 * then polls the screen on a background thread. Once the screen is on, it sends the broadcast that
 * ReportActiveReceiver handles.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.keepalive;

import android.content.Intent;
import android.os.Bundle;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DeviceStateUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.device.DeviceStateChecker;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.db.ActiveReportStore;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;

import java.util.concurrent.TimeUnit;

public class TransparentActivity extends BasicActivity
{
	private static final String TAG = "TransparentActivity";

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		finish();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	private static final long ACTIVE_INTERVAL = 60 * 60 * 1000;

	private static final long MAX_TRY_TIMES = 6;

	private static long lastUpdateTime = 0;

	/**
	 * The first call only records the current time and returns false. Later calls return true once
	 * at least an hour lies between now and that time, in either direction, because the difference
	 * is taken as an absolute value.
	 */
	private static boolean isTimeToUpdate()
	{
		long time = System.currentTimeMillis();
		if (lastUpdateTime == 0)
		{
			lastUpdateTime = time;
		}
		else if (Math.abs(time - lastUpdateTime) >= ACTIVE_INTERVAL)
			return true;

		return false;
	}

	private static boolean isCheckPeriod(long lastTime, long freq)
	{
		long currentTime = System.currentTimeMillis();
		// A negative difference counts as due, so a clock set back does not block the check. For
		// example, with lastTime 0 and freq one hour, the check is due at any later time.
		return currentTime - lastTime > freq || currentTime - lastTime < 0;
	}

	public static void tryReportActive()
	{
		try
		{
			if (DeviceStateChecker.isActiveState() || DeviceStateChecker.isReady())
			{
				if (isCheckPeriod(ActiveReportStore.getLastReportTime(), TimeUnit.HOURS.toMillis(1)))// 每小时间隔
				{
					if (isCheckPeriod(ActiveReportStore.getLastDailyReset(), TimeUnit.HOURS.toMillis(24)))
					{
						ActiveReportStore.setLastDailyReset(System.currentTimeMillis());
						ActiveReportStore.setReportCount(0);
					}

					int count = ActiveReportStore.getReportCount();

					if (count < MAX_TRY_TIMES)
					{
						// Time and count are saved before the report runs, so an attempt that
						// never sends the broadcast still uses up one of the six.
						ActiveReportStore.setLastReportTime(System.currentTimeMillis());
						ActiveReportStore.setReportCount(count + 1);

						doReportActive();
					}
				}
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/*
	 * 拉起透明界面，之后每5秒检查一次屏幕状态（最多MAX_TRY_TIMES次），满足时发送上报活跃广播
	 */
	private static void doReportActive()
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					long tryTimes = MAX_TRY_TIMES;
					startTransparentActivity();
					// Polls up to six times, five seconds apart, for about 30 seconds in all. If
					// the screen never reads as on, no broadcast is sent.
					while (tryTimes-- > 0)
					{
						Thread.sleep(1000 * 5);

						if (DeviceStateUtils.isScreenOn(DaemonApplication.mContext))
						{
							
							Intent intent = new Intent();
							intent.setAction(ReportActiveReceiver.INTENT_ACTION_REPORT_ACTIVE);
							DaemonApplication.mContext.sendBroadcast(intent);

							return;
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}.start();
	}

	static void startTransparentActivity()
	{
		Intent it = new Intent(DaemonApplication.mContext, TransparentActivity.class);
		it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		DaemonApplication.mContext.startActivity(it);
	}
}
