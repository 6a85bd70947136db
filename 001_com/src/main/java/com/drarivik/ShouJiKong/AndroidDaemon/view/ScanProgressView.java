/*
 * Draws a progress arc that reveals an image. The arc is drawn into an alpha-only cache bitmap,
 * which is then painted with a shader made from the center image, so only the arc's pixels show
 * the image. Callers must call init. It waits for the first pre-draw with a positive measured
 * size, then decodes the image, creates the cache and computes the arc bounds; until then onDraw
 * draws nothing. setProgress maps 0 to 100 onto the span from minAngle to maxAngle and starts a
 * ProgressAnimation whose frames invalidate the view. onDraw adds only the new slice of arc to the
 * cache, and at 100 or above draws the whole image instead.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;

import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ViewLayerUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.BitmapOptionsHelper;

import java.util.Arrays;
import java.util.HashSet;

/**
 * Displays the suggested animation to the user, starting at a progress angle of
 * 90 degrees and ending at 450 degrees by default. You may override those
 * values to force a different sweep.
 */
public class ScanProgressView extends View {


	private boolean isSpecialDevice; // 是否为/显示器渲染异常的设备


    /**
     * Angles in degrees as Canvas.drawArc uses them, with 0 pointing right and angles growing
     * clockwise. The default 90 to 450 starts at the bottom and covers a full 360-degree turn.
     */
    private int minAngle = 90;
    private int maxAngle = 450;
    private final float initialProgress = 0;
    private float progress = initialProgress;

    private float animatedAngle = minAngle;

    final Paint bitmapPaint = new Paint();

    private ProgressAnimation animation = null;

    boolean initialized = false;
    boolean needsLocationOffset;

    private boolean animationDisabled = false;
    private boolean showArc = true;
    private boolean showBitmap = true;
    private boolean paused = false;

    Bitmap centerBitmap = null;

    int bitmapHeight = 0;
    int bitmapWidth = 0;

    int verticalPadding = 0;
    int horizontalPadding = 0;

    float strokeWidth = 0;
    float radiusOffset = 0;

    private ScanDelegate delegate = null;

    private final Matrix shaderMatrix = new Matrix();

