package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Model for one list section. getChildren hands out the live list, so changes made through it
 * change the group.
 */
public class ProcessGroup {
	private String name;

	private int mode = 0;
	private boolean checked;
	private boolean selectable = true;
	private boolean enabled = true;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	private ArrayList<ProcessInfo> children = new ArrayList<ProcessInfo>();

	public ArrayList<ProcessInfo> getChildren() {
		return children;
	}

	// Entries with the same name are merged: sizes add up and the package is recorded
	public synchronized void addOrMerge(ProcessInfo p) {
		boolean found = false;
		Iterator<ProcessInfo> iter = children.iterator();
		for (; iter.hasNext();) {
			ProcessInfo item = iter.next();
			// Names match ignoring case. Children with a null name never match, and p needs a
			// non-null name once a named child exists.
			if (item.getName() != null
					&& item.getName().compareToIgnoreCase(p.getName()) == 0) {
				found = true;
				// Example: 2 MB merged with 3 MB gives 5 MB. p itself is not added; only its
				// package name is kept as a tag.
				long newSize = item.getSize() + p.getSize();
				item.setSize(newSize);
				item.addTag(p.getPackageName());
				break;
			}
		}
		if (!found) {
			children.add(p);
		}
	}

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	/**
	 * The adapter sets this to the group's expanded state each time the row is bound.
	 */
	public synchronized boolean isEnabled() {
		return enabled;
	}

	public synchronized void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
