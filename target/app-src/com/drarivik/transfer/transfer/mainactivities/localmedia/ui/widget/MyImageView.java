package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MyImageView extends ImageView  {

	/**
	 * Callback that reports the view's size after each measure pass.
	 */
	public static interface OnMeasureListener {
	    public void onMeasureSize(MyImageView view,int width,int height);
	}

	private OnMeasureListener onMeasureListener;
	public void setOnMeasureListener(OnMeasureListener onMeasureListener){
	    this.onMeasureListener=onMeasureListener;
	}
	
	public MyImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MyImageView(Context context,AttributeSet tt){
		super(context,tt);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// This runs after super.onMeasure so the measured size is set. It fires on every measure
		// pass, so it may run several times.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(onMeasureListener!=null){
		    onMeasureListener.onMeasureSize(this,getMeasuredWidth(),getMeasuredHeight());
		}
	}
}
