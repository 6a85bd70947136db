/*
 * Sorts process entries by size, largest first; a null on either side compares equal.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.speedup;

import java.util.Comparator;

class SizeComparator implements Comparator {
	final MemorySpeedupFragment owner;

	SizeComparator(MemorySpeedupFragment fragment) {
		owner = fragment;
	}

	@Override
	public int compare(Object o1, Object o2) {

		return compareBySize((ProcessInfo) o1, (ProcessInfo) o2);
	}

	// Orders by size, largest first
	public int compareBySize(ProcessInfo l1, ProcessInfo l2) {
		if (l1 == null || l2 == null) {
			return 0;
		}

		// Example: sizes 5 and 9 return 1, so the 9 sorts first.
		if (l1.getSize() < l2.getSize()) {
			return 1;
		} else if (l1.getSize() > l2.getSize()) {
			return -1;
		}

		return 0;
	}

}
