package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

/**
 * Stored as the header's tag so a recycled header reuses its group view.
 */
public class GroupViewHolder {
	PowerSaveGroupView groupView; // Defines a group view(category) node in list view 
}
