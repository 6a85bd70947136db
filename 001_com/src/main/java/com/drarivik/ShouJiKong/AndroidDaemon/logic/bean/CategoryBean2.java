package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.request.DailyRecItem;

import java.util.ArrayList;

/**
 * One day's recommendation on the home page: its title line, subtitle, score, the date it was given
 * for, and the apps under it (as report entries).
 */
public class CategoryBean2 extends AppInfo2 implements DailyRecItem {
	private String title;
	private String subtitle;
	private String score;
	private String updateDate;
	private ArrayList<ReportInfo> children;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public ArrayList<ReportInfo> getChildren() {
		return children;
	}

	public void setChildren(ArrayList<ReportInfo> children) {
		this.children = children;
	}

	public int getAppId() {
		return getId();
	}
}
