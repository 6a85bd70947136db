package com.cmcm.sdk.core.common.util;

/**
 * Stand-in for the CM SDK's header helper: a header name is empty when null or blank.
 */
public final class HeaderUtil {
	public static boolean isEmpty(String name) {
		return name == null || name.trim().length() == 0;
	}
}
