/*
 * A custom View that draws an app icon scaled into a centred square, and can overlay one of ten
 * corner badges, a label badge with up to two characters of text, or a small mark. The badge,
 * label-background and default-icon bitmaps are decoded once when the class loads and are shared
 * by every instance, as are the icon, badge and mark rectangles and the Paint, which the first
 * draw computes from the canvas clip bounds and dimension resources. Icon content comes from
 * setUserBitmap, setIconResource, or applyImage, which only passes a CachedBitmap on when its id
 * matches the one last given to setImageId. onDraw draws the user bitmap first, then the resource
 * bitmap, then the shared default icon.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

/**
 * 图标显示。
 *
 */
public class AppIconImageViewNew extends View {
    private final String TAG = AppIconImageViewNew.class.getSimpleName();

    /**
     * Id of the image this view currently expects; applyImage ignores results for other ids, so a
     * view reset to id 5 drops a late bitmap meant for id 3.
     */
    private int imageId = 0;

    /**
     * Fixed slots: 0-5 hold badge types 1-6, 6 is the background shared by the label badge and the
     * mark, 7 is the default icon, and 8-11 hold badge types 7-10.
     */
    private static Bitmap[] iconBitmaps = null;
    /**
     * Written by computeBounds and read by initPaint, so bounds must be computed before the Paint
     * is built; onDraw keeps that order.
     */
    private static int textSize;
    private static Rect iconBounds = null;
    private static Rect badgeBounds = null;
    private static Rect markBounds = null;

    private static Paint paint = null;
    /**
     * Static result of the last getClipBounds call; while it is false, every draw recomputes the
     * shared rectangles.
     */
    private static boolean boundsReady = false;

    /**
     * Values 1 to 10 pick a badge bitmap in onDraw; -1 and any other value draw no badge.
     */
    private int badgeType = -1;

    private Bitmap userBitmap = null;

    /**
     * Decoded and owned by this view, so it is recycled when replaced; userBitmap takes precedence
     * over it when both are set.
     */
    private Bitmap resourceBitmap = null;

    /**
     * When both flags are set, onDraw draws the label and skips the mark.
     */
    private boolean hasLabel = false;
    private boolean hasMark = false;
    /**
     * onDraw overwrites this field with "..." once it is longer than two characters.
     */
    private String label = null;

    /**
     * computeBounds stores this very object as the static iconBounds, so a later recompute through
     * this instance changes the shared rectangle in place.
     */
    private Rect clipBounds = new Rect();
    private Rect textBounds = new Rect();

