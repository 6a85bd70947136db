package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.drarivik.ShouJiKong.AndroidDaemon.AnimRes;

/**
 *  Circle progress bar that runs its animation while visible
 */
public class CustomProgressBarCircle extends ImageView {

	private Animation animation;

	public CustomProgressBarCircle(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAnimation(context);
	}

	public CustomProgressBarCircle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAnimation(context);
	}

	public CustomProgressBarCircle(Context context) {
		super(context);
		initAnimation(context);
	}
	
	/**
	 * Rotation starts at construction. The linear interpolator keeps the speed constant through
	 * each turn, with no easing at the ends.
	 */
	private void initAnimation(Context context) {
		animation = AnimationUtils.loadAnimation(context, AnimRes.progress_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		animation.setInterpolator(lin);
		this.startAnimation(animation);
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		// Guards against calls made before initAnimation has assigned the animation.
		if (animation == null) {
			return;
		}
		// Reacts only to this view's own visibility. Changes on ancestors are ignored.
		if (changedView == this) {
			if (visibility == VISIBLE) {
				this.startAnimation(animation);			
			} else {
				this.clearAnimation();
			}
		}
	}
		
}
