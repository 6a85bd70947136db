package com.cmcm.sdk.core.common.util;

import java.util.Map;

/**
 * Stand-in for the CM SDK's collection helper.
 */
public final class CollectionUtil {
	public static boolean isEmpty(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}
}
