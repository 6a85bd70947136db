package com.drarivik.ShouJiKongService.qrcode.zbar.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.qrcode.zbar.callback.ScanCallback;
import com.drarivik.ShouJiKongService.qrcode.zbar.camera.CameraManager;
import com.drarivik.ShouJiKongService.ui.KZBarQRScanActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Drives QR decoding on the main thread: asks the camera for a preview frame, turns it upright
 * (portrait), crops it to the scan frame the activity set, decodes it with zxing and hands the
 * text on; a frame without a code asks for the next one. R.id.btn_scan_again restarts scanning.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1;

	private final ScanCallback callback;
	private final KZBarQRScanActivity crop;
	private final QRCodeReader reader = new QRCodeReader();
	private boolean running = true;

	public CaptureActivityHandler(final KZBarQRScanActivity activity) {
		super(Looper.getMainLooper());
		this.crop = activity;
		this.callback = new ScanCallback() {
			public void onScanSucces(String result) {
				activity.handleDecode(result);
			}

			public void onPermissionForbidden() {
			}
		};
		CameraManager.getInstance().startPreview();
		CameraManager.getInstance().requestPreviewFrame(this, DECODE);
	}

	@Override
	public void handleMessage(Message message) {
		if (!running) {
			return;
		}
		if (message.what == DECODE) {
			String text = decode((byte[]) message.obj, message.arg1, message.arg2);
			if (text != null) {
				callback.onScanSucces(text);
			} else {
				CameraManager.getInstance().requestPreviewFrame(this, DECODE);
			}
		} else if (message.what == R.id.btn_scan_again) {
			CameraManager.getInstance().startPreview();
			CameraManager.getInstance().requestPreviewFrame(this, DECODE);
		}
	}

	/** Decodes a landscape NV21 frame: rotated to portrait, cropped when the activity set a frame. */
	String decode(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				rotated[x * height + height - y - 1] = data[x + y * width];
			}
		}
		int w = height, h = width, left = 0, top = 0, cw = w, ch = h;
		if (crop.isNeedCapture() && crop.getCropWidth() > 0 && crop.getCropHeight() > 0
				&& crop.getX() + crop.getCropWidth() <= w && crop.getY() + crop.getCropHeight() <= h) {
			left = crop.getX();
			top = crop.getY();
			cw = crop.getCropWidth();
			ch = crop.getCropHeight();
		}
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(rotated, w, h, left, top, cw, ch, false);
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.getInstance().stopPreview();
		removeMessages(DECODE);
	}
}
