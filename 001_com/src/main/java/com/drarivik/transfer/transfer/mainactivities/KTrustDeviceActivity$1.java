package com.drarivik.transfer.transfer.mainactivities;

import android.view.View;

class KTrustDeviceActivity$1 implements View.OnClickListener {
	final KTrustDeviceActivity activity;

	KTrustDeviceActivity$1(final KTrustDeviceActivity activity) {
		this.activity = activity;
	}

	/**
	 * Back button just closes the screen.
	 */
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
