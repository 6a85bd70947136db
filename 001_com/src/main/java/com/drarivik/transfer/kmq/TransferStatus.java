package com.drarivik.transfer.kmq;

/**
 * A file listener's answer to a progress event: go on, stop the transfer, or cancel this file.
 */
public enum TransferStatus {
	SUCCESS, STOP, CANCEL
}
