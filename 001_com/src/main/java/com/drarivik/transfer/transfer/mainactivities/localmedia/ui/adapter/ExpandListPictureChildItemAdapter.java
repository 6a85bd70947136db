/*
 * Builds the rows of an album's expandable media grid, with up to three thumbnails and a check
 * mark in each row. The constructor computes a cell size from the screen width once.
 * getListItemView either inflates a row and caches its views in an RQHolder, or reuses a row
 * through its tag. It then binds the items at row*3 to row*3+2 of the album's media list and loads
 * thumbnails through NativeImageLoader. Taps toggle selection and ask the owning fragment to
 * refresh, or open the image browser or an external video viewer.
 */
package com.drarivik.transfer.transfer.mainactivities.localmedia.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.drarivik.transfer.DimenRes;
import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.common.fastpass.report.UsingReport;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.transfer.global.bean.AlbumBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.bean.PreviewAbleBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.basic.BasePickerFragment;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.widget.MyImageView;

import java.util.ArrayList;

public class ExpandListPictureChildItemAdapter {

	Activity mActivity;
	/**
	 * Requested decode size for thumbnails, set to a columnWidth square in the constructor and
	 * also passed to the image browser.
	 */
	Point mPoint = new Point(0, 0);
	private int columnWidth;

	private Drawable mDefaultImage;

	BasePickerFragment basePickerFragment;

	public ExpandListPictureChildItemAdapter(Activity mActivity,
			BasePickerFragment basePickerFragment) {
		this.mActivity = mActivity;
		this.basePickerFragment = basePickerFragment;

		Display display = mActivity.getWindowManager().getDefaultDisplay();
		int space = (int) mActivity.getResources().getDimension(
				DimenRes.itemSpacing);
		// Three columns with four spacing gaps (both edges and two between). For a 1080px display
		// with 12px spacing the result is (1080 - 48) / 3 = 344.
		columnWidth = (display.getWidth() - space * 4) / 3;
		mPoint.set(columnWidth, columnWidth);
		mDefaultImage = mActivity.getResources().getDrawable(
				DrawableRes.defaultImage);
	}

