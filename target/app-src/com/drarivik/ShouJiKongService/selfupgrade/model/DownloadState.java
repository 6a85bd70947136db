package com.drarivik.ShouJiKongService.selfupgrade.model;

/**
 * 版本下载状态
 */
public enum DownloadState {
	// 未开始
    NONE,
	// 下载中
    LOADING,
    // 下载完成
    DOWNED,
    // 未下载成功
    EXCEPTION;
	
}
