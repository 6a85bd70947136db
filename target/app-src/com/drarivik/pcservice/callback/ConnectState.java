package com.drarivik.pcservice.callback;

/**
 * Passed to ConnectCallback as the previous and current connection state.
 */
public enum ConnectState {

	IDLE,
	FAILED,
	USB_CONNECTED, // 已通过USB连接
	WIFI_CONNECTED; // 已通过局域网连接
}
