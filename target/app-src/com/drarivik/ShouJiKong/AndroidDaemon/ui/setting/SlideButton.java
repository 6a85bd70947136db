package com.drarivik.ShouJiKong.AndroidDaemon.ui.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;

/**
 * A two-state slider whose frame and thumb images are shifted by half of their own width between
 * the off and on positions.
 */
public class SlideButton extends RelativeLayout implements Animation.AnimationListener {

	// 滑块图片
	private ImageView thumbImage;
	// 外框图片
	private ImageView frameImage;
	// 滑块阴影图片
	private ImageView shadowImage;
	// 关闭状态
	private boolean checked = false;
	
	private volatile boolean animating = false;
	
	private int measuredWidth;
	private int measuredHeight;
    private boolean needsWidthInit;
	

	
	public SlideButton(final Context context) {
		super(context);
        this.needsWidthInit = true;
	}
	
	public SlideButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
        this.needsWidthInit = true;

	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		frameImage = (ImageView)findViewById(IdRes.frame_image);
		thumbImage = (ImageView)findViewById(IdRes.thumb_image);
		shadowImage = (ImageView)findViewById(IdRes.shadow_image);
        // The one-time thumb sizing is re-armed once the child images exist. onMeasure skips the
        // sizing while thumbImage is null.
        this.needsWidthInit = true;

	}
	
	@Override
    protected void onMeasure(final int widthMeasureSpec,
    		final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if(null != this.thumbImage){
            measureChild(thumbImage, widthMeasureSpec, heightMeasureSpec);
            measuredWidth = this.thumbImage.getMeasuredWidth();
            measuredHeight = this.thumbImage.getMeasuredHeight();
            // The widened size is written into the layout params, so measuring again would widen
            // it again. The flag limits this to one time. For example, a 40px thumb becomes
            // 40*2+14 = 94px.
            if(this.needsWidthInit){
            	final ViewGroup.LayoutParams lparams = thumbImage.getLayoutParams();
                lparams.width = measuredWidth*2 + 14;
                lparams.height = measuredHeight;
            	thumbImage.setLayoutParams(lparams);
            	this.needsWidthInit = false;
            }
        }
	}

    @Override
    protected void onLayout(final boolean changed, final int l, final int t,
            final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        
        // On every layout a zero-duration animation with fill-after is re-applied, so frame and
        // thumb sit at the position for the current state without visible motion.
        if(!checked){
        	frameImage.setAnimation(buildMoveLeftAnimation(0));
        	thumbImage.setAnimation(buildMoveLeftAnimation(0));
        	checked = false;
        } else{
        	frameImage.setAnimation(buildMoveRightAnimation(0));
        	thumbImage.setAnimation(buildMoveRightAnimation(0));
            checked = true;
        }
    }
	
	private AnimationSet buildMoveRightAnimation(
    		final long minScaleDuration) {
        final AnimationSet moveRightANDScaledToMinimum = new AnimationSet(true);
        // The image moves from 0 to half of its own width. With a 94px thumb that is 47px.
        final TranslateAnimation moveRightAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        moveRightANDScaledToMinimum.addAnimation(moveRightAnimation);
        moveRightANDScaledToMinimum.setFillAfter(true);
        moveRightANDScaledToMinimum.setDuration(minScaleDuration);
        return moveRightANDScaledToMinimum;
    }
	
	private AnimationSet 
	buildMoveLeftAnimation(
    		final long minScaleDuration) {
        final AnimationSet moveRightANDScaledToMinimum = new AnimationSet(true);
        final TranslateAnimation moveRightAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        moveRightANDScaledToMinimum.addAnimation(moveRightAnimation);
        moveRightANDScaledToMinimum.setFillAfter(true);
        moveRightANDScaledToMinimum.setDuration(minScaleDuration);
        return moveRightANDScaledToMinimum;
    }
	
	@Override
	public void onAnimationEnd(Animation animation) {
		animating = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	/**
	 * The animating flag is true only between the start and end callbacks of an animation that
	 * reports to this listener.
	 */
	@Override
	public void onAnimationStart(Animation animation) {
		animating = true;
	}
}
