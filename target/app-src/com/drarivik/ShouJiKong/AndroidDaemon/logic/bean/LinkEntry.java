package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * Fields are package-private. url has a setter but no getter, so only code in this package can
 * read it.
 */
public class LinkEntry {
    String name;
    String value;
    String url;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return this.value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
