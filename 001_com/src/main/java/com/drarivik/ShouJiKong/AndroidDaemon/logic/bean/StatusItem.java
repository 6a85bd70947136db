package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Header row of the ignored upgrades in the upgrade list: how many apps it covers and whether
 * the section is open.
 */
public class StatusItem extends AppInfo {
    private int count;
    private boolean enabled;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
