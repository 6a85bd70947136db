/*
 * A button-like view that draws a rounded outline, fills it from the left in proportion to
 * progress / maxProgress, and centres optional text on top. Colours, progress, text and text size
 * come from styled attributes, and the corner radius comes from a dimension resource. The setters
 * change these values later, but only setProgress requests a redraw.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StyleableRes;

public class ProgressButton extends View {

    private Paint paint;
    /**
     * This default is always replaced by the dimension resource read in readAttributes.
     */
    private float cornerRadius = 8;         //圆角半径
    private float strokeWidth = 1;          //边框宽度
    private int  fillColor;                     //填充色
    private int strokeColor;                    //边框色
    private int progress = 0;               //进度
    private Paint.FontMetrics fontMetrics;
    private int textColor = 0xFFFFFFFF;            //字体颜色
    private float textSize = 10;        //字体大小
    private int maxProgress = 100;          // 满进度
    private String text;     //用于显示的文本

    public ProgressButton(Context context) {
        this(context, null);
    }

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);;
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    // 通过styleable读取自定义属性
    private void readAttributes(Context context, AttributeSet attrs) {
        // Missing attributes fall back to defaults: the default colour resource for stroke and
        // fill, gray text, a maxProgress of 100, and a progress of 100, so the button starts full.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableRes.ProgressButton);
        strokeColor = array.getInteger(StyleableRes.ProgressButton_strokeColor, context.getResources().getColor(ColorRes.progress_button_default));
        fillColor = array.getInteger(StyleableRes.ProgressButton_fillColor, context.getResources().getColor(ColorRes.progress_button_default));
        textColor = array.getInteger(StyleableRes.ProgressButton_textColor, Color.GRAY);
        maxProgress = array.getInteger(StyleableRes.ProgressButton_maxProgress, 100);
        progress = array.getInteger(StyleableRes.ProgressButton_progress, 100);
        text = array.getString(StyleableRes.ProgressButton_text);
        // If no text size is given, the default is 20 px.
        textSize = array.getDimension(StyleableRes.ProgressButton_textSize, 20);
        array.recycle();
        cornerRadius = context.getResources().getDimension(DimenRes.progress_button_corner_radius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint = new Paint();
        paint.setAntiAlias(true);                //设置画笔抗锯齿

        // 画空心边框
        paint.setStrokeWidth(strokeWidth);
        // The outline rect is inset by half the stroke width, so the full stroke line stays inside
        // the view bounds.
        RectF rect = new RectF(strokeWidth / 2, strokeWidth / 2, getWidth() - strokeWidth / 2, getHeight() - strokeWidth / 2);
        paint.setStyle(Paint.Style.STROKE);          // 设置空心内容
        paint.setColor(strokeColor);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);

        // 画进度
        paint.setColor(fillColor);
        // The fill width is progress * width / maxProgress in integer arithmetic. For example, a
        // 200 px width with progress 3 of 100 gives 6 px.
        paint.setStyle(Paint.Style.FILL);            // 设置实心内容
        // While progress is no greater than the corner radius, the fill is shortened top and
        // bottom and rounded with radius progress. With radius 8, stroke 1, height 40 and progress
        // 3, it spans from 6 to 34 with radius 3.
        if (progress <= cornerRadius){
        	// 画出涵盖的范围
            canvas.drawRoundRect(new RectF(strokeWidth, cornerRadius - progress + strokeWidth, progress * getWidth() / maxProgress,
                    getHeight() - cornerRadius + progress - strokeWidth), progress, progress, paint);
        } else {
            // Past the corner radius, the fill spans the full inner height, and its right edge
            // sits one stroke width short of the progress point.
            canvas.drawRoundRect(new RectF(strokeWidth, strokeWidth, progress * getWidth() / maxProgress - strokeWidth, getHeight() - strokeWidth),
                    cornerRadius - strokeWidth / 2, cornerRadius - strokeWidth / 2, paint);
        }

        // 画文字
        if (!"".equals(text) && text != null) {
            // Null or empty text skips this text-drawing block.
            paint.setTextSize(textSize);                    // 设置字体大小
            fontMetrics = paint.getFontMetrics();           // 获得字体的上下间距
            paint.setColor(textColor);                      // 设置字体颜色
            // 求出竖直方向上的基线,（在该方向上的中间点(getHeight() / 2.0f）-descent+（（descent-ascent）/2）
            float baseline = getHeight() / 2.0f - fontMetrics.descent + (fontMetrics.descent - fontMetrics.ascent) / 2.0f;
            // 求出文字水平偏移
            float length = (getMeasuredWidth() - paint.measureText(text)) / 2.0f;
            // 绘制文字
            canvas.drawText(text, length, baseline, paint);
        }
    }

    /**
     * Changes only the field; the new text appears at the next redraw.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void setFillColor(int color) {
        fillColor = color;
    }

    @Override
    public void setBackgroundColor(int color) {
        strokeColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    //显示进度，不超过满进度时才更新并触发重绘
    public void setProgress(int progress) {
        // Values above maxProgress are ignored and leave the old progress in place. postInvalidate
        // allows this to be called off the UI thread.
        if (progress <= maxProgress) {
            this.progress = progress;
            postInvalidate();
        }
    }
}
