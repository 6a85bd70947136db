/*
 * Draws a row of equal-width tab titles read from a bound ViewPager's adapter, with a coloured
 * underline that slides between cells as the pager scrolls, and switches pages when a cell is
 * tapped. setViewPager must be called first, because onDraw and onTouchEvent do nothing until a
 * pager is bound. Binding registers this view as the pager's page-change listener. The scroll
 * callbacks update the page index and offset that place the underline, and every callback is then
 * forwarded to an optional listener set with setOnPageChangeListener.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.drarivik.transfer.DimenRes;
import com.drarivik.transfer.ColorRes;

public class TopTabIndicator extends View implements ViewPager.OnPageChangeListener{

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	
	/**
	 * Fraction of the way from mScrollingToPage toward the next page, as last reported by
	 * onPageScrolled.
	 */
	private float mPageOffset;
	/**
	 * Page index the underline starts from; both the scroll callback and setCurrentItem set it.
	 */
	private int mScrollingToPage;
	
	protected int mTextColor;
	protected float mTextSize;
	
	protected int mUnderlineHeight;
	protected int mUnderlineColor;
	
	public TopTabIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// In edit mode the colours and sizes are never read and stay zero.
		if(isInEditMode()){
			return;
		}
		
		final Resources res = getResources();
		mTextColor = res.getColor(ColorRes.tabText);
		mTextSize = res.getDimension(DimenRes.textSize);
		mUnderlineColor = res.getColor(ColorRes.highlight);
		mUnderlineHeight = res.getDimensionPixelSize(DimenRes.underlineHeight);
	}

	public TopTabIndicator(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if(mViewPager == null){
			return;
		}
		
		final int count = mViewPager.getAdapter().getCount();
		if(count == 0){
			return;
		}
		
		Rect area = new Rect();
		area.left = getPaddingLeft();
		area.right = this.getWidth() - getPaddingRight();
		area.top = getPaddingTop();
		area.bottom = this.getHeight() - getPaddingBottom();
		
		// This is integer division. With a content width of 301 and 3 pages, each cell is 100 wide
		// and the last pixel is left uncovered.
		final int cellWidth = area.width() / count;
		
		Rect underline = new Rect(area);
		underline.top = underline.bottom - mUnderlineHeight;
		// The underline follows the scroll position. At page 1 with offset 0.5 and 100-pixel
		// cells, it spans 150 to 250 past the left padding.
		underline.left = (int) (underline.left + (mScrollingToPage + mPageOffset) * cellWidth);
		underline.right = underline.left + cellWidth;
		mPaint.setColor(mUnderlineColor);
		canvas.drawRect(underline, mPaint);
		
		mPaint.setColor(mTextColor);
		mPaint.setTextSize(mTextSize);
		
		for(int i=0;i<count;i++){
			Rect cellArea = new Rect(area);
			cellArea.left += i * cellWidth;
			cellArea.right = cellArea.left + cellWidth;
			
			final String title = (String) mViewPager.getAdapter().getPageTitle(i);
			
			RectF textArea = new RectF(cellArea);
			textArea.right = mPaint.measureText(title, 0, title.length());
			textArea.bottom =  mPaint.descent() - mPaint.ascent();
			// At this point textArea.right holds the text width and textArea.bottom the line
			// height, so these two lines centre the text in its cell. drawText then adds -ascent
			// to turn that top edge into a baseline.
			textArea.left += ((cellArea.width() - textArea.right) / 2.0f);
			textArea.top += ((cellArea.height() - textArea.bottom) / 2.0f);
			canvas.drawText(title, textArea.left, textArea.top-mPaint.ascent(), mPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP selects a tab. Other actions still return true so the view keeps
		// receiving the gesture up to its ACTION_UP.
		boolean handle = true;
		
		if(super.onTouchEvent(event)) {
			handle = true;
		}else if(mViewPager == null) {
			handle = false;
		}else{
			final int count = mViewPager.getAdapter().getCount();
			
			if(count == 0){
				handle = false;
			}else{
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP:
					Rect area = new Rect();
					area.left = getPaddingLeft();
					area.right = this.getWidth() - getPaddingRight();
					area.top = getPaddingTop();
					area.bottom = this.getHeight() - getPaddingBottom();
					
					final int cellWidth = area.width() / count;
					
					for(int i=0;i<count;i++){
						RectF cellArea = new RectF(area);
						cellArea.left += i * cellWidth;
						cellArea.right = cellArea.left + cellWidth;
						
						// With 100-pixel cells, a release at x=220 inside the padded area falls in
						// cell 2 and selects page 2.
						if(cellArea.contains(event.getX(), event.getY())){
							setCurrentItem(i);
							break;
						}
					}
					break;
				}
				
			}
		}
		
		return handle;
	}

	public void setViewPager(ViewPager pager){
		// Rebinding clears the listener on the previous pager. Passing the already bound pager
		// again does nothing.
		if(mViewPager != pager){
			if(mViewPager != null){
				mViewPager.setOnPageChangeListener(null);
			}
			
			if(pager.getAdapter() == null){
				throw new IllegalStateException("ViewPager does not have adapter instance.");
			}
			
			mViewPager = pager;
			mViewPager.setOnPageChangeListener(this);
			
			invalidate();
		}
	}

	public void setViewPager(ViewPager pager, int curPage){
		setViewPager(pager);
		this.setCurrentItem(curPage);
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener){
		mListener = listener;
	}
	
	public void setCurrentItem(int index){
		if(mViewPager == null){
			throw new IllegalStateException("ViewPager has not been bound.");
		}
		mViewPager.setCurrentItem(index);
		// mPageOffset is not reset here, so the next draw combines this index with the offset the
		// last scroll reported.
		mScrollingToPage = index;
		invalidate();
	}
	
	/**
	 * Only a redraw is needed, because the page count and titles are reread from the adapter on
	 * every draw and touch.
	 */
	public void notifyDataSetChanged() {
		invalidate();
    }
	
	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Each scroll step stores the position and offset and redraws before forwarding, so the
		// underline tracks the pager as it moves.
		mPageOffset = positionOffset;
		mScrollingToPage = position;
    	invalidate();
    	if(mListener != null){
    		mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    	}
	}

	@Override
	public void onPageSelected(int arg0) {
		if(mListener != null){
			mListener.onPageSelected(arg0);
		}
	}

}
