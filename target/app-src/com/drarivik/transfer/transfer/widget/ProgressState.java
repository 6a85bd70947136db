package com.drarivik.transfer.transfer.widget;

/**
 * Ordinals IDLE=0 through ERROR=3 match the sibling enums' declaration order.
 */
public enum ProgressState {
    IDLE, DOING, DONE, ERROR
}
