/*
 * Forms the base record for every transferable file: identity, size, path, names, MIME type,
 * timestamps, a file-type code and per-item transfer progress and state. It is both Parcelable and
 * Serializable. The Parcel constructor and writeToParcel must list the same fields in the same
 * order, because subclasses append their own fields after these. The display name and the parent
 * directory are worked out lazily from mPath and then cached. The client-checked flag notifies
 * registered listeners whenever it changes value.
 */
package com.drarivik.transfer.transfer.global.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class MediaBean implements Parcelable, Serializable {

    private static final long serialVersionUID = -6426720971296255086L;
    /**
     * A single shared formatter used by getCreateDate for every instance.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The subclasses shown set these type codes in their constructors: images 2, video 1, audio 3,
     * apps 5; anything else keeps 0.
     */
    public static final int FILE_TYPE_OTHER = 0;
    public static final int FILE_TYPE_VIDEO = 1;
    public static final int FILE_TYPE_IMAGE = 2;
    public static final int FILE_TYPE_AUDIO = 3;
    public static final int FILE_TYPE_DOCUMENT = 4;
    public static final int FILE_TYPE_APP = 5;

    protected long mId = 0;
    protected long mSize = 0;
    protected String mPath = null;
    protected String mDisplayName = null;
    protected String mTitle = null;
    protected String mMimeType = null;
    protected long mCreateTime = 0;
    protected long mDateModified = 0;
    protected int mFileType = FILE_TYPE_OTHER;
    /**
     * The checked flag goes through setClientChecked so that listeners see the change; reset sets
     * it without notifying them.
     */
    protected boolean mClientChecked;
    private int mIndex = 0;
    private long mTransferedSize = 0;
    private OperationStatus mTransferFlag = OperationStatus.UNDO;
    private TaskState mState = TaskState.IDLE;
    private List<CheckedChangeListener> mOnCheckedChangeListeners;
    private String mParentPath;
    private String mThumbUrl = null;//缩略图URL

    public MediaBean() {

    }

    /**
     * Reads fields in the order writeToParcel writes them. The checked flag travels as an int
     * where 1 means true. Listeners and the cached parent path are not in the parcel, so a rebuilt
     * bean has no listeners and works out the parent path again on first use.
     */
    public MediaBean(Parcel in) {
        mId = in.readLong();
        mSize = in.readLong();
        mPath = in.readString();
        mDisplayName = in.readString();
        mTitle = in.readString();
        mMimeType = in.readString();
        mCreateTime = in.readLong();
        mDateModified = in.readLong();
        mFileType = in.readInt();
        mClientChecked = in.readInt() == 1;
        mIndex = in.readInt();
        mTransferedSize = in.readLong();
        // The enums travel as their names, and Enum.valueOf throws IllegalArgumentException if the
        // string matches no constant.
        mTransferFlag = OperationStatus.valueOf(in.readString());
        mState = TaskState.valueOf(in.readString());
        mThumbUrl = in.readString();
    }

    /**
     * Subclasses call this first and then append their own fields. Any field added here also has
     * to be read at the same position in the Parcel constructor.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeLong(mSize);
        out.writeString(mPath);
        out.writeString(mDisplayName);
        out.writeString(mTitle);
        out.writeString(mMimeType);
        out.writeLong(mCreateTime);
        out.writeLong(mDateModified);
        out.writeInt(mFileType);
        out.writeInt(mClientChecked ? 1 : 0);
        out.writeInt(mIndex);
        out.writeLong(mTransferedSize);
        out.writeString(mTransferFlag.toString());
        out.writeString(mState.toString());
        out.writeString(mThumbUrl);
    }

    public int describeContents() {
        return 0;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public long getSize() {
        return mSize;
    }

    public void setSize(long mSize) {
        this.mSize = mSize;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * Resets the cached parent directory so that getParentDirPath works it out again. The cached
     * display name is not reset, so a name already derived from the old path stays.
     */
    public void setPath(String mPath) {
        this.mPath = mPath;
        this.mParentPath = null;
    }

    /**
     * Derives the name from the text after the last slash the first time it is needed, and keeps
     * that result. For example, "/sdcard/DCIM/a.jpg" gives "a.jpg". A path with no slash leaves
     * the name null.
     */
    public String getDisplayName() {
        if (mDisplayName == null && mPath != null) {
            int lastSlash = mPath.lastIndexOf("/");
            if (lastSlash > -1) {
                mDisplayName = mPath.substring(lastSlash + 1, mPath.length());
            }
        }
        return mDisplayName;
    }

    public void setDisplayName(String mDisplayName) {
        this.mDisplayName = mDisplayName;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setMimeType(String mMimeType) {
        this.mMimeType = mMimeType;
    }

    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * Treats mCreateTime as milliseconds since the epoch and formats it as year-month-day in the
     * default time zone. The default of 0 gives the epoch day.
     */
    public String getCreateDate() {
        Date createDate = new Date(mCreateTime);
        return DATE_FORMAT.format(createDate);
    }

    public void setCreateTime(long mCreateTime) {
        this.mCreateTime = mCreateTime;
    }

    public long getDateModified() {
        return mDateModified;
    }

    public void setDateModified(long mDateModified) {
        this.mDateModified = mDateModified;
    }

    public int getFileType() {
        return mFileType;
    }

    public boolean isClientChecked() {
        return mClientChecked;
    }

    /**
     * Acts only when the value really changes. Each listener receives the old value and then the
     * new one before the field is updated, so during the callback isClientChecked still returns
     * the old value.
     */
    public void setClientChecked(boolean clicked) {
        if (mClientChecked != clicked) {
            if (mOnCheckedChangeListeners != null) {
                for (CheckedChangeListener mL : mOnCheckedChangeListeners) {
                    mL.onCheckedChange(mClientChecked, clicked);
                }
            }
            mClientChecked = clicked;
        }
    }

    /**
     * The listener list is created on first registration. Adding the same listener twice means it
     * is called twice.
     */
    public void addOnClientCheckedListener(CheckedChangeListener listener) {
        if (mOnCheckedChangeListeners == null) {
            mOnCheckedChangeListeners = new ArrayList<CheckedChangeListener>();
        }
        mOnCheckedChangeListeners.add(listener);
    }

    /**
     * Cached after the first non-null result until setPath clears it.
     * "/sdcard/a.jpg" gives "/sdcard", but "/a.jpg" gives null because a slash at index 0 is not
     * accepted.
     */
    public String getParentDirPath() {
        if (mParentPath == null) {
            String file_path = null;
            if (mPath != null) {
                int pos = mPath.lastIndexOf("/");
                if (pos > 0) {
                    file_path = mPath.substring(0, pos);
                }
            }
            mParentPath = file_path;
        }
        return mParentPath;
    }

    /**
     * Drops every listener first and then unchecks the item, so nobody is told about this uncheck.
     */
    public void reset() {
        if (null != mOnCheckedChangeListeners)
            mOnCheckedChangeListeners.clear();
        mClientChecked = false;
    }

    public void clearCheckChangeListeners() {
        if (null != mOnCheckedChangeListeners)
            mOnCheckedChangeListeners.clear();
    }

    /**
     * Builds a File from mPath and asks the file system whether it exists now.
     */
    public boolean exists() {
        File file = new File(mPath);
        return file.exists();
    }

    public int getIndex() {
        return mIndex;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public long getTransferedSize() {
        return mTransferedSize;
    }

    public void setTransferedSize(long mTransferedSize) {
        this.mTransferedSize = mTransferedSize;
    }

    public TaskState getState() {
        return mState;
    }

    public void setState(TaskState mState) {
        this.mState = mState;
    }

    public OperationStatus getTransferFlag() {
        return mTransferFlag;
    }

    public void setTransferFlag(OperationStatus transferFlag) {
        this.mTransferFlag = transferFlag;
    }

    public String getThumbUrl() {
        return mThumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.mThumbUrl = thumbUrl;
    }
}
