package com.drarivik.ShouJiKongService.crash;

public class VersionFormatter {
	
	/**
	 * @param version 比如10610025
	 * @return 1.6.1.25
	 */
	public static String formatVersion(int version) {
		// 10610025 gives 1, 106 % 100 = 6, 1061 % 10 = 1 and 25, with no zero padding.
		return String.format("%s.%s.%s.%s", version / 10000000,
				(version / 100000) % 100, (version / 10000) % 10, version % 10000);
	}
}
