package com.drarivik.ShouJiKongService.selfupgrade;

/****************************************************************************************
 * @ClassName: LayoutIds
 * @Description: 
 * R文件资源引用
 *****************************************************************************************/
public final class LayoutIds
{
	public static final int CONTENT_VIEW = R.layout.self_upgrade_install_view;
}
