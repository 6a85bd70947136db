/*
 * Holds one process-wide cache of media beans: the full image and video list, the camera subset,
 * the album lists, the focused album and the list for full-size browsing. Every method is
 * synchronized on the single instance, so reads and writes of these references are serialized.
 * updateAllPreviewAbleMedias queries ImageProvider and hands the result to setAllPreviewMedias,
 * which carries the checked state over from the old list by path before replacing it;
 * getSelectedMedias then reads that state. clearCache drops the lists and the instance itself,
 * while clearTempCache keeps the full list but resets its beans or detaches their listeners.
 */
package com.drarivik.ShouJiKongService.localmedia.image.business;

import android.content.Context;

import com.drarivik.ShouJiKongService.localmedia.bean.AlbumBean;
import com.drarivik.ShouJiKongService.localmedia.bean.ImageBean;
import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;
import com.drarivik.ShouJiKongService.localmedia.bean.VideoBean;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 媒体Bean资源池的缓存
 *
 */
public class MediaSource {
    private static final String TAG = "MediaSource";

    /**
     * 维持的所有图片视频数据
     */
    private List<PreviewAbleBean> mAllPreviewMedias;

    /**
     * 在手机camera中拍照视频的ImageBean或VideoBean
     */
    private List<PreviewAbleBean> mInCameraMediaList;

    /**
     * 得到所有的相册列表，和时间分类无关
     */
    private List<AlbumBean> mAllAlbumList;

    /**
     * 缓存按时间分类的 AlbumBean
     */
    private List<AlbumBean> mSubAlbumListByTime;

    // 图片浏览的数据池
    private List<ImageBean> mToBrowseImageList;

    /**
     * Created lazily by getInstance and set back to null by clearCache, so the next getInstance
     * builds a fresh, empty cache.
     */
    private static MediaSource sInstance = null;

    private AlbumBean mFocusAlbumInAllAlbums;// 在相册界面选中的某个相册

    public Context mContext;

    /**
     * 获取单例
     */
    public synchronized static MediaSource getInstance(Context context) {
        // Only the first call's context is kept; later calls return the existing instance and
        // ignore their argument.
        if (sInstance == null) {
            sInstance = new MediaSource(context);
        }

        return sInstance;
    }

    private MediaSource(Context context) {
        this.mContext = context;
    }

    /**
     * 更新所有多媒体文件
     *
     * @return 如果原来已有缓存并合并了选中状态返回true
     */
    public synchronized boolean setAllPreviewMedias(List<PreviewAbleBean> allPreviewMedias) {
        boolean isUpdate = false;
        // 如果原来缓存了，就保留原来选中的项
        if (mAllPreviewMedias != null && allPreviewMedias != null) {
            // Selections are read from the old list before it is replaced; reading them after the
            // assignment would read the new list instead of the old one.
            List<PreviewAbleBean> oldSelectedList = getSelectedMedias();
            Logger.debug("ImageProcessor", "oldSelectedList.size()=" + oldSelectedList.size());
            // Matching is by path, with one pass over the new list for each selected bean: 3
            // selected and 500 new beans make 1,500 comparisons. Matches are only set checked;
            // nothing is unchecked here.
            for (PreviewAbleBean selectedBean : oldSelectedList) {
                for (PreviewAbleBean newPreviewMedias : allPreviewMedias) {
                    if (selectedBean.getPath().equals(newPreviewMedias.getPath())) {
                        // 设置最新的查询状态
                        newPreviewMedias.setClientChecked(true);
                    }
                }
            }

            // 处理完成，更新缓存
            mAllPreviewMedias = allPreviewMedias;
            Logger.warn(TAG, "after merge");
            Logger.warn(TAG, "mAllPreviewMedias.size()="+mAllPreviewMedias.size());
            isUpdate = true;
        } else {
            mAllPreviewMedias = allPreviewMedias;
        }

        return isUpdate;
    }

    /**
     * 检查是否有缩略图，没有则生成
     */
    public synchronized void getAllMediaThumbnailPath(List<PreviewAbleBean> params) {
        // 单次更新比较列表
        List<ImageBean> newImageList = new ArrayList<ImageBean>();
        List<VideoBean> newVideoList = new ArrayList<VideoBean>();

        // 筛选
        for (PreviewAbleBean previewAbleBean : params) {
            // Type 2 beans are cast to ImageBean and type 1 beans to VideoBean; any other type is
            // left out of both lists.
            if (previewAbleBean.getFileType() == 2) {
                newImageList.add((ImageBean) previewAbleBean);
            } else if (previewAbleBean.getFileType() == 1) {
                newVideoList.add((VideoBean) previewAbleBean);
            }
        }

        Logger.warn(TAG, "newImageList.size()=" + newImageList.size());
        Logger.warn(TAG, "newVideoList.size()=" + newVideoList.size());

        ImageProvider.getThumbnailPathInBatches(mContext, newImageList);// 图片批量
        VideoProvider.getOrCreateVideoThumbnail(mContext, newVideoList);// 视屏多次单次
    }

