package com.drarivik.ShouJiKong.AndroidDaemon.ui.powersave;

/**
 * Called after a row changes model state so the whole list redraws.
 */
public interface RefreshListener {
    public void refresh();
}
