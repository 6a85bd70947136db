/*
 * Cancel handler for the delete-trust dialog; it only dismisses the dialog and leaves the device
 * record untouched.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.app.Dialog;
import android.view.View;

class DeleteTrustCancelClickListener implements View.OnClickListener {
	final TrustDeviceAdapter adapter;
	final Dialog dialog;

	DeleteTrustCancelClickListener(TrustDeviceAdapter adapter, Dialog dialog) {
		this.adapter = adapter;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		this.dialog.dismiss();
	}
}
