/*
 * Serializable value holder for one game entry: icon URL, name, count, catalog and summary, plus a
 * PathTracker, all reached through plain getters and setters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.stat.PathTracker;

import java.io.Serializable;

public class GameBean implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams written by earlier builds of this class readable as
	 * long as it stays unchanged.
	 */
	private static final long serialVersionUID = -2235492835020800844L;

	private String iconUrl;
	private String name;
	private int count;
	private String catalog;
	private String summary;
	/**
	 * Default serialization writes this field too, so a non-null tracker whose class is not
	 * Serializable makes writeObject throw NotSerializableException.
	 */
	private PathTracker downloader = null;
	
	public PathTracker getDownloader() {
		return downloader;
	}

	public void setDownloader(PathTracker downloader) {
		this.downloader = downloader;
	}

	public String getIconUrl() {
		return iconUrl;
	}
	
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public int getCount() {
		return count;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	public String getCatalog() {
		return catalog;
	}
	
	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSummary() {
		return summary;
	}
}
