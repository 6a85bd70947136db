/*
 * Holds the detailed fields of one app on top of AppInfo2, mostly as plain getters and setters.
 * The title and description setters turn HTML markup into plain text and ignore null. The last
 * download time is written both to this class's own field and to the superclass field, so code
 * reading either one sees the same value.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.bean;

import android.text.Html;

/**
 * App详细应用信息
 */
public class AppDetail extends AppInfo2 {

    /**
     * Fixed serial version, so a serialized instance still matches the class when this layout is
     * read back.
     */
    private static final long serialVersionUID = 3524321833477137423L;

    /** 最后使用时间 */
    private long lastUsed = 0;
    /** App安装时间 */
    private long installTime = 0;

    /** 描述 */
    private String description = null;
    /** App versionCode */
    private int versionCode = -1;
    
    /** 分类 */
    private int category = 1;
    
    /** App apkname */
    private String appName = null;

    /** 优先级 **/
    private int priority = -1;
    /** 评分 **/
    private int score = -1;
    /** 最后一次更新时间 **/
    private long updateTime = -1;
    /** 最后一次下载时间 **/
    private long downloadTime = -1;

    /** App标题 **/
    private String title = null;

    private int rank = -1;
    
    /** 状态 **/
    private int state = 0;
    /** 过期时间 **/
    private long expireTime = -1;
    private int count;
    private int rating;
    
    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        // A null title leaves the earlier value in place. Otherwise Html.fromHtml removes tags and
        // decodes entities, so "A&amp;B" is stored as "A&B".
        if (title != null)
            this.title = Html.fromHtml(title).toString();
    }

    public int getCount(){
      return this.count;
    }
    
    public void setCount(int count){
      this.count = count;
    }
    
    public int getRating(){
      return this.rating;
    }
    
    public void setRating(int rating){
      this.rating = rating;
    }
    
    @Override
    public long getLastDownloadTime() {
        // Reads this class's private downloadTime, which hides the superclass field of the same
        // name.
        return downloadTime;
    }

    @Override
    public void setLastDownloadTime(long downloadTime) {
        this.downloadTime = downloadTime;
        // Also copies the value into the superclass field, so superclass code that reads its own
        // downloadTime agrees with this getter.
        super.downloadTime = downloadTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public long getInstallTime() {
        return installTime;
    }

    public void setInstallTime(long installTime) {
        this.installTime = installTime;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // Same conversion as setTitle: a null value is ignored and HTML input is stored as plain
        // text.
        if (description != null)
            this.description = Html.fromHtml(description).toString();
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }

    /** MD5 of the installed APK that the app's patch applies to. */
    private String fromMD5;
    private int maxPatchSize;

    public String getFromMD5() {
        return fromMD5;
    }

    public void setFromMD5(String fromMD5) {
        this.fromMD5 = fromMD5;
    }

    public int getMaxPatchSize() {
        return maxPatchSize;
    }

    public void setMaxPatchSize(int maxPatchSize) {
        this.maxPatchSize = maxPatchSize;
    }
}
