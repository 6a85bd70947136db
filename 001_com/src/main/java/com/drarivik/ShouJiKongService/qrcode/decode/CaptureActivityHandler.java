package com.drarivik.ShouJiKongService.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.drarivik.ShouJiKongService.qrcode.camera.CameraManager;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPointCallback;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * Drives zxing decoding on the main thread: starts the preview, decodes each requested frame, hands
 * a code (and a grey thumbnail of its frame) to the screen, or asks for the next frame.
 */
public final class CaptureActivityHandler extends Handler {
	private static final int DECODE = 1;

	private final CaptureCallback callback;
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	private final QRCodeReader reader = new QRCodeReader();
	private boolean running;

	public CaptureActivityHandler(CaptureCallback callback, ResultPointCallback pointCallback) {
		super(Looper.getMainLooper());
		this.callback = callback;
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	public void restartPreviewAndDecode() {
		running = true;
		CameraManager.getInstance().requestPreviewFrame(this, DECODE);
		callback.invalidate();
	}

	@Override
	public void handleMessage(Message message) {
		if (!running || message.what != DECODE) {
			return;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource((byte[]) message.obj, message.arg1,
				message.arg2, 0, 0, message.arg1, message.arg2, false);
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			running = false;
			int[] pixels = source.renderThumbnail();
			Bitmap thumb = Bitmap.createBitmap(pixels, source.getThumbnailWidth(), source.getThumbnailHeight(),
					Bitmap.Config.ARGB_8888);
			callback.handleDecode(result, thumb);
		} catch (ReaderException e) {
			CameraManager.getInstance().requestPreviewFrame(this, DECODE);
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
