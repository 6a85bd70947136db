package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Card payload for actions 10101–10200, filled from the pageUrl and cardPaper keys.
 */
public class PushCardInfo {
	String pageUrl;
	String cardPaper;

	public String getPageUrl() {
		return pageUrl;
	}

	public void setPageUrl(String pageUrl) {
		this.pageUrl = pageUrl;
	}

	/**
	 * 设置纸牌描述
	 * 
	 * @param cardPaper
	 */
	public void setCardPaper(String cardPaper) {
		this.cardPaper = cardPaper;
	}
}
