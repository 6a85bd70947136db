package com.drarivik.transfer.transfer.transdata.service;

/**
 * TransferInfo starts at IDLE, and its isFinished checks only FINISHED.
 */
public enum TransferStatus {
	IDLE, // not started
	CONNECTING, // connecting
	CONNECT_FAILED, // connect Failed
	CONNECTED, // connected
	CONNECT_LOSED, // connect lose
	FINISHED; // has finished
}
