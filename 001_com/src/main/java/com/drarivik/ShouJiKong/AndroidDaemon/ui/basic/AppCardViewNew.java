/*
 * Draws one app icon into a square centred in the view. The icon comes from a bitmap set directly,
 * one decoded from a resource, or one delivered by CachedBitmap.showOnCardView when the card id
 * still matches. Thirteen resource bitmaps are decoded once into a static array when the class
 * loads, and slot 7 is the fallback whenever the view has no usable bitmap. The image and corner
 * rectangles, the text size and the paint are static too. The first view to draw lays them out for
 * every instance, and later views reuse them until the shared rect stops being square.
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
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;

public class AppCardViewNew extends View {

    /**
     * Compared with the id passed to applyImage, so an image arriving for a card this view no
     * longer shows is dropped.
     */
    private int cardId = 0;
    private int pendingIndex = -1;
    private Bitmap mCurrentBitmap = null;
    /**
     * Filled in declaration order by the static block; index 7 holds the default app icon because
     * it is the eighth decode.
     */
    private static Bitmap[] iconBitmaps = null;
    private static Rect imageRect = null;
    private static Rect cornerRect = null;
    private static Rect secondaryCornerRect = null;
    private static Paint textPaint = null;
    private static int textSize;
    private Rect initialBounds = null;
    private Rect clipBounds = new Rect();
    private Rect scratchRect = new Rect();
    private boolean requested = false;
    private boolean drawDisabled = false;
    /**
     * True only while mCurrentBitmap was decoded by this view in setImageResource, the only case
     * in which it may be recycled here; shared slot 7 and bitmaps handed in by setCurrentBitmap
     * are never recycled by this view.
     */
    private boolean ownsBitmap = false;
    /**
     * Static, so a failed getClipBounds in one view makes the next draw of any view redo the
     * layout.
     */
    private static boolean boundsReady = false;
    private String tag = null;

    /**
     * Clears no flags and adds anti-aliasing and bitmap filtering, so the icon stays smooth when
     * scaled into imageRect.
     */
    private DrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

    static {
        // Needs DaemonApplication.mContext to be set before the class is first loaded; the ++index
        // chain places the last of the thirteen decodes at index 12.
        int index = 0;
        iconBitmaps = new Bitmap[13];
        iconBitmaps[index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_0);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_1);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_2);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_3);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_4);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_5);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_6);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
        		DrawableRes.default_app_icon);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
        		DrawableRes.app_card_bitmap_8);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_9);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_10);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_11);
        iconBitmaps[++index] = BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(),
                DrawableRes.app_card_bitmap_12);
    }

    public AppCardViewNew(Context context) {
        super(context);
    }

    public AppCardViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCardViewNew(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onDraw(Canvas canvas) {
        Bitmap bmp = null;

        try {
            super.onDraw(canvas);

            // Layout is redone while nothing has been laid out, while the shared rect is not
            // square, or while the last clip query gave an empty result.
            if (null == imageRect || imageRect.width() != imageRect.height()
                    || !boundsReady) {
                clipBounds.setEmpty();
                // getClipBounds returns false for an empty clip, which keeps boundsReady false and
                // forces another layout on the next draw.
                boundsReady = canvas.getClipBounds(clipBounds);

                // The clip may be offset within the canvas; moving its origin to zero keeps the
                // layout in view coordinates.
                clipBounds.left = 0;
                clipBounds.top = 0;
                // Kept per view and copied, so it holds the first clip this view saw while
                // clipBounds keeps changing.
                if (null == initialBounds) {
                    initialBounds = new Rect(clipBounds);
                }

                layoutRects(clipBounds);
            }

            // Runs after the layout step because initPaint reads the static textSize that
            // layoutRects sets.
            if (null == textPaint) {
                initPaint();
            }

            // Either can still be null if the layout call threw on an earlier frame, and then
            // nothing is drawn.
            if (null == imageRect || null == textPaint) {
                return;
            }

            canvas.setDrawFilter(drawFilter);

            if (null != mCurrentBitmap) {
                bmp = mCurrentBitmap;
            }

            if (bmp != null && !bmp.isRecycled()) {
                canvas.drawBitmap(bmp, null, imageRect, textPaint);
            } else {
                // Fallback when no bitmap is set or it was recycled elsewhere; the recycled check
                // keeps drawBitmap from failing on a released bitmap.
                if (!iconBitmaps[7].isRecycled()) {
                    canvas.drawBitmap(iconBitmaps[7], null, imageRect,
                            textPaint);
                }
            }
        } catch (Exception e) {
            Logger.e("AppCardViewNew", e.getLocalizedMessage());
        }
    }

    public int getCardId() {
        return cardId;
    }

    public void setCardId(int id) {
        cardId = id;
    }

    /**
     * Synchronized so a callback thread and the UI thread check cardId one at a time; a null
     * cbitmap is ignored without logging.
     */
    public synchronized void applyImage(int id, CachedBitmap cbitmap, int number){
    	if (cbitmap != null) {
            if (cardId == id) {
                if (cbitmap != null && !cbitmap.isRecycled()) {
                    Logger.debug("AppCardViewNew", "set image success:" + id
                            + "id:" + cardId);
                    cbitmap.showOnCardView(this, number);
                } else {
                    Logger.debug("AppCardViewNew", "set image fail:" + id
                            + "id:" + cardId);
                }
            } else {
                Logger.debug("AppCardViewNew", "set image fail:" + id
                        + "id:" + cardId);
            }
        }
    }

    public Bitmap getCurrentBitmap() {
        return mCurrentBitmap != null ? mCurrentBitmap : null;
    }

    public void setImageResource(int redId) {

        // The default icon reuses the shared decoded bitmap instead of decoding it again. Any
        // other id recycles the bitmap this view decoded itself, so callers must not keep using it. If there
        // is no context, the view is left with no bitmap and draws the default.
        if (DrawableRes.default_app_icon == redId && !iconBitmaps[7].isRecycled()) {
            mCurrentBitmap = iconBitmaps[7];
            ownsBitmap = false;
        } else {
            if (ownsBitmap && mCurrentBitmap != null && !mCurrentBitmap.isRecycled()) {
                mCurrentBitmap.recycle();
                mCurrentBitmap = null;
            }

            if (DaemonApplication.mContext != null) {

                mCurrentBitmap = BitmapFactory.decodeResource(DaemonApplication.mContext
                        .getResources(), redId);
                ownsBitmap = mCurrentBitmap != null;
            }
        }
        invalidate();
    }
    
    

    /**
     * Marks the bitmap as not owned, so a later setImageResource replaces it without recycling it.
     */
    public void setCurrentBitmap(Bitmap mCurrentBitmap) {
		this.mCurrentBitmap = mCurrentBitmap;
		this.ownsBitmap = false;
		invalidate();
	}

	/**
	 * Insets by the same border on both axes, computed from the width. A 100 x 100 clip with a 60
	 * px image size gives a border of 20 and an imageRect of (20, 20, 80, 80). A 100 x 120 clip
	 * gives a 60 x 80 rect, which onDraw treats as not ready.
	 */
	private void layoutRects(Rect bounds) {
        int imageSize = DaemonApplication.mContext.getResources()
                .getDimensionPixelOffset(DimenRes.app_card_image_size);
        int cornerSize = DaemonApplication.mContext.getResources()
                .getDimensionPixelOffset(DimenRes.app_card_corner_size);
        textSize = DaemonApplication.mContext.getResources()
                .getDimensionPixelOffset(DimenRes.app_card_text_size);
        int border = (bounds.width() - imageSize) / 2;
        bounds.inset(border, border);

        // Keeps a reference to the passed rect, not a copy, so imageRect is the same object as the
        // drawing view's clipBounds.
        imageRect = bounds;

        int distanceToTop = DaemonApplication.mContext.getResources()
                .getDimensionPixelOffset(DimenRes.app_card_corner_offset);
        // A square of cornerSize whose top-right corner sits the offset outside the image's
        // top-right corner. With right 80, top 20, offset 5 and size 16 it is (69, 15, 85, 31).
        cornerRect = new Rect(imageRect.right + distanceToTop - cornerSize,
                imageRect.top - distanceToTop,
                imageRect.right + distanceToTop,
                imageRect.top - distanceToTop + cornerSize);

        int secondaryDistanceToTop = DaemonApplication.mContext.getResources()
                .getDimensionPixelOffset(DimenRes.app_card_secondary_corner_offset);
        int secondaryCornerSize = DaemonApplication.mContext.getResources()
                .getDimensionPixelOffset(DimenRes.app_card_secondary_corner_size);
        // Built the same way as cornerRect, using its own offset and size dimensions.
        secondaryCornerRect = new Rect(imageRect.right + secondaryDistanceToTop
                - secondaryCornerSize, imageRect.top - secondaryDistanceToTop,
                imageRect.right + secondaryDistanceToTop, imageRect.top
                        - secondaryDistanceToTop + secondaryCornerSize);
    }

    private void initPaint() {
        // Also passed as the paint for every drawBitmap call in onDraw, so its flags apply to the
        // icon too.
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(AppCardViewNew.textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Setting a new index also clears both the requested and drawDisabled flags.
     */
    public void setPendingIndex(int pendingIndex) {
        this.pendingIndex = pendingIndex;
        this.requested = false;
        this.drawDisabled = false;
    }

    public void setDrawDisabled(boolean drawDisabled) {
        this.drawDisabled = drawDisabled;
    }
}
