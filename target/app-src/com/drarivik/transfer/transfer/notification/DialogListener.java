package com.drarivik.transfer.transfer.notification;

import android.content.DialogInterface;

public interface DialogListener extends DialogInterface.OnDismissListener
{
	public void onPositiveButtonClick();

	public void onNegativeButtonClick();

	public void onDialogAutoDismiss();

	public void onBackPressed();
}
