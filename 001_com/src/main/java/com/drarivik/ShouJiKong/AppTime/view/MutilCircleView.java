/*
 * Draws rotating arcs and concentric rings around a central disc, over a two-part gradient
 * background. A value, unit, caption and sub text sit on top. Construction sizes its shapes from
 * the screen size and builds the paints and gradients; onDraw paints fixed layers plus arc groups
 * whose angles advanceAnimation shifts. CircleHandler calls advanceAnimation and invalidate every
 * 20 ms while running is true. A press inside the outer arc box, and its release, go to a
 * CircleTouchListener.
 */
package com.drarivik.ShouJiKong.AppTime.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Cap;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader.TileMode;
import android.os.Looper;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AppTime.util.DensityUtil;

public class MutilCircleView extends View
{
	/**
	 * Read by CircleHandler after each tick; while false, no further tick is queued.
	 */
	boolean running = true;
	
	private String mainText = "<1";
	private String subText = "";
	
	private Context context;
	
	/**
	 * Index 0 is used as the screen width and index 1 as the height throughout the layout.
	 */
	private int screenSize[];
	
	private float outerRadius; //外半径
	private float scaledHeight; //缩短高度
	private float centerX; //圆心X
	private float centerY; //圆心Y
	private float ringRadius; //圆环半径
	private float ringOffset; //圆环偏移
	
	private int ringWidth; //圆环宽
	private int haloWidth; //光环宽 = 圆环宽*2
	private int arcStrokeWidth; //弧线画笔宽
	
	private float outerRingRadius;
	private float haloRadius;
	private float arcRadiusBase;
	private float labelWidth;
	
	private int smallTextSize; //辅助文字
	private int labelTextSize; //提示文字
	private int mainTextSize; //主要文字
	private int hintTextSize; //提示文字
	private float textBaseline;
	private float valueWidth;
	
	private float valueTextY;//距离中心点距离
	
	private float subTextY;
	
	private Paint backgroundPaint;
	private Paint fillPaint;
	private TextPaint textPaint;
	private Paint gradientPaint;
	
	private RectF outerArcRect;
	private RectF midArcRect;
	private RectF innerArcRect;
	private RectF ringArcRect;
	private RectF secondaryArcRect;
	private RectF tertiaryArcRect;
	private RectF topHalfRect;
	private RectF bottomHalfRect;
	
	/**
	 * Degrees per tick for the arc groups in the order outer, mid, inner, ring, secondary,
	 * tertiary. Negative values turn counter-clockwise, and 1.1 at one tick per 20 ms is about 55
	 * degrees a second.
	 */
	private float[] angleSpeeds; //角速度
	private float[] outerAngles; //外层弧角度
	private float[] midAngles;
	private float[] innerAngles;
	private float[] ringAngles;
	private float[] outerArcAngles;
	private float[] topArcAngles;
	private int tertiaryStrokeWidth;
	
	private Path circlePath;
	private float pathStartX;
	private float pathBottomY;
	private float pathRightX;
	private float pathLeftX;
	private LinearGradient topGradient; //上半部渐变图
	private LinearGradient bottomGradient; //下半部渐变图
	/**
	 * Shared by every arc and ring layer; each method using it sets its own colour and width
	 * first.
	 */
	private Paint strokePaint;
	private float valueX;
	private float labelX;
	
	public MutilCircleView(Context paramContext)
	{
		super(paramContext);
		initFromContext(paramContext);
	}

	public MutilCircleView(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		initFromContext(paramContext);
	}

	public MutilCircleView(Context paramContext, AttributeSet paramAttributeSet,int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		initFromContext(paramContext);
	}
	
	/**
	 * Order matters: initLayout measures text with the textPaint made by initPaints, and
	 * initShaders uses the centre and path points set by initLayout.
	 */
	private void initFromContext(Context ctx) 
	{
		context = ctx;
		initPaints();	
		initLayout();
		initShaders();
	}
	
	/**
	 * Queues the first tick at once, and CircleHandler then reschedules itself. A duplicate tick
	 * from a second call is dropped by the handler's removeMessages.
	 */
	public void startAnimation() 
	{
		animHandler.sendEmptyMessageDelayed(0, 0L);
		running = true;
	}
	
