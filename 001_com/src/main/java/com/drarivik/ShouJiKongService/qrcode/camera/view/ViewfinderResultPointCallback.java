package com.drarivik.ShouJiKongService.qrcode.camera.view;

import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Shows the points the decoder finds on the viewfinder.
 */
public final class ViewfinderResultPointCallback implements ResultPointCallback {
	private final ViewfinderView view;

	public ViewfinderResultPointCallback(ViewfinderView view) {
		this.view = view;
	}

	public void foundPossibleResultPoint(ResultPoint point) {
		view.addPossibleResultPoint(point);
	}
}
