/*
 * Draws an animated horizontal progress bar from four nine-patch images and reports progress to a
 * listener. setProgress stores a target, and onDraw moves the displayed value toward it frame by
 * frame when animation is on, or jumps straight to it otherwise. A repeating two-second
 * ValueAnimator is created in onDraw while the displayed value is not the maximum and the target
 * is above zero. It invalidates the view on every tick, which sweeps the glow and also keeps
 * onDraw running so the displayed value can catch up. Listener calls are queued on a static
 * Handler with short delays rather than made inside onDraw, and finishNotified stops the two
 * finish paths from both reaching the listener for one target.
 */
package com.drarivik.ShouJiKongService.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.drarivik.ShouJiKongService.R;
import com.nineoldandroids.animation.ValueAnimator;

public class KProgressBar extends ImageView implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Shared by every instance and created without an explicit Looper, so it is bound to the
     * thread that loads the class and runs the listener callbacks there.
     */
    private static Handler progressHandler;
    private NinePatchDrawable thumb;
    private NinePatchDrawable track;
    private NinePatchDrawable border;
    private NinePatchDrawable glow;
    private ValueAnimator animator;
    /**
     * The value actually drawn. Only onDraw changes it, and it trails targetProgress while
     * animating.
     */
    private int displayedProgress;
    /**
     * The value last passed to setProgress, stored without clamping to 0..maxProgress.
     */
    private int targetProgress;
    /**
     * Private and assigned only in the constructor, so the maximum is always 100.
     */
    private int maxProgress;
    private boolean animate;
    ProgressListener progressListener;
    /**
     * Time of the last one-unit step in the slow catch-up branch of onDraw.
     */
    private long lastStepTime;
    /**
     * One Rect is reused for every setBounds and clip in onDraw, so its value only holds right
     * after each set call.
     */
    private Rect clipBounds;
    /**
     * Starts at -1 so the first drawn value is reported, even when it is 0.
     */
    private int lastReportedProgress;
    /**
     * Stays -1 until the animator first ticks. At -1 the glow's right edge is at -leftPtr - 2 *
     * glowWidth, left of the view, so nothing shows.
     */
    private float animatedFraction;
    /**
     * Set once a finish callback has been queued or delivered, and cleared by each new target.
     */
    private boolean finishNotified = false;

    static {
        // what: 0 = finished, 1 = progress update, 2 = delayed finish after reaching the maximum
        progressHandler = new Handler() {
            public final void handleMessage(Message msg) {
                if (msg.what == 0) {
                    // Callback exceptions are swallowed so a failing listener cannot stop the
                    // shared handler.
                    try {
                        if (msg.obj instanceof ProgressListener) {
                            ((ProgressListener) msg.obj).onProgressFinished();
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 1) {
                    try {
                        if (msg.obj instanceof ProgressListener) {
                            ((ProgressListener) msg.obj).onProgressAt(msg.arg1);
                        }
                    } catch (Exception e) {
                    }
                } else if (msg.what == 2) {
                    // The delayed finish from setProgress carries the bar itself and reads its
                    // listener at delivery time. It reaches the listener only if no finish has
                    // been sent for the current target, which covers onDraw not having drawn the
                    // maximum within two seconds.
                    try {
                        if (msg.obj instanceof KProgressBar) {
                            KProgressBar progressBar = (KProgressBar) msg.obj;
                            if (progressBar.progressListener != null && !progressBar.finishNotified) {
                                progressBar.finishNotified = true;
                                progressBar.progressListener.onProgressFinished();
                                return;
                            }
                            return;
                        }
                        return;
                    } catch (Exception e2) {
                        return;
                    }
                } else {
                    return;
                }
            }
        };
    }

    public KProgressBar(Context context) {
        this(context, null);
    }

    public KProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KProgressBar(Context context, AttributeSet attrs, int defaultStyle) {
        super(context, attrs, defaultStyle);
        this.thumb = null;
        this.track = null;
        this.border = null;
        this.glow = null;
        this.animator = null;
        this.displayedProgress = 0;
        this.targetProgress = 0;
        this.maxProgress = 100;
        this.animate = false;
        this.progressListener = null;
        this.lastStepTime = 0;
        this.clipBounds = new Rect();
        this.lastReportedProgress = -1;
        this.animatedFraction = -1.0f;
        // The casts require each of these four drawables to be a nine-patch; any other type throws
        // ClassCastException here.
        this.thumb = (NinePatchDrawable) getResources().getDrawable(R.drawable.kprogress_thumb);
        this.track = (NinePatchDrawable) getResources().getDrawable(R.drawable.kprogress_track);
        this.border = (NinePatchDrawable) getResources().getDrawable(R.drawable.kprogress_border);
        this.glow = (NinePatchDrawable) getResources().getDrawable(R.drawable.kprogress_glow);
    }

    public final void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    protected void onDetachedFromWindow() {
        // Stops the repeating animator from invalidating a detached view. The next onDraw that
        // needs an animator creates a new one.
        stopAnimator();
        super.onDetachedFromWindow();
    }

    private void stopAnimator() {
        if (this.animator != null) {
            this.animator.removeAllListeners();
            this.animator.cancel();
            this.animator = null;
        }
    }

    public final void setProgress(int progress, boolean animate) {
        // Repeating the current target does nothing, so it neither clears finishNotified nor
        // queues another delayed finish.
        if (progress != this.targetProgress) {
            this.targetProgress = progress;
            this.animate = animate;
            this.finishNotified = false;
            // Each change to the maximum queues a check two seconds later. When several are
            // pending, finishNotified lets only the first one through to the listener.
            if (this.targetProgress == this.maxProgress) {
                Message msg = progressHandler.obtainMessage();
                msg.what = 2;
                msg.obj = this;
                progressHandler.sendMessageDelayed(msg, 2000);
            }
            // postInvalidate may be called off the UI thread; the next draw applies the new
            // target.
            postInvalidate();
        }
    }

    /**
     * Returns the target, not the value currently drawn.
     */
    public final int getProgress() {
        return this.targetProgress;
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without animate, or once the display has caught up or is ahead, it snaps to the target,
        // so a lower target also shows at once.
        if (this.displayedProgress < this.targetProgress && this.animate) {
            // When the target is 99 or 100 (with max 100), it advances by 2 per frame. It advances
            // by 1 when a step of 2 would pass the target.
            if (this.targetProgress >= this.maxProgress - 1) {
                if (this.displayedProgress + 2 <= this.targetProgress) {
                    this.displayedProgress += 2;
                } else {
                    this.displayedProgress++;
                }
            } else {
                // the further behind, the faster the displayed progress catches up
                long stepInterval = 500 / (this.targetProgress - this.displayedProgress);
                // With 50 units to go the interval is 10 ms, and with 2 to go it is 250 ms. The
                // divisor is positive because this branch needs displayed < target.
                long now = System.currentTimeMillis();
                if (now - this.lastStepTime > stepInterval) {
                    this.lastStepTime = now;
                    this.displayedProgress++;
                }
            }
        } else {
            this.displayedProgress = this.targetProgress;
        }
        // The animator runs only while there is a fill below the maximum to sweep. Its ticks are
        // also what redraw the view between catch-up steps.
        if (this.displayedProgress != this.maxProgress && this.targetProgress > 0) {
            if (this.animator == null) {
                this.animator = ValueAnimator.ofFloat(0.0f, 1.0f);
                this.animator.setDuration(2000L);
                this.animator.setInterpolator(new LinearInterpolator());
                // -1 repeats without end, so the 2000 ms linear cycle gives one glow sweep every
                // two seconds.
                this.animator.setRepeatCount(-1);
                this.animator.removeAllUpdateListeners();
                this.animator.addUpdateListener(this);
                this.animator.start();
            }
        } else {
            stopAnimator();
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The x of the fill edge: with width 300 and displayed 30, leftPtr is 90.
        int leftPtr = (this.displayedProgress * width) / this.maxProgress;
        canvas.save();
        if (this.displayedProgress < this.maxProgress) {
            this.clipBounds.set(0, 0, leftPtr, height);
            // The clip stays until restore, so the border, though bounded to the full width, is
            // only painted over the filled part.
            canvas.clipRect(this.clipBounds);
        } else {
            this.clipBounds.set(0, 0, width, height);
        }
        this.track.setBounds(this.clipBounds);
        this.track.draw(canvas);
        this.clipBounds.set(0, 0, width, height);
        this.border.setBounds(this.clipBounds);
        this.border.draw(canvas);
        canvas.restore();
        int tempPtr;
        if (this.displayedProgress < this.maxProgress) {
            canvas.save();
            int thumbWidth = this.thumb.getIntrinsicWidth();
            // Centres the thumb on the fill edge, one pixel further left: a 20-pixel thumb at
            // leftPtr 150 spans 139 to 159.
            tempPtr = (leftPtr - (thumbWidth / 2)) - 1;
            this.clipBounds.set(tempPtr, 0, thumbWidth + tempPtr, height);
            this.thumb.setBounds(this.clipBounds);
            this.thumb.draw(canvas);
            canvas.restore();
            canvas.save();
            this.clipBounds.set(0, 0, leftPtr, height);
            canvas.clipRect(this.clipBounds);
            // the glow sweeps across the filled part, driven by the animator
            int glowWidth = this.glow.getIntrinsicWidth();
            // glowLeft runs from -glowWidth at fraction 0 to leftPtr + glowWidth at fraction 1, so
            // the glow enters and leaves fully outside the clip. With leftPtr 150, glowWidth 40
            // and fraction 0.5 it spans 75 to 115.
            int glowLeft = ((int) (((float) ((leftPtr + glowWidth) + glowWidth)) * this.animatedFraction)) - glowWidth;
            this.clipBounds.set(glowLeft, 0, glowWidth + glowLeft, height);
            this.glow.setBounds(this.clipBounds);
            this.glow.draw(canvas);
            canvas.restore();
            // Progress is reported only for animated updates and only when the drawn value has
            // changed, posted 50 ms later instead of being called during the draw.
            if (this.progressListener != null && this.animate && this.lastReportedProgress != this.displayedProgress) {
                this.lastReportedProgress = this.displayedProgress;
                Message msg = progressHandler.obtainMessage(1);
                msg.obj = this.progressListener;
                msg.arg1 = this.lastReportedProgress;
                progressHandler.sendMessageDelayed(msg, 50);
                return;
            }
            return;
        }
        // Reached only once the display is at the maximum. The finish message is queued once each
        // time the target reaches the maximum.
        if (this.progressListener != null && !this.finishNotified && !progressHandler.hasMessages(0, this.progressListener)) {
            this.finishNotified = true;
            Message msg = progressHandler.obtainMessage(0);
            msg.obj = this.progressListener;
            progressHandler.sendMessageDelayed(msg, 50);
        }
    }

    public void onAnimationUpdate(ValueAnimator animation) {
        // Each tick redraws the bar, which both moves the glow and advances displayedProgress.
        this.animatedFraction = ((Float) animation.getAnimatedValue()).floatValue();
        invalidate();
    }
}
