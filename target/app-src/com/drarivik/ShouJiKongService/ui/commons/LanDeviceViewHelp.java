package com.drarivik.ShouJiKongService.ui.commons;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.core.bean.LanDeviceInfo;

/**
 * 局域网与连接内容帮助类
 *
 */
public class LanDeviceViewHelp {
	// 小宫格的图标宽度 73.125
	final public static float SMALL_ICON_WIDTH_DIP = 73.125f;
	// 小宫格的图标高度 52.325
	final public static float SMALL_ICON_HEIGHT_DIP = 52.324997f;
	// 小宫格的文字宽度 125.45
	final public static float SMALL_TEXT_WIDTH_DIP = 125.45f;
	// 小宫格文本的高度 24
	final public static float SMALL_TEXT_HEIGHT_DIP = 24f;
	// 小宫格的文字与图片的边距 9.75
	final public static float SMALL_TEXT_MARGIN_TOP_DIP = 9.75f;
	// 小宫格文字的字符大小 10.725f
	final public static float SMALL_TEXT_SIZE_SP = 10.724999f;

	// 大宫格的图标宽度 112.5
	final public static float BIG_ICON_WIDTH_DIP = 112.5f;
	// 大宫格文字高度 32
	final public static float BIG_TEXT_HEIGHT_DIP = 32f;
	// 大宫格的图标高度 80.5
	final public static float BIG_ICON_HEIGHT_DIP = 80.5f;
	// 大宫格的文字宽度 193
	final public static float BIG_TEXT_WIDTH_DIP = 193f;
	// 大宫格的文字边距 15
	final public static float BIG_TEXT_MARGIN_TOP_DIP = 15f;
	// 大宫格文字的字符大小 16.5f
	final public static float BIG_TEXT_SIZE_SP = 16.5f;

	// 最后一次连接的內容文本字符最大宽度 264
	final public static float BIG_LAST_MAX_TEXT_WIDTH_DIP = 264f;
	/**
	 * This is 264 × 0.65. Every small value, except the text height of 24, is the big value times
	 * NARROW_MULTIPLE, written as the nearest float.
	 */
	final public static float SMALL_LAST_MAX_TEXT_WIDTH_DIP = 171.59999f;

	// 缩小倍数 0.65
	final public static float NARROW_MULTIPLE = 0.65f;

	// 局域网宫格中心 点到屏幕顶部的距离 106.075
	final public static float LAN_SAN_GRID_CENTER_TOP_DIP = 106.075f;

	// 不包含上次连接用的局域网宫格顶部距离 142
	final public static float LAN_SAN_GRID_TOP_DIP = 142f;
	// 包含上次连接用的局域网宫格顶部距离 270
	final public static float LAN_SAN_GRID_WITH_LAST_CONNECT_TOP_DIP = 270f;

	/**
	 * 根据设备信息返回icon 资源id
	 * 
	 */
	public static int getIconId(LanDeviceInfo bean) {
		int id;
		// The literal comes first, so a null category falls to the PC icons instead of throwing.
		// Every category other than "notebook" uses the PC icons.
		if ("notebook".equals(bean.getDevCategory())) {
			id = bean.isSelf() ? R.drawable.icon_notebook_self : R.drawable.icon_notebook_online;
		} else {
			id = bean.isSelf() ? R.drawable.icon_pc_self : R.drawable.icon_pc_online;
		}
		return id;
	}
}
