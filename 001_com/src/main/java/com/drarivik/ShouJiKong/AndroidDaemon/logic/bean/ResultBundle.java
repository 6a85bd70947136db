package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultBundle implements Serializable {
	/**
	 * Fixed id; changing it makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -7634610473734883865L;
	private int pageIndex;
	private int totalCount;
	/**
	 * Both lists stay null until set; there is no empty default.
	 */
	private ArrayList<String> names;
	private ArrayList<AppSummaryBean> entries;

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public ArrayList<String> getNames() {
		return names;
	}

	public void setNames(ArrayList<String> names) {
		this.names = names;
	}

	public ArrayList<AppSummaryBean> getEntries() {
		return entries;
	}

	public void setEntries(ArrayList<AppSummaryBean> entries) {
		this.entries = entries;
	}


	private int resultType;

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}
}
