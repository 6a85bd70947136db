/*
 * Top-level album that groups child AlbumBean instances and tracks the selection state across
 * them. The list constructor copies the children and registers this album as each child's
 * checked-change listener. onAlbumCheckedChange then adjusts the inherited mSelectedCount and
 * mSelectedType against a total that getTotalFileCount sums lazily from child counts. The two bulk
 * methods walk every child's media list directly and skip null albums, lists and items.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.bean;

import android.content.Context;

import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.AlbumCheckedChangeListener;
import com.drarivik.transfer.transfer.global.bean.MediaBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 顶层相册类，包含地址文件夹等所有相册类型
 */
public class TopLevelAlbumBean extends AlbumBean implements AlbumCheckedChangeListener {
    private static final long serialVersionUID = -7490029902076832577L;

    /**
     * -1 marks "not computed yet". Nothing in this class resets it after the first sum, so later
     * changes to child counts are not reflected.
     */
    private int mTotalFileCount = -1;
    private List<AlbumBean> mAlbumList;

    /**
     * Leaves mAlbumList null; getTotalFileCount then returns -1, and the bulk methods do nothing.
     */
    public TopLevelAlbumBean(String id, String name) {
        super(id, name);
    }

    public TopLevelAlbumBean(String id, String name, List<AlbumBean> albumList) {
        super(id, name);
        // Copies into a new list so the caller's list can change without affecting this album; the
        // child beans themselves are shared.
        mAlbumList = new ArrayList<>();
        mAlbumList.addAll(albumList);
        for (AlbumBean albumBean : mAlbumList) {
            albumBean.setOnAlbumCheckedChangeListener(this);
        }
    }

    public int getTotalFileCount() {
        // For example, children with counts 3 and 5 give 8, which is cached and returned on every
        // later call.
        if (mTotalFileCount == -1 && mAlbumList != null) {
            int count = 0;
            for (AlbumBean albumBean : mAlbumList) {
                count = count + albumBean.getCount();
            }

            mTotalFileCount = count;
        }

        return mTotalFileCount;
    }

    /**
     * Returns true on the first client-checked media item found, so it also returns true when
     * every item is checked.
     */
    public boolean isPartSelected(Context pContext) {
        if (mAlbumList == null) {
            return false;
        }

        for (AlbumBean albumBean : mAlbumList) {
            if (albumBean == null) {
                continue;
            }

            List<MediaBean> mediaList = albumBean.getMediaList(pContext);

            if (mediaList == null) {
                continue;
            }

            for (MediaBean mediaBean : mediaList) {
                if (mediaBean == null) {
                    continue;
                }

                if (mediaBean.isClientChecked()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 设置相册所有子项为选中或未选
     *
     * @param pContext   上下文
     * @param pIsChecked 是否选中
     */
    public void setAllChildrenSelected(Context pContext, boolean pIsChecked) {
        if (mAlbumList == null) {
            return;
        }

        for (AlbumBean albumBean : mAlbumList) {
            if (albumBean == null) {
                continue;
            }

            List<MediaBean> mediaList = albumBean.getMediaList(pContext);
            if (mediaList == null) {
                continue;
            }

            for (MediaBean mediaBean : mediaList) {
                if (mediaBean == null) {
                    continue;
                }

                // Only the media flags change here; this method itself does not touch
                // mSelectedCount or mSelectedType.
                mediaBean.setClientChecked(pIsChecked);
            }
        }
    }

    @Override
    public void onAlbumCheckedChange(boolean checked) {
        // With a total of 8, the first check makes the count 1 and the type 2; the eighth makes it
        // 0; unchecking back to 0 makes it 1.
        if (checked) {
            ++mSelectedCount;
        } else {
            --mSelectedCount;
        }

        // The <= test also catches a count pushed below zero by extra unchecks. If the total is -1
        // because no list was given, any positive count reaches the full-selection branch.
        if (mSelectedCount <= 0) {
            // 全部取消
            mSelectedType = 1;
        } else if (mSelectedCount >= this.getTotalFileCount()) {
            // 全选
            mSelectedType = 0;
        } else {
            // 部分选择
            mSelectedType = 2;
        }
    }
}
