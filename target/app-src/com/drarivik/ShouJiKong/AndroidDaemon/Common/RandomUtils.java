package com.drarivik.ShouJiKong.AndroidDaemon.Common;

public class RandomUtils {
	/**
	 * Returns 0 to 99 inclusive. Truncation turns e.g. 99.7 into 99.
	 */
	public static int randomPercent(){
		int interval = 0;
		double randomDouble = Math.random()*100.00;
		interval = (int)randomDouble;
		return interval;
	}

}
