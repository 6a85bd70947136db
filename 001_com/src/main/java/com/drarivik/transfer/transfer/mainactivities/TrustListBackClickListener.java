/*
 * Back handler that finishes the trusted-device activity it was created with.
 */
package com.drarivik.transfer.transfer.mainactivities;

import android.view.View;

class TrustListBackClickListener implements View.OnClickListener {
	final KTrustDeviceActivity activity;

	TrustListBackClickListener(final KTrustDeviceActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
