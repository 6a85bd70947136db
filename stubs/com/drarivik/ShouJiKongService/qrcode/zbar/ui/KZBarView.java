package com.drarivik.ShouJiKongService.qrcode.zbar.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drarivik.ShouJiKongService.qrcode.zbar.callback.ScanCallback;
import com.drarivik.ShouJiKongService.qrcode.zbar.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Stand-in for the ZBar scanner view (a native library's widget): a camera preview surface that
 * decodes preview frames with zxing until a QR code is read and reports its text, or
 * onPermissionForbidden when the camera cannot be opened.
 */
public class KZBarView extends SurfaceView implements SurfaceHolder.Callback {
	private ScanCallback callback;
	private boolean hasSurface;
	private boolean scanning;
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (!scanning) {
				return;
			}
			byte[] data = (byte[]) msg.obj;
			try {
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, msg.arg1, msg.arg2, 0, 0,
						msg.arg1, msg.arg2, false);
				String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				scanning = false;
				callback.onScanSucces(text);
			} catch (ReaderException e) {
				CameraManager.getInstance().requestPreviewFrame(this, 1);
			}
		}
	};

	public KZBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startScan(Context context, ScanCallback callback) {
		this.callback = callback;
		CameraManager.init(context.getApplicationContext());
		if (hasSurface) {
			open(getHolder());
		} else {
			getHolder().addCallback(this);
		}
	}

	public void stopScan() {
		scanning = false;
		if (CameraManager.getInstance() != null) {
			CameraManager.getInstance().closeDriver();
		}
	}

	private void open(SurfaceHolder holder) {
		try {
			CameraManager.getInstance().openDriver(holder);
		} catch (Exception e) {
			callback.onPermissionForbidden();
			return;
		}
		scanning = true;
		CameraManager.getInstance().requestPreviewFrame(handler, 1);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			if (callback != null) {
				open(holder);
			}
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
