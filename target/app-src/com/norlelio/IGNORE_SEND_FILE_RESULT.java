package com.norlelio;

/**
 * The trailing comma after FAILED adds no constant.
 */
public enum IGNORE_SEND_FILE_RESULT {
	SUCCESS,	// 正常发送
	STOP,		// 终止发送
	FAILED,		// 文件异常
}
