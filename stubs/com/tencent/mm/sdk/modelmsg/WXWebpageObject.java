package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat open SDK's web page share object.
 */
public class WXWebpageObject {
    public String webpageUrl;
}
