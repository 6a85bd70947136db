package com.drarivik.ShouJiKongService.widget;

/**
 * Single callback telling an implementer its items may be disposed.
 */
public interface ItemsDisposable {
    void readyToDisposeItems();
}
