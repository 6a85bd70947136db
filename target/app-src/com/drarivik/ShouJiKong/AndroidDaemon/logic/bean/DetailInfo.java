package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.text.Html;

/**
 * Fields are package-private. Several of them, such as url, rating and score, have setters only.
 */
public class DetailInfo {
    int count;
    boolean enabled;
    int extraCount;
    String iconUrl;
    int index;
    int level;
    String plainText;
    short rating;
    int score;
    String shortDesc;
    long size;
    String summary;
    String title;
    String url;

    /**
     * Sets enabled to false, which is also the Java default for a boolean field.
     */
    public DetailInfo() {
        this.enabled = false;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Stores the given HTML as plain text; null is ignored. */
    public void setPlainText(String html) {
        // A null argument leaves any earlier plain text unchanged rather than clearing it.
        if (html != null) {
            // Html.fromHtml parses the markup, and toString keeps only the text, dropping tags and
            // styling.
            this.plainText = Html.fromHtml(html).toString();
        }
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return this.summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getSize() {
        return this.size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setRating(short rating) {
        this.rating = rating;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setExtraCount(int extraCount) {
        this.extraCount = extraCount;
    }
}
