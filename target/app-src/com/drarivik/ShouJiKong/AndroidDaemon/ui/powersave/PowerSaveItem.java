package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

/**
 * 省电列表子项的数据模型
 */
public class PowerSaveItem {

	/**
	 * The name feeds the icon id hash and action reports. The description is the label shown.
	 */
	private String name = "";
	private String description = "";
	private boolean selected = false;
	private int type = 0;
	/**
	 * In the first group, locked items sort first and items with a nonzero size come next.
	 */
	private boolean locked = false;
	private long size = 0;
	private String summary = "";
	/**
	 * 0 means no icon id yet. PowerSaveChildView assigns one on the first bind.
	 */
	private int iconId =0;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getIconId() {
		return iconId;
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
	}

}
