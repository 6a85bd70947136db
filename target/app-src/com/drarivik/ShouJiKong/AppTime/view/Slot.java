package com.drarivik.ShouJiKong.AppTime.view;

/**
 * Plain data holder with package-private fields and no logic.
 */
class Slot 
{
	Object data;
	boolean loaded;
	float posX;
	float posY;
	int type; 
}
