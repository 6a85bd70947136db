package com.drarivik.ShouJiKong.AppTime.view;

/**
 * onPress fires on a down inside the dial's box, and onRelease on the next up.
 */
public interface CircleTouchListener 
{
	public void onPress();
	public void onRelease();
}
