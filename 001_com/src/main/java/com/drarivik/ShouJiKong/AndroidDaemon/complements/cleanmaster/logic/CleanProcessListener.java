/*
 * Callbacks from the exam manager: one pair brackets a one-key clean run, and the other pair
 * brackets the memory clean step and receives ExamInfo records.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.complements.cleanmaster.logic;

public interface CleanProcessListener {

    public void onOneKeyCleanStart();
	public void onOneKeyCleanFinished();
	public void onCleanStart(ExamInfo info);
	public void onCleanFinished(ExamInfo info);
}
