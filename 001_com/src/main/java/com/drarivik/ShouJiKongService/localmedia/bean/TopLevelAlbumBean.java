/*
 * Top-level album grouping child albums and tracking how many of their items are selected. The
 * list constructor copies the given albums and registers itself as each child's checked-change
 * listener, so selection changes flow up through onAlbumCheckedChange, which adjusts the inherited
 * selected count and selection type. With the two-argument constructor the child list stays null,
 * and the traversal methods return early with false, -1 or no action.
 */
package com.drarivik.ShouJiKongService.localmedia.bean;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶层相册
 */
public class TopLevelAlbumBean extends AlbumBean implements AlbumBean.OnAlbumCheckedChangeListener {
    private static final long serialVersionUID = -7490029902076832577L;
    /** 子相册列表 */
    private List<AlbumBean> mAlbumList;
    /**
     * -1 marks not yet computed; getTotalFileCount sums child counts once and caches the result,
     * so later changes to child counts are not reflected.
     */
    private int mTotalFileCount = -1;

    public TopLevelAlbumBean(String bucketId, String bucketName) {
        super(bucketId, bucketName);
    }

    public TopLevelAlbumBean(String bucketId, String bucketName, List<AlbumBean> albumList) {
        super(bucketId, bucketName);
        mAlbumList = new ArrayList<AlbumBean>();
        mAlbumList.addAll(albumList);
        for (AlbumBean album : mAlbumList) {
            album.setOnAlbumCheckedChangeListener(this);
        }
    }

    public int getTotalFileCount() {
        if (mTotalFileCount == -1 && mAlbumList != null) {
            int fileCount = 0;
            for (AlbumBean album : mAlbumList) {
                fileCount += album.getCount();
            }
            mTotalFileCount = fileCount;
        }
        return mTotalFileCount;
    }

    /**
     * Returns true as soon as any item in any child album is checked, including when every item is
     * checked; null albums, lists and items are skipped.
     */
    public boolean isPartSelected(Context context) {
        boolean isPartSelected = false;
        if (mAlbumList == null) {
            return isPartSelected;
        }
        for (AlbumBean albumBean : mAlbumList) {
            if (albumBean == null) {
                continue;
            }
            List<MediaBean> mediaList = albumBean.getMediaList(context);
            if (mediaList == null) {
                continue;
            }
            for (MediaBean mediaBean : mediaList) {
                if (mediaBean != null && mediaBean.isClientChecked()) {
                    isPartSelected = true;
                    return isPartSelected;
                }
            }
        }
        return isPartSelected;
    }

    /**
     * Each item's setClientChecked fires its own listeners only if that item's state actually
     * changes.
     */
    public void setAllChildrenSelected(Context context, boolean isChecked) {
        if (mAlbumList == null) {
            return;
        }
        for (AlbumBean albumBean : mAlbumList) {
            if (albumBean == null) {
                continue;
            }
            List<MediaBean> mediaList = albumBean.getMediaList(context);
            if (mediaList == null) {
                continue;
            }
            for (MediaBean mediaBean : mediaList) {
                if (mediaBean == null) {
                    continue;
                }
                mediaBean.setClientChecked(isChecked);
            }
        }
    }

    @Override
    public void onAlbumCheckedChange(boolean isChecked) {
        if (isChecked) {
            mSelectedCount++;
        } else {
            mSelectedCount--;
        }
        // Maps the count to a type: 1 when nothing is selected, 0 when the count reaches the
        // total, 2 in between. With 10 files and a count of 3, the type becomes 2.
        if (mSelectedCount <= 0) {
            mSelectedType = 1;
        } else if (mSelectedCount >= getTotalFileCount()) {
            mSelectedType = 0;
        } else {
            mSelectedType = 2;
        }
    }
}
