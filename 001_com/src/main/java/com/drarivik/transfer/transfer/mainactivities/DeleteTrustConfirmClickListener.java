package com.drarivik.transfer.transfer.mainactivities;

import android.app.Dialog;
import android.view.View;

class DeleteTrustConfirmClickListener implements View.OnClickListener {
	final TrustDeviceAdapter adapter;
	final Dialog dialog;
	final DeviceViewHolder holder;

	DeleteTrustConfirmClickListener(TrustDeviceAdapter adapter, Dialog dialog, DeviceViewHolder holder) {
		this.adapter = adapter;
		this.dialog = dialog;
		this.holder = holder;
	}

	/**
	 * Closes the dialog, then deletes the device whose record the holder carried when the dialog was
	 * built.
	 */
	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
		new DeleteTrustTask(this.adapter, this.adapter.context,
				this.holder.record).execute();
	}
}
