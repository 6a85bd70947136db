/*
 * Callback interface that acts on a single AppInfo.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

public interface RecommendHandler {
	public void handle(AppInfo app);
}
