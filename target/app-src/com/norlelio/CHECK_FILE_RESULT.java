package com.norlelio;

/**
 * Same names as IGNORE_SEND_FILE_RESULT, but a separate type.
 */
public enum CHECK_FILE_RESULT{
	SUCCESS,	// 检测正常
	STOP,		// 终止接收文件
	FAILED		// 检测失败
}
