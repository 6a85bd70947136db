/*
 * Delivers results that UpgradeManager.onResult posts through UiInstance. For what 0 with an
 * UpgradeResult payload, it calls onAppListResult with the stored response and packages. Other
 * messages are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.manager;

import android.os.Message;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.MessageHandler;

class UpgradeHandler
	implements MessageHandler
{

	UpgradeHandler(UpgradeManager manager)
	{
		owner = manager;
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch(msg.what)
		{
		case 0:
			if(msg.obj != null && (msg.obj instanceof UpgradeResult))
			{
				UpgradeResult tmpResult = (UpgradeResult)msg.obj;
				tmpResult.callback.onAppListResult(tmpResult.response, tmpResult.packages);
			}
			break;

		default:
			return;
		}
	}

	final UpgradeManager owner;
}
