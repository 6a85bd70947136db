package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.io.Serializable;

/**
 * Where an app was shown when the user picked it (area, site, page and two content texts); it
 * travels with the app and goes into the app's download report as "key=value&...".
 */
public class ReportData implements Serializable {
	private static final long serialVersionUID = 1L;

	private int area;
	private int site;
	private String apppage = "";
	private String content1 = "";
	private String content2 = "";

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

	public void setSite(int site) {
		this.site = site;
	}

	public void setApppage(String apppage) {
		this.apppage = apppage;
	}

	public void setContent1(String content1) {
		this.content1 = content1;
	}

	public void setContent2(String content2) {
		this.content2 = content2;
	}

	@Override
	public String toString() {
		return "area=" + area + "&site=" + site + "&apppage=" + apppage + "&content1=" + content1 + "&content2=" + content2;
	}
}
