/*
 * Mutable record for one exam or clean item. examName says which item it is, examStatus gives its
 * stage, and examData holds item-specific results, such as the three-string array the manager
 * stores after a memory clean.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic;

public class ExamInfo {

	public static final int EXAM_START = 1;
	public static final int EXAM_RUNNING = 2;
	public static final int EXAM_STOP = 3;
	public static final int EXAM_FINISH = 4;
	public static final int EXAM_NO_USE_APP = 5;
	public static final int EXAM_APP_LIST = 6;
	public static final int EXAM_UPGRADE_APP = 7; // 可升级应用
	public static final int EXAM_MOBILE_HARDWARE = 8; // 手机硬件
	public static final int EXAM_RECOMMEND = 9; // 推荐
	public static final int EXAM_IMAGE_SIZE = 10; // 优化照片增大空间
	public static final int EXAM_APP_RECOMMEND = 11; // 应用推荐
	public static final int EXAM_APP_MEM_RECOMMEND = 12; // 推荐方案
	public static final int EXAM_GAME_BOX_RECOMMEND = 13; // 游戏宝箱方案
	public static final int EXAM_SDCARD_CACHE = 14; // SD卡 照片/下载缓存值
	public static final int EXAM_SYS_STORAGE = 15; // 存储
	public static final int EXAM_SDCARD_STORAGE = 16; // SD 卡 存储
	/**
	 * These values go in examName, as EXAM_MEM does in the manager, while EXAM_RUNNING and
	 * EXAM_FINISH go in examStatus, so the repeated numbers 1 to 4 don't clash within one field.
	 */
	public static final int EXAM_MEM = 1; // 加速中
	public static final int EXAM_SYS_CACHE = 2; // 系统缓存
	public static final int EXAM_SYS_RUBBISH = 3; // 系统垃圾
	public static final int EXAM_INSTALLED_APP = 4; // 本地已安装应用 

	public static final int INIT_SCORE = 60;

	public int examName;
	public int examStatus;
	public String contentDes;
	public Object examData;
	/**
	 * Set to true on the memory item once the manager has finished killing processes.
	 */
	public boolean claened = false;

	@Override
	public String toString() {
		// contentDes and claened are left out of this text.
		return "ExamInfo [examName=" + examName + ", examStatus=" + examStatus
				+ ", examData=" + examData + "]";
	}
}
