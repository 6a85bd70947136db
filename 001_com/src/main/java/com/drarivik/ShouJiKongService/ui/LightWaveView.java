/*
 * Draws an animated ripple of faint orange stroked circles around a point near the bottom centre
 * of the view. Setup is deferred: the first pre-draw pass schedules initAnim 200 ms later, which
 * sizes the rings from the measured height and builds a ValueAnimator whose updates move two outer
 * radii kept half a cycle apart. onDraw renders up to three rings inward from each of those radii.
 * mbStop gates both drawing and the animator start, so start() may be called either before or
 * after setup has run.
 */
package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.drarivik.common.utils.PackageUtils;
import com.nineoldandroids.animation.ValueAnimator;

public class LightWaveView extends View {

	//线宽与半径的比例
	private final float RING_WIDTH_FACTOR = 0.01f;
	//最“里”圈最大不透明度
	private final float MAX_ALPHA = 40f;
	//相邻光环的间距
	private final int RING_SPACING = PackageUtils.dpToPx(50f);
	//中心最小半径
	final int MIN_RING_RADIUS = PackageUtils.dpToPx(30f);
	//最小宽度
	final int RING_MIN_WIDTH = PackageUtils.dpToPx(2f);
	//动画最大值
	private final float ANIM_VALUE_MAX = 1.2f;
	//画笔
	private Paint mPaint;
	/**中心位置**/
	int mCenterX = 0;
	int mCenterY = 0;
	
	/**
	 * Set on the first pre-draw so setup is scheduled only once; the listener itself stays
	 * registered and keeps returning true so drawing goes ahead.
	 */
	boolean mbInit = false;
	//控制动画的rb增幅
	private ValueAnimator mAnimator;
	float mRingRadiusFactor = 0f;
	//动画rb值
	int mOutermostRadiusA = 0;
	int mOutermostRadiusB = 0;
	//光环在此半径处不透明度降为0
	int mMaxVisibleRadius = 0;
	
	private boolean mbStop = true;

	public LightWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);

		getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			
			@Override
			public boolean onPreDraw() {
				if(mbInit == false)
				{
					mbInit = true;
					//延时200毫秒后初始化动画
					Handler handler = new Handler();
					// The Handler is created on the thread running onPreDraw, so initAnim runs
					// there 200 ms later, once layout has produced real sizes.
					handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							initAnim(getMeasuredHeight());					
						}
						
					}, 200);
				}		
		 	return true;
			}
		});

	}
	
	public void stop()
	{
		mbStop = true;
		if(mAnimator != null ){
			mAnimator.cancel();
			// Redraws with mbStop already true, so onDraw paints no rings and the last frame is
			// cleared.
			invalidate();
		}
	}
	
	public void start()
	{
		mbStop = false;
		if(mAnimator != null ){
			// Before initAnim has run the animator is still null; initAnim starts it later because
			// mbStop is then false.
			mAnimator.start();
		}
	}
	
	final void initAnim(int nMeasuredHeight)
	{
		mCenterX = this.getWidth() / 2 + PackageUtils.dpToPx(1);
		mCenterY = this.getHeight() - PackageUtils.dpToPx(143f);
		
		mAnimator = ValueAnimator.ofFloat(0f, ANIM_VALUE_MAX);
		//最大可见半径为控件高度除以1.5
		mMaxVisibleRadius = (int)(nMeasuredHeight/1.5);
		// At value 1.0 the outermost radius reaches mMaxVisibleRadius plus two spacings, which
		// puts the third ring exactly at mMaxVisibleRadius where its alpha reaches 0; values up to
		// 1.2 push every ring of that wave past it.
		mRingRadiusFactor = (mMaxVisibleRadius + (RING_SPACING * 2) - MIN_RING_RADIUS);
		
		//动画时长4000毫秒
		mAnimator.setDuration(4000L);
		// 设置差值器 以速度基本相等的方式进行
		mAnimator.setInterpolator(new LinearInterpolator());
		// 设置动画重复次数 
		mAnimator.setRepeatCount(100);
		// After the first run plus 100 repeats of 4 s each, the animator ends and the rings stay
		// drawn at their last radii until stop() is called.
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float value = (Float) animation
						.getAnimatedValue();
				float valueB = 0f;
				// Offsets the second wave by half the range and wraps it: value 0.2 gives valueB
				// 0.8 and value 0.9 gives valueB 0.3, so both stay within 0 to 1.2.
				if(value < (ANIM_VALUE_MAX/2)){
					valueB = value + (ANIM_VALUE_MAX/2);
				}else{
					valueB = value - (ANIM_VALUE_MAX/2);
				}
				mOutermostRadiusA = (int)(value * mRingRadiusFactor) + MIN_RING_RADIUS;
				mOutermostRadiusB = (int)(valueB * mRingRadiusFactor) + MIN_RING_RADIUS;
				//重绘控件
				invalidate();
			}
		});
		if(mbStop == false){
			mAnimator.start();
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		if(mbStop == false){
			drawRingList(canvas, mOutermostRadiusA);
			drawRingList(canvas, mOutermostRadiusB);
		}
		super.onDraw(canvas);
	}
	
	private void drawRing(Canvas canvas, Ring ring){
		//橙色 ff a3 38
		mPaint.setARGB(ring.alpha, 255, 163, 56);
		mPaint.setStrokeWidth(ring.width);
		canvas.drawCircle(mCenterX, mCenterY, ring.radius, mPaint);
	}
	
	/**从rb开始绘制3圈*/
	private void drawRingList(Canvas canvas, int rb){
		int radius = rb;
		for(int i=0; i<3; i++){
			Ring ring = new Ring(radius);
			// A ring at or beyond mMaxVisibleRadius gets an alpha of 0 or less and is skipped, but
			// the loop still steps inward to the smaller rings.
			if(ring.alpha > 0){
				drawRing(canvas, ring);
			}	
			//往小圈画
			radius -= RING_SPACING;
			
			//小于最小半径就不再绘制
			if(radius < MIN_RING_RADIUS){
				break;
			}
		}
	}

	class Ring {
		/**半径**/
		public int radius;
		/**线宽**/
		public int width;
		/**不透明度**/
		public int alpha;
		
		public Ring(int nRingRadius){
			radius = nRingRadius;
			calcData();
		}
		
		/**计算数据**/
		private void calcData(){
			width = RING_MIN_WIDTH + (int)((float)radius * RING_WIDTH_FACTOR);
			//透明度
			alpha = (int)(MAX_ALPHA - (MAX_ALPHA / mMaxVisibleRadius) * radius);
		}
	}
}
