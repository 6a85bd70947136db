/*
 * A simpler icon View than the badge variant: it draws a single bitmap in a centred square, falls
 * back to a shared default icon, and can add one badge background with a short text label. The two
 * bitmaps, the icon and badge rectangles and the Paint are static and shared, while boundsReady is
 * kept per instance. Content arrives through setUserBitmap, setIconResource, or applyImage, which
 * checks the image id. ownsUserBitmap records whether the current bitmap was decoded here and so
 * may be recycled here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

/**
 * 图标显示。
 *
 */
public class AppIconView extends View {
    private final String TAG = AppIconView.class.getSimpleName();

    private int imageId = 0;

    /**
     * Slot 0 is the default icon and slot 1 is the badge background; both are shared by every
     * instance.
     */
    private static Bitmap[] iconBitmaps = null;
    private static Rect iconBounds = null;
    private static Rect badgeBounds = null;
    private static Paint paint = null;
    /**
     * When true, onDraw draws the badge background and then the label.
     */
    private boolean showBadge = false;
    private Rect clipBounds = new Rect();
    private Rect textBounds = new Rect();
    /**
     * Kept per instance even though the rectangles are static, so each view recomputes the shared
     * bounds from its own clip on its first draw.
     */
    private boolean boundsReady = false;
    private String label = null;

    private DrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap userBitmap = null;
    /**
     * True only after setIconResource has decoded a bitmap; only such bitmaps are recycled, so
     * caller bitmaps and the shared default are never recycled here.
     */
    private boolean ownsUserBitmap = false;

    static {
        // Runs when the class loads and needs DaemonApplication.mContext to be set already.
        iconBitmaps = new Bitmap[2];
        iconBitmaps[0] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.iconViewDefaultIcon);
        iconBitmaps[1] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.iconViewBadgeBackground);
    }

    public AppIconView(final Context context) {
        super(context);
    }

    public AppIconView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            super.onDraw(canvas);

            if (iconBounds == null || !boundsReady) {
                clipBounds.setEmpty();
                boundsReady = canvas.getClipBounds(clipBounds);
                clipBounds.left = 0;
                clipBounds.top = 0;
                computeBounds(clipBounds);
            }

            if (paint == null) {
                initPaint();
            }

            if (iconBounds != null && paint != null) {
                canvas.setDrawFilter(drawFilter);
                Bitmap b = null;
                if (userBitmap != null) {
                    b = userBitmap;
                }
                if (b != null && !b.isRecycled()) {
                    canvas.drawBitmap(b, null, iconBounds, paint);
                } else {
                    // If no user bitmap is set, or it has been recycled, the shared default icon
                    // is drawn.
                    if (!iconBitmaps[0].isRecycled()) {
                        canvas.drawBitmap(iconBitmaps[0], null, iconBounds, paint);
                    }
                }
                if (showBadge) {
                    if (showBadge) {
                        if (iconBitmaps[1] != null && !iconBitmaps[1].isRecycled()) {
                            canvas.drawBitmap(iconBitmaps[1], null, badgeBounds, paint);
                        }

                        // The label is drawn after the background so the text sits on top of it.
                        drawLabel(canvas, badgeBounds);

                    }
                }

            }

        } catch (Exception exception) {
            Logger.error(TAG, "ondraw:" + exception.getLocalizedMessage());
        }
    }

    private void computeBounds(final Rect rect) {
        final int iconSize = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.iconViewIconSize);

        int width = (rect.width() - iconSize) / 2;
        int height = (rect.height() - iconSize) / 2;
        rect.inset(width, height);

        iconBounds = rect;

        final int badgeOffset = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.iconViewBadgeOffset);

        // The badge uses the background bitmap's own size and is centred on the icon's right edge,
        // raised by badgeOffset. For example, right 90, a 20x16 bitmap, top 10 and offset 4 give x
        // 80..100 and y 6..22.
        badgeBounds = new Rect(iconBounds.right - iconBitmaps[1].getWidth() / 2, iconBounds.top -
                badgeOffset, iconBounds.right + iconBitmaps[1].getWidth() / 2, iconBounds.top -
                badgeOffset + iconBitmaps[1].getHeight());
    }

    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);

        // The text colour comes from the view's own resources, while the size comes from the
        // application context.
        paint.setColor(getResources().getColor(ColorRes.iconViewTextColor));
        paint.setTextSize(DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.iconViewTextSize));
        paint.setTextAlign(Paint.Align.CENTER);
    }


    /**
     * The badgeBounds parameter shadows the static field of the same name. The baseline is placed
     * at the badge centre plus a fixed dimension offset, not a value derived from the text height.
     */
    private void drawLabel(Canvas canvas, Rect badgeBounds) {
        if (!TextUtils.isEmpty(label)) {
            // Longer labels are replaced by ".." in the field itself; for example, "123" becomes
            // ".." for every later draw.
            if (label.length() > 2) {
                label = "..";
            }

            textBounds.setEmpty();
            paint.getTextBounds(label, 0, label.length(), textBounds);

            int height = textBounds.bottom - textBounds.top;

            int offset = DaemonApplication.mContext.getResources().
                    getDimensionPixelOffset(DimenRes.iconViewTextOffset);
            canvas.drawText(label, badgeBounds.centerX(), badgeBounds.centerY() + offset, paint);
        }
    }

    public void setUserBitmap(Bitmap b) {
        // The caller keeps ownership of this bitmap, so it is marked as not owned and will never
        // be recycled by this view.
        userBitmap = b;
        ownsUserBitmap = false;
        invalidate();
    }

    public void setIconResource(int resId) {
        // The default id reuses the shared static bitmap instead of decoding a copy; it is marked
        // as not owned, so it is never recycled.
        if (DrawableRes.iconViewDefaultIcon == resId && !iconBitmaps[0].isRecycled()) {
            userBitmap = iconBitmaps[0];
            ownsUserBitmap = false;
        } else {
            // Only a bitmap this view decoded is recycled, and never the shared default.
            if (ownsUserBitmap && userBitmap != null && userBitmap != iconBitmaps[0] && !userBitmap.isRecycled()) {
                userBitmap.recycle();
                userBitmap = null;
            }
            if (DaemonApplication.mContext != null) {
                userBitmap = BitmapFactory.decodeResource(
                        DaemonApplication.mContext.getResources(), resId);
                // A failed decode leaves this false. If there is no context, userBitmap is left
                // unchanged.
                ownsUserBitmap = userBitmap != null;
            }
        }
        invalidate();

    }

    /**
     * Synchronized on the view. The CachedBitmap is handed to showOnIconView only when it is
     * non-null, not recycled and its id equals imageId; otherwise the call is only logged.
     */
    public synchronized void applyImage(int imageId, CachedBitmap bitmap, int imageSize) {
        if (bitmap != null) {
            if (this.imageId == imageId) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.debug(TAG, "set image success:" + imageId + "id:" + this.imageId);
                    bitmap.showOnIconView(this, imageSize);
                } else {
                    Logger.debug(TAG, "set image fail:" + imageId + "id:" + this.imageId);
                }
            } else {
                Logger.debug(TAG, "set image fail:" + imageId + "id:" + this.imageId);
            }
        }
    }


}