    /**
     * 得到所有的多媒体文件（包括选中的）
     */
    public synchronized List<PreviewAbleBean> getAllPreviewMedias() {
        return mAllPreviewMedias;
    }

    /**
     * 从ImageProvider获得最新的文件，在缓存里面更新所有的图片和视屏
     */
    public synchronized boolean updateAllPreviewAbleMedias(boolean isNeedProcessFinished) {
        // The boolean goes to ImageProvider unchanged; the result is true only when an earlier
        // list existed and the new one is non-null, so selections were merged.
        List<PreviewAbleBean> newPreviewMedias = ImageProvider.queryAllImageAndVideo(mContext, isNeedProcessFinished);
        return setAllPreviewMedias(newPreviewMedias);
    }


    /**
     * 得到 camera path相册里面的多部媒体文件
     */
    public synchronized List<PreviewAbleBean> getInCameraMediaList() {
        return mInCameraMediaList;
    }

    /**
     * 设置 手机camera路径下的图片
     *
     * @param mInCameraMediaList
     */
    public synchronized void setInCameraMediaList(List<PreviewAbleBean> mInCameraMediaList) {
        this.mInCameraMediaList = mInCameraMediaList;
    }

    /**
     * 得到缓存的所有相册列表
     */
    public synchronized List<AlbumBean> getAllAlbumList() {
        return mAllAlbumList;
    }

    /**
     * 设置所有相册列表
     *
     * @param mGroupedImageList
     */
    public synchronized void setAllAlbumList(List<AlbumBean> mGroupedImageList) {
        this.mAllAlbumList = mGroupedImageList;
    }

    /**
     * 得到根据时间 分类
     */
    public synchronized List<AlbumBean> getSubAlbumListByTime() {
        return mSubAlbumListByTime;
    }

    /**
     * 根据时间分类的文件集合添加到缓存
     *
     * @param subAlbumListByTime
     */
    public synchronized void setSubAlbumListByTime(List<AlbumBean> subAlbumListByTime) {
        this.mSubAlbumListByTime = subAlbumListByTime;
    }

    /**
     * 设置焦点相册
     *
     * @param albumBean
     */
    public synchronized void setFocusAlbumInAllAlbums(AlbumBean albumBean) {
        this.mFocusAlbumInAllAlbums = albumBean;
    }

    public synchronized AlbumBean getFocusAlbumInAllAlbums() {
        return mFocusAlbumInAllAlbums;
    }

    public synchronized List<ImageBean> getToBrowseImageList() {
        return mToBrowseImageList;
    }

    /**
     * 图片浏览的图片集合处理，大图浏览使用
     *
     * @param toBrowseImageList
     */
    public synchronized void setToBrowseImageList(List<ImageBean> toBrowseImageList) {
        this.mToBrowseImageList = toBrowseImageList;
    }

    /**
     * 拿到选中的文件
     */
    public synchronized List<PreviewAbleBean> getSelectedMedias() {
        // A new list is built on each call; if no full list is cached, the result is empty rather
        // than null.
        List<PreviewAbleBean> selectedList = new ArrayList<PreviewAbleBean>();
        if (mAllPreviewMedias != null) {
            for (PreviewAbleBean previewAbleBean : mAllPreviewMedias) {
                if (previewAbleBean.isClientChecked()) {
                    selectedList.add(previewAbleBean);
                }
            }
        }

        return selectedList;
    }

    /**
     * 清理缓存
     */
    public synchronized void clearCache() {
       mAllPreviewMedias = null;
       mInCameraMediaList = null;
       mAllAlbumList = null;
       mSubAlbumListByTime = null;
       mToBrowseImageList = null;
       // Once the singleton is nulled, callers that still hold this object keep a cache that
       // getInstance no longer returns.
       sInstance = null;
    }

    // 清理临时缓存，释放对象引用
    public synchronized void clearTempCache(boolean isClearAlbumBean) {
        if (mAllPreviewMedias != null) {
            // With true each bean is reset; with false each bean only loses its check-change
            // listeners. Either way the full list stays cached, while the derived lists and the
            // focus album below are dropped.
            if(isClearAlbumBean) {
                for (PreviewAbleBean singleImageBean : mAllPreviewMedias) {
                    if (singleImageBean != null) {
                        singleImageBean.reset();
                    }
                }
            } else {
                for (PreviewAbleBean singleImageBean : mAllPreviewMedias) {
                    if (singleImageBean != null) {
                        singleImageBean.clearCheckChangeListeners();
                    }
                }
            }
        }

        mInCameraMediaList = null;
        mAllAlbumList = null;
        mSubAlbumListByTime = null;
        mFocusAlbumInAllAlbums = null;
        mToBrowseImageList = null;
    }
}
