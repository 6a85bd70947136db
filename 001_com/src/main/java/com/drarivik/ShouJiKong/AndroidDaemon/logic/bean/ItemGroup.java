package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * One group of a tag or topic page: its id, name and description, and its apps.
 */
public class ItemGroup {
	private final int id;
	private final String name;
	private final String description;
	private ArrayList<AppInfo> items = new ArrayList<AppInfo>();

	public ItemGroup(int id, String name, String description) {
		this.id = id;
		this.name = name;
		this.description = description;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public ArrayList<AppInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<AppInfo> items) {
		this.items = items;
	}

	public void addItem(AppInfo item) {
		items.add(item);
	}
}
