package com.drarivik.transfer.transfer.mainactivities.devicescanning.ui;

/**
 * Whether the device search screen is scanning.
 */
enum SearchState {
    IDLE, SCANNING
}
