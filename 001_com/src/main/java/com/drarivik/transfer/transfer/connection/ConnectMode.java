package com.drarivik.transfer.transfer.connection;

/**
 * How a connection was started: by the user (manual, auto, QR scan) or in the background (auto, USB).
 */
public enum ConnectMode {
	FG_MANUAL, FG_AUTO, FG_QR, BG_AUTO, BG_USB
}
