package com.drarivik.transfer.transfer.widget;

/**
 * An adapter whose pinned group header must be redrawn after a group changed.
 */
public interface GroupHeaderListener {
    void refreshGroupHeader();
}
