/*
 * Holds one album: its names, the folder paths it covers, the media entries it contains, and the
 * group, rank and type values that AlbumBeanComparator sorts on. The media list is created on the
 * first add, and adds and reads of the list reference lock on the album itself. Count, preview
 * paths and dates all come from the list, and the dates and paths come from its first entry.
 * Selection is tracked in two ways: onCheckedChange keeps a running counter as children report
 * toggles, and updateSelectedCount rebuilds that counter from each entry's isClientChecked. Both
 * ways map the count to a three-state value, and onCheckedChange also notifies an optional
 * AlbumCheckedChangeListener.
 */
package com.drarivik.transfer.transfer.global.bean;

import android.content.Context;

import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implementing CheckedChangeListener lets the album be handed to child items as the callback for
 * their selection toggles.
 */
public class AlbumBean implements Serializable, CheckedChangeListener{
    private static final long serialVersionUID = -5760285859454395451L;

    /**
     * The comparator sorts albums by ascending group value, so GROUP_TYPE_FIRST albums sort ahead
     * of the rest; every album starts in GROUP_TYPE_THIRD.
     */
    public static final int GROUP_TYPE_FIRST = 1; //置顶分类
    public static final int GROUP_TYPE_SECOND = 2; //内置分类
    public static final int GROUP_TYPE_THIRD = 3; //外置分类
    
    //媒体文件分类
    public static final int ALBUM_MEDIA_TYPE_OTHER = 0x00000000;
    public static final int ALBUM_MEDIA_TYPE_VIDEO = 0x00000001;
    public static final int ALBUM_MEDIA_TYPE_IMAGE = 0x00000002;
    public static final int ALBUM_MEDIA_TYPE_AUDIO = 0x00000003;
    public static final int ALBUM_MEDIA_TYPE_DOCUMENT = 0x00000004;
    public static final int ALBUM_MEDIA_TYPE_APP = 0x00000005;
    
    /**
     * These are values for mType, the comparator's third key, which sorts ascending:
     * TYPE_FROM_SKIP_PATH (-1) sorts first, and the default TYPE_NOT_FROM_ALBUM_FILTER sorts after
     * every other type.
     */
    public static final int TYPE_VIDEO = 0x00000000;            //手机内置视频类型
    public static final int TYPE_BUILD_IN = 0x00000001;          //手机内置照片类型
    public static final int TYPE_THIRD_PARTY_APP = 0x00000003;    //第三方APP的缓存目录
    public static final int TYPE_FROM_SKIP_PATH = -1;            //从被过滤的路径过来的
    public static final int TYPE_NOT_FROM_ALBUM_FILTER = Integer.MAX_VALUE;

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public void setIconUrl(String mIconUrl) {
        this.mIconUrl = mIconUrl;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mMediaType) {
        this.mMediaType = mMediaType;
    }

    public int getGroupType() {
        return mGroupType;
    }

    public void setGroupType(int mGroupType) {
        this.mGroupType = mGroupType;
    }
    
    //是否来自文件夹过滤引擎获取的结果
    public boolean isFromScanRule() {
        return mIsFromScanRule;
    }

    public boolean isClientNew() {
        return mClientNew;
    }

    public void setClientNew(boolean clientNew) {
        mClientNew = clientNew;
    }

