/*
 * Data holder with no behavior that groups the owning fragment with an icon view, its app bean and
 * an image URL.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.game;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageView;

class PendingIconRequest {
	
	final GameRecommendFragment owner;
	AppIconImageView iconView;
	AppInfo bean;
	/**
	 * The URL is kept alongside the bean, not read from it here.
	 */
	String url;
	
	public PendingIconRequest(GameRecommendFragment owner, AppIconImageView iconView, AppInfo bean, String url) {
		this.owner = owner;
		this.iconView = iconView;
		this.bean = bean;
		this.url = url;
	}
}
