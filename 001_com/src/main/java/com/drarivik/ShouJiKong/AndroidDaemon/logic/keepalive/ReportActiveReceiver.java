/*
 * Receives broadcasts and calls ActiveReporter.reportActive only when the intent's action equals
 * the report-active action string; a null intent or any other action is ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarivik.report.active.ActiveReporter;

public class ReportActiveReceiver extends BroadcastReceiver
{
	public static final String INTENT_ACTION_REPORT_ACTIVE = "intent.action.report.active";
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
			return;

		if (INTENT_ACTION_REPORT_ACTIVE.equals(intent.getAction()))
		{
			doReport();
		}
	}

	private void doReport()
	{
		ActiveReporter.reportActive();
	}
}
