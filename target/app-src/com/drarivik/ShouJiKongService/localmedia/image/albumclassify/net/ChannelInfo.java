package com.drarivik.ShouJiKongService.localmedia.image.albumclassify.net;

/**
 * Holds the channel code and its id as fixed strings.
 */
public class ChannelInfo {
	public static final String CNL1_CODE = "CHANNEL_CODE_PLACEHOLDER";
	public static final String CNL1_ID = "1";
}
