package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Fields are public, so they can be set directly or through setters. checked starts false and
 * level starts at 0.
 */
public class TipItem {
    public String content;
    public String title;
    public boolean checked = false;
    public int level = 0;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
