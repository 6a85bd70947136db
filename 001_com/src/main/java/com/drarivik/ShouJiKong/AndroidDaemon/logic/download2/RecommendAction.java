package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

/**
 * 该接口定义可能需要的各种操作.
 */

public interface RecommendAction {
	/**
	 * 处理推荐的应用.
	 * 
	 * @param app
	 */
	public void install(AppInfo app);
}
