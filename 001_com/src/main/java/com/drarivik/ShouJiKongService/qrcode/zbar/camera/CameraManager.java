package com.drarivik.ShouJiKongService.qrcode.zbar.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the back camera for QR scanning: opens it on a preview surface, starts/stops the preview,
 * hands single preview frames to a handler and switches the flash.
 */
public final class CameraManager {
	private static CameraManager instance;

	private final Context context;
	private Camera camera;
	private Point cameraResolution;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	public static void init(Context context) {
		if (instance == null) {
			instance = new CameraManager(context);
		}
	}

	public static CameraManager getInstance() {
		return instance;
	}

	/** Opens the camera on the surface (once) and starts the preview. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();
			cameraResolution = new Point(size.width, size.height);
			camera.setDisplayOrientation(90);
		}
		camera.setPreviewDisplay(holder);
		startPreview();
	}

	public Point getCameraResolution() {
		return cameraResolution;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** Releases the camera (stopPreview first). */
	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** The next preview frame goes to handler as message what (obj: data, arg1/arg2: width/height). */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera cam) {
					handler.obtainMessage(what, cameraResolution.x, cameraResolution.y, data).sendToTarget();
				}
			});
		}
	}

	public void turnOnFlash() {
		setFlash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	public void turnOffFlash() {
		setFlash(Camera.Parameters.FLASH_MODE_OFF);
	}

	private void setFlash(String mode) {
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}
}
