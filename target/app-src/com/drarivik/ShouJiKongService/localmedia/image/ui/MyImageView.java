package com.drarivik.ShouJiKongService.localmedia.image.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView {

	public void setOnMeasureListener(OnMeasureListener onMeasureListener) {
		this.onMeasureListener = onMeasureListener;
	}

	private OnMeasureListener onMeasureListener;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Reports the measured size to the listener after super.onMeasure. The values are read then
	 * because getMeasuredWidth/Height are valid only at that point.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		if (onMeasureListener != null) {
			onMeasureListener.onMeasureSize(this, getMeasuredWidth(),
					getMeasuredHeight());
		}

	}

	public interface OnMeasureListener {
		public void onMeasureSize(MyImageView view, int width, int height);
	}

}
