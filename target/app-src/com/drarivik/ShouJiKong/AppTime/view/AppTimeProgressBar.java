package com.drarivik.ShouJiKong.AppTime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 进度条
 */
public class AppTimeProgressBar extends View {

    private int progressColorRes;
    private int backgroundColorRes;
    private Paint progressPaint;
    private Paint backgroundPaint;

    private int measuredWidth;
    private int measuredHeight;

    private final RectF backgroundRect = new RectF();
    private final RectF backgroundLeftCap = new RectF();
    private final RectF backgroundRightCap = new RectF();
    private final RectF progressRightCap = new RectF();
    private final RectF progressRect = new RectF();

    private int progress;
    private int progressPx;

    private float halfWidth;
    private float halfHeight;

    private float centerX;
    private float centerY;

    
    public AppTimeProgressBar(Context context) {
        super(context);
        initPaints();
    }

    public AppTimeProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public AppTimeProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        progressPaint = new Paint();
        backgroundPaint = new Paint();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // All rects are stored relative to the centre, so the origin moves there first.
        canvas.translate(centerX, centerY);
        // Background track: left cap, body and right cap.
        canvas.drawArc(backgroundLeftCap, 90f, 180f, true, backgroundPaint);
        canvas.drawRect(backgroundRect, backgroundPaint);
        canvas.drawArc(backgroundRightCap, 270f, 180f, true, backgroundPaint);

        // Progress: left cap, body up to the progress and its right cap.
        canvas.drawArc(backgroundLeftCap, 90f, 180f, true, progressPaint);
        canvas.drawRect(progressRect, progressPaint);
        canvas.drawArc(progressRightCap, 270f, 180f, true, progressPaint);

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The body needs a width larger than the height. Otherwise the caps overlap and the body
        // rect inverts.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int measuredHeight = getDefaultSize(getSuggestedMinimumHeight(),
                heightMeasureSpec);
        final int measuredWidth = getDefaultSize(getSuggestedMinimumWidth(),
                widthMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);

        this.measuredHeight = measuredHeight;
        this.measuredWidth = measuredWidth;

        halfWidth = 0.5f * measuredWidth;
        halfHeight = 0.5f * measuredHeight;
        centerX = halfWidth;
        centerY = halfHeight;

        // The body runs between the two cap centres. For a 200x20 view: body -90..90, left cap
        // -100..-80, right cap 80..100.
        backgroundRect.set(-halfWidth + halfHeight, -halfHeight, halfWidth
                - halfHeight, halfHeight);
        backgroundLeftCap.set(-halfWidth, -halfHeight, -halfWidth + 2
                * halfHeight, halfHeight);
        backgroundRightCap.set(halfWidth - 2 * halfHeight, -halfHeight,
                halfWidth, halfHeight);
    }

    public void setColors(int backgroundColorRes, int progressColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        this.progressColorRes = progressColorRes;
        // Until this is called both paints keep Paint's default black.
        backgroundPaint.setColor(getResources().getColor(backgroundColorRes));
        progressPaint.setColor(getResources().getColor(progressColorRes));
    }

    /**
     * Uses the sizes from onMeasure. Before measuring they are 0, so every rect collapses to a
     * point.
     */
    public void setProgress(int percent) {
        progress = percent;
        // Maps 0..100 onto the body length. 200x20 at 50% gives 50 * 2 * 90 / 100 = 90 px, a body
        // of -90..0 and a cap of -10..10.
        progressPx = (int) (progress * 2 * (halfWidth - halfHeight) / 100f);
        progressRect.set(-halfWidth + halfHeight, -halfHeight,
                progressPx + halfHeight - halfWidth, halfHeight);
        progressRightCap.set(progressPx - halfWidth, -halfHeight, progressPx
                + 2 * halfHeight - halfWidth, halfHeight);
        postInvalidate();
    }

    public int getProgressEndX() {
        // The centre of the progress cap in view coordinates. In the example above that is 90 + 10
        // = 100.
        return (int) (progressPx + halfHeight);
    }

}
