/*
 * Lists music on external storage grouped into albums, with a tick icon on each track for
 * selection. When the activity is created, the fragment registers itself as query listener of
 * MusicProcessor's shared instance and starts an asynchronous album query, showing a loading view
 * meanwhile. onMediaQueryFinish hides that view and hands the albums to the adapter.
 * getListItemView then renders each MusicBean and toggles its checked flag on tap. onDestroy
 * clears the listener so the processor no longer refers to this fragment.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.MusicBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.MediaProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.OnMediaQueryResultListener;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MusicProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic.BasePickerFragment;

import java.util.List;

public class MusicPickerFragment extends BasePickerFragment implements OnMediaQueryResultListener {

    private MediaProcessor    mMediaProcessor = null;

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    class RQHolder {
        ImageView imgIcon;
        TextView  tvTitle;
        TextView  tvTitleDesc;
        ImageView imgState;
    }

    @Override
    public int getLoadingViewId() {
        return ViewIds.loading_view;
    }

    @Override
    public int getDefaultGroupIcon() {
        return DrawableRes.music_group_icon;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initBusiness must run first because startQuery uses mMediaProcessor, which is null until
        // then.
        initBusiness();
        startQuery();
    }

    private void initBusiness() {
        mMediaProcessor = MusicProcessor.getInstance(mActivity);
        mMediaProcessor.setOnMediaQueryResultListener(this);
    }

    private void startQuery() {
        // Without mounted external storage only a toast is shown: the loading view stays hidden
        // and no query starts, so no album list reaches the adapter from here.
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
        final MusicBean music = (MusicBean) media;
        final RQHolder holder;
        if ( lastItemView == null ) {
            holder = new RQHolder();
            lastItemView = LayoutInflater.from(mActivity).inflate(LayoutIds.media_list_item, parent, false);
            holder.imgIcon = (ImageView) lastItemView.findViewById(ViewIds.img_icon);
            holder.tvTitle = (TextView) lastItemView.findViewById(ViewIds.tv_title);
            holder.tvTitleDesc = (TextView) lastItemView.findViewById(ViewIds.tv_title_desc);
            holder.imgState = (ImageView) lastItemView.findViewById(ViewIds.img_state);
            // Hidden once at inflation; a recycled row keeps that visibility, so rows built here
            // never show the icon.
            holder.imgIcon.setVisibility(View.GONE);
            lastItemView.setTag(holder);
        } else {
            holder = (RQHolder) lastItemView.getTag();
        }

        holder.tvTitle.setText(music.getTitle());

        // The format string receives the artist first and then the album, and the result fills the
        // row's second line.
        final String sizeDesc = String.format(getResources().getString(ResourceIds.music_desc_format), music.getArtist(), music.getAlbum());
        holder.tvTitleDesc.setText(sizeDesc);

        holder.imgState.setImageDrawable( getStateDrawable(music) );
        holder.imgState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggling the bean's own flag keeps the selection across recycling, because every
                // bind reads it back through getStateDrawable.
                music.setClientChecked( !music.isClientChecked() );
                holder.imgState.setImageDrawable( getStateDrawable(music) );
                invalidateSelected();
                getExpandListAdapter().notifyDataSetChanged();
            }
        });

        return lastItemView;
    }

    @Override
    public void onMediaQueryFinish(boolean success, List<AlbumBean> albumList) {
        // The loading view is hidden whatever the success flag says, and the given albums replace
        // the adapter's groups.
        setViewVisibility(ViewIds.loading_layout, View.GONE);
        stopLoading();

        getExpandListAdapter().setGroupList(albumList);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers a fragment destroyed before onActivityCreated set the processor.
        if(mMediaProcessor != null) {
         	mMediaProcessor.setOnMediaQueryResultListener(null);
        }
    }

    /**
     * Chooses the adapter's selected or unselected drawable from the bean's checked flag.
     */
    final Drawable getStateDrawable(MediaBean media) {
        return media.isClientChecked() ? getExpandListAdapter().mSelectedDrawable : getExpandListAdapter().mUnselectedDrawable;
    }

	@Override
	public void onResetState() {
		
	}
}
