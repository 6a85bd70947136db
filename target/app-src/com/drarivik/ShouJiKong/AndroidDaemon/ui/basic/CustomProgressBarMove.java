package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Plain ImageView with no added behavior. Only the XML-inflation constructors are offered.
 */
public class CustomProgressBarMove extends ImageView {

	public CustomProgressBarMove(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	
	}
	

	public CustomProgressBarMove(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	

}
