package com.drarivik.ShouJiKongService.localmedia.image.albumclassify;

/**
 * Small text checks for path handling.
 */
final class Miscellaneous {
	/** True for null and "". */
	static boolean isEmpty(String text) {
		return text == null || text.length() == 0;
	}
}
