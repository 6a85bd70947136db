package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import android.view.MotionEvent;

/**
 * Touch, move and key input routed to one handler object.
 */
public interface TouchHandler {

	public boolean handleTouch(MotionEvent event);

	public boolean handleTouchMove(MotionEvent event);

	public boolean handleTouchAt(MotionEvent event, int viewPosition);

	public boolean handleKey(int keyCode);

}
