package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model;

/**
 * Fields keep Java defaults until set: title and url are null, count, order and entryId are zero,
 * and enabled is false.
 */
public class CatalogEntry {
    private String title;

    private int count;

    private int order;

    private boolean enabled;

    private String url;

    private int entryId;

    public void setEntryId(int entryId) {
        this.entryId = entryId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
