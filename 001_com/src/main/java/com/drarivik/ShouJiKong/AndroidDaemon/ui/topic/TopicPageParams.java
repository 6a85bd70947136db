package com.drarivik.ShouJiKong.AndroidDaemon.ui.topic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ExtraItemBean;

import java.io.Serializable;

/**
 * What a topic page (TopicAppActivity, TopicBannerAppActivity) is opened with: the topic or tag
 * id its list is requested by, its title, the stat area and source, and the page type (type 6
 * filters the app named by the extra item out of the list).
 */
public class TopicPageParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private int id;
	private int appId;
	private int catalogId;
	private String name;
	private int area;
	private int pageType;
	private int tabId;
	private int source;
	private String content1;
	private String content2;
	private ExtraItemBean extraItem;

	public int getId() {
		return id;
	}

	public void setTopicId(int topicId) {
		this.id = topicId;
	}

	public void setTagId(int tagId) {
		this.id = tagId;
	}

	/** Throws NumberFormatException for a topic id that is not a number. */
	public void parseTopicId(String topicId) {
		this.id = Integer.parseInt(topicId);
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setCatalogId(int catalogId) {
		this.catalogId = catalogId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setTitle(String title) {
		this.name = title;
	}

	public void setTopicName(String topicName) {
		this.name = topicName;
	}

	public void setPageName(String pageName) {
		this.name = pageName;
	}

	/** A topic tile's url carries its topic id. */
	public void setUrl(String url) {
		this.id = Integer.parseInt(url);
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public void setAreaCode(int area) {
		this.area = area;
	}

	public void setPosition(int area) {
		this.area = area;
	}

	public void setTypeId(int area) {
		this.area = area;
	}

	public int getPageType() {
		return pageType;
	}

	public int getIndex() {
		return pageType;
	}

	public void setFromType(int pageType) {
		this.pageType = pageType;
	}

	public void setStatId(int tabId) {
		this.tabId = tabId;
	}

	public void setTabId(int tabId) {
		this.tabId = tabId;
	}

	public void setSource(int source) {
		this.source = source;
	}

	public void setSourceFrom(int source) {
		this.source = source;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	public ExtraItemBean getFilterApp() {
		return extraItem;
	}

	public void setExtraItem(ExtraItemBean extraItem) {
		this.extraItem = extraItem;
	}
}
