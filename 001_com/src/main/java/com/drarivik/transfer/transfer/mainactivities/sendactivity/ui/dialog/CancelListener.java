/*
 * Reacts to the confirmation dialog being cancelled by first clearing the dialog held by
 * DialogHelper, then telling the caller's callback.
 */
package com.drarivik.transfer.transfer.mainactivities.sendactivity.ui.dialog;

import android.content.DialogInterface;

final class CancelListener implements android.content.DialogInterface.OnCancelListener
{

	final DialogCallback callback;

	CancelListener(DialogCallback dialogcallback)
	{
		callback = dialogcallback;
	}

	public void onCancel(DialogInterface dialoginterface)
	{
		DialogHelper.dismiss();
		callback.onCancel();
	}
}
