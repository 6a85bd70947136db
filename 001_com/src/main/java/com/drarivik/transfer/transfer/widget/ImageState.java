package com.drarivik.transfer.transfer.widget;

/**
 * Display state of one item row or thumbnail in the transfer lists.
 */
public enum ImageState {
    IDLE, DOING, DONE, ERROR
}
