package com.drarivik.ShouJiKong.AndroidDaemon.logic.push;

import java.util.Comparator;

/**
 * Orders mid strings as longs, so "9" sorts before "10". Non-string or non-numeric input throws.
 */
class MessageIdComparator implements Comparator<Object> {

	@Override
	public int compare(Object object1, Object object2) {
		int compare = 0;

		long mid0 = Long.parseLong((String) object1);
		long mid1 = Long.parseLong((String) object2);

		if (mid0 > mid1) {
			compare = 1;
		} else if (mid0 == mid1) {
			compare = 0;
		} else if (mid0 < mid1) {
			compare = -1;
		}

		return compare;
	}
}
