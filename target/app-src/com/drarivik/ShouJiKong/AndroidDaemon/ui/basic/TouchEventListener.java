package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.view.MotionEvent;

/**
* 监听屏幕touch down 和touch move事件
*/
public interface TouchEventListener
{
	boolean onTouchDown(MotionEvent ev);
	/**
	 * index identifies the pointer within ev that this call concerns.
	 */
	boolean onTouchPointer(MotionEvent ev, int index);
	boolean onTouchMove(MotionEvent ev);
	boolean onKeyPressed(int keyCode);
}
