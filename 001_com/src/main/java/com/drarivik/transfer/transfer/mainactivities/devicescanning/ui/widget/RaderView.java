/*
 * Draws a radar-style scanning view. A cross of grid lines and three rings are always drawn; while
 * scanning is true it also draws blips from a BlipPool, a rotating sweep gradient and a center
 * dot. onSizeChanged computes all geometry and builds the pool, so drawing depends on it having
 * run. During a scan each frame advances the sweep and calls invalidate, which keeps the animation
 * going until setScanning(false).
 */
package com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.radar.RadarPoint;
import com.drarivik.transfer.transfer.mainactivities.devicescanning.ui.radar.BlipPool;

import java.util.ArrayList;

public class RaderView extends View {
	private int width = 0;
	private int height = 0;
	private int radius = 0;
	private int padding = 0;
	private int ringStep = 0;
	private int centerX = 0;
	private int centerY = 0;
	/**
	 * Public, but only setScanning also requests a redraw.
	 */
	public boolean scanning = false;
	private Paint blipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Matrix rotateMatrix = new Matrix();
	private float sweepAngle = 0;
	private Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Shader sweepShader;

	private BlipPool blipPool = null;

	public RaderView(Context context) {
		this(context, null);
	}

	public RaderView(Context context, AttributeSet attrs) {
		super(context, attrs);

		ringPaint.setColor(0xff00fff0);
		gridPaint.setColor(0x3300fff0);
		blipPaint.setColor(0xff00fff0);
		blipPaint.setStyle(Paint.Style.FILL);

	}

	public void setScanning(boolean scanning) {
		this.scanning = scanning;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
		initLayout();
		invalidate();
	}

	/**
	 * For a 500 x 400 view, radius = (400 - 20) / 2 = 190 and ringStep = (190 - 20) / 3 = 56, with
	 * the center at (250, 200), so rings fall at 76, 132 and 188. The pool is rebuilt with the new
	 * radius, which drops any existing blips.
	 */
	private void initLayout() {
		padding = 20;
		radius = (Math.min(width, height) - padding) / 2;
		ringStep = (radius - padding) / 3;
		centerX = width / 2;
		centerY = height / 2;
		blipPool = new BlipPool(radius);
		sweepShader = null;
		// Gradient stops at 0.7 and 1 keep the first 70% of the turn at the start color and blend
		// over the last 30%, a band the rotation then carries round.
		sweepShader = new SweepGradient(centerX, centerY, new int[] {
				Color.parseColor("#002596ff"), Color.parseColor("#6600fff0") },
				new float[] { 0.7f, 1f });
		sweepPaint.setShader(sweepShader);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The drawing order sets the layering: blips first, then the sweep over them, then the dot
		// on top.
		drawGrid(canvas, gridPaint);
		drawRings(canvas, ringPaint, gridPaint);

		if (scanning) {
			drawBlips(canvas, blipPaint);
			drawSweep(canvas);
			drawCenterDot(canvas, ringPaint);
		}
	}

	private void drawGrid(Canvas canvas, Paint paint) {
		// Integer division: a canvas narrower than 240 px gets a stroke width of 0, which Canvas
		// draws as a hairline.
		paint.setStrokeWidth(canvas.getWidth() / 240);
		canvas.drawLine(0, centerY, width, centerY, paint);
		canvas.drawLine(centerX, centerY - radius, centerX, centerY + radius,
				paint);
	}

	/**
	 * Full circles use the faint grid paint, passed in as ringPaint, and arcs use the field
	 * ringPaint, passed in as arcPaint, at 1.5 times the width. Styles are set again every frame
	 * because drawCenterDot switches the field ringPaint to FILL.
	 */
	private void drawRings(Canvas canvas, Paint arcPaint, Paint ringPaint) {
		int strokeWidth = canvas.getWidth() / 240;
		ringPaint.setStyle(Paint.Style.STROKE);
		ringPaint.setStrokeWidth(strokeWidth);
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(strokeWidth * 1.5f);
		for (int i = 1; i < 4; i++) {
			int r = padding + ringStep * i;// the r of ring
			canvas.drawCircle(centerX, centerY, r, ringPaint);
			int arc_num = 2;

			RectF arcRectF = new RectF();
			arcRectF.left = centerX - r;
			arcRectF.top = centerY - r;
			arcRectF.right = centerX + r;
			arcRectF.bottom = centerY + r;
			for (int j = 0; j < arc_num; j++) {
				int start_angle;
				// Angles start at 3 o'clock and run clockwise. The inner ring gets two 46-degree
				// arcs starting at 158 and 338, and the outer two rings get 6-degree ticks
				// starting at 178 and 358, each pair crossing the horizontal line.
				if (i == 1) {
					start_angle = 158 + 180 * j;
				} else {
					start_angle = 178 + 180 * j;
				}
				int sweep_angle;
				if (i == 1) {
					sweep_angle = 46;
				} else {
					sweep_angle = 6;
				}

				boolean useCenter = false;
				canvas.drawArc(arcRectF, start_angle, sweep_angle, useCenter, arcPaint);
			}
		}
	}

	private void drawSweep(Canvas canvas) {
		// At 2.5 degrees per frame the sweep turns once every 144 frames; calling invalidate from
		// inside onDraw requests the next frame.
		rotateMatrix.setRotate(sweepAngle, centerX, centerY);
		sweepShader.setLocalMatrix(rotateMatrix);
		sweepAngle += 2.5f;
		if (sweepAngle >= 360) {
			sweepAngle = 0;
		}
		canvas.drawCircle(centerX, centerY, radius, sweepPaint);
		invalidate();
	}

	private void drawCenterDot(Canvas canvas, Paint paint) {
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(2f);
		canvas.drawCircle(centerX, centerY, padding / 4, paint);
	}

	/**
	 * Called every frame, so getBlips also prunes and grows the pool as the view animates.
	 */
	private void drawBlips(Canvas canvas, Paint paint) {
		ArrayList<RadarPoint> blips = blipPool.getBlips();
		int size = blips.size();
		if (size == 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			RadarPoint blip = blips.get(i);
			// RadarPoint coordinates are offsets from the centre of the radar.
			int x = blip.getX() + centerX;
			int y = blip.getY() + centerY;
			// Each blip's own alpha is applied to the shared paint before it is drawn.
			paint.setAlpha(blip.getAlpha());
			canvas.drawCircle(x, y, blip.getRadius(), paint);
		}
	}
}
