/*
 * Handles confirmation in a remove-trust dialog. On click it closes the dialog, then runs a
 * RemoveTrustTask for the holder's record, using the adapter's context.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.app.Dialog;
import android.view.View;

class RemoveTrustConfirmClickListener implements View.OnClickListener
{

	final TrustDeviceAdapter adapter;
	final Dialog dialog;
	final DeviceViewHolder item;

	RemoveTrustConfirmClickListener(TrustDeviceAdapter trustdeviceadapter, Dialog dialog, DeviceViewHolder item)
	{
		super();
		adapter = trustdeviceadapter;
		this.dialog = dialog;
		this.item = item;
	}

	public void onClick(View view)
	{
		dialog.dismiss();
		(new RemoveTrustTask(adapter, adapter.context, item.record)).execute(new Void[0]);
	}
}
