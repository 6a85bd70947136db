/*
 * Handles the positive button by clearing the shared dialog first, then reporting the choice
 * through the callback.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog;

import android.view.View;

final class PositiveClickListener implements View.OnClickListener
{
	final DialogCallback callback;

	PositiveClickListener(DialogCallback dialogcallback)
	{
		callback = dialogcallback;
	}

	public void onClick(View view)
	{
		DialogHelper.dismiss();
		callback.onPositiveClick();
	}
}
