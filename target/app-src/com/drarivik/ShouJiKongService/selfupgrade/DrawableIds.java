package com.drarivik.ShouJiKongService.selfupgrade;

/****************************************************************************************
 * @ClassName: DrawableIds
 * @Description: 
 * R文件资源引用
 *****************************************************************************************/
public final class DrawableIds
{
	public static final int ICON = R.drawable.icon;
}
