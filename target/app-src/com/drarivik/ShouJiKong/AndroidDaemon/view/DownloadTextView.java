package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Counts a formatted "progress of max" text toward a target as the view draws. showText or
 * showTextRes freeze the text.
 */
public class DownloadTextView extends TextView{

	private boolean textSet = false;

	private boolean animating = false;

	private float progress = 0;
	private float max = 10;
	private float target = 0;
	private int divisor = 12;
	private float step = 0;
	private String format = null;
	private String currentText = null;

	long now = 0;
	long lastTime = 0;
	long elapsed = 0;

	public DownloadTextView(Context context) {
		super(context);

	}

	public DownloadTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	}

	public DownloadTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void showText(String text) {
		textSet = true;
		super.setText(text);
	}

	public void showTextRes(int resId) {
		textSet = true;
		super.setText(resId);
	}

	protected void onDraw(Canvas canvas) {
		if (!textSet) {
			super.setText(nextText());
		}
		super.onDraw(canvas);
	}

	private String nextText() {
		String ret = null;
		elapsed = updateElapsed();
		// The text advances at most once per 83 ms of accumulated time. Between ticks the last
		// text is reused, which is null before the first tick.
		if (elapsed >= 83) {
			elapsed = 0;
			if (target >= max) {
				progress = max;
			} else {
				progress += stepValue();
			}
			// setFormat must be called first. The format receives progress and max as floats.
			currentText = String.format(format, progress, max);
			if (progress <= max) {
				ret = currentText;
			} else {
				// Once progress passes max, textSet stops further updates.
				if (progress >= max) {
					textSet = true;
				}
				ret = currentText;
			}
		} else {
			ret = currentText;
		}
		return ret;
	}

	private long updateElapsed() {
		now = System.currentTimeMillis();
		elapsed = elapsed + (now - lastTime);
		lastTime = now;
		return elapsed;
	}

	public void animateTo(float progress, float max) {
		this.progress = progress;
		this.max = max;
		startAnimation();
	}

	public void reset() {
		progress = 0;
		target = 0;
		// With max at 0, the next tick pins progress to 0, because any target of 0 or more reaches
		// max.
		max = 0;
		startAnimation();
	}

	public void setTarget(float target, float max) {
		this.target = target;
		this.max = max;
		if (this.target < progress) {
			animateTo(target, max);
		} else if (progress == 0 && target != 0) {
			animateTo(target, max);
		} else {
			startAnimation();
		}
	}

	private void startAnimation() {
		setAnimating(true);
		textSet = false;
		invalidate();
	}

	public void setFormat(String value) {
		this.format = value;
	}

	private void setAnimating(boolean animating) {
		this.animating = animating;
	}

	private boolean isAnimating() {
		return animating;
	}

	private float stepValue() {
		float ret = 0;
		if (progress >= target) {
			ret = 0;
		} else if (!isAnimating()) {
			ret = this.step;
		} else {
			setAnimating(false);
			// Example: target 60 and progress 0 give a step of 5 (60/12). The step is recomputed
			// only after startAnimation.
			step = (target - progress) / divisor;
			ret = step;
		}
		return ret;
	}
}
