package com.drarivik.transfer.transfer.widget;

/**
 * Identical constant names to the other state enums, so conversion needs valueOf(name()).
 */
public enum WidgetState {
    IDLE, DOING, DONE, ERROR
}
