/*
 * Holds one version record that VersionChecker fills from JSON, mostly as plain getter and setter
 * fields. The publish time is stored raw and reformatted on every read. UpgradeManager reads the
 * name, time and size for its update dialog.
 */
package com.drarivik.ShouJiKongService.selfupgrade.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 版本升级流程中的各种信息
 */
public class DownloadInfo {

    private String versionName;
    private int versionCode;
    private String apkUrl;
    private String publishTime;
    private String crc;
    /**
     * Kept as an int. UpgradeManager passes it to FormatUtils.formatFileSize.
     */
    private int fileSize;
    private int upForce;
    /**
     * Selects which text groups VersionChecker copies in. It stays 0 when the key is absent.
     */
    private int sType = 0;
    private String boxTitle = null;
    private String boxSmallTips = null;
    private String boxPopText = null;

    private String extraText = null;

    /**
     * Filled from the pt and pr keys, the mt and mr keys, or the mu keys, depending on sType.
     */
    private String ptTitle = null;
    private String ptPopText = null;
    private String prTitle = null;
    private String prPopText = null;
    private String leftBtnText = null;  // 左按钮文案
    private String rightBtnText = null; // 右按钮文案

    private boolean dismissed = false;

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public String getPublishTime() {
        // Returns the reformatted value, not the stored string, so what is set and what is read
        // differ.
        return formatPublishTime(publishTime);
    }

    /**
     * Parses the raw text with the English-locale pattern below. It returns an empty string for
     * empty input, and also when parsing fails, because time starts out empty and is only replaced
     * on success.
     */
    private String formatPublishTime(String publishTime) {
        String time = "";
        if (TextUtils.isEmpty(publishTime)) {
            return time;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd hh:mm:ss z yyyy",
                Locale.ENGLISH);
        try {
            Date date = sdf.parse(publishTime);
            // Formats with the default locale and time zone, giving year, month and day joined by
            // Chinese unit characters.
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy年MM月dd日");
            time = sdf2.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return time;
    }


    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setUpForce(int force) {
        this.upForce = force;
    }

    public void setSType(int sType) {
        this.sType = sType;
    }

    public String getCrc() {
        return crc;
    }

    public void setCrc(String crc) {
        this.crc = crc;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public String getBoxTitle() {
        return boxTitle;
    }

    public void setBoxTitle(String boxTitle) {
        this.boxTitle = boxTitle;
    }

    public String getBoxSmallTips() {
        return boxSmallTips;
    }

    public void setBoxSmallTips(String boxSmallTips) {
        this.boxSmallTips = boxSmallTips;
    }

    public String getBoxPopText() {
        return boxPopText;
    }

    public void setBoxPopText(String boxPopText) {
        this.boxPopText = boxPopText;
    }

    public void setPtTitle(String ptTitle) {
        this.ptTitle = ptTitle;
    }

    public void setPtPopText(String ptPopText) {
        this.ptPopText = ptPopText;
    }

    public void setPrTitle(String prTitle) {
        this.prTitle = prTitle;
    }

    public void setPrPopText(String prPopText) {
        this.prPopText = prPopText;
    }

    public void setLeftBtnText(String leftBtnText) {
        this.leftBtnText = leftBtnText;
    }

    public void setRightBtnText(String rightBtnText) {
        this.rightBtnText = rightBtnText;
    }
}
