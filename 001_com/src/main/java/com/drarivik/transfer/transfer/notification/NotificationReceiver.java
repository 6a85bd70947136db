/*
 * Handles a tap on the accept-files notification. It clears the application's pending accept
 * request. If the command receiver is still waiting for the user, it opens the media chooser as
 * the launcher entry and then shows the accept-files dialog activity with the bundle carried by
 * the notification.
 */
package com.drarivik.transfer.transfer.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.kmq.receiver.KmqServerCmdReceiver;
import com.drarivik.transfer.transfer.mainactivities.ServerAcceptFilesDlgActivity;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.MediaChooseActivity;

public class NotificationReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
		{
			return;
		}

		String action = intent.getAction();
		if ("com.drarivik.transfer.ACTION_SERVER_ACCEPT_FILES_NOTIFICATION_CLICK".equals(action))
		{
			// The pending request is cleared before the waiting check, so it is dropped even when
			// no dialog follows.
			KApplication.getInstance().setPendingAcceptFiles(null);

			if (!KmqServerCmdReceiver.getInstance().isWaitingUser())
			{
				return;
			}

			// 启动主页面
			Intent homeIntent = MediaChooseActivity.getStartIntent(context, 6);
			homeIntent.setAction("android.intent.action.MAIN");
			homeIntent.addCategory("android.intent.category.LAUNCHER");
			// A broadcast receiver has no activity task of its own, so NEW_TASK is required to
			// start an activity from this context.
			homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(homeIntent);
			Bundle extras = intent.getBundleExtra("extra_server_accept_files_extras");
			// Started after the main page so that the dialog activity opens on top of it.
			Intent dialogIntent = new Intent(context, ServerAcceptFilesDlgActivity.class);
			dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			dialogIntent.putExtras(extras);
			context.startActivity(dialogIntent);
		}
	}
}
