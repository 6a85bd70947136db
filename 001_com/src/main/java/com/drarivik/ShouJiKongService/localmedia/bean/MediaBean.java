/*
 * Base model for one local media file: it holds size, path, names, MIME type, timestamps, a
 * file-type code and a client-side checked flag. writeToParcel and the Parcel constructor move the
 * same ten fields in the same order, and subclasses append their own fields after them, so both
 * sides must change together. Changes to the checked state are pushed to registered
 * OnClientCheckedListener objects. The parent directory path is derived lazily from mPath and
 * cached until setPath replaces it.
 */
package com.drarivik.ShouJiKongService.localmedia.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 多媒体基类
 */
public abstract class MediaBean implements Parcelable, Serializable {
    private static final long serialVersionUID = -6426720971296255086L;
    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_IMAGE = 2;
    public static final int FILE_TYPE_AUDIO = 3;
    public static final int FILE_TYPE_DOCUMENT = 4;
    /**
     * Formats getCreateDate output as year-month-day in the JVM default time zone, so an
     * mCreateTime of 0 gives 1970-01-01 under UTC.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    protected long mId = 0;
    // 单位：字节
    protected long mSize = 0;
    // 绝对路径
    protected String mPath = null;
    // 文件名
    protected String mDisplayName = null;
    // 标题
    protected String mTitle = null;
    // 媒体类型
    protected String mMimeType = null;
    // 创建时间(单位毫秒)
    protected long mCreateTime = 0;
    protected long mDateModified = 0;
    // 文件类型(音频、视频、图片、文档、其他)
    protected int mFileType = FILE_TYPE_OTHER;
    // 客户端选中标记
    protected boolean mClientChecked;
    /**
     * Cache for getParentDirPath; it is not parceled, so a bean rebuilt from a Parcel recomputes
     * it on first call.
     */
    private String mParentPath;
    private List<OnClientCheckedListener> mOnCheckedChangeListeners;

    public MediaBean() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; the checked flag travels as an
     * int where 1 means checked. Listeners and the parent-path cache are not restored.
     */
    public MediaBean(Parcel source) {
        mId = source.readLong();
        mSize = source.readLong();
        mPath = source.readString();
        mDisplayName = source.readString();
        mTitle = source.readString();
        mMimeType = source.readString();
        mCreateTime = source.readLong();
        mDateModified = source.readLong();
        mFileType = source.readInt();
        mClientChecked = source.readInt() == 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mId);
        dest.writeLong(mSize);
        dest.writeString(mPath);
        dest.writeString(mDisplayName);
        dest.writeString(mTitle);
        dest.writeString(mMimeType);
        dest.writeLong(mCreateTime);
        dest.writeLong(mDateModified);
        dest.writeInt(mFileType);
        dest.writeInt(mClientChecked ? 1 : 0);
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public long getSize() {
        return mSize;
    }


    public void setSize(long size) {
        this.mSize = size;
    }

    public String getPath() {
        return mPath;
    }


    public void setPath(String path) {
        this.mPath = path;
        // Clears the cached parent so the next getParentDirPath call derives it from the new path.
        this.mParentPath = null;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public void setDisplayName(String displayName) {
        this.mDisplayName = displayName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    public String getCreateDate() {
        Date date = new Date(mCreateTime);
        return DATE_FORMAT.format(date);
    }

    public void setCreateTime(long createTime) {
        this.mCreateTime = createTime;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public void setDateModified(long dateModified) {
        this.mDateModified = dateModified;
    }

    public int getFileType() {
        return mFileType;
    }

    public boolean isClientChecked() {
        return mClientChecked;
    }

    /**
     * Does nothing when the value is unchanged. Listeners run before the field is updated, so
     * inside a callback isClientChecked still returns the old value, which is why old and new
     * values are passed explicitly.
     */
    public void setClientChecked(boolean clientChecked) {
        if (mClientChecked != clientChecked) {
            if (mOnCheckedChangeListeners != null) {
                for (OnClientCheckedListener listener : mOnCheckedChangeListeners) {
                    listener.onCheckedChange(mClientChecked, clientChecked);
                }
            }
            mClientChecked = clientChecked;
        }
    }

    /**
     * The list is created on first registration; a listener added twice is kept twice and notified
     * twice per change.
     */
    public void addOnClientCheckedListener(OnClientCheckedListener listener) {
        if (mOnCheckedChangeListeners == null) {
            mOnCheckedChangeListeners = new ArrayList<OnClientCheckedListener>();
        }
        mOnCheckedChangeListeners.add(listener);
    }

    /**
     * Takes everything before the last slash, so /sdcard/DCIM/a.jpg gives /sdcard/DCIM. A path
     * with no slash, or whose only slash is at index 0 such as /a.jpg, yields null, and because
     * null also means not cached it is recomputed on each call.
     */
    public String getParentDirPath() {
        if (mParentPath == null) {
            String parentPath = null;
            if (mPath != null) {
                int index = mPath.lastIndexOf("/");
                if (index > 0) {
                    parentPath = mPath.substring(0, index);
                }
            }
            mParentPath = parentPath;
        }
        return mParentPath;
    }

    /**
     * Drops all listeners and unchecks the item by writing the field directly, so unlike
     * setClientChecked no listener hears this change.
     */
    public void reset() {
        if (mOnCheckedChangeListeners != null) {
            mOnCheckedChangeListeners.clear();
        }
        mClientChecked = false;
    }

    public void clearCheckChangeListeners() {
        if (mOnCheckedChangeListeners != null) {
            mOnCheckedChangeListeners.clear();
        }
    }

    /**
     * Checks the file system at call time; mPath must be non-null because the File constructor
     * throws NullPointerException on null.
     */
    public boolean exists() {
        return new File(mPath).exists();
    }

    /**
     * 客户端勾选事件监听器
     */
    public interface OnClientCheckedListener {
        void onCheckedChange(boolean oldIsChecked, boolean newIsChecked);
    }
}
