package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import java.util.ArrayList;

/**
 * A page of search results: its apps, the total found, the kind of result and the spelling
 * suggestions.
 */
public class SearchResultBean {
	private ArrayList<AppBean3> appList;
	private int total;
	private int resultType;
	private ArrayList<String> spellSuggestions;

	public ArrayList<AppBean3> getAppList() {
		return appList;
	}

	public void setAppList(ArrayList<AppBean3> appList) {
		this.appList = appList;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getResultType() {
		return resultType;
	}

	public void setResultType(int resultType) {
		this.resultType = resultType;
	}

	public ArrayList<String> getSpellSuggestions() {
		return spellSuggestions;
	}

	public void setSpellSuggestions(ArrayList<String> spellSuggestions) {
		this.spellSuggestions = spellSuggestions;
	}

}
