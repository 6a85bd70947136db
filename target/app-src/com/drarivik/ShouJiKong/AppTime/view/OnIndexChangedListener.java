package com.drarivik.ShouJiKong.AppTime.view;

/**
 * Implemented by listeners that react to the selected item switching.
 */
public interface OnIndexChangedListener
{
	/**
	 * 当前选中项切换通知。
	 * @param index 新的选中位置
	 */
	void onIndexChanged(int index);

}
