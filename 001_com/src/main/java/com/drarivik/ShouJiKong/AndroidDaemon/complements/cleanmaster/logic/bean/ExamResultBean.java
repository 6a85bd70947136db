/*
 * Holds the outcome of one scan: the recorded processes, memory figures, timings and a list of
 * exam entries. It also holds a status that can only move down. getResultStatus reads the current
 * free memory through ProcessInfoHelper and the total from the ExamManager singleton on every
 * call, then folds that reading into the stored status. Earlier lower values therefore survive
 * later readings.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.bean;

import android.app.ActivityManager;

import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.ExamManager;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.ExamManager.ExamInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic.scanengin.ProcessInfoHelper;

import java.util.ArrayList;

public class ExamResultBean {
	public boolean isCleaned() {
		// Any positive releasedMem counts as cleaned, while zero (the default for an unset long)
		// or a negative value counts as not cleaned.
		return releasedMem > 0;
	}

	/** 扫描记录的所有进程 */
	public ArrayList<ProcessModel> processModels = null;

	public boolean processCleaned = false;
	/** 扫描到的运行中进程占用的内存（比如287M） */
	public long scanMem = 0L;
	/** 扫描到的进程数量 */
	public int processNum = 0;
	public long examTmpTime = 0L;

	private boolean processOk = true;

	public void setProcessOk(boolean processOk) {
		this.processOk = processOk;
	}

	public boolean isProcessOk() {
		return processOk;
	}

	public long releasedMem;
	/**
	 * 扫描过程使用时间
	 */
	public int examUseTime = 0;

	/**
	 * Starts as an empty list, so callers may add to it directly, unlike processModels, which
	 * starts null.
	 */
	public ArrayList<ExamInfo> examInfos = new ArrayList<ExamManager.ExamInfo>();
	public static final int RESULT_STATUS_1 = 1;
	public static final int RESULT_STATUS_2 = 2;
	public static final int RESULT_STATUS_3 = 3;
	public static final int RESULT_STATUS_4 = 4;
	public static final int RESULT_STATUS_5 = 5;

	private int resultStatus = RESULT_STATUS_5;

	public void setResultStatus(int resultStatus) {
		// Only accepts a smaller value. For example, a stored 5 then set to 3 becomes 3, and a
		// later set to 5 leaves 3. The initial 5 is the largest constant, so any of the others can
		// lower it.
		if (this.resultStatus > resultStatus) {
			this.resultStatus = resultStatus;
		}
	}

	/**
	 * Every call computes the status from current free memory and passes it to setResultStatus, so
	 * the stored value only goes down and a lower value set earlier is kept.
	 */
	public int getResultStatus() {
		ActivityManager.MemoryInfo outInfo = ProcessInfoHelper.getMemoryInfo();
		long mTotalMemory = ExamManager.getInstance().mTotalMemory;
		// Guards the division, so a zero or unset total memory falls back to status 5 instead of
		// throwing.
		if (mTotalMemory > 0) {
			// Whole-number percent of free memory, truncated by integer division. For example,
			// availMem 250 against a total of 1000 gives 25, which is under 30 and sets status 3.
			// The ratio only makes sense if both values use the same unit.
			long leftMem = (long) (outInfo.availMem * 100 / mTotalMemory);
			if (leftMem < 30) {
				setResultStatus(RESULT_STATUS_3);
			} else {
				setResultStatus(RESULT_STATUS_5);
			}
		} else {
			setResultStatus(RESULT_STATUS_5);
		}

		return resultStatus;
	}

	public int process_time;
}
