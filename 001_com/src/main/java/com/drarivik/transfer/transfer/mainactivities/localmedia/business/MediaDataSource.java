/*
 * Holds the process-wide in-memory lists of images, videos, audio and apps whose items can be
 * marked checked, plus the album chosen for each media type. The image list loads lazily from
 * ImageProvider and is indexed by path in mImageMap, so merges skip images already present;
 * ImageProcessorNew merges store reloads into it and replaces it after dropping missing files.
 * Selection helpers filter or count items by isClientChecked. A broadcast receiver clears all
 * selections once a transfer reports every item done.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaDataSource {
    private static final String TAG = "MediaDataSource";
    private static MediaDataSource sInstance;


    /**
     * Re-sorted newest first whenever a merge adds items; null until the first getImageList,
     * updateImageList or setImageList call.
     */
    private List<ImageBean> mImageList;//所有的图像
    private List<VideoBean> mVideoList;//视频列表
    private List<MusicBean> mAudioList;//音频列表
    private List<AppBean> mAppList;//App列表

    private List<ImageBean> mBrowseImageList; // 浏览大图界面中加载所有的图片
    private TransferFinishReceiver mTransferFinishReceiver;

    private AlbumBean mChooseImageAlbum;
    private AlbumBean mChooseVideoAlbum;
    private AlbumBean mChooseAudioAlbum;

    /**
     * Index from path to image over mImageList, rebuilt whenever that list is loaded, grown by a
     * merge or replaced; updateImageList checks it to skip known paths.
     */
    private Map<String,ImageBean> mImageMap = new HashMap<>();

    public Context mContext = KApplication.getInstance();

    /**
     * Synchronized, so only one instance is built and the finish receiver is registered once.
     */
    public static synchronized MediaDataSource getInstance() {
        if (sInstance == null) {
            sInstance = new MediaDataSource();
        }
        return sInstance;
    }

    private MediaDataSource() {
        initReceiver();
    }

    private void initReceiver() {
        mTransferFinishReceiver = new TransferFinishReceiver();
        IntentFilter filter = new IntentFilter();
        // The transfer service's finish broadcast; TransferFinishReceiver decides whether it
        // clears selections.
        filter.addAction("com.drarivik.transfer.KTransferService.FINISHED");
        mContext.registerReceiver(mTransferFinishReceiver, filter);
    }

    public synchronized List<ImageBean> getImageList() {
        // Loaded on first access and kept until replaced; callers get the live list rather than a
        // copy, and ImageProcessorNew copies it before long iterations.
        if (mImageList == null) {
            mImageList = ImageProvider.queryAllImage(mContext);
            reFillImageMap();//保证不加载到重复的图片
        }
        return mImageList;
    }

    /**
     * 重新填充mImageMap
     */
    private void reFillImageMap(){
        // A null list leaves the map as it was, and the next getImageList reloads the list and
        // refills it; a later item with the same path replaces an earlier one.
        if(mImageList != null){
            mImageMap.clear();
            for(ImageBean media:mImageList){
                if(media != null){
                    mImageMap.put(media.getPath(),media);
                }
            }
        }
    }


    /**
     * 更新图片列表
     * @param newImageList 新的图片列表
     */
    public synchronized boolean updateImageList(List<ImageBean> newImageList) {
        // Merges only when both lists exist: unindexed paths are appended, the list is re-sorted
        // and reindexed, and true is returned, while cached items absent from newImageList stay.
        // Example: cached a, b and new b, c add only c. Otherwise the new list, possibly null,
        // replaces the cache and false is returned.
        boolean update = false;
        if (mImageList != null && newImageList != null) {
            Logger.debug(TAG, "before merge");
            Logger.debug(TAG, "mImageList.size()=" + mImageList.size());
            boolean change = false;
            for (ImageBean media : newImageList) {
                if (media != null && !mImageMap.containsKey(media.getPath())) {
                    mImageList.add(media);
                    change = true;
                }
            }
            if (change) {
                //最新优先
                System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
                // Descending create time: times 5 and 9 compare as 1, placing 9 first; items with
                // equal times keep their order because Collections.sort is stable.
                Collections.sort(mImageList, new Comparator<MediaBean>() {
                    @Override
                    public int compare(MediaBean m1, MediaBean m2) {
                        long i1 = m1.getCreateTime();
                        long i2 = m2.getCreateTime();
                        if (i1 < i2) return 1;
                        else if (i1 > i2) return -1;
                        else return 0;
                    }
                });
                reFillImageMap();
            }
            update = true;
            Logger.debug(TAG, "after merge");
            Logger.debug(TAG, "mImageList.size()=" + mImageList.size());
        } else {
            mImageList = newImageList;
            reFillImageMap();
        }
        return update;
    }

    /**
     * 设置图片列表
     * @param newImageList 新的图片列表
     */
    public synchronized void setImageList(List<ImageBean> newImageList) {
        // Replaces the list outright, so unlike updateImageList it drops items absent from
        // newImageList.
        mImageList = newImageList;
        reFillImageMap();
    }

    public synchronized void setAppList(List<AppBean> appList) {
        mAppList = appList;
    }

    public AlbumBean getChooseImageAlbum() {
        return mChooseImageAlbum;
    }

    public void setChooseImageAlbum(AlbumBean chooseImageAlbum) {
        mChooseImageAlbum = chooseImageAlbum;
    }

    public synchronized void setVideoList(List<VideoBean> videoList) {
        mVideoList = videoList;
    }

    public synchronized AlbumBean getChooseVideoAlbum() {
        return mChooseVideoAlbum;
    }

    public synchronized void setChooseVideoAlbum(AlbumBean chooseVideoAlbum) {
        mChooseVideoAlbum = chooseVideoAlbum;
    }

    public synchronized List<MusicBean> getAudioList() {
        return mAudioList;
    }

    public synchronized void setAudioList(List<MusicBean> audioList) {
        mAudioList = audioList;
    }

    public synchronized AlbumBean getChooseAudioAlbum() {
        return mChooseAudioAlbum;
    }

    public synchronized void setChooseAudioAlbum(AlbumBean chooseAudioAlbum) {
        mChooseAudioAlbum = chooseAudioAlbum;
    }

    /**
     * Returns a new list of checked images, which is empty if the image list was never loaded.
     */
    public synchronized List<ImageBean> getSelectedImageList(){
        List<ImageBean> list = new ArrayList<>();
        if(mImageList != null) {
            for (ImageBean bean : mImageList) {
                if (bean.isClientChecked()) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public synchronized List<VideoBean> getSelectedVideoList(){
        List<VideoBean> list = new ArrayList<>();
        if(mVideoList != null) {
            for (VideoBean bean : mVideoList) {
                if (bean.isClientChecked()) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public synchronized List<MusicBean> getSelectedAudioList(){
        List<MusicBean> list = new ArrayList<>();
        if(mAudioList != null) {
            for (MusicBean bean : mAudioList) {
                if (bean.isClientChecked()) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    public synchronized List<AppBean> getSelectedAppList(){
        List<AppBean> list = new ArrayList<>();
        if(mAppList != null) {
            for (AppBean bean : mAppList) {
                if (bean.isClientChecked()) {
                    list.add(bean);
                }
            }
        }
        return list;
    }

    /**
     * 获取选中媒体条目的数目
     */
    public synchronized int getSelectedMediaCount() {
        // Counts checked items across all four lists, and an unloaded list adds nothing. Example:
        // 2 checked images, no videos or audio loaded and 1 checked app give 3.
        int count = 0;
        if (mImageList != null) {
            for (ImageBean bean : mImageList) {
                if (bean.isClientChecked()) {
                    count++;
                }
            }
        }
        if (mVideoList != null) {
            for (VideoBean bean : mVideoList) {
                if (bean.isClientChecked()) {
                    count++;
                }
            }
        }
        if (mAudioList != null) {
            for (MusicBean bean : mAudioList) {
                if (bean.isClientChecked()) {
                    count++;
                }
            }
        }
        if (mAppList != null) {
            for (AppBean bean : mAppList) {
                if (bean.isClientChecked()) {
                    count++;
                }
            }
        }
        return count;
    }

    public synchronized void clear() {
        // Unlike clearSelectedInfo, resets each item through reset() and also forgets the chosen
        // albums.
        resetMediaList(mImageList);
        resetMediaList(mVideoList);
        resetMediaList(mAudioList);
        resetMediaList(mAppList);
        mChooseImageAlbum = null;
        mChooseVideoAlbum = null;
        mChooseAudioAlbum = null;
    }

    private synchronized void resetMediaList(List<? extends MediaBean> mediaList) {
        if (mediaList != null) {
            for (MediaBean media : mediaList) {
                if (media != null) {
                    media.reset();
                }
            }
        }
    }

    /**
     * 清除所有选择信息
     */
    public synchronized void clearSelectedInfo() {
        // Only unchecks items; the chosen albums are kept.
        clearSelectedInfoMediaList(mImageList);
        clearSelectedInfoMediaList(mVideoList);
        clearSelectedInfoMediaList(mAudioList);
        clearSelectedInfoMediaList(mAppList);
    }

    private synchronized void clearSelectedInfoMediaList(List<? extends MediaBean> mediaList) {
        if (mediaList != null) {
            for (MediaBean media : mediaList) {
                if (media != null) {
                    media.setClientChecked(false);
                }
            }
        }
    }

    /**
     * A separate list for the full-size browse screen, set by callers and independent of
     * mImageList.
     */
    public synchronized List<ImageBean> getBrowseImageList() {
        return mBrowseImageList;
    }

    public synchronized void setBrowseImageList(List<ImageBean> browseImageList) {
        mBrowseImageList = browseImageList;
    }

    class TransferFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "com.drarivik.transfer.KTransferService.FINISHED".equals(intent.getAction())) {
                int numOfDone = intent.getIntExtra("numOfDone", 0);
                int numOfTotal = intent.getIntExtra("numOfTotal", 0);
                // Missing extras default to 0. Example: 5 of 5 done clears selections, 3 of 5
                // keeps them, and 0 of 0 keeps them because zero done is excluded.
                if (numOfDone != 0 && numOfDone >= numOfTotal) {
                    clearSelectedInfo();
                }
            }
        }
    }
}
