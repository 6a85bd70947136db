/*
 * Square ImageView that paints overlays on its image according to KImageViewState. Every state
 * except DONE gets a dark mask. IDLE adds a ring outline, DOING a pie that grows towards the
 * target progress, and ERROR an icon at the bottom right. An optional badge strip spans the top.
 * setState and setProgress request redraws. The pie animation advances inside onDraw itself by
 * posting further delayed redraws until the drawn value reaches the target.
 */
package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.drarivik.ShouJiKongService.R;

public class KImageView extends ImageView {

    private static int maskColor = Color.parseColor("#66000000");
    private static int ringColor = Color.parseColor("#99FFFFFF");
    private static int progressColor = Color.parseColor("#EEFFFFFF");

    private Paint maskPaint = null;
    private Drawable errorDrawable = null;

    private KImageViewState state = KImageViewState.IDLE;
    private Paint ringPaint = null;

    /**
     * currentProgress is the value drawn now, and targetProgress the value it steps towards; both
     * use the 0..maxProgress scale.
     */
    private int maxProgress = 100;
    private int currentProgress = 0;
    private int targetProgress = 0;

    private Drawable badgeDrawable = null;
    private boolean showBadge = false;

    public KImageView(Context context) {
        this(context, null);
    }

    public KImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        maskPaint = new Paint();
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);

        ringPaint = new Paint();
        ringPaint.setAntiAlias(true);
        ringPaint.setStrokeWidth(4);
    }

    /**
     * Reused for every arc so onDraw allocates nothing per frame.
     */
    private RectF arcBounds = new RectF();
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width, height;
        width = this.getWidth();
        height = this.getHeight();

        // DONE skips the mask, so the image shows undimmed, with only the badge possibly on top.
        if (state != KImageViewState.DONE)
            drawMask(canvas, width, height);

        if (state == KImageViewState.IDLE)
            drawIdleRing(canvas, width, height);
        else if (state == KImageViewState.DOING)
            drawDoingRing(canvas, width, height);
        else if (state == KImageViewState.ERROR)
            drawErrorBadge(canvas, width, height);

        // Drawn last, so the badge sits above the mask and rings.
        if (showBadge)
            drawBadge(canvas, width);
    }

    private void drawMask(Canvas canvas, int width, int height) {
        maskPaint.setColor(maskColor);
        canvas.drawRect(0, 0, width, height, maskPaint);
    }

    private void drawIdleRing(Canvas canvas, int width, int height) {
        // The ring fills the middle half of the width. For example, width 200 gives p 50, bounds
        // 50..150 and diameter 100. Height is ignored, which relies on onMeasure making the view
        // square.
        int p = width / 4;
        arcBounds.set(p, p, 3 * p, 3 * p);
        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, 270, 360, true, ringPaint);
    }

    private void drawDoingRing(Canvas canvas, int width, int height) {
        int p = width / 4;
        arcBounds.set(p, p, 3 * p, 3 * p);
        ringPaint.setColor(progressColor);
        if (maxProgress > 0) {
            // Step the drawn progress towards the target and redraw until it is reached
            if (currentProgress < targetProgress) {
                // With maxProgress 100 the step is 10. For example, current 20 and target 55 draw
                // 30, 40, 50 and then 55, because 60 would overshoot. Each frame schedules the
                // next one 10 ms later.
                int step = maxProgress / 10;
                if (currentProgress + step >= targetProgress)
                    currentProgress = targetProgress;
                else
                    currentProgress += step;
                postInvalidateDelayed(10);
            }
            // Computed in int before conversion to float, so the angle is truncated. For example,
            // progress 33 gives 11880/100 = 118 degrees.
            float angle = 360 * currentProgress / maxProgress;
            ringPaint.setStyle(Paint.Style.FILL);
            canvas.drawArc(arcBounds, 270, angle, true, ringPaint);
        }
        // The outline is drawn over the filled pie so the full circle stays visible.
        ringPaint.setStyle(Paint.Style.STROKE);
        canvas.drawArc(arcBounds, 270, 360, true, ringPaint);
    }

    private void drawErrorBadge(Canvas canvas, int width, int height) {
        // Loaded on first use and cached for later draws.
        if (errorDrawable == null)
            errorDrawable = getResources().getDrawable(R.drawable.bg_refresh_n);
        int iw, ih;
        iw = errorDrawable.getIntrinsicWidth();
        ih = errorDrawable.getIntrinsicHeight();
        // Margins are 22% of the icon size. For example, a 40 by 40 icon gets 8 px margins (8.8
        // truncated), placing it 8 px in from the right and bottom edges.
        int right_space = (int)(iw * 0.22);
        int bottom_space = (int)(ih * 0.22);
        errorDrawable.setBounds(width - iw - right_space, height - ih - bottom_space, width - right_space, height - bottom_space);
        errorDrawable.draw(canvas);
    }

    private void drawBadge(Canvas canvas, int width) {
        if (badgeDrawable == null)
            badgeDrawable = getResources().getDrawable(R.drawable.markets_badge);
        // Stretched to the full view width at its own intrinsic height, anchored at the top.
        badgeDrawable.setBounds(0, 0, width, badgeDrawable.getIntrinsicHeight());
        badgeDrawable.draw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height is set to the width from the spec, whatever its mode, which keeps the view
        // square.
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    public final void setState(KImageViewState newState) {
        // Redraws only on an actual change; postInvalidate can be called from any thread.
        if (state != newState) {
            state = newState;
            postInvalidate();
        }
    }

    public final void setProgress(int newProgress) {
        // Progress is held in 5..95, so 0 still shows a small slice and 100 never shows a full
        // disc.
        if (newProgress < 5)
            newProgress = 5;
        else if (newProgress > 95)
            newProgress = 95;
        if (targetProgress != newProgress) {
            targetProgress = newProgress >= maxProgress ? maxProgress : newProgress;
            // A lower target snaps the drawn value back at once; only increases are animated by
            // drawDoingRing.
            if (currentProgress > targetProgress)
                currentProgress = targetProgress;
            invalidate();
        }
    }

    /**
     * Does not request a redraw; the new value shows on the next draw.
     */
    public final void setShowBadge(boolean showMarketBadge) {
        showBadge = showMarketBadge;
    }
}
