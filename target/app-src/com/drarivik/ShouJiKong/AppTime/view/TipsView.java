package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class TipsView extends View
{
	private int[] anchor;
	private Paint paint;
	private String text;
	
	public TipsView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        this.initPaint();
	}
	
	public TipsView(Context context, AttributeSet attrs, int defStyle) { 
		super(context, attrs, defStyle); 
		this.initPaint();
	}
	
	private void initPaint()
	{
		paint = new Paint();
		paint.setStyle(Style.FILL);
	}
	
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// Draws a red rounded box centred on anchor[0], with its bottom edge 5 px above anchor[1].
		// The box is the text width plus 5 px each side and the text height plus 10 px tall.
		// Nothing is drawn while text is null or empty.
		if (!TextUtils.isEmpty(text))
		{
			paint.setColor(Color.RED);
			paint.setTextSize(12); 
			FontMetrics fontMetrics = paint.getFontMetrics();
			
			float tWidth = paint.measureText(text);
			float tHeight =(float) Math.ceil(fontMetrics.descent - fontMetrics.ascent);

			canvas.drawRoundRect( new RectF(anchor[0]-5 - tWidth / 2 , anchor[1] - 5 - tHeight - 10 ,	tWidth / 2 + (anchor[0] + 5), anchor[1] - 5 ) , 15 ,15, paint);
		}
	}
}
