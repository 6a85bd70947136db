package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * visible starts true and locked starts false. page, offset and maxCount start at 0, and no setter
 * checks its range.
 */
public class ListSettings {
    private int maxCount;
    private int offset;
    private int page;
    private boolean visible = true;
    private boolean locked = false;

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getPage() {
        return this.page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMaxCount() {
        return this.maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
    }

    public int getOffset() {
        return this.offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
