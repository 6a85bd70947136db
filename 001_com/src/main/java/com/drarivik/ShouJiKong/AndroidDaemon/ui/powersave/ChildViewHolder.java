package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

/**
 * Stored as the row's tag so a recycled row reuses its child view.
 */
public class ChildViewHolder {
	PowerSaveChildView childView; // Defines a child view node in list view
}