	private void initLayout() 
	{
		// The context must be an Activity for this cast. E.g. on a 1080x1920 screen, outerRadius
		// is 810, the centre is (540, about 548.6), ringRadius is about 231.4 and k is 231. If
		// dip2px gives 45 and 90, outerRingRadius is 231 + 45/2 = 253 (integer halving),
		// haloRadius is 321, and k becomes 366.
		screenSize = DensityUtil.getScreenSize((Activity)context);
		//最外层圆
		outerRadius = screenSize[0] * 0.75f;
		//缩短高度
		scaledHeight = screenSize[1] * 0.75f;
		//圆心坐标X
		centerX = screenSize[0] * 0.5f;
		//圆心坐标Y
		centerY = screenSize[1] * 0.2857143f;

		//圆环底偏移值
		ringOffset = screenSize[1] * 0.5f;
		//圆环半径
		ringRadius = outerRadius * 0.2857143f;
		//基准半径 = 圆形半径取整
		int k = (int)ringRadius;
		//圆环宽
		ringWidth = DensityUtil.dip2px(context, 15.0f);
		//光环宽
		haloWidth = DensityUtil.dip2px(context, 30.0f);
		arcStrokeWidth = DensityUtil.dip2px(context, 2.0f);
		// Radius steps outward: the fifth arc rectangle is i1 beyond k and the sixth a further i2.
		int i1 = DensityUtil.dip2px(context, 15.0f);
		int i2 = DensityUtil.dip2px(context, 12.0f);
		// Thicker stroke, used only for the sixth, outermost arc pair.
		tertiaryStrokeWidth = DensityUtil.dip2px(context, 3.5f);
		//弧线画笔宽度二分之一
		int i =arcStrokeWidth / 2;
		//圆环半径 = 基准半径+圆环宽度的二分之一
		outerRingRadius = k + ringWidth / 2;
		//第二层Halo=基准半径+圆环宽度+Halo宽度/2;
		haloRadius = k + ringWidth + haloWidth / 2;
		//最内层弧基准=基准半径+圆环宽度+Halo宽度
		k += ringWidth + haloWidth;
		//弧线的基准半径=圆形半径+弧线画笔宽度/2;
		arcRadiusBase = ringRadius + i;
		//第一层弧线矩形
		outerArcRect = new RectF(centerX - (arcRadiusBase + i), centerY - (arcRadiusBase + i), centerX + (arcRadiusBase + i), centerY + (arcRadiusBase + i));
		//第二层弧线矩形
		midArcRect = new RectF(centerX - (ringRadius + ringWidth), centerY - (ringRadius + ringWidth), centerX + (ringRadius + ringWidth), centerY + (ringRadius + ringWidth));
		//光环弧线矩形
		innerArcRect = new RectF(centerX - haloRadius, centerY - haloRadius, centerX + haloRadius, centerY + haloRadius);
		//第四层内层弧线矩形
		ringArcRect = new RectF(centerX - k, centerY - k, centerX + k, centerY + k);
		//第五层弧线矩形
		secondaryArcRect = new RectF(centerX - (k + i1), centerY - (k + i1), centerX + (k + i1), centerY + (k + i1));
		//第六层弧线矩形
		tertiaryArcRect = new RectF(centerX - (k + i1 + i2), centerY - (k + i1 + i2), centerX + (k + i1 + i2), centerY + (k + i1 + i2));
		//上半部分矩形
		topHalfRect = new RectF(0.0f, 0.0f, screenSize[0], centerY);
		//下半部分矩形
		bottomHalfRect = new RectF(0.0f, centerY, screenSize[0], screenSize[1]);
		//预置角度速度值
		angleSpeeds = new float[]{-0.2f, 0.7f, -0.4f, 1.1f, 0.4f, -0.2f};
		//预置外层弧角度值
		outerAngles = new float[]{0.0f, 180.0f};
		//第二层弧角度值
		midAngles = new float[]{40.0f, 220.0f};
		//光环弧角度值
		innerAngles = new float[]{-40.0f, 100.0f};
		//第四层弧线角度值
		ringAngles = new float[]{20.0f, 180.0f};
		//第五层弧线角度值
		outerArcAngles = new float[]{ -40.0f, 50.0f, 140.0f, -130.0f };
		//第六层弧线角度值
		topArcAngles = new float[]{ -70.0f, 205.0f };
		// The shadow path starts at the disc's left edge. Its bottom corners lie ringOffset (half
		// the screen height) below the centre and reach the halo's outer edge on each side.
		pathStartX = centerX - ringRadius;
		pathBottomY = centerY + ringOffset;
		pathRightX = centerX + ringRadius + ringWidth + haloWidth;
		pathLeftX = centerX - ringRadius - ringWidth - haloWidth;
		//文字距离中心点距离Y值
		valueTextY =centerY + DensityUtil.dip2px(context, 30f);
		subTextY = screenSize[1] * 0.65999997f;
		mainTextSize = DensityUtil.sp2px(context, 35f);
		labelTextSize = DensityUtil.sp2px(context, 20f);
		//辅助文字
		smallTextSize = DensityUtil.sp2px(context, 15f);
		//提示文字
		hintTextSize = DensityUtil.sp2px(context, 15f);
		// The label size is set first, so textBaseline and labelWidth are measured at label size;
		// the main size is applied after.
		textPaint.setTextSize(labelTextSize);
		//文字垂直居中偏移
		textBaseline = (textPaint.descent() + textPaint.ascent()) / 2.0f;
		//提示文字宽度
		labelWidth = textPaint.measureText(getResources().getString(StringRes.circle_value_unit));
		textPaint.setTextSize(mainTextSize);
		valueWidth = textPaint.measureText(mainText);
		// With centre alignment these are text centres, a quarter of the combined width either
		// side of centerX; e.g. widths 120 and 60 give centerX - 45 and centerX + 45.
		valueX = centerX - (valueWidth + labelWidth) / 4.0f;
		labelX = centerX + (valueWidth + labelWidth) / 4.0f;
	}
	
