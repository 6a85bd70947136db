package com.drarivik.ShouJiKongService.qrcode.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: a dimmed border around the scan frame, the points the decoder
 * found while scanning, and the scanned frame once a code is read. Status 0 draws the frame only.
 */
public final class ViewfinderView extends View {
	private static int status;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<ResultPoint> points = new ArrayList<ResultPoint>();
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setStatus(int value) {
		status = value;
	}

	public void drawViewfinder() {
		resultBitmap = null;
		invalidate();
	}

	public void drawResultBitmap(Bitmap bitmap) {
		resultBitmap = bitmap;
		invalidate();
	}

	public synchronized void addPossibleResultPoint(ResultPoint point) {
		points.add(point);
		postInvalidate();
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight(), side = Math.min(w, h) * 2 / 3;
		Rect frame = new Rect((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, w, frame.top, paint);
		canvas.drawRect(0, frame.bottom, w, h, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, w, frame.bottom, paint);
		if (resultBitmap != null) {
			canvas.drawBitmap(resultBitmap, null, frame, paint);
			return;
		}
		if (status != 0) {
			paint.setColor(Color.YELLOW);
			for (ResultPoint p : points) {
				canvas.drawCircle(frame.left + p.getX(), frame.top + p.getY(), 4, paint);
			}
			points.clear();
		}
	}
}
