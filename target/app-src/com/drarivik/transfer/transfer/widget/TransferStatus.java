package com.drarivik.transfer.transfer.widget;

/**
 * Separate enum type: its values never compare equal to TransferState's.
 */
public enum TransferStatus {
    IDLE, DOING, DONE, ERROR
}
