/*
 * Resizes a list item's app logo once inflation finishes, choosing between two square layouts by
 * the device brand from SystemInfo. One brand gets a larger logo with its top and bottom margins
 * reduced by the same amount, and every other brand gets the default size.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.gamebox;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.DimenRes;
import com.drarivik.ShouJiKong.AndroidDaemon.IdRes;

public class LocalAppItemView extends RelativeLayout {
	public LocalAppItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LocalAppItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Runs here because child views exist only after inflation. Passing false makes the brand
		// check always run.
		applyLayoutForDevice(false, (ImageView)(findViewById(IdRes.appLogo)));
	}
	
	private void applyLayoutForDevice(boolean backwardsCompatible, ImageView targetImageView) {
		if(backwardsCompatible) {
			applyDefaultLayout(targetImageView);
		} else {
			final String brand = com.drarivik.ShouJiKong.AndroidDaemon.logic.model.SystemInfo.getBrand();
			// Exact, case-sensitive match; a null brand falls back to the default layout.
			if(null != brand && brand.equals("Xiaomi")) {
				applyXiaomiLayout(targetImageView);
			} else {
				applyDefaultLayout(targetImageView);
			}
		}
	}
	
	private void applyDefaultLayout(ImageView targetImageView) {
		if(null != targetImageView) {
		    // The cast assumes the logo's parent is a RelativeLayout. A null logo view is left
		    // alone.
		    RelativeLayout.LayoutParams lp = (LayoutParams) targetImageView.getLayoutParams();
		    
		    lp.width = getResources().getDimensionPixelOffset(DimenRes.defaultLogoWidth);
		    lp.height =lp.width; 
		    
		    lp.setMargins(0, getResources().getDimensionPixelOffset(DimenRes.logoMarginTop), 0, 
		    		getResources().getDimensionPixelOffset(DimenRes.logoMarginBottom));
		    
		    targetImageView.setLayoutParams(lp);
		}
	}
	
	private void applyXiaomiLayout(ImageView targetImageView) {
		if(null != targetImageView) {
		    RelativeLayout.LayoutParams lp = (LayoutParams) targetImageView.getLayoutParams();
		    
		    int defaultLogoWidth = getResources().getDimensionPixelOffset(DimenRes.defaultLogoWidth);
		    int mediumTextSize = getResources().getDimensionPixelOffset(DimenRes.mediumTextSize);
		    
		    // Adds one medium text size on each side. A 48 px logo with 14 px text gives 76 px,
		    // and a 20 px top margin becomes 6 px.
		    lp.width = defaultLogoWidth + 2 * mediumTextSize;
		    lp.height =lp.width; 
		    
		    lp.setMargins(0, getResources().getDimensionPixelOffset(DimenRes.logoMarginTop) - mediumTextSize, 0, 
		    		getResources().getDimensionPixelOffset(DimenRes.logoMarginBottom) - mediumTextSize);
		    
		    targetImageView.setLayoutParams(lp);
		}
	}
}
