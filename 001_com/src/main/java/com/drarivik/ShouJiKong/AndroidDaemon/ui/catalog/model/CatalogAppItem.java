/*
 * Row model for TagCatalogAdapter. Name, summary and app id feed the row text and click handling,
 * and getIconUrl chooses among three icon URLs by screen width. Score, banner URL, version code
 * and file size are set but never read in this class.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog.model;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;

public class CatalogAppItem {
    private int appId;

    private String name;

    private int score;

    private String summary;

    private String bannerUrl;

    private String iconUrlSmall;

    private String iconUrlMedium;

    private String iconUrlLarge;

    private int versionCode;

    private int fileSize;

    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setIconUrlLarge(String iconUrlLarge) {
        this.iconUrlLarge = iconUrlLarge;
    }

    public void setIconUrlMedium(String iconUrlMedium) {
        this.iconUrlMedium = iconUrlMedium;
    }

    public void setIconUrlSmall(String iconUrlSmall) {
        this.iconUrlSmall = iconUrlSmall;
    }

    // picks the icon size that fits the screen width
    public String getIconUrl() {
        // Widths above 480 take the large URL, 321 to 480 the medium one, and 320 or below the
        // small one. For example, a 480-wide screen gets medium and 481 gets large. A null URL for
        // the chosen size is returned as is.
        return UiUtil.getScreenWidth() > 480
                ? iconUrlLarge
                : (UiUtil.getScreenWidth() > 320 && UiUtil
                .getScreenWidth() <= 480)
                ? iconUrlMedium
                : iconUrlSmall;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }
}