	public View getListItemView(View convertView, ViewGroup p, MediaBean bean,
			AlbumBean albumBean, int groupPosition, final int row) {
		final AlbumBean f_albumBean = albumBean;

		View rowView = convertView;
		final ArrayList<PreviewAbleBean> contentList = (ArrayList<PreviewAbleBean>) albumBean
				.<PreviewAbleBean>getMediaList();
		RQHolder holder = null;
		if (rowView == null) {
			holder = new RQHolder();
			rowView = LayoutInflater.from(mActivity).inflate(
					LayoutIds.expandChildItem, p, false);

			holder.frameLayoutS[0] = (FrameLayout) rowView
					.findViewById(ViewIds.itemFrame0);
			holder.myImgS[0] = (MyImageView) rowView
					.findViewById(ViewIds.itemImage0);
			holder.checkviews[0] = (ImageView) rowView
					.findViewById(ViewIds.itemCheck0);
			// Cells are 9% taller than wide. For a width of 344 the height is (int) 374.96 = 374.
			holder.myImgS[0]
					.setLayoutParams(new FrameLayout.LayoutParams(columnWidth,
							(int) (columnWidth * 1.09)));

			holder.frameLayoutS[1] = (FrameLayout) rowView
					.findViewById(ViewIds.itemFrame1);
			holder.myImgS[1] = (MyImageView) rowView
					.findViewById(ViewIds.itemImage1);
			holder.checkviews[1] = (ImageView) rowView
					.findViewById(ViewIds.itemCheck1);
			holder.myImgS[1]
					.setLayoutParams(new FrameLayout.LayoutParams(columnWidth,
							(int) (columnWidth * 1.09)));

			holder.frameLayoutS[2] = (FrameLayout) rowView
					.findViewById(ViewIds.itemFrame2);
			holder.myImgS[2] = (MyImageView) rowView
					.findViewById(ViewIds.itemImage2);
			holder.checkviews[2] = (ImageView) rowView
					.findViewById(ViewIds.itemCheck2);
			holder.myImgS[2]
					.setLayoutParams(new FrameLayout.LayoutParams(columnWidth,
							(int) (columnWidth * 1.09)));

			// Items for a row sit at indices row*3, row*3+1 and row*3+2 of the album list, and an
			// index past the end stores null.
			holder.temBeans[0] = contentList.get(row * 3);

			if (row * 3 + 1 >= contentList.size()) {
				holder.temBeans[1] = null;
				holder.temBeans[2] = null;
			} else {
				holder.temBeans[1] = contentList.get(row * 3 + 1);

				if (row * 3 + 2 >= contentList.size()) {
					holder.temBeans[2] = null;
				} else {
					holder.temBeans[2] = contentList.get(row * 3 + 2);
				}
			}

			rowView.setTag(holder);
		} else {
			holder = (RQHolder) rowView.getTag();
		}

		// each row shows up to three items; unused cells are hidden
		for (int i = 0; i < 3; i++) {
			final int papapa = i;
			// INVISIBLE, unlike GONE, keeps the cell's space, so a short last row stays aligned to
			// the columns. With 7 items, row 2 shows index 6 and hides cells 1 and 2.
			if (row * 3 + i >= contentList.size()) {
				holder.frameLayoutS[i].setVisibility(View.INVISIBLE);
			} else {
				final PreviewAbleBean temBean = contentList.get(row * 3 + i);
				if (temBean == null) {
					return rowView;
				}

				holder.frameLayoutS[i].setVisibility(View.VISIBLE);

				String path = temBean.getPath();
				String thumbPath = temBean.getThumbPath();

				Bitmap bm = null;
				if (!FormatUtils.isEmpty(path)) {
					// The path tag lets the async callback detect that this recycled view was
					// rebound to another item before loading finished, so it drops the stale
					// bitmap.
					holder.myImgS[i].setTag(path);
					final MyImageView imageView = holder.myImgS[i];
					bm = NativeImageLoader.getInstance().loadNativeImage(
							thumbPath, path, mPoint,
							new NativeImageLoader.NativeImageCallBack() {

								@Override
								public void onImageLoader(Bitmap bitmap,
										String path) {
									String mpath = (String) imageView.getTag();
									if (bitmap != null
											&& mpath.equals(path) == true) {
										imageView.setImageBitmap(bitmap);
									}
								}

							}, true);
				}

				// A non-null bm is an image returned at once. Otherwise only fileType 2 gets the
				// placeholder, and other types keep whatever the view showed until the callback
				// fires.
				if (bm != null) {
					holder.myImgS[i].setImageBitmap(bm);
				} else {
					if (temBean.getFileType() == 2) {
						holder.myImgS[i].setImageDrawable(mDefaultImage);
					}
				}
				holder.checkviews[i]
						.setImageResource(getStateDrawable(temBean));

				holder.checkviews[i]
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Flips the item's own checked flag, then has the fragment
								// recompute its selection and redraw the whole list, which
								// refreshes this icon through getStateDrawable.
								boolean flag = !temBean.isClientChecked();
								temBean.setClientChecked(flag);
								basePickerFragment.invalidateSelected();
								basePickerFragment.getExpandListAdapter()
										.notifyDataSetChanged();
							}
						});

				holder.myImgS[i].setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (temBean.getFileType() == 2) {
							// The album is stored in the MediaDataSource singleton before the
							// browser starts, and row*3 + papapa is the tapped item's index within
							// that album's list.
							MediaDataSource.getInstance().setChooseImageAlbum(
									f_albumBean);
							ImageBrowseActivity.startActivity(mActivity, row
									* 3 + papapa, mPoint.x, mPoint.y, 2);
						} else if (temBean.getFileType() == 1) {
							UsingReport.getInstance().setPreviewFile(true);
							Uri uri = Uri.parse("file://" + temBean.getPath());
							Intent i = new Intent(Intent.ACTION_VIEW);
							i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							i.setDataAndType(uri, "video/*");
							mActivity.startActivity(i);
						}
					}
				});
			}
		}

		return rowView;
	}

	/**
	 * Holds one row's three cells, so findViewById runs only when a row is first inflated.
	 */
	class RQHolder {
		FrameLayout frameLayoutS[] = new FrameLayout[3];
		MyImageView myImgS[] = new MyImageView[3];
		ImageView checkviews[] = new ImageView[3];
		PreviewAbleBean temBeans[] = new PreviewAbleBean[3];
	}

	/**
	 * Chooses the checked or unchecked icon from the item's client-checked flag.
	 */
	private int getStateDrawable(MediaBean bean) {
		return bean.isClientChecked() ? DrawableRes.checkedIcon
				: DrawableRes.uncheckedIcon;
	}
}
