package com.drarivik.ShouJiKongService.localmedia.image.ui;

/**
 * 选择图片变化监听器
 * 
 * 
 */

public interface OnMediaCheckedCahangedListener {
	/**
	 * Called when the checked state changes; it carries no details.
	 */
	public void onMediaCheckedChanged();
}
