package com.drarivik.ShouJiKong.AndroidDaemon.ui.basic;

/**
 * Implemented by objects whose held resources are freed by release.
 */
public interface Releasable {
    void release();
}
