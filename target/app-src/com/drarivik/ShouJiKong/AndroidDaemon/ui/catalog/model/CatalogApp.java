package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model;

import java.io.Serializable;

/**
 * Serializable, so any field added must be serializable or transient. With no explicit
 * serialVersionUID, changing the fields changes the computed id, and data serialized earlier no
 * longer reads back.
 */
public class CatalogApp implements Serializable {
    private int appId;

    private int categoryId;

    private String packageName;

    private String description;

    private int downloadCount;

    private int installCount;

    private int sourceId;

    private int sortOrder;

    public void setSourceId(int sourceId) {
        this.sourceId = sourceId;
    }

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public void setInstallCount(int installCount) {
        this.installCount = installCount;
    }
}
