package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * One entry of a catalog list: a sub-category in the catalog popup (key, name, catalog id,
 * whether it is the selected one) or an app shown by its icon in a catalog card.
 */
public class AppItem {

	/** 1-based place in the popup, set when its row is bound. */
	public int position;

	/** Place in the list the entry came from. */
	public int index;

	private String key;

	private String name;

	private int catalogId;

	private boolean selected;

	private int appId;

	private String appName;

	private String iconAddress;

	private String catalogKey;

	public String getKey() {
		return key;
	}

	public String getName() {
		return name;
	}

	public int getCatalogId() {
		return catalogId;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}

	public String getIconAddress() {
		return iconAddress;
	}

	public String getCatalogKey() {
		return catalogKey;
	}
}
