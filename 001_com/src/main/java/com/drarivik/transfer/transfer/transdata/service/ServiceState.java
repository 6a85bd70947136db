package com.drarivik.transfer.transfer.transdata.service;

/**
 * State of the send service's link to the receiver; its ordinal travels in the state-change
 * broadcast.
 */
public enum ServiceState {
	IDLE, CONNECTING, CONNECT_FAILED, CONNECTED, CONNECT_LOSED, FINISHED
}
