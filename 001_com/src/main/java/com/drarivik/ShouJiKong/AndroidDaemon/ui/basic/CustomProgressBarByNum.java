/*
 * A ProgressBar subclass that also stores an AppInfo2 and a label TextView handed in by callers
 * through setBean and setLabel. Drawing and setProgress pass straight to ProgressBar, keeping its
 * synchronized signatures, so progress display behaves exactly as the base class.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;

public class CustomProgressBarByNum extends ProgressBar {

	private static final String tag = CustomProgressBarByNum.class.getSimpleName();

	private int number = 0;
	private AppInfo2 bean = null;
	private TextView label = null;
	private TextView valueText = null;

	public CustomProgressBarByNum(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public CustomProgressBarByNum(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomProgressBarByNum(Context context) {
		super(context);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	public void setBean(AppInfo2 app) {
		this.bean = app;
	}

	public void setLabel(TextView tv) {
		this.label = tv;
	}

}
