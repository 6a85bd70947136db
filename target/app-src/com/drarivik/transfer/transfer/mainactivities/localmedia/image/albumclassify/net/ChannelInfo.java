package com.drarivik.transfer.transfer.mainactivities.localmedia.image.albumclassify.net;

/**
 * 渠道信息
 */
public class ChannelInfo {
    //渠道id号
    public static final String CNL1_ID = "1";
    //渠道密钥
    public static final String CNL1_CODE = "<CHANNEL_CODE>";
}
