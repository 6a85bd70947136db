/*
 * Groups media into one album whose content comes either from a media list filled directly or from
 * directory buckets loaded on demand. Once the media list exists, the count, preview paths and
 * dates read from it; otherwise they fall back to the buckets. getMediaList fills the list from
 * every bucket the first time it runs, while addMediaFile fills it directly, so whichever runs
 * first decides the source. Per-item check callbacks keep a running selected count, which is
 * mapped to none, partial or all selected and forwarded to a single album listener.
 */
package com.drarivik.ShouJiKongService.localmedia.bean;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件管理里面有些相册的list是只是真是路径
 * 有些除了真是路径 还包含ImageBean 的信息
 */
public class AlbumBean implements MediaBean.OnClientCheckedListener, Serializable {
    private static final long serialVersionUID = -5760285859454395451L;
    private String mName;//相册名
    private String mDisplayName;//显示名

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_NOT_FROM_ALBUM_FILTER = 0x7FFFFFFF;//没有包含相册过滤的规则

    /**
     * Stays at Integer.MAX_VALUE unless setType assigns a classification type.
     */
    private int mType = TYPE_NOT_FROM_ALBUM_FILTER;
    private List<String> mPathList;//一个相册多个路径
    private List<BucketBean> mBucketList; //对应的相册路径信息列表
    /**
     * Codes are 1 for none, 0 for all and 2 for partial; onCheckedChange and updateSelectedCount
     * recompute it.
     */
    protected int mSelectedType = 1; //相册或总状态，初始化为未选中
    protected int mSelectedCount = 0; //选中个数，初始化为0

    /** 相册下的图片 */
    private List<MediaBean> mMediaList;//这里添加的是具体的图片对象

    public AlbumBean(String name, String displayName) {
        mName = name;
        mDisplayName = displayName;
    }

