/*
 * Loads the device's videos as albums on a background thread and hands them to one registered
 * listener through a handler. A query takes all videos from VideoProvider and the albums built by
 * scan-directory rules, and removes videos already in those albums. It groups the rest by hit
 * rules, merges and sorts both album lists, and stores the full video list in MediaDataSource. No
 * content observer is registered, so the list is refreshed only by explicit asyncQueryAlbums or
 * asyncQueryVideo calls.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.drarivik.transfer.KApplication;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaItemComparator;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.OnMediaQueryResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 视频数据加载、填充。
 *
 */
public class VideoProcessor implements MediaProcessor {
    
	private static final String TAG = VideoProcessor.class.getSimpleName();

	private static VideoProcessor sInstance = null;
	
	/**
	 * Synchronized lazy creation that always uses the application instance as the context.
	 */
	public static synchronized VideoProcessor getInstance() {
        if (sInstance == null)
            sInstance = new VideoProcessor(KApplication.getInstance());
        return sInstance;
    }
	
	private Context mContext = null;

	private final Object mLock = new Object();

	private OnMediaQueryResultListener mOnMediaQueryResultListener = null;

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread that first
	 * calls getInstance, and results are delivered on that thread. That first call must come from
	 * a thread with a Looper.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_ALL_VIDEO_QUERY_FINISH:
				synchronized (mLock) {
					if(mOnMediaQueryResultListener != null){
						// The listener is invoked while mLock is held.
						mOnMediaQueryResultListener.onMediaQueryFinish(true,(List<AlbumBean>) msg.obj);
					}
				}
				break;
			}
		}
	};
    /**
     * 查询完成
     */
    private static final int MSG_ALL_VIDEO_QUERY_FINISH    = 1;
	
	
	private VideoProcessor (Context ctx) {
		mContext = ctx;
	}

    @Override
    public void asyncQueryAlbums() {
    	asyncQueryVideo(false);
    }
    /**
     * 异步加载视频列表。
     */
    public void asyncQueryVideo(final boolean forceRefresh) {
        // Each call starts its own thread, so overlapping calls run overlapping queries.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doQueryVideo(forceRefresh);
            }
        }).start();
    }
    
    /**
     * Does nothing if no listener is registered when the query starts.
     */
    final void doQueryVideo(boolean forceRefresh) {
    	OnMediaQueryResultListener listener = null;
		synchronized (mLock) {
			listener = mOnMediaQueryResultListener;
		}
		if (listener != null) {
			List<VideoBean> allVides = VideoProvider.queryAllVideo(mContext);
			List<AlbumBean> albumList = VideoProvider.queryAlbumListByScanDirectoryRule(mContext);
			
			List<VideoBean> videoList = makeMediaList(albumList);		
			// For example, if all videos are {a,b,c} and the scan-directory albums hold {b,d},
			// then videoList is {b,d} and newVideoList is {a,c}.
			List<VideoBean> newVideoList = skipExistMedias(allVides,albumList);
	
			// Unlike the audio path, the hit-rule grouping receives only the videos outside the
			// scan-directory albums.
			List<AlbumBean> albumList2 = VideoProvider.queryAlbumListByHitRule(mContext, newVideoList);
			
			albumList = mergeAlbumList(albumList2,albumList);
			// Continuing the example, MediaDataSource receives {a,c,b,d}.
			newVideoList.addAll(videoList);
			
			MediaDataSource.getInstance().setVideoList(newVideoList);

			Message msg = mHandler.obtainMessage(MSG_ALL_VIDEO_QUERY_FINISH);
			msg.obj = albumList;
			mHandler.sendMessage(msg);
		}
    }
    /**
     * 查询视频报告
     */
    public List<AlbumBean> queryVideoReprot() {
    	List<VideoBean> allVides = VideoProvider.queryAllVideo(mContext);
		List<AlbumBean> albumList = VideoProvider.queryAlbumListByScanDirectoryRule(mContext);
		List<VideoBean> videoList = makeMediaList(albumList);		
		List<VideoBean> newVideoList = skipExistMedias(allVides,albumList);

		List<AlbumBean> albumList2 = VideoProvider.queryAlbumListByHitRule(mContext, newVideoList);
		albumList = mergeAlbumList(albumList2,albumList);
		newVideoList.addAll(videoList);
		return albumList;
   }
    
    private List<VideoBean> makeMediaList(List<AlbumBean> albumList){
    	List<VideoBean> scanDirVideos =  new ArrayList<VideoBean>();
    	if(albumList !=null && albumList.size() > 0){
    		for(AlbumBean albumBean : albumList){
    			List<VideoBean> videoList = albumBean.getMediaList();
    			if(videoList!=null && videoList.size() > 0){
    				scanDirVideos.addAll(videoList);
    			}
    		}
    	}
    	
    	return scanDirVideos;
    }
    
    /**
     * Keeps videos whose path appears in no album; albumList must not be null, and an empty album
     * track list adds nothing.
     */
    private List<VideoBean> skipExistMedias(List<VideoBean> allVideos,List<AlbumBean> albumList){
    	List<VideoBean> videos = new ArrayList<VideoBean>();
    	
    	HashSet<String> allPathSet = new HashSet<String>();
    	for(AlbumBean albumBean:albumList){
    		List<VideoBean> videoList = albumBean.getMediaList(mContext);
    		if(videoList!=null){
	    		for(VideoBean videoBean:videoList){
	    			allPathSet.add(videoBean.getPath());
	    		}
    		}
    	}
    	
    	for(VideoBean videoBean : allVideos){
    		if(!allPathSet.contains(videoBean.getPath())){
    			videos.add(videoBean);
    		}
    	}
    	
    	return videos;
    }
    
    /**
     * Rule albums come first and scan-directory albums follow, null lists are treated as empty,
     * nothing is de-duplicated, and the result is sorted with MediaItemComparator.
     */
    private List<AlbumBean> mergeAlbumList(List<AlbumBean> albumsByRule,List<AlbumBean> albumListByScanDir){
    	List<AlbumBean> mergedAlbumList = new ArrayList<AlbumBean>();
		
		if(albumsByRule !=null && albumsByRule.size() > 0){
			mergedAlbumList.addAll(albumsByRule);
		}
		
		if(albumListByScanDir !=null && albumListByScanDir.size() > 0){
			mergedAlbumList.addAll(albumListByScanDir);
		}
		
		Collections.sort(mergedAlbumList,new MediaItemComparator());
		
		return mergedAlbumList;
    }
    
    
    @Override
	public void setOnMediaQueryResultListener(OnMediaQueryResultListener l) {
    	synchronized (mLock) {
			mOnMediaQueryResultListener = l;
		}
	}
    
    /**
     * Delivers on the calling thread, after releasing mLock.
     */
    final void fireOnMediaQueryResultListener(List<AlbumBean> result) {
		OnMediaQueryResultListener listener = null;
		synchronized (mLock) {
			listener = mOnMediaQueryResultListener;
		}
		if (listener != null) {
			listener.onMediaQueryFinish(true, result);
		}
	}
}
