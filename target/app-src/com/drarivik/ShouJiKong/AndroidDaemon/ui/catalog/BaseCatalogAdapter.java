package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseCatalogAdapter extends BaseAdapter {

	/**
	 * Only stored here; subclasses decide what a hidden adapter means.
	 */
	protected boolean visible = true;
	
	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public abstract void refresh();

	public abstract void setItems(ArrayList<?> list);

}
