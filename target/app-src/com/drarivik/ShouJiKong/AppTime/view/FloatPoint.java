package com.drarivik.ShouJiKong.AppTime.view;

/**
 * 浮点point类
 *
 */
public class FloatPoint 
{
	/**
	 * Plain mutable x/y pair with public fields.
	 */
	public FloatPoint(float x, float y) 
	{
		this.x = x;
		this.y = y;
	}
	
	public float x;
	public float y;
}
