package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's share request: the message and the scene (chat or moments).
 */
public class SendMessageToWX {

    public static class Req {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public String transaction;
        public WXMediaMessage message;
        public int scene;
    }
}