    public String getName() {
        return mName;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * 取第一个路径
     */
    public String getPath() {
        // Returns the first path ever added, because setPath appends rather than replaces; returns
        // null when no path was added.
        if (mPathList != null && mPathList.size() > 0) {
            return mPathList.get(0);
        }

        return null;
    }

    public void setPath(String path) {
        if (mPathList == null) {
            mPathList = new ArrayList<String>();
        }

        mPathList.add(path);
    }

    public void addBucket(BucketBean bucket) {
        if (bucket != null) {
            if (mBucketList == null) {
                mBucketList = new ArrayList<BucketBean>();
            }
            // BucketBean equality compares directory paths, so a second bucket for the same
            // directory is dropped and its images are not counted twice.
            if (!mBucketList.contains(bucket)) {
                mBucketList.add(bucket);
            }
        }
    }

    public int getCount() {
        int count = 0;

        // Before the media list is loaded, the count is the sum of the bucket counts, so buckets
        // of 3 and 5 images give 8; after loading, it is the list size.
        if (mMediaList != null) {
            count = mMediaList.size();
        } else {
            if (mBucketList != null && mBucketList.size() > 0) {
                for (BucketBean bucket : mBucketList) {
                    if (bucket != null) {
                        count += bucket.getImageCount();
                    }
                }
            }
        }

        return count;
    }

    public String getRealImagePath() {
        PreviewAbleBean onePreviewBean = null;

        // Uses the first item's full path only when that item is a PreviewAbleBean; any other item
        // type falls through to the first bucket's preview path.
        if (mMediaList != null && mMediaList.size() > 0 && mMediaList.get(0) instanceof PreviewAbleBean) {
            onePreviewBean = (PreviewAbleBean) mMediaList.get(0);

            return onePreviewBean.getPath();
        }

        if (mBucketList != null && mBucketList.size() > 0) {
            return mBucketList.get(0).getPreviewImagePath();
        }

        return null;
    }

    public String getPreviewImagePath() {
        PreviewAbleBean onePreviewBean = null;

        // Same selection as getRealImagePath, but returns the first item's thumbnail path.
        if (mMediaList != null && mMediaList.size() > 0 && mMediaList.get(0) instanceof PreviewAbleBean) {
            onePreviewBean = (PreviewAbleBean) mMediaList.get(0);

            return onePreviewBean.getThumbPath();
        }

        if (mBucketList != null && mBucketList.size() > 0) {
            return mBucketList.get(0).getPreviewImagePath();
        }

        return null;
    }

    @SuppressWarnings("unchecked")
    public <T extends MediaBean> List<T> getMediaList(Context context) {
        // Locking on this keeps a concurrent addMediaFile from racing the lazy fill. The returned
        // list is the internal field itself, and the unchecked cast means the caller's T must
        // match the element types actually stored.
        synchronized (this) {
            if (mMediaList != null) {
                return (List<T>) mMediaList;
            } else {

                if (mBucketList != null && mBucketList.size() > 0) {
                    // Images are concatenated in bucket order, and a bucket whose query yields
                    // null adds nothing. With no media list and no buckets, the method returns
                    // null.
                    mMediaList = new ArrayList<MediaBean>();
                    for (BucketBean bucket : mBucketList) {
                        List<ImageBean> tempList = bucket.getImageList(context);

                        if (tempList != null) {
                            mMediaList.addAll(tempList);
                        }
                    }
                }

                return (List<T>) mMediaList;
            }
        }
    }

    /**
     * 加入相册后直接加入图片列表，不操作 mBucketList
     * @param media
     */
    public void addMediaFile(MediaBean media) {
        synchronized (this) {
            // Creating the list here means a later getMediaList returns only the added items and
            // never loads the buckets.
            if (mMediaList == null) {
                mMediaList = new ArrayList<MediaBean>();
            }

            mMediaList.add(media);
        }
    }

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    /** 获取内部第一张图片的时间 */
    public long getDateModified() {
        // Both date getters read the first item of the media list and return 0 when the list is
        // absent or empty; they do not load the buckets.
        if (mMediaList != null && (mMediaList.size() != 0)) {
            int firstIndex = 0;
            MediaBean firstMediaBean = mMediaList.get(firstIndex);
            return firstMediaBean.getDateModified();
        } else {
            return 0l;
        }
    }

    public long getCreateTime() {
        if (mMediaList != null && (mMediaList.size() != 0)) {
            int firstIndex = 0;
            MediaBean firstMediaBean = mMediaList.get(firstIndex);
            return firstMediaBean.getCreateTime();
        } else {
            return 0l;
        }
    }

    @Override
    public void onCheckedChange(boolean checked, boolean existChecked) {
        // Only existChecked moves the count; the checked argument is not read.
        if (existChecked) {
            mSelectedCount++;
        } else {
            mSelectedCount--;
        }

        // 1: 未选中, 0: 全选, 2: 部分选中
        if (mSelectedCount <= 0) {
            mSelectedType = 1;
        } else if (mSelectedCount >= getCount()) {
            mSelectedType = 0;
        } else {
            mSelectedType = 2;
        }

        if (mOnAlbumCheckedChangeListener != null) {
            mOnAlbumCheckedChangeListener.onAlbumCheckedChange(existChecked);
        }
    }

    public int getSelectedType() {
        return mSelectedType;
    }

    public int getSelectedCount() {
        return mSelectedCount;
    }

    public void updateSelectedCount() {
        // Recounts from each item's isClientChecked; with no media list, the count becomes 0 and
        // mSelectedType keeps its previous value.
        mSelectedCount = 0;

        if (mMediaList != null) {
            for (MediaBean media : mMediaList) {
                if (media.isClientChecked()) {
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

    /**
     * Holds at most one listener; setOnAlbumCheckedChangeListener replaces it, and null turns
     * notification off.
     */
    public OnAlbumCheckedChangeListener mOnAlbumCheckedChangeListener;

    public void setOnAlbumCheckedChangeListener(OnAlbumCheckedChangeListener onAlbumCheckedChangeListener) {
        mOnAlbumCheckedChangeListener = onAlbumCheckedChangeListener;
    }

    public interface OnAlbumCheckedChangeListener {
        void onAlbumCheckedChange(boolean checked);
    }
}