	private void initPaints() 
	{
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		strokePaint.setStyle(Style.STROKE);
		strokePaint.setStrokeCap(Cap.ROUND);
		
		backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		backgroundPaint.setStyle(Style.FILL);
		backgroundPaint.setColor(context.getResources().getColor(ColorRes.circle_center_fill));
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		fillPaint.setStyle(Style.FILL);
		
		textPaint = new TextPaint(Paint.DITHER_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Align.CENTER);
		
		gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		gradientPaint.setStyle(Style.FILL);
	}

	private void initShaders() 
	{
		circlePath = new Path();
		RectF oval = new RectF(centerX - ringRadius, centerY - ringRadius, centerX + ringRadius, centerY + ringRadius);
		// The outline sweeps the disc's lower half from its left edge to its right edge (180
		// through 90 to 0 degrees). It then runs to the bottom right and bottom left corners and
		// closes, so its top follows the disc's underside.
		circlePath.moveTo(pathStartX, centerY);
		circlePath.addArc(oval, 180.0f, -180.0f);
		circlePath.lineTo(pathRightX, pathBottomY);
		circlePath.lineTo(pathLeftX, pathBottomY);
		circlePath.close();
		
		// Vertical fade from the shadow colour at centerY to colour 0, which is fully transparent,
		// at the path's bottom.
		fillPaint.setShader(new LinearGradient(pathLeftX, centerY, pathLeftX, pathBottomY, getResources().getColor(ColorRes.circle_shadow_start), 0, TileMode.CLAMP));
		// Diagonal from the top-left corner to (width, centerY); CLAMP holds the last colour from
		// 0.8 to the end.
		topGradient = new LinearGradient(0.0f, 0.0f, screenSize[0], centerY, 
				new int[]{getResources().getColor(ColorRes.top_gradient_0), getResources().getColor(ColorRes.top_gradient_20), 
						  getResources().getColor(ColorRes.top_gradient_46), getResources().getColor(ColorRes.top_gradient_70), getResources().getColor(ColorRes.top_gradient_80)}, 
						  new float[]{0.0f, 0.2f, 0.46f, 0.7f, 0.8f}, TileMode.CLAMP);
		
		// Diagonal across the lower part; the last colour holds from 0.6 onward.
		bottomGradient = new LinearGradient(0.0f, centerY, screenSize[0], screenSize[1], 
				new int[]{getResources().getColor(ColorRes.bottom_gradient_0), getResources().getColor(ColorRes.bottom_gradient_30), getResources().getColor(ColorRes.bottom_gradient_60)}, 
				new float[]{0.0f, 0.3f, 0.6f}, TileMode.CLAMP);
	}
	
	/**
	 * Painted back to front, so the shadow path and texts cover the rings and arcs drawn before
	 * them.
	 */
	protected void onDraw(Canvas canvas)
    {
		drawBackground(canvas);
		drawCenterFill(canvas);
		drawRingDot(canvas);
		drawHalo(canvas);
		drawOuterArcs(canvas);
		drawMidArcs(canvas);
		drawInnerArcs(canvas);
		drawRingArcs(canvas);
		drawSecondaryArcs(canvas);
		drawTertiaryArcs(canvas);
		drawCirclePath(canvas);
		drawTexts(canvas);
    }

	
	private void drawBackground(Canvas canvas) 
	{
		gradientPaint.setShader(topGradient);
		canvas.drawRect(topHalfRect, gradientPaint);
		gradientPaint.setShader(bottomGradient);
		canvas.drawRect(bottomHalfRect, gradientPaint);
	}

