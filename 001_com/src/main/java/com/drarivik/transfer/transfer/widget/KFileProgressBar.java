/*
 * Draws a horizontal fill whose width follows a progress value out of max by clipping the fill
 * drawable to the left part of the view. setProgress clamps its input and schedules a redraw, and
 * onDraw turns the stored value into the clipped fill.
 */
package com.drarivik.transfer.transfer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import com.drarivik.transfer.DrawableRes;

public  class KFileProgressBar extends View {

	private int progress = 0;
	private int max = 100;
	private int width = 0;
	private int height = 0;
	private Rect progressBounds = new Rect();
	private int progressWidth = 0;
	private Drawable progressDrawable = null;
	private TransferView target = null;
	
	public KFileProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		progressDrawable = context.getResources().getDrawable(DrawableRes.progress_fill);
		
	}
	
	public KFileProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public KFileProgressBar(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		width = getWidth();
		height = getHeight();
		
		// Multiplies before dividing, in integer arithmetic. A 300-pixel view at progress 40 of
		// 100 gives 12000/100 = 120 pixels.
		progressWidth = width * progress/max;
		
		canvas.save();
		// At full progress the clip is skipped and the drawable covers the whole view.
		if (progress < max) {
			progressBounds.set(0, 0, progressWidth, height);
			canvas.clipRect(progressBounds);
		} else {
			progressBounds.set(0, 0, width, height);
		}
		
		progressDrawable.setBounds(progressBounds);
		progressDrawable.draw(canvas);
		
		canvas.restore();
	}
	
	public void setProgress(int progress) {
		// Values above 100 become max and negative values become 0. postInvalidate lets this be
		// called from threads other than the UI thread.
		if (progress > 100) {
			this.progress = this.max;
		} else if (progress < 0) {
			this.progress = 0;
		} else {
			this.progress = progress;
		}
		
		postInvalidate();
	}
	
	
	
}