    /**
     * Applied to the canvas before drawing, this adds anti-aliasing and bitmap filtering so scaled
     * icons look smooth.
     */
    private DrawFilter drawFilter =
            new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);


    static {
        // Runs when the class loads, so DaemonApplication.mContext must already be set by then;
        // the slot order must match the indices used in onDraw.
        iconBitmaps = new Bitmap[12];


        iconBitmaps[0] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType1);
        iconBitmaps[1] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType2);
        iconBitmaps[2] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType3);
        iconBitmaps[3] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType4);
        iconBitmaps[4] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType5);
        iconBitmaps[5] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType6);
        iconBitmaps[6] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.labelBadgeBackground);
        iconBitmaps[7] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.defaultIcon);
        iconBitmaps[8] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType7);
        iconBitmaps[9] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType8);
        iconBitmaps[10] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType9);
        iconBitmaps[11] = BitmapFactory.decodeResource(
                DaemonApplication.mContext.getResources(), DrawableRes.badgeType10);


    }

    public AppIconImageViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AppIconImageViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppIconImageViewNew(Context context) {
        super(context);
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * Synchronized on the view. The CachedBitmap is handed to showOnIconImageView only when it is
     * non-null, not recycled and its id matches imageId; every other case is logged and changes
     * nothing.
     */
    public synchronized void applyImage(int imageId, CachedBitmap bitmap, int imageSize) {
        if (bitmap != null) {
            if (this.imageId == imageId) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    Logger.debug(TAG, "set image success:" + imageId + "id:" + this.imageId);
                    bitmap.showOnIconImageView(this, imageSize);
                } else {
                    Logger.debug(TAG, "set image fail:" + imageId + "id:" + this.imageId);
                }
            } else {
                Logger.debug(TAG, "set image fail:" + imageId + "id:" + this.imageId);
            }
        }
    }

    /**
     * 根据角标类型设置角标类型
     *
     * @param badgeType
     */
    public void setBadgeType(int badgeType) {
        // Choosing a badge type clears the label and mark flags. No invalidate is called, so the
        // change appears on the next redraw.
        this.badgeType = badgeType;
        hasLabel = false;
        hasMark = false;
    }


    @Override
    protected void onDraw(final Canvas canvas) {
        try {
            super.onDraw(canvas);

            // The rectangles are static, so whichever instance draws first sizes them for all
            // instances. They are recomputed when unset, when not square, or after a failed clip
            // query.
            if (iconBounds == null || iconBounds.width() != iconBounds.height() || !boundsReady) {
                clipBounds.setEmpty();
                boundsReady = canvas.getClipBounds(clipBounds);
                // Left and top are forced to 0, so the rectangle runs from the view origin to the
                // clip's right and bottom edges before it is centred.
                clipBounds.left = 0;
                clipBounds.top = 0;
                computeBounds(clipBounds);
            }

            // This check comes after computeBounds, so textSize already holds the dimension value
            // when the Paint is created.
            if (paint == null) {
                initPaint();
            }

            if (iconBounds != null && paint != null) {
                canvas.setDrawFilter(drawFilter);

                Bitmap b = null;

                if (userBitmap != null) {
                    b = userBitmap;
                } else if (resourceBitmap != null) {
                    b = resourceBitmap;
                }


                // If neither bitmap is set, or the chosen one has been recycled, the shared
                // default icon is drawn in its place.
                if (b != null && !b.isRecycled()) {
                    canvas.drawBitmap(b, null, iconBounds, paint);
                } else {
                    if (!iconBitmaps[7].isRecycled()) {
                        canvas.drawBitmap(iconBitmaps[7], null, iconBounds, paint);
                    }
                }

                if (badgeType > 0 || hasLabel || hasMark) {
                    switch (badgeType) {
                        case 1:
                            if (iconBitmaps[0] != null && !iconBitmaps[0].isRecycled()) {
                                // Badges are drawn at their native size at the view's top-left
                                // corner, not placed relative to iconBounds.
                                canvas.drawBitmap(iconBitmaps[0], 0, 0, paint);
                            }
                            break;
                        case 2:
                            if (iconBitmaps[1] != null && !iconBitmaps[1].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[1], 0, 0, paint);
                            }
                            break;
                        case 3:
                            if (iconBitmaps[2] != null && !iconBitmaps[2].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[2], 0, 0, paint);
                            }
                            break;
                        case 4:
                            if (iconBitmaps[3] != null && !iconBitmaps[3].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[3], 0, 0, paint);
                            }
                            break;
                        case 5:
                            if (iconBitmaps[4] != null && !iconBitmaps[4].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[4], 0, 0, paint);
                            }
                            break;
                        case 6:
                            if (iconBitmaps[5] != null && !iconBitmaps[5].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[5], 0, 0, paint);
                            }
                            break;
                        case 7:
                            if (iconBitmaps[8] != null && !iconBitmaps[8].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[8], 0, 0, paint);
                            }
                            break;
                        case 8:
                            if (iconBitmaps[9] != null && !iconBitmaps[9].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[9], 0, 0, paint);
                            }
                            break;
                        case 9:
                            if (iconBitmaps[10] != null && !iconBitmaps[10].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[10], 0, 0, paint);
                            }
                            break;
                        case 10:
                            if (iconBitmaps[11] != null && !iconBitmaps[11].isRecycled()) {
                                canvas.drawBitmap(iconBitmaps[11], 0, 0, paint);
                            }
                            break;
                        default:
                            // do nothing
                            break;
                    }

                    // The label and the mark share the slot-6 background but use different
                    // rectangles: badgeBounds or markBounds.
                    if (hasLabel) {
                        if (iconBitmaps[6] != null && !iconBitmaps[6].isRecycled()) {
                            canvas.drawBitmap(iconBitmaps[6], null, badgeBounds, paint);
                        }
                        if (!TextUtils.isEmpty(label)) {
                            // Labels of one or two characters are kept; "123" becomes "..." and
                            // stays that way, because the field itself is replaced.
                            if (label.length() > 2) {
                                label = "...";
                            }
                            textBounds.setEmpty();
                            paint.getTextBounds(label, 0, label.length(), textBounds);

                            int height = textBounds.bottom - textBounds.top;

                            // Align.CENTER centres the text on badgeBounds.centerX(). Adding half
                            // the text height lowers the baseline so the glyphs sit around the
                            // centre; for example, centerY 20 with text height 10 gives a baseline
                            // of 25.
                            canvas.drawText(label, badgeBounds.centerX(), badgeBounds.centerY() + height / 2, paint);
                        }
                    } else if (hasMark) {
                        if (iconBitmaps[6] != null && !iconBitmaps[6].isRecycled()) {
                            canvas.drawBitmap(iconBitmaps[6], null, markBounds, paint);
                        }
                    }
                }

            }
        } catch (Exception exception) {
            // Any failure while drawing is only logged, so that frame may be left partly drawn.
            Logger.error(TAG, exception.getLocalizedMessage());
        }
    }

    /**
     * 设置用户图标
     *
     * @param b
     */
    public void setUserBitmap(Bitmap b) {
        // The resource bitmap belongs to this view, so it is recycled here. The caller's bitmap is
        // only stored and is never recycled by this class.
        if (resourceBitmap != null && !resourceBitmap.isRecycled()) {
            resourceBitmap.recycle();
        }
        resourceBitmap = null;
        userBitmap = b;
        invalidate();
    }

    /**
     * Uses the same precedence as onDraw but returns null rather than the default icon when
     * nothing is set.
     */
    public Bitmap getBitmap() {
        if (userBitmap != null) {
            return userBitmap;
        }
        if (resourceBitmap != null) {
            return resourceBitmap;
        }
        return null;
    }

    public void setIconResource(int resId) {
        // For the default icon id, resourceBitmap is cleared, so onDraw falls back to the shared
        // static default instead of decoding another copy.
        if (DrawableRes.defaultIcon != resId) {
            if (resourceBitmap != null && !resourceBitmap.isRecycled()) {
                resourceBitmap.recycle();
                resourceBitmap = null;
            }
            // Without an application context, resourceBitmap stays null and the default icon is
            // drawn.
            if (DaemonApplication.mContext != null) {
                resourceBitmap = BitmapFactory.decodeResource(
                        DaemonApplication.mContext.getResources(), resId);
            }
        } else {
            resourceBitmap = null;
        }
        // Clearing the user bitmap lets the resource bitmap take effect, because onDraw prefers
        // userBitmap.
        userBitmap = null;
        invalidate();
    }

    private void computeBounds(Rect rect) {
        //图标的边长
        int scale = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.iconSize);
        //角标的直径
        int size = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.labelBadgeSize);


        textSize = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.labelTextSize);

        // Each axis is inset by its own offset, e.g. width 100 and iconSize 80 give offset 10
        // and a rect of 10..90, so the rect is a square of side iconSize.
        int offset = (rect.width() - scale) / 2;
        // Integer division can leave the side one pixel larger than iconSize; for example, width
        // 101 and iconSize 80 give offset 10 and a rect of 10..91.
        rect.inset(offset, (rect.height() - scale) / 2);

        iconBounds = rect;

        int width = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.labelBadgeOffset);

        // The badge is a square of side labelBadgeSize whose top-right corner sits
        // labelBadgeOffset beyond the icon's top-right corner. For example, icon 10..90, offset 4
        // and size 20 give a rect with left 74, top 6, right 94 and bottom 26.
        badgeBounds = new Rect(iconBounds.right + width - size, iconBounds.top - width,
                iconBounds.right + width, iconBounds.top - width + size);

        int markWidth = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.markOffset);
        int markSize = DaemonApplication.mContext.getResources().
                getDimensionPixelOffset(DimenRes.markSize);

        // The mark uses the same corner placement as the badge, with its own offset and size
        // resources.
        markBounds = new Rect(iconBounds.right + markWidth - markSize, iconBounds.top - markWidth,
                iconBounds.right + markWidth, iconBounds.top - markWidth + markSize);
    }

    private void initPaint() {
        // One shared Paint draws both bitmaps and label text: white, centred, at the textSize
        // computed with the bounds.
        paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(textSize);
        paint.setTextAlign(Paint.Align.CENTER);
    }


}