	private void drawTexts(Canvas canvas) 
	{
		textPaint.setTextSize(mainTextSize);
		textPaint.setColor(Color.WHITE);
		// The white glow applies to the value, unit and caption and is cleared before the sub
		// text. Settings are reapplied each frame because textPaint is shared.
		textPaint.setShadowLayer(3.0f, 0.0f, 0.0f, Color.WHITE);
		canvas.drawText(mainText, valueX, centerY - textBaseline, textPaint);
		textPaint.setTextSize(labelTextSize);
		canvas.drawText(getResources().getString(StringRes.circle_value_unit), labelX, centerY - textBaseline, textPaint);
		textPaint.setTextSize(smallTextSize);
		canvas.drawText(context.getString(StringRes.circle_caption), centerX, valueTextY, textPaint);
		textPaint.setTextSize(hintTextSize);
		textPaint.clearShadowLayer();
		textPaint.setColor(getResources().getColor(ColorRes.circle_sub_text));
		canvas.drawText(subText, centerX, subTextY, textPaint);
	}

	private void drawCirclePath(Canvas canvas) 
	{
		canvas.drawPath(circlePath, fillPaint);
	}
	
	/**
	 * Adds each group's speed to all of its angles; e.g. ringAngles[0] goes from 20 to about 130
	 * after 100 ticks. Angles are never wrapped here, and the draw methods' % 360 keeps the sign:
	 * -400 becomes -40.
	 */
	final void advanceAnimation() 
	{
		outerAngles[0] += angleSpeeds[0];
		outerAngles[1] += angleSpeeds[0];
		midAngles[0] += angleSpeeds[1];
		midAngles[1] += angleSpeeds[1];
		innerAngles[0] += angleSpeeds[2];
		innerAngles[1] += angleSpeeds[2];
		ringAngles[0] += angleSpeeds[3];
		ringAngles[1] += angleSpeeds[3];
		outerArcAngles[0] += angleSpeeds[4];
		outerArcAngles[1] += angleSpeeds[4];
		outerArcAngles[2] += angleSpeeds[4];
		outerArcAngles[3] += angleSpeeds[4];
		topArcAngles[0] += angleSpeeds[5];
		topArcAngles[1] += angleSpeeds[5];
	}
	
	private void drawTertiaryArcs(Canvas canvas) 
	{
		strokePaint.setColor(context.getResources().getColor(ColorRes.tertiary_arc));
		strokePaint.setStrokeWidth(tertiaryStrokeWidth);
		// Two 65-degree arcs whose starts are 275 degrees apart.
		canvas.drawArc(tertiaryArcRect, topArcAngles[0] % 360.0f, 65.0f, false, strokePaint);
		canvas.drawArc(tertiaryArcRect, topArcAngles[1] % 360.0f, 65.0f, false, strokePaint);
	}

	private void drawSecondaryArcs(Canvas canvas) 
	{
		strokePaint.setColor(context.getResources().getColor(ColorRes.secondary_arc));
		strokePaint.setStrokeWidth(arcStrokeWidth);
		// Four 80-degree arcs spaced 90 degrees apart, leaving 10-degree gaps. They keep this
		// spacing because all four share one speed.
		canvas.drawArc(secondaryArcRect, outerArcAngles[0] % 360.0f, 80.0f, false, strokePaint);
		canvas.drawArc(secondaryArcRect, outerArcAngles[1] % 360.0f, 80.0f, false, strokePaint);
		canvas.drawArc(secondaryArcRect, outerArcAngles[2] % 360.0f, 80.0f, false, strokePaint);
		canvas.drawArc(secondaryArcRect, outerArcAngles[3] % 360.0f, 80.0f, false, strokePaint);
	}

	private void drawRingArcs(Canvas canvas) {
		strokePaint.setColor(context.getResources().getColor(ColorRes.ring_arc));
		strokePaint.setStrokeWidth(arcStrokeWidth);
		// Sweeps of 70 and 110 degrees from starts 160 degrees apart.
		canvas.drawArc(ringArcRect, ringAngles[0] % 360.0f, 70.0f, false, strokePaint);
		canvas.drawArc(ringArcRect, ringAngles[1] % 360.0f, 110.0f, false, strokePaint);
	}

