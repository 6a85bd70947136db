/*
 * Abstract media item that adds preview data to MediaBean: bucket id and name, thumbnail path, a
 * cached Bitmap and pixel size. Parcel support extends the parent's, and the constructor reads
 * fields back in the exact order writeToParcel wrote them.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import android.graphics.Bitmap;
import android.os.Parcel;

import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.transfer.global.bean.MediaBean;

public abstract class PreviewAbleBean extends MediaBean {
    protected String mBucketId = null;
    protected String mBucketName = null;
    protected String mThumbPath = null;// 缩略图真实地址，有可能为空
    /**
     * Not written to or read from the Parcel, so a bean rebuilt from a Parcel always has a null
     * bitmap and it must be loaded again.
     */
    protected Bitmap mBitmap = null;
    protected int mWidth = 0;
    protected int mHeight = 0;

    public PreviewAbleBean() {

    }

    public PreviewAbleBean(Parcel in) {
        // The parent's fields come first on both the read and write side; reordering any read here
        // would shift every later value.
        super(in);
        this.mBucketId = in.readString();
        this.mBucketName = in.readString();
        this.mThumbPath = in.readString();
        this.mWidth = in.readInt();
        this.mHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mBucketId);
        dest.writeString(this.mBucketName);
        dest.writeString(this.mThumbPath);
        dest.writeInt(this.mWidth);
        dest.writeInt(this.mHeight);
    }

    public String getBucketId() {
        return mBucketId;
    }

    public void setBucketId(String id) {
        mBucketId = id;
    }

    public String getBucketName() {
        return mBucketName;
    }

    public void setBucketName(String name) {
        mBucketName = name;
    }

    /**
     * 返回真实的缩略图地址，可能为空，注意判空处理
     */
    public String getRealThumbPath() {
        return mThumbPath;
    }

    /**
     * 若缩略图地址为空，则返回源文件地址
     */
    public String getThumbPath() {
        // Falls back to the source file path whenever FormatUtils.isEmpty reports the thumbnail
        // path empty, so for an item with no thumbnail the full file is used as the preview.
        if (!FormatUtils.isEmpty(mThumbPath)) {
            return mThumbPath;
        }
        return mPath;
    }

    public void setThumbPath(String path) {
        mThumbPath = path;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setmWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
