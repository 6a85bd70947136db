package com.drarivik.transfer.transfer.notification;

import android.content.DialogInterface;

public class DialogListenerAdapter implements DialogListener
{
	@Override
	public void onPositiveButtonClick()
	{
	}

	@Override
	public void onNegativeButtonClick()
	{
	}

	@Override
	public void onDialogAutoDismiss()
	{
	}

	@Override
	public void onDismiss(DialogInterface dialog)
	{
	}

	public void onPositiveButtonClick(Object... extra)
	{
	}

	@Override
	public void onBackPressed()
	{
	}
}