    public String getName() {
        return mName;
    }
    public String getCnames() {
        return mCnames;
    }
    public void setCnames(String cnames) {
        mCnames = cnames;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
    
    public String getPackageName() {
        return mPackageName;
    }
    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * Returns only the first path that was added, or null if setPath was never called.
     */
    public String getPath() {
        if(mPathList != null && mPathList.size() > 0) {
            return mPathList.get(0);
        }
        
        return null;
    }
    /**
     * Appends rather than replaces, so calling it twice keeps both paths while getPath still
     * returns the first one.
     */
    public void setPath(String path) {
        if( mPathList == null) {
            mPathList = new ArrayList<String>();
        }
        mPathList.add(path);
    }
    
    public long getRank() {
        return mRank;
    }

    public void setRank(long rank) {
        mRank = rank;
    }

    /**
     * isScanFilter is stored once; there is no setter, so isFromScanRule never changes after
     * construction.
     */
    public AlbumBean(String name, String displayName, boolean isScanFilter) {
        super();
        mName = name;
        mDisplayName = displayName;
        mIsFromScanRule = isScanFilter;
    }
    
    public AlbumBean(String name, String displayName) {
        this(name, displayName, false);
    }

    /**
     * Returns 0 while no media has been added, because the list is only created by the add
     * methods.
     */
    public int getCount() {
        return mMediaList != null ? mMediaList.size() : 0;
    }

    /**
     * Only the first entry is checked: if it is not a PreviewAbleBean this returns null, even when
     * later entries are.
     */
    public String getRealImagePath() {
        if (mMediaList != null && mMediaList.size() > 0
                && mMediaList.get(0) instanceof PreviewAbleBean) {
            return ((PreviewAbleBean) mMediaList.get(0)).getPath();
        }
        return null;
    }

    public String getPreviewImagePath() {
        if (mMediaList != null && mMediaList.size() > 0
                && mMediaList.get(0) instanceof PreviewAbleBean) {
            return ((PreviewAbleBean) mMediaList.get(0)).getThumbPath();
        }
        return null;
    }

    /**
     * The cast is unchecked: the caller chooses T, and an entry that is not a T only fails with
     * ClassCastException when it is read. The same list object held by the album is returned.
     */
    @SuppressWarnings("unchecked")
    public <T extends MediaBean> List<T> getMediaList(Context ctx) {
        List<MediaBean> result = null;
        synchronized (this) {
            if (mMediaList != null) {
                result = mMediaList;
            }
        }
        return (List<T>) result;
    }
    
    @SuppressWarnings("unchecked")
    public <T extends MediaBean> List<T> getMediaList() {
        List<MediaBean> result = null;
        synchronized (this) {
            if (mMediaList != null) {
                result = mMediaList;
            }
        }
        return (List<T>) result;
    }

    /**
     * Creating the list inside the lock stops two threads adding at the same time from each
     * creating a list and losing one of them.
     */
    public void addMediaFile(MediaBean mediaFile) {
        synchronized (this) {
            if (mMediaList == null) {
                mMediaList = new ArrayList<MediaBean>();
            }
            mMediaList.add(mediaFile);
        }
    }

    /**
     * A null argument makes ArrayList.addAll throw NullPointerException, after the list has
     * already been created.
     */
    public void addMediaFileList(List<? extends MediaBean> mediaFileList) {
        synchronized (this) {
            if (mMediaList == null) {
                mMediaList = new ArrayList<MediaBean>();
            }
            mMediaList.addAll(mediaFileList);
        }
    }
    
    public void setType(int type) {
        mType = type;
    }
    
    public int getType() {
        return mType;
    }
    
    /**
     * Takes the value from the first entry only, not the newest across the album, and returns 0
     * when the album is empty.
     */
    public long getDateModified() {
        if (mMediaList != null && mMediaList.size() != 0) {
            return mMediaList.get(0).getDateModified();
        } else {
            return 0;
        }
    }
    
    public long getCreateTime() {
        if (mMediaList != null && mMediaList.size() != 0) {
            return mMediaList.get(0).getCreateTime();
        } else {
            return 0;
        }
    }
    
    
    //选中状态：1 未选中，0 全部选中，2 部分选中
    protected int mSelectedType = 1;
    /**
     * Running count kept by onCheckedChange; it can drift from the entries' real state until
     * updateSelectedCount rebuilds it.
     */
    protected int mSelectedCount = 0;
    
    /**
     * Example with 5 entries and 2 selected: a check makes 3, giving partial (2); at 5 it becomes
     * all (0); unchecking down to 0 gives none (1). The counter is not clamped, so extra unchecks
     * push it below zero, which still reads as none.
     */
    @Override
    public void onCheckedChange(boolean isFolder, boolean isChecked) {
        if (isChecked) {
            ++mSelectedCount;
        } else {
            --mSelectedCount;
        }
        // The zero test comes first, so an empty album (count 0) reads as none instead of all.
        if (mSelectedCount <= 0) {
            mSelectedType = 1;
        } else if (mSelectedCount >= getCount()) {
            mSelectedType = 0;
        } else {
            mSelectedType = 2;
        }
        
        // The listener gets only the direction of this toggle; it has to call getSelectedType to
        // learn the new three-state value.
        if(mOnAlbumCheckedChangeListener != null) {
            mOnAlbumCheckedChangeListener.onAlbumCheckedChange(isChecked);
        }
    }
    
    public int getSelectedType() {
        return mSelectedType;
    }
    
    /**
     * Recounts from the entries on every call and ignores mSelectedCount, so it is linear in the
     * album size.
     */
    public int getSelectedCount() {
        int realSelectedCount = 0;
        if (mMediaList != null) {
            for (MediaBean mediaFile : mMediaList) {
                if (mediaFile.isClientChecked()) {
                    realSelectedCount++;
                }
            }
        }
        return realSelectedCount;
    }
    
    /**
     * When the list is null, the counter is reset to 0 but mSelectedType keeps its old value.
     */
    public void updateSelectedCount() {
        mSelectedCount = 0;
        if (mMediaList != null) {
            for (MediaBean mediaFile : mMediaList) {
                if (mediaFile.isClientChecked()) {
                    mSelectedCount++;
                }
            }
            if (mSelectedCount <= 0) {
                mSelectedType = 1;
            } else if (mSelectedCount >= getCount()) {
                mSelectedType = 0;
            } else {
                mSelectedType = 2;
            }
        }
    }
    
    private String mName;
    private String mDisplayName;
    /**
     * Null until the first add; add and get lock on this album to change or read the reference.
     */
    private List<MediaBean> mMediaList;
    private int mType = Integer.MAX_VALUE;
    /**
     * Long.MAX_VALUE sorts an unranked album after every ranked album in its group.
     */
    private long mRank = Long.MAX_VALUE;
    private boolean mClientNew = false;
    private List<String> mPathList;//该相册包含的文件夹路径
    private String mPackageName;
    private String mIconUrl;
    private String mCnames;
    private boolean mIsFromScanRule = false; //是否来自于文件夹过滤引擎
    private int mGroupType = GROUP_TYPE_THIRD; //默认为外部分类
    private int mMediaType = ALBUM_MEDIA_TYPE_IMAGE; //默认相册归为图片类
    private boolean isChecked = false;  //多选模式下是否选中
    
    /**
     * Null means no notification is sent; the setter only assigns it.
     */
    public AlbumCheckedChangeListener mOnAlbumCheckedChangeListener;
    public void setOnAlbumCheckedChangeListener(AlbumCheckedChangeListener listener) {
        mOnAlbumCheckedChangeListener = listener; 
    }
}
