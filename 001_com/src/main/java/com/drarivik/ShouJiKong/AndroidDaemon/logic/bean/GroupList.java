package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * The groups of apps a tag or topic page shows, in reply order.
 */
public class GroupList {
	private final ArrayList<ItemGroup> groups = new ArrayList<ItemGroup>();

	public void addGroup(ItemGroup group) {
		groups.add(group);
	}

	public ArrayList<ItemGroup> getGroups() {
		return groups;
	}
}
