package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * One catalog (category) of the catalog list: id, name, icon urls, whether it holds apps or
 * games, and whether it heads its group (title type).
 */
public class CatalogBean {

    public enum AppType {
        NONE_TYPE, NORMAL_APP_TYPE, GAME_APP_TYPE
    }

    public enum TitleType {
        NONE_TYPE, TITLE_NORMAL_APP_TYPE, TITLE_GAME_APP_TYPE
    }

    private int id;
    private String name;
    private String logoUrl;
    private String logoThUrls;
    private AppType appType = AppType.NONE_TYPE;
    private TitleType titleType = TitleType.NONE_TYPE;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLargeIconUrl() {
        return logoThUrls;
    }

    public void setLogoThUrls(String logoThUrls) {
        this.logoThUrls = logoThUrls;
    }

    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }

    public TitleType getTitleType() {
        return titleType;
    }

    public void setTitleType(TitleType titleType) {
        this.titleType = titleType;
    }
}
