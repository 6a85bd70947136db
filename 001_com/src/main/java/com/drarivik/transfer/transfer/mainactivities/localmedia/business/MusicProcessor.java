/*
 * Loads the device's audio as albums on a background thread and hands them to one registered
 * listener on the main thread. Each query takes all audio from MusicProvider and the albums built
 * by scan-directory rules, removes tracks already in those albums, and groups the remaining tracks
 * by hit rules. It then merges and sorts both album lists and stores the full track list in
 * MediaDataSource. A content observer on the external audio table schedules a fresh query after
 * media store changes, collapsing a burst of changes into one query.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.business;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;

import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaItemComparator;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.OnMediaQueryResultListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * 音乐数据加载、填充。
 *
 */
public class MusicProcessor implements MediaProcessor {
    
    final static String TAG = MusicProcessor.class.getSimpleName();
    
    /**
     * 查询完成
     */
    private static final int MSG_ALL_MUSIC_QUERY_FINISH    = 1;
    /**
     * Sent with a delay and replaced on each change, so it works as a debounce marker.
     */
    private static final int MSG_MEDIA_DB_CHANGE           = 3;


    /**
     * Built by the first getInstance call, which also registers the content observer for the life
     * of the process.
     */
    private static MusicProcessor sInstance = null;
    
    private Context mContext = null;

    /**
     * Guards mOnMediaQueryResultListener between the query thread, the main-thread handler and
     * setOnMediaQueryResultListener.
     */
    private final Object mLock = new Object();
    
    private OnMediaQueryResultListener mOnMediaQueryResultListener = null;
    
    class MediaDbObserver extends ContentObserver {

        public MediaDbObserver(Handler handler) {
            // No handler is passed to ContentObserver, so onChange runs on a binder thread and
            // only posts to mHandler.
            super(null);
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Returning true makes changes made by this app trigger a refresh too.
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            // Any pending refresh is dropped and a new one posted 500 ms later, so ten changes
            // within half a second cause one query, 500 ms after the last change.
            if (mHandler.hasMessages(MSG_MEDIA_DB_CHANGE)) {
                mHandler.removeMessages(MSG_MEDIA_DB_CHANGE);
            }
            mHandler.sendEmptyMessageDelayed(MSG_MEDIA_DB_CHANGE, 500);
        }

    }
    
    private MediaDbObserver mMediaDbObserver = null;
    
