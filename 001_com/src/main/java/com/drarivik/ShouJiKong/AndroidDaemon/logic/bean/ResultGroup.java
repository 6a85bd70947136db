package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.List;

/**
 * One group of search suggestions: its title, its apps and its tag words.
 */
public class ResultGroup {
	private String title;
	private List<AppInfo> items;
	private List<String> tags;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public List<AppInfo> getItems() {
		return items;
	}

	public void setItems(List<AppInfo> items) {
		this.items = items;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}


	public boolean isItemsEmpty() {
		return items == null || items.isEmpty();
	}

	/** Number of tag words, which the tips popup lists. */
	public int getTotalCount() {
		return tags == null ? 0 : tags.size();
	}
}
