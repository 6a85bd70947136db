package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

/**
 * Kept as the row's tag so a recycled convertView finds its ViewProcessGroup.
 */
public class GroupHolder {
	ViewProcessGroup view;
}
