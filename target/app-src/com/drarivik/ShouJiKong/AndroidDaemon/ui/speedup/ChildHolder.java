package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

/**
 * Kept as the row's tag so a recycled convertView finds its ViewProcessChild.
 */
public class ChildHolder {
	ViewProcessChild view;
}
