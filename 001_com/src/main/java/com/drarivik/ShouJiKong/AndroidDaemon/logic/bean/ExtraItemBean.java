package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * An extra entry of an app's detail page (a page it links to).
 */
public class ExtraItemBean {
	private int id;
	private String name;
	private String pageUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}


	/** The app a topic page opened from this tag leaves out of its list. */
	private String pkname;

	public void setPkname(String pkname) {
		this.pkname = pkname;
	}

	public String getPackageName() {
		return pkname;
	}
}
