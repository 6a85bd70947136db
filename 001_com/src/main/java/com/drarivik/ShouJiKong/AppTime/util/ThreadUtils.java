/*
 * Sleeps the current thread; on interrupt, it logs the exception and restores the interrupt flag.
 */
package com.drarivik.ShouJiKong.AppTime.util;

public class ThreadUtils {
	public static void sleep(long millSeconds) {
		try {
			Thread.sleep(millSeconds);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
}
