/*
 * Describes an installed app chosen for transfer: a MediaBean tagged FILE_TYPE_APP that also holds
 * the app's label, package name, version name and icon.
 */
package com.drarivik.transfer.transfer.global.bean;

import android.graphics.drawable.Drawable;

public class AppBean extends MediaBean {

    private String appName;
    private String packageName;
    private String versionName;
    /**
     * The icon is only an in-memory Drawable reference. AppBean adds no parcel code, so these
     * extra fields are not part of MediaBean's parcel format.
     */
    private Drawable icon;

    public AppBean() {
        super();
        mFileType = FILE_TYPE_APP;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }


    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

}
