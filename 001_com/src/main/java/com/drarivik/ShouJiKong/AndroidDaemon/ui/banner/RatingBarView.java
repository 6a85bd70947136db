/*
 * A View that draws five star bitmaps for a rating. setRating turns the rating into a full, half
 * or empty type for each slot and invalidates the view. onDraw draws the stars left to right from
 * starOffset, moving by each bitmap's width plus starGap. The bitmaps, gap, offset and paint are
 * static, so all instances share them; they are loaded from the application context when the class
 * is first initialized.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;

public class RatingBarView extends View {
	private final String tag = RatingBarView.class.getSimpleName();
	/**
	 * Array indexes match the type codes: 0 full, 1 half, 2 empty.
	 */
	private static Bitmap[] stars = new Bitmap[] {
			BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(), DrawableRes.star_full),
			BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(), DrawableRes.star_half),
			BitmapFactory.decodeResource(DaemonApplication.mContext.getResources(), DrawableRes.star_empty) };
	private static float starGap = DaemonApplication.mContext.getResources().getDimension(DimenRes.star_gap);
	private static float starOffset = DaemonApplication.mContext.getResources().getDimension(DimenRes.star_offset);
	private static Paint paint = null;

	private int[] starTypes = null;
	/**
	 * Drawn if onDraw runs before setRating is ever called.
	 */
	private float rating = 3.5f;
	private DrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public RatingBarView(Context context) {
		super(context);
	}

	public RatingBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RatingBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setRating(float rating) {
		this.rating = rating;
		updateStarTypes();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);

			if (paint == null) {
				initPaint();
			}

			if (starTypes == null) {
				updateStarTypes();
			}

			if (paint == null || starTypes == null) {
				return;
			}

			canvas.setDrawFilter(drawFilter);
			float x = starOffset;

			for (int type : starTypes) {
				// A missing or recycled bitmap is skipped without moving x forward.
				if (stars[type] != null && !stars[type].isRecycled()) {
					canvas.drawBitmap(stars[type], x, 0, paint);
					x += starGap + stars[type].getWidth();
				}
			}
		} catch (Exception ex) {
			// Any failure while drawing is logged and ends this draw.
			Logger.e(tag, ex.getLocalizedMessage());
		}
	}

	/**
	 * For each slot, a remaining rating of 0.8 or more gives a full star, more than about 0.2
	 * gives a half star, and anything else gives an empty one; then 1 is subtracted. For example,
	 * 3.6 gives full, full, full, half, empty, while 3.9 gives four full stars. Negative ratings
	 * give all empty stars, and ratings above 5 give all full.
	 */
	private void updateStarTypes() {
		if (starTypes == null) {
			// Allocated once and then overwritten on each update.
			starTypes = new int[5];
		}

		float rating = this.rating;
		for (int i = 0; i < starTypes.length; i++) {
			// 减0.2特殊处理（样式图设计举例：满分5星，分数为3.6时，应该显示3颗半星，分数为3.5应该显示3.5颗星）
			if (rating > 0.8 - 0.6) {
				if (rating >= 0.8) {
					starTypes[i] = 0; // 1.0
				} else {
					starTypes[i] = 1; // 0.5
				}
			} else {
				starTypes[i] = 2; // 0.0
			}
			rating -= 1;
		}
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	}
}
