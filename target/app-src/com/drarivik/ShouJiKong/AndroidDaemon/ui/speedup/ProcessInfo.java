package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * One entry in a ProcessGroup. Its checked flag is flipped directly by the row and group views.
 */
public class ProcessInfo {
	private Drawable icon;
	private String name;
	private String packageName;
	/**
	 * Holds the package names of entries merged into this one by ProcessGroup.addOrMerge.
	 */
	private ArrayList<String> tags = new ArrayList<String>();
	/**
	 * Size in bytes. The row divides it by 1024 * 1024 to show megabytes.
	 */
	private long size;
	private boolean checked;
	/**
	 * 0 shows the check box; 1 and 2 pick a status icon instead.
	 */
	private int status = 0;
	private int priority = 0;

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public ArrayList<String> getTags() {
		return tags;
	}

	public void addTag(String tag) {
		tags.add(tag);
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}
}
