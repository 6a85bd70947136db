package com.drarivik.ShouJiKongService.qrcode.decode;

import android.graphics.Bitmap;

import com.google.zxing.Result;

/**
 * The scan screen as the decode handler sees it: a decoded code (with the frame it came from) and
 * a request to redraw the viewfinder.
 */
public interface CaptureCallback {
	void handleDecode(Result rawResult, Bitmap barcode);

	void invalidate();
}