    protected static final BitmapFactory.Options decodeOptions;
    static {
    	decodeOptions = new BitmapFactory.Options();
    	BitmapOptionsHelper.initOptions(decodeOptions);
    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			decodeOptions.inMutable = true;
		}
    }
    
	final Paint arcPaint = new Paint();

	final RectF arcBounds = new RectF();
	private final Rect sourceRect = new Rect();
	private final RectF destRect = new RectF();

	private float lastProgress = 0;

    private final boolean enabled = false;

	Bitmap cacheBitmap;
	Canvas cacheCanvas;
	private long startTime = -1;

	/**
	 * Device models matched against Build.MODEL in onAttachedToWindow. A match turns on a hardware
	 * layer and skips the screen-location offset in updateShader.
	 */
	private static HashSet<String> specialDevices = new HashSet<>(
			Arrays.asList("LG-E425g")
	);

	public ScanProgressView(final Context context,
                                   final AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setShowArc(boolean showArc) {
        this.showArc = showArc;
    }

    public void setShowBitmap(boolean showBitmap) {
        this.showBitmap = showBitmap;
    }
    
    /**
     * Rebuilds the shader after each layout, as onScroll does after each scroll, so the location
     * offset in updateShader follows the view's position on screen.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateShader();
        postInvalidate();
    }

    public void onScroll(ObservableScrollView view,
                         int l, int t, int oldl, int oldt) {
        updateShader();
        postInvalidate();
    }

    /**
     * The shader matrix is translated by the view's position on screen only when three things
     * hold: the API level is below Lollipop, the view was hardware accelerated at init, and the
     * model is not listed. Otherwise the matrix keeps its previous translation. The shader is a
     * new CLAMP BitmapShader over the center image, so edge pixels repeat past its bounds.
     */
    final void updateShader() {
        if (needsLocationOffset && !isSpecialDevice) {
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
				int[] location = new int[2] ;
				getLocationOnScreen(location);
				shaderMatrix.setTranslate(location[0], location[1]);
			}
        }
        if (centerBitmap != null) {
            Shader shader = new BitmapShader(
                    centerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(shaderMatrix);
            bitmapPaint.setShader(shader);
        }
    }

    
    public void setMinAngle(final int minimumAngle) {
        this.minAngle = minimumAngle;
    }

    public void setMaxAngle(final int maximumAngle) {
        this.maxAngle = maximumAngle;
    }

    /**
     * Returns a duration in milliseconds: 100 per progress point once the rise is at least 5,
     * capped at 800, and 200 otherwise. From 25 to 50 the rise is 25, giving 2500, which is capped
     * to 800. From 25 to 28 the result is 200, and any drop also gives 200.
     */
    private int computeDuration(float currentProgress, float targetProgress) {
        int duration = 200;
        float difference = targetProgress - currentProgress;
        if (difference >= 5) {
            duration = (int) (100 * difference);
        }
        if (duration >= 800) {
            duration = 800;
        }
        return duration;
    }

    public void setProgress(final float progress) {
        if (this.progress != progress) {
            float difference = progress - this.progress;
            if (difference != 0 && !animationDisabled) {
                // Both angles use the same mapping. With the defaults, going from 25 to 50 gives
                // 90 + 360*25/100 = 180 and 90 + 360*50/100 = 270.
                float currentAngle = minAngle
                        + (((maxAngle - minAngle) * this.progress) / 100);
                animatedAngle = minAngle
                        + (((maxAngle - minAngle) * progress) / 100);
                animation = new ProgressAnimation(
                        this, currentAngle, animatedAngle,
                        computeDuration(this.progress, progress));
                animation.setInterpolator(new LinearInterpolator());
                super.startAnimation(animation);
                animation.setAnimationListener(
                        new ProgressAnimationListener(this, progress));
            } else {
                // Progress already differs from the stored value at this point, so this branch is
                // reached only when animation is disabled.
                postInvalidate();
            }
            // The new value is stored right away, so onDraw sees it on the next redraw and draws
            // the arc straight to the target. The animation's frames only pace the redraws.
            this.progress = progress;
        }
    }

    public float getProgress() {
        return progress;
    }

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		try {
			// Build.MODEL is compared exactly, so case and spelling must match the listed entries.
			final String deviceName = Build.MODEL;
			isSpecialDevice = specialDevices.contains(deviceName);
			if(isSpecialDevice) {
				ViewLayerUtils.enableHardwareLayer(this);
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Calls after initialization do nothing. Calls before the first successful pre-draw each add
	 * another listener, but every listener checks initialized, so the setup runs once.
	 */
	public void init() {
	    if (!initialized) {
	        strokeWidth = getContext().getResources().getDimension(DimenRes.scan_arc_stroke_width);
	        radiusOffset = getContext().getResources().getDimension(DimenRes.scan_arc_radius_offset);

	        bitmapPaint.setAntiAlias(true);
	        bitmapPaint.setDither(false);

	        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    // The listener stays registered and returns true so drawing proceeds. It does
                    // its work only on the first pass where the size left after padding is
                    // positive, and skips passes while the view is still unmeasured.
                    if (!initialized) {
                        bitmapHeight = getMeasuredHeight();
                        bitmapWidth = getMeasuredWidth();
                        bitmapWidth = bitmapWidth - horizontalPadding;
                        bitmapHeight = bitmapHeight - verticalPadding;
                        if (bitmapHeight > 0 && bitmapWidth > 0) {
                            centerBitmap = decodeScaledBitmap(DrawableRes.scan_progress_center, bitmapWidth, bitmapHeight);
                            // Hardware acceleration is sampled once here, and this decides whether
                            // updateShader applies the location offset.
                            needsLocationOffset = ViewLayerUtils.isViewHardwareAccelerated(ScanProgressView.this);
                            updateShader();
                            bitmapPaint.setAntiAlias(false);
                            // arc
                            cacheBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ALPHA_8);
                            cacheCanvas = new Canvas(cacheBitmap);

                            arcPaint.setAntiAlias(true);
                            arcPaint.setStrokeWidth(strokeWidth);
                            arcPaint.setColor(0xffffffff);
                            arcPaint.setStyle(Paint.Style.STROKE);
                            arcPaint.setStrokeCap(Paint.Cap.ROUND);

                            initialized = true;
                            // The arc is inset from the cache's left and right edges by
                            // radiusOffset, and its center is shifted down. For a width of 200,
                            // radiusOffset 10 and a center offset of 5: halfWidth is 100, radius
                            // 90, centerY 105, and the bounds are 10, 15, 190, 195.
                            float halfWidth = bitmapWidth / 2.0f;
                            float radius = halfWidth - radiusOffset;
                            float centerY = halfWidth + radiusOffset - getContext().getResources().getDimension(DimenRes.scan_arc_center_offset);
                            arcBounds.left = halfWidth - radius;
                            arcBounds.top = centerY - radius;
                            arcBounds.right = halfWidth + radius;
                            arcBounds.bottom = centerY + radius;
                        }
                    }
                    return true;
                }
            });
	    }
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
        if (!initialized || paused) {
            return;
        }

        // At 100 or more the arc cache is bypassed, and the whole center image is drawn centered
        // without the shader paint.
        if (progress >= 100) {
            if(centerBitmap != null && !centerBitmap.isRecycled()) {
            	final float left = canvas.getWidth() / 2.0f - centerBitmap.getWidth() / 2.0f;
				final float top = canvas.getHeight() / 2.0f - centerBitmap.getHeight() / 2.0f;
				canvas.drawBitmap(centerBitmap, left, top, null);
			}
        } else {
            // draw arc on cache bitmap
            if (progress != lastProgress) {
                // Drawing starts one progress point before the last drawn value, so the new slice
                // overlaps the old one. From 40 to 50, lp is 39, startAt is 360*39/100 = 140.4 and
                // sweep is 360*11/100 = 39.6, so with the default angles the slice is drawn from
                // 230.4 degrees.
                float lp = lastProgress - 1;
                // A return to 0 clears the cache and leaves a zero sweep, so the arc disappears.
                // On one device name the clear is done with drawColor and a CLEAR transfer mode on
                // the arc paint instead.
                if (0 == progress) { // reset arc to zero
                    lp = lastProgress = 0;
                    if (Build.DEVICE.equals("S960")) {
                        cacheCanvas.drawColor(0);
                        arcPaint.setXfermode(new PorterDuffXfermode(
                                PorterDuff.Mode.CLEAR));
                    } else {
                        cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                    }
                }
                float sweep = (maxAngle - minAngle) * (progress - lp) / 100;
                float startAt = (maxAngle - minAngle) * lp / 100;
                // if shrink angle
                if (progress < lastProgress && 0 != progress) {
                    startAt = 0;
                    sweep = progress * (maxAngle - minAngle) / 100;
                    cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
                }
                cacheCanvas.drawArc(arcBounds, startAt + minAngle, sweep, false, arcPaint);
                // Resets the arc paint's transfer mode, undoing any CLEAR set in the reset branch,
                // before the next slice is drawn.
                arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                if (Build.DEVICE.equals("S960")) {
                    arcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                }
                lastProgress = progress;
            }

            // draw cache bitmap to canvas
            sourceRect.right = cacheBitmap.getWidth();
            sourceRect.bottom = cacheBitmap.getHeight();
            // The cache is placed centered in the canvas at its own size.
            destRect.left = canvas.getWidth() / 2.0f - bitmapWidth / 2.0f;
            destRect.top = canvas.getHeight() / 2.0f - bitmapHeight / 2.0f;
            destRect.right = canvas.getWidth() / 2.0f + bitmapWidth / 2.0f;
            destRect.bottom = canvas.getHeight() / 2.0f + bitmapHeight / 2.0f;
            // bitmapPaint carries the center-image shader, so the alpha-only cache shows the image
            // only where the arc was drawn.
            canvas.drawBitmap(cacheBitmap, destRect.left, destRect.top, bitmapPaint);
        }
    }

    public void setAnimationDisabled(boolean disabled) {
        animationDisabled = disabled;
    }

    /**
     * Decodes the resource at its native size and rescales it to exactly width by height when the
     * size differs, recycling the original. Returns null if decoding fails, and the decoded bitmap
     * unchanged if the size already matches.
     */
    final Bitmap decodeScaledBitmap(int resId, int width, int height) {
        Bitmap src = BitmapFactory.decodeResource(getResources(), resId);
        if (src != null
                && (src.getWidth() != width
                        || src.getHeight() != height)) {
            Bitmap dst = Bitmap.createScaledBitmap(src, width, height, false);
            src.recycle();
            return dst;
        } else {
            return src;
        }
    }

}