	private void drawInnerArcs(Canvas canvas) {
		// Same colour as the secondary arcs; two 90-degree arcs whose starts are 140 degrees
		// apart.
		strokePaint.setColor(context.getResources().getColor(ColorRes.secondary_arc));
		strokePaint.setStrokeWidth(arcStrokeWidth);
		canvas.drawArc(innerArcRect, innerAngles[0] % 360.0f, 90.0f, false,	strokePaint);
		canvas.drawArc(innerArcRect, innerAngles[1] % 360.0f, 90.0f, false,	strokePaint);
	}

	private void drawMidArcs(Canvas canvas) 
	{
		strokePaint.setColor(context.getResources().getColor(ColorRes.mid_arc));
		strokePaint.setStrokeWidth(arcStrokeWidth);
		canvas.drawArc(midArcRect, midAngles[0] % 360.0f, 90.0f, false, strokePaint);
		canvas.drawArc(midArcRect, midAngles[1] % 360.0f, 90.0f, false, strokePaint);
	}

	private void drawOuterArcs(Canvas canvas) 
	{
		strokePaint.setColor(context.getResources().getColor(ColorRes.outer_arc));
		strokePaint.setStrokeWidth(arcStrokeWidth);
		canvas.drawArc(outerArcRect, outerAngles[0] % 360.0f, 90.0f, false, strokePaint);
		canvas.drawArc(outerArcRect, outerAngles[1] % 360.0f, 90.0f, false, strokePaint);
	}

	private void drawHalo(Canvas canvas) {
		//光环
		strokePaint.setColor(context.getResources().getColor(ColorRes.halo));
		// Centred on haloRadius, the stroke spans from about k + ringWidth to k + ringWidth +
		// haloWidth, just outside the ring band.
		strokePaint.setStrokeWidth(haloWidth);
		canvas.drawCircle(centerX, centerY, haloRadius, strokePaint);
	}

	private void drawRingDot(Canvas canvas) 
	{
		//绘制中心圆外的圆环
		strokePaint.setColor(context.getResources().getColor(ColorRes.outer_arc));
		// The stroke is centred on outerRingRadius, so the band runs from about k to k +
		// ringWidth, hugging the centre disc.
		strokePaint.setStrokeWidth(ringWidth);
		canvas.drawCircle(centerX, centerY, outerRingRadius, strokePaint);
	}
	
	private void drawCenterFill(Canvas canvas) 
	{
		//绘制中心圆
		canvas.drawCircle(centerX, centerY, ringRadius, backgroundPaint);
	}
	
	/**
	 * False stops the loop at the next tick. True alone does not restart it; startAnimation must
	 * queue a tick.
	 */
	public void setRunning(boolean running)
	{
		this.running = running;
	}
	
	/**
	 * No redraw is requested here, so the new text appears on the next draw. If textPaint is null,
	 * only the strings are stored.
	 */
	public void setTexts(String mainTxt, String subTxt)
	{
		mainText = mainTxt;
		subText = subTxt;
		if(textPaint == null)
		{
			return;
		}
		textPaint.setTextSize(mainTextSize);
		valueWidth = textPaint.measureText(mainText);
		valueX = centerX - (valueWidth + labelWidth) / 4.0f;
		labelX = centerX + (valueWidth + labelWidth) / 4.0f;
	}	
	
	/**
	 * Bound to the main looper, so ticks, angle updates and invalidate run on the UI thread.
	 */
	CircleHandler animHandler =new CircleHandler(this, Looper
			.getMainLooper());
	
	private boolean touchPressed = false;
	private CircleTouchListener touchListener;

	@Override
	public boolean onTouchEvent(MotionEvent event) 
	{
		// Returning true for every DOWN, even outside the box, keeps the rest of the gesture
		// coming to this view.
		boolean ret = true;
		switch(event.getAction())
		{
			case MotionEvent.ACTION_DOWN:
				// The hit test uses a bounding box, so its corners outside the circle count too. A
				// listener must be set before such a press.
				if(outerArcRect.contains(event.getX(), event.getY()))
				{
					touchListener.onPress();
					touchPressed = true;
				}
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				// onRelease fires only for an UP or CANCEL that follows a counted press. The flag
				// is cleared on every UP or CANCEL.
				if(touchPressed)
				{
					touchListener.onRelease();
				}
				touchPressed = false; 
				break;
		    default:
		    	ret = super.onTouchEvent(event);
		    	break;
					
		}
		
		return ret;
	}

	public void setTouchListener(CircleTouchListener touchListener) 
	{
		this.touchListener = touchListener;
	}
}