    // 在主线程处理媒体库变化与查询结果
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case MSG_MEDIA_DB_CHANGE:
                MusicProcessor.this.asyncQueryMusic(true);
                break;
            case MSG_ALL_MUSIC_QUERY_FINISH:
            	synchronized (mLock) {
            		if(mOnMediaQueryResultListener != null){
            			// The listener is invoked on the main thread while mLock is held.
            			mOnMediaQueryResultListener.onMediaQueryFinish(true,(List<AlbumBean>) msg.obj);
            		}
    			}
                break;
            }
        }
    };
    
    /**
     * Only the first caller's context is kept, so later calls with a different context return the
     * same instance.
     */
    public static MusicProcessor getInstance(Context ctx) {
        if (sInstance == null)
            sInstance = new MusicProcessor(ctx);
        return sInstance;
    }

    private MusicProcessor(Context ctx) { 
    	mContext = ctx;
        initDdObserver();
    }

    /**
     * 初始化内容观察器
     */
    private void initDdObserver() {
        mMediaDbObserver = new MediaDbObserver(null);
        // The true flag also reports changes to URIs below the audio table.
        mContext.getContentResolver().registerContentObserver(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, true,
                mMediaDbObserver);
    }
    
    
    @Override
    public void asyncQueryAlbums(){
    	asyncQueryMusic(false);
    }
    /**
     * 异步加载音乐列表。
     */
    public void asyncQueryMusic(final boolean forceRefresh) {
        // Each call starts its own thread, so overlapping calls run overlapping queries and
        // results arrive in completion order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                doQueryMusic(forceRefresh);
            }
        }).start();
    }
    
    /**
     * Does nothing if no listener is registered when the query starts. The listener is read again
     * on the main thread when the result is delivered.
     */
    final void doQueryMusic(boolean forceRefresh) {
    	OnMediaQueryResultListener listener = null;
    	synchronized (mLock) {
    		listener = mOnMediaQueryResultListener;
 		}
	    if ( listener != null) {
			    	List<MusicBean> allMusics = MusicProvider.queryAllAudio(mContext);
			    	List<AlbumBean> albumList = MusicProvider.queryAlbumListByScanDirectoryRule(mContext);
					//结果可能有重复，相本回来的文件，如果按规则查询出来的文件已经包含，则需要去重
			    	
			    	List<MusicBean> medias = makeMediaList(albumList);
			    	// For example, if all audio is {a,b,c} and the scan-directory albums hold
			    	// {b,d}, then medias is {b,d} and musics is {a,c}.
			    	List<MusicBean> musics = skipExistMedias(allMusics, albumList);
			    	
					// The hit-rule grouping sees both the leftover tracks and the scan-directory
					// tracks.
					List<AlbumBean> albumList2 = MusicProvider.queryAlbumListByHitRule(mContext, musics,medias);
					albumList = mergeAlbumList(albumList2,albumList);

					// Continuing the example, the list stored in MediaDataSource is {a,c,b,d}.
					musics.addAll(medias);
					MediaDataSource.getInstance().setAudioList(musics);
					
					Message msg = mHandler.obtainMessage(MSG_ALL_MUSIC_QUERY_FINISH);
					msg.obj = albumList;
					
					mHandler.sendMessage(msg);
    	}
   }
    /**
     * 查询音乐报告
     */
    public List<AlbumBean> queryMusicReprot() {
    	List<MusicBean> allMusics = MusicProvider.queryAllAudio(mContext);
    	
    	List<AlbumBean> albumList = MusicProvider.queryAlbumListByScanDirectoryRule(mContext);
    	List<MusicBean> medias = makeMediaList(albumList);
    	List<MusicBean> musics = skipExistMedias(allMusics, albumList);
    					
		List<AlbumBean> albumList2 = MusicProvider.queryAlbumListByHitRule(mContext, musics,medias);
		albumList = mergeAlbumList(albumList2,albumList);
		
		musics.addAll(medias);
		
		return albumList;
   }
    
    /**
     * Flattens the tracks of all albums into one list, skipping null or empty track lists.
     */
    private List<MusicBean> makeMediaList(List<AlbumBean> albumList){
    	List<MusicBean> scanDirMusics =  new ArrayList<MusicBean>();
    	if(albumList !=null && albumList.size() > 0){
    		for(AlbumBean albumBean : albumList){
    			List<MusicBean> musicList = albumBean.getMediaList();
    			if(musicList!=null && musicList.size() > 0){
    				scanDirMusics.addAll(musicList);
    			}
    		}
    	}
    	
    	return scanDirMusics;
    }
    
    /**
     * Returns the tracks from allMusic whose path appears in no album, using a path set so each
     * lookup is constant time. albumList must not be null.
     */
    private List<MusicBean> skipExistMedias(List<MusicBean> allMusic,List<AlbumBean> albumList){
    	List<MusicBean> musics = new ArrayList<MusicBean>();
    	
    	HashSet<String> allPathSet = new HashSet<String>();
    	for(AlbumBean albumBean:albumList){
    		List<MusicBean> musicList = albumBean.getMediaList(mContext);
    		if((musicList!=null)&&(musicList.size()>0)){
	    		for(MusicBean musicBean:musicList){
	    			allPathSet.add(musicBean.getPath());
	    		}
    		}
    	}
    	
    	for(MusicBean musicBean : allMusic){
    		if(!allPathSet.contains(musicBean.getPath())){
    			musics.add(musicBean);
    		}
    	}
    	
    	return musics;
    }
    
    /**
     * Puts the rule albums before the scan-directory albums, treats null lists as empty, does not
     * de-duplicate, and then sorts with MediaItemComparator.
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
