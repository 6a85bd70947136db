/*
 * Places every child except the last in left-aligned rows with 9 dp gaps, and puts the last child
 * at the right edge below four rows. Children are measured at their natural size. onLayout starts
 * a new row after four items, or when an item would pass the group's width.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;

public class SearchViewGroup extends ViewGroup {
	
	private int extraCount = 0;
	private int layoutCount = 0;
	private Context context;
	
	public SearchViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Logger.debug("SearchViewGroup", "widthMeasureSpec = "+widthMeasureSpec + " heightMeasureSpec = "+heightMeasureSpec);
		int count = getChildCount();
		for(int i=0;i<count;i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int width = 0;
		int height = 0;
		int row = 0;
		int col = 0;
		// Limits both items per row and number of rows. Children beyond the fourth row are not
		// laid out, and layoutCount counts only those that were.
		int itemNum = 4;
		int left = 0;
		int top = 0;
		int right = 0;
		int bottom = 0;
		if(count>1)
			layoutCount = 0;
		for(int i=0;i<count-1;i++) {
			View child = getChildAt(i);
			width = child.getMeasuredWidth();
			height = child.getMeasuredHeight();
			if(i==0) {
				right = right + width + UiUtil.dpToPx(context, 9);
			} else {
				right = right + UiUtil.dpToPx(context, 2) + width + UiUtil.dpToPx(context, 9);
			}
			// Example at one pixel per dp with height 30: row 1 gives bottom 0 + 39 + 39 = 78, so
			// the child spans 48 to 78.
			bottom = top + row * (height + UiUtil.dpToPx(context, 9)) + height + UiUtil.dpToPx(context, 9);
			
			if(col == itemNum || right > r - l) {
				left = 0;
				row++;
				col = 0;
				right = left + width + UiUtil.dpToPx(context, 9);
				bottom = top + row * (height + UiUtil.dpToPx(context, 9)) + height + UiUtil.dpToPx(context, 9);
			}
			if(row < itemNum) {
				child.layout(right-width, bottom-height, right, bottom);
				layoutCount++;
			}
			col++;
		}
		if(count>1) {
			View child = getChildAt(count-1);
			// Uses the screen width rather than the group's, and the height of the last row item
			// for the four rows above.
			right = UiUtil.getScreenWidth() - UiUtil.dpToPx(context, 10);
			bottom = top + 4 * (height + UiUtil.dpToPx(context, 9)) + UiUtil.dpToPx(context, 9) + child.getMeasuredHeight();
			child.layout(right-child.getMeasuredWidth(), bottom-child.getMeasuredHeight(), right, bottom);
		}
	}
	
	@Override
	public void addView(View child) {
		super.addView(child);
	}
	
}
