package com.drarivik.pcservice.model;

/**
 * 连接\传输状态
 */
public enum ConnectionState {
    /** 空闲 */
    IDLE,
    /** 失败 */
    FAILED,
    /** 通过USB连接 */
    USB_CONNECTED,
    /** 通过无线连接 */
    WIFI_CONNECTED;
}
