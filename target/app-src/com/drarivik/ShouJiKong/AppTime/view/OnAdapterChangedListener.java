package com.drarivik.ShouJiKong.AppTime.view;

import android.support.v4.view.PagerAdapter;

/**
 * 适配器切换通知。
 * 
 */
interface OnAdapterChangedListener
{

	/**
	 * Receives the previous and the replacing adapter when the pager swaps adapters.
	 */
	public abstract void onAdapterChanged( PagerAdapter oldAdapter, PagerAdapter newAdapter);

}
