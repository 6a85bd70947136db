package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model;

import java.util.ArrayList;

/**
 * A tag and its apps. setApps keeps the caller's list itself, not a copy, so later changes to that
 * list show here.
 */
public class CatalogTag {
    private int tagId;

    private String tagName;

    private String tagDesc;

    private String tagIcon;

    private ArrayList<CatalogApp> apps;

    public void setTagDesc(String tagDesc) {
        this.tagDesc = tagDesc;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }

    public void setApps(ArrayList<CatalogApp> apps) {
        this.apps = apps;
    }
}
