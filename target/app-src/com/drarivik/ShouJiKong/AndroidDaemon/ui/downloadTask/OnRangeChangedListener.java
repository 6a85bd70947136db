package com.drarivik.ShouJiKong.AndroidDaemon.ui.downloadTask;

/**
 * Receives the first and last section index in view and the section size.
 */
public interface OnRangeChangedListener {

	public void onRangeChanged(int firstSectionIndex, int lastSectionIndex,
			int sectionSize);
}
