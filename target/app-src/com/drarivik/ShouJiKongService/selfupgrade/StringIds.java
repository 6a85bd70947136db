package com.drarivik.ShouJiKongService.selfupgrade;

/****************************************************************************************
 * @ClassName: StringIds
 * @Description: 
 * R文件资源引用
 *****************************************************************************************/
public final class StringIds
{
	public static final int TITLE_STRING = R.string.auto_upgrade_title;
	public static final int MESSAGE_STRING = R.string.auto_upgrade_message;
	public static final int POSITIVE_BUTTON_STRING = R.string.auto_upgrade_positive_button;
	public static final int NEGATIVE_BUTTON_STRING = R.string.auto_upgrade_negative_button;
}
