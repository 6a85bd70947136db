package com.drarivik.ShouJiKongService.localmedia.bean;

import android.os.Parcel;

import com.drarivik.common.utils.StringUtils;

/**
 * 可预览媒体类型基类
 */
public abstract class PreviewAbleBean extends MediaBean {
    /** 媒体文件所在目录Id */
    protected String mBucketId = null;
    /** 媒体文件所在目录名称 */
    protected String mBucketName = null;
    // 缩略图地址
    protected String mThumbPath = null;
    // 宽度
    protected int mWidth = 0;
    // 高度
    protected int mHeight = 0;

    public PreviewAbleBean() {
    }

    /**
     * Reads this class's fields right after MediaBean's, in the same order writeToParcel appends
     * them.
     */
    public PreviewAbleBean(Parcel source) {
        super(source);
        mBucketId = source.readString();
        mBucketName = source.readString();
        mThumbPath = source.readString();
        mWidth = source.readInt();
        mHeight = source.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mBucketId);
        dest.writeString(mBucketName);
        dest.writeString(mThumbPath);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String bucketId) {
        this.mBucketId = bucketId;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String bucketName) {
        this.mBucketName = bucketName;
    }

    /**
     * 获取字段值,若为空字符则直接返回
     */
    public String getRealThumbPath() {
        // Raw stored value, which may be null or blank.
        return mThumbPath;
    }

    /**
     * 获取字段值，若为空字符，则返回原文件地址
     */
    public String getThumbPath() {
        // Falls back to the original file when no thumbnail is set, so the image itself is used
        // for preview.
        return StringUtils.isBlank(mThumbPath) ? mPath : mThumbPath;
    }

    public void setThumbPath(String thumbUri) {
        this.mThumbPath = thumbUri;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setmWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }
}
