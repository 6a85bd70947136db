/*
 * Lists videos grouped into albums, rendering each row with the same child adapter as the picture
 * list. onActivityCreated builds that adapter, registers the fragment with VideoProcessor's shared
 * instance, and starts an asynchronous album query when external storage is mounted, showing a
 * loading view. onMediaQueryFinish hides the loader and passes the albums to the list. The
 * listener is cleared in onDestroyView before super runs, which detaches the fragment from the
 * processor once its view is gone.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.OnMediaQueryResultListener;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.VideoProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.adapter.ExpandListPictureChildItemAdapter;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic.BasePickerFragment;

import java.util.List;

public class VideoPickerFragment extends BasePickerFragment implements OnMediaQueryResultListener {

    private VideoProcessor mMediaProcessor;
    ExpandListPictureChildItemAdapter pictureChildListItemView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Built before the query so that rows requested after results arrive can be rendered.
        pictureChildListItemView = new ExpandListPictureChildItemAdapter(getActivity(), VideoPickerFragment.this);
        initBusiness();
        startQuery();
    }

    @Override
    public void onMediaQueryFinish(boolean success, List<AlbumBean> albumList) {
        setViewVisibility(ViewIds.loading_layout, View.GONE);
        stopLoading();
        getExpandListAdapter().setGroupList(albumList);
    }

    @Override
    public int getLoadingViewId() {
        return ViewIds.loading_view;
    }

    @Override
    public int getDefaultGroupIcon() {
        return DrawableRes.video_group_icon;
    }

    @Override
    public View getListItemView(View lastItemView, ViewGroup parent, MediaBean media, AlbumBean album, int groupPos, int childPos) {
        return pictureChildListItemView.getListItemView(lastItemView, parent, media, album, groupPos, childPos);
    }

    @Override
    public void onResetState() {

    }

    @Override
    public void onDestroyView() {
        // Still null if the view is destroyed before onActivityCreated ran initBusiness.
        if (mMediaProcessor != null) {
            mMediaProcessor.setOnMediaQueryResultListener(null);
        }
        super.onDestroyView();
    }

    private void initBusiness() {
        mMediaProcessor = VideoProcessor.getInstance();
        mMediaProcessor.setOnMediaQueryResultListener(this);
    }

    private void startQuery() {
        // Without mounted storage only a toast appears and no query starts, so onMediaQueryFinish
        // is not reached from here.
        if ( !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ) {
            Toast.makeText(mActivity, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            setViewVisibility(ViewIds.loading_layout, View.VISIBLE);
            startLoading();
            mMediaProcessor.asyncQueryAlbums();
        }
    }
}
