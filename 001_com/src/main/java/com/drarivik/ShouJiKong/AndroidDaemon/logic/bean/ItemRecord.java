package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * One line of the fuzzy game library: either the library version (index) or a pair of package
 * prefix (description) and label part (name).
 */
public class ItemRecord {
	private int index;
	private String description;
	private String name;

	public void setIndex(int index) {
		this.index = index;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
