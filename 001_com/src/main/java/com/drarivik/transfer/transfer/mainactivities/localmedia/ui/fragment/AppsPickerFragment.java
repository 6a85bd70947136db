/*
 * Shows the device's installed apps as one expandable group whose rows can be ticked for
 * selection. Once the view exists, initData fills the group from the list AppProcessor already
 * holds, if there is one. It then refreshes that list on a background thread and replaces the
 * group's contents with the result. Both paths post an empty message to the handler, which hides
 * the loading view and pushes the group list to the adapter again. getListItemView builds each row
 * from an AppBean, loads the icon asynchronously, and flips the bean's checked flag when the state
 * icon is tapped.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.AppBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.AppProcessor;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic.BasePickerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用列表
 */
public class AppsPickerFragment extends BasePickerFragment {
	/** app列表 */
	List<AppBean> mAppInfos = null;
	/** 默认icon */
	protected Drawable mDefaultAppDrawable;
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so the
	 * worker thread's message is handled there and not on the worker. The getActivity check skips
	 * all UI work once the fragment is detached.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (getActivity() != null) {
				setViewVisibility(ViewIds.loading_layout, View.GONE);
				stopLoading();
				if (mAppInfos != null) {
					// Re-applies the same albumList, whose media list the background callback may
					// have replaced; this happens only when initData found a cached app list.
					getExpandListAdapter().setGroupList(albumList);
				}
			}
		}
	};
	/**
	 * Always holds exactly one group, albumBean, created in initData; both the cached path and the
	 * background refresh write into that group's media list.
	 */
	List<AlbumBean> albumList;
	AlbumBean albumBean;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData();
	}

	/**
	 * Caches a row's child views in the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class RQHolder {
		ImageView imgIcon;
		TextView tvTitle;
		TextView tvTitleDesc;
		ImageView imgState;
	}

	@Override
	public View getListItemView(View lastItemView, ViewGroup parent, MediaBean mediaBean,
								AlbumBean albumBean, int groupPos, int childPos) {
		final RQHolder holder;
		if (lastItemView == null) {
			holder = new RQHolder();
			lastItemView = LayoutInflater.from(mActivity).inflate(LayoutIds.media_list_item, parent, false);
			holder.imgIcon = (ImageView) lastItemView.findViewById(ViewIds.img_icon);
			holder.tvTitle = (TextView) lastItemView.findViewById(ViewIds.tv_title);
			holder.tvTitleDesc = (TextView) lastItemView.findViewById(ViewIds.tv_title_desc);
			holder.imgState = (ImageView) lastItemView.findViewById(ViewIds.img_state);
			lastItemView.setTag(holder);
		} else {
			holder = (RQHolder) lastItemView.getTag();
		}

		final AppBean appBean = (AppBean) mediaBean;
		final ImageView imgIcon = holder.imgIcon;
		// Tagging the icon with the bean lets the callback below check that this possibly recycled
		// view still shows the same app before it draws a late bitmap.
		imgIcon.setTag(appBean);
		Bitmap b = AppProcessor.getInstance(mActivity).
				loadAppIcon(appBean.getPackageName(), appBean.getPath(), new AppProcessor.LoadIconCallBack() {
					@Override
					public void onIconLoader(Bitmap bitmap, String iconPath) {
						AppBean tagObj = (AppBean) imgIcon.getTag();
						// Comparing iconPath with the path of the current tag drops stale results:
						// a row scrolled from app A to app B ignores A's icon when it arrives.
						if (bitmap != null && iconPath != null && iconPath.equals(tagObj.getPath())) {
							imgIcon.setBackgroundDrawable(new BitmapDrawable(bitmap));
						}
					}
				});
		// A bitmap returned directly is drawn at once; otherwise the default icon shows until the
		// callback above supplies one.
		if (b != null) {
			imgIcon.setBackgroundDrawable(new BitmapDrawable(b));
		} else {
			imgIcon.setBackgroundDrawable(mDefaultAppDrawable);
		}

		holder.imgState.setImageDrawable(getStateDrawable(appBean));
		holder.tvTitle.setText(appBean.getDisplayName());

		final String sizeDesc = String.format(
				getResources().getString(ResourceIds.app_size_format),
				FormatUtils.formatSize(appBean.getSize()));
		holder.tvTitleDesc.setText(sizeDesc);

		holder.imgState.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is toggled on the bean itself, so the selection survives row recycling,
				// since every bind reads it back through getStateDrawable; notifyDataSetChanged
				// then redraws the list.
				appBean.setClientChecked(!appBean.isClientChecked());
				holder.imgState.setImageDrawable(getStateDrawable(appBean));
				invalidateSelected();
				getExpandListAdapter().notifyDataSetChanged();
			}
		});

		return lastItemView;
	}

	private void initData() {
		albumList = new ArrayList<AlbumBean>();
		albumBean = new AlbumBean("应用Name", "全部应用");
		albumBean.setMediaType(5);
		albumList.add(albumBean);
		// May return null, for example before any query has filled AppProcessor; the null checks
		// below depend on this.
		mAppInfos = AppProcessor.getInstance(mActivity).getAppInfo();
		Logger.log("mAppInfos ", "mAppInfosmAppInfos size " + (mAppInfos == null ? 0 : mAppInfos.size()));

		if (mAppInfos != null) {
			MediaDataSource.getInstance().setAppList(mAppInfos);
			albumBean.addMediaFileList(mAppInfos);
			getExpandListAdapter().setGroupList(albumList);
			// The message is queued, not handled inline: when the handler runs on this thread, it
			// is processed after initData has shown the loading view below, and then it hides that
			// view.
			handler.sendEmptyMessage(0);
		}
		new Thread() {
			@Override
			public void run() {
				AppProcessor.getInstance(mActivity).updateAppInfo(new AppProcessor.OnAppQueryResultListener() {
					@Override
					public void onAppQueryFinish(List<AppBean> appBeenList) {
						// Exceptions raised while replacing the list are caught here so they do
						// not propagate out of the callback.
						try {
							MediaDataSource.getInstance().setAppList(appBeenList);
							// The full list replaces the cached one already in the album.
							if (albumBean.getMediaList() != null) {
								albumBean.getMediaList().clear();
							}
							albumBean.addMediaFileList(appBeenList);
							getExpandListAdapter().setGroupList(albumList);
						} catch (Exception e) {
						}
					}
				});
				// Sent after updateAppInfo returns, regardless of when the callback runs.
				handler.sendEmptyMessage(0);
			}
		}.start();


		// When no cached list exists, the message sent once the query above returns hides this
		// loading view.
		setViewVisibility(ViewIds.loading_layout, View.VISIBLE);
		startLoading();
	}

	/**
	 * Picks the adapter's selected or unselected drawable from the bean's checked flag, so a row
	 * always reflects the bean and not the reused view.
	 */
	final Drawable getStateDrawable(AppBean appBean) {
		return appBean.isClientChecked() ? getExpandListAdapter().mSelectedDrawable
				: getExpandListAdapter().mUnselectedDrawable;
	}

	@Override
	public int getLoadingViewId() {
		return ViewIds.loading_view;
	}

	@Override
	public int getDefaultGroupIcon() {
		return DrawableRes.app_group_icon;
	}

	@Override
	public void onResetState() {
	}
}
