package com.drarivik.transfer.transfer.widget;

/**
 * Same four constants as TransferStatus, WidgetState and ProgressState, but a separate type.
 */
public enum TransferState {
    IDLE, DOING, DONE, ERROR
}
