/*
 * Lists images grouped into albums and, once those albums arrive, gathers per-category media
 * counts into a ShowFilesReport that is sent when the fragment stops. onActivityCreated builds the
 * shared picture row adapter, registers the fragment as listener of ImageProcessorNew's instance,
 * and starts an asynchronous album query if external storage is mounted. onMediaQueryFinish hides
 * the loader, starts a thread that fills mShowFiles from the image albums plus music, video and
 * app data, and passes the albums to the list adapter. The thread and onStop both lock mShowFiles,
 * so the report is never sent while it is half filled.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.fastpass.report.ShowFilesReport;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.OnMediaQueryResultListener;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.ImageProcessorNew;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MusicProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.VideoProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.adapter.ExpandListPictureChildItemAdapter;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic.BasePickerFragment;

import java.util.List;

public class PicturePickerFragment extends BasePickerFragment implements OnMediaQueryResultListener {

    private MediaProcessor               mMediaProcessor;
    /**
     * Renders every child row. It is built before the query starts, so it exists when rows are
     * requested after results arrive.
     */
    ExpandListPictureChildItemAdapter pictureChildListItemView;
    public ShowFilesReport mShowFiles = new ShowFilesReport();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.log(TAG,"[onActivityCreated]");
        super.onActivityCreated(savedInstanceState);
        pictureChildListItemView = new ExpandListPictureChildItemAdapter(getActivity(), PicturePickerFragment.this);
        initBusiness();
        startQuery();
    }

    private void initBusiness() {
        mMediaProcessor = ImageProcessorNew.getInstance();
        mMediaProcessor.setOnMediaQueryResultListener(this);
    }

    private void startQuery() {
        if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            Toast.makeText(mActivity, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            setViewVisibility(ViewIds.loading_layout, View.VISIBLE);
            startLoading();
            mMediaProcessor.asyncQueryAlbums();
        }
    }


    @Override
    public View getListItemView(View lastItemView, ViewGroup parent, MediaBean media, AlbumBean album, int groupPos, int childPos) {
        // Delegates row building to the shared picture adapter, which received this fragment when
        // it was constructed.
        return pictureChildListItemView.getListItemView(lastItemView, parent, media, album, groupPos, childPos);
    }

    @Override
    public int getLoadingViewId() {
        return ViewIds.loading_view;
    }

    @Override
    public int getDefaultGroupIcon() {
        return DrawableRes.picture_group_icon;
    }

    @Override
    public void onMediaQueryFinish(boolean success, List<AlbumBean> albumList) {
        setViewVisibility(ViewIds.loading_layout, View.GONE);
        stopLoading();

        Logger.log("PicturePickerFragment ","PicturePickerFragment albumList "+albumList.size());
        // The thread and the adapter below receive the same list object; the thread only reads
        // names, group types and counts from it.
        asynTaskReprot(albumList);

        getExpandListAdapter().setGroupList(albumList);
    }

    
    @Override
    public void onStop() {
    	// Locking here waits for a running count thread to finish its fill, so the report goes out
    	// either before any counts are set or with all of them.
    	synchronized (mShowFiles) {
    		mShowFiles.send();
    	}
        super.onStop();
    }
   
    @Override
	public void onDestroyView() {
    	super.onDestroyView();
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Clears this fragment as listener of the shared processor; the null check covers
        // destruction before initBusiness ran.
        if(mMediaProcessor != null) {
        	mMediaProcessor.setOnMediaQueryResultListener(null);
        }
    }

	@Override
	public void onResetState() {
		
	}

	/** 在后台线程中统计各类媒体数量 */
	private void asynTaskReprot(final List<AlbumBean> albumList){
		new Thread(){
			@Override
			public void run() {
				// Music and video albums are queried before the lock is taken, so onStop is not
				// held up by these queries.
				List<AlbumBean> albumArrayList= MusicProcessor.getInstance(mActivity).queryMusicReprot();
				List<AlbumBean> albumBeanArrayList =VideoProcessor.getInstance().queryVideoReprot();
				synchronized (mShowFiles) {
				List<AlbumBean> groupList=albumList;
				 // getAppInfo is null-checked first because it can return null; the count then
				 // comes from a second call.
				 if(AppProcessor.getInstance(mActivity).getAppInfo()!=null){
					 mShowFiles.setApps(AppProcessor.getInstance(mActivity).getAppInfo().size());
				 }

					// Names are tested before the group type, so an album named Camera with group
					// type 3 counts as photos and not as a picture folder; the setter runs once
					// for each matching album.
					for(AlbumBean album:groupList){
						if("Camera".equals(album.getName())){
							mShowFiles.setPhotos(album.getCount());
						}else if("Screenshots".equals(album.getName())){
							mShowFiles.setScreenshots(album.getCount());
						}else if("local_image_album".equals(album.getName())){
							mShowFiles.setLocalPics(album.getCount());
						}else if(3 == album.getGroupType()){
							mShowFiles.setPicFolders(album.getCount());
						}
					}

				for(AlbumBean album:albumArrayList){
					if("local_ringtone_album".equals(album.getName())){
						mShowFiles.setRings(album.getCount());//铃声
					}else if(album.getGroupType()==1){
						mShowFiles.setMusicFolders(album.getCount()) ;
						
					}else if("local_music_album".equals(album.getName())){
						mShowFiles.setLocalMusic(album.getCount());//音乐
					}
				}	
				
				for(AlbumBean album : albumBeanArrayList){
					if("micromsg_video".equals(album.getName())){
						mShowFiles.setWechatVideos(album.getCount());//微信生成的视频文件
					}else if("camera_video".equals(album.getName())){
						mShowFiles.setCameras(album.getCount());//相机视频
						
					}else if("local_video_album".equals(album.getName())){
						mShowFiles.setLocalVideos(album.getCount());
					}else if(3 == album.getGroupType()){
						mShowFiles.setVideoFolders(album.getCount());
					}
					
				}
				}
			}}.start();
	}
}
