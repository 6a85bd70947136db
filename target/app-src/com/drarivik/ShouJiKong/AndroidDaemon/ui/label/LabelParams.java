package com.drarivik.ShouJiKong.AndroidDaemon.ui.label;

import java.io.Serializable;

/**
 * Serializable so it can travel in fragment arguments under "SerializableParam".
 */
public class LabelParams implements Serializable {

	private int tagId;// 标签Id
	private String name;// 标签名称
	private int tagType;// 标签类型
	//是否显示标题
	public boolean showTitle;
	
	/**
	 * Passed on to the list adapter and to tab-show reports.
	 */
	public int area = 0;

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getTagType() {
		return tagType;
	}

	public void setTagType(int tagType) {
		this.tagType = tagType;
	}

}
