package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

/**
 * The app a web page asks to share (ShareManager): id, name, package, short description and logo.
 */
public class ShareAppBean {
    private int appId;
    private String name;
    private String pkname;
    private String shortDesc;
    private String logoUrl;
    private String logoThUrls;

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

    public String getPkname() {
        return pkname;
    }

    public void setPkname(String pkname) {
        this.pkname = pkname;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public String getLogoThUrls() {
        return logoThUrls;
    }

    public void setLogoThUrls(String logoThUrls) {
        this.logoThUrls = logoThUrls;
    }
}
