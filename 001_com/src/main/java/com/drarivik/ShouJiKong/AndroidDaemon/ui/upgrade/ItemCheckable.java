package com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade;

/**
 * A row of the upgrade list told whether the list rests (true: it may load its icon).
 */
public interface ItemCheckable {
    void setVisibleFlag(boolean visibleFlag);
}
