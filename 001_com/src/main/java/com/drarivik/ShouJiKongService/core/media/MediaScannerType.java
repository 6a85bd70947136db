/*
 * Six constants naming delete, add and recover actions for images and videos.
 */
package com.drarivik.ShouJiKongService.core.media;

public enum MediaScannerType {
	DELIMAGE, ADDIMAGE, RECOVERIMAGE,//图片导出，删除，恢复
	DELVIDEO, ADDVIDEO, RECOVERVIDEO//视频导出，删除，恢复
}
