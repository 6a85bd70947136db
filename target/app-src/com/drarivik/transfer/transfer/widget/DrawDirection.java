package com.drarivik.transfer.transfer.widget;

public enum DrawDirection {
	/**
	 * These integers are compared with the XML direction attribute, so changing them changes what
	 * layouts mean.
	 */
	DRAW_DOWN(0),DRAW_UP(1);
	private final int value;
	DrawDirection(int val){
		value = val;
	}
	public int getValue(){
		return value;
	}
}
