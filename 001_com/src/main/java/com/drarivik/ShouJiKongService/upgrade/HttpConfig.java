/*
 * Base addresses kept as static fields; the update address ends in '?', so parameters can be
 * appended directly.
 */
package com.drarivik.ShouJiKongService.upgrade;

public class HttpConfig {
	public static String mAppUpdUrl = "http://update.example/app/api/autoUpdate.json?";
	public static final String thumblogoUrl = "http://thumb.example";
}
