package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.PushRecord;

import java.util.Comparator;

/**
 * Orders PushRecords by ascending timestamp. It compares explicitly instead of subtracting, so
 * long values can't overflow an int result.
 */
public class TimestampComparator implements Comparator {

	@Override
	public int compare(Object first, Object second) {

		PushRecord pBean0 = (PushRecord) first;
		PushRecord pBean1 = (PushRecord) second;
		int flag = 0;
		if (pBean0.getTimestamp() > pBean1.getTimestamp()) {
			flag = 1;
		} else if (pBean0.getTimestamp() == pBean1.getTimestamp()) {
			flag = 0;
		} else {
			flag = -1;
		}
		return flag;
	}

}
