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

	public int getGroupCount() {
		return groups.size();
	}

	/** The first group's description (the topic's tagDesc), or null without groups. */
	public String getFirstGroupUrl() {
		return groups.isEmpty() ? null : groups.get(0).getDescription();
	}
}
