/*
 * Binds one row of the image or video grid, showing up to four consecutive items of a flat media
 * list, where row number page covers items page*4 to page*4+3. Each slot's image and check views
 * are tagged with the bound bean. Asynchronous thumbnail callbacks compare that tag with the
 * loaded path before setting a bitmap, because the view may have been rebound while loading. The
 * adapter's click listeners read the same tag to toggle selection. Slots past the end of the list
 * are hidden and untagged.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.drarivik.transfer.DeviceIconRes;
import com.drarivik.transfer.common.utils.FormatUtils;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.OperationStatus;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.widget.KImageView;

import java.util.List;

class ChildViewHolder {
	/**
	 * The four slots of one row, filled by the adapter when the row is inflated; bind expects all
	 * four image and check entries to be set.
	 */
	KImageView[] images = new KImageView[4];
	ImageView[] checks = new ImageView[4];
	View divider;
	
	public <T> void bind(final int groupPosition, int page, List<T> list, boolean selecting, boolean scrolling, boolean isVideo, boolean editMode, IconLoader iconLoader) {
		int count = list.size();
		// First item index of this row. For example, page 2 of a 10-item list gives itemPos 8 and
		// 9 for the filled slots, while 10 and 11 fall past the end and are hidden.
		int index = page * 4;
		for ( int i=0; i<4; i++ ) {
			final KImageView image = images[i];
			ImageView check = checks[i];
			int itemPos = index + i;
			
			if ( itemPos < count ) {
				MediaBean bean = (MediaBean)list.get(itemPos);
				image.setVisibility(View.VISIBLE);
				
				// The media path both keys the load request and is what the callbacks compare
				// against the current tag.
				final String identifier = bean.getPath();
				final String thumbPath;
				if(isVideo){
					VideoBean av = (VideoBean)bean;
					thumbPath = av.getThumbPath();
				}else{
					ImageBean aImage = (ImageBean)bean;
					thumbPath = aImage.getThumbPath();
				}
				
				// The tag identifies which bean this slot shows now; loader callbacks and the
				// adapter's image click listener both depend on it.
				if(bean instanceof ImageBean){
					image.setTag((ImageBean)bean);
				}else if(bean instanceof VideoBean){
					image.setTag((VideoBean)bean);
				}else{
					image.setTag(bean);
				}
				
				
				// The check's tag lets the adapter's check listener toggle this bean's transfer
				// flag; DONE shows the checked icon.
				if ( editMode ) {
					check.setTag(bean);
					check.setVisibility(View.VISIBLE);
					if ( bean.getTransferFlag() == OperationStatus.DONE) {
						check.setImageResource(DeviceIconRes.checkOn);
					}
					else {
						check.setImageResource(DeviceIconRes.checkOff);
					}
				}
				else {
					check.setVisibility(View.GONE);
				}
				
				Bitmap bitmap = null;
				if ( !FormatUtils.isEmpty(identifier) ) {
					if(isVideo){
						// The call returns a bitmap at once when one is available, otherwise null,
						// and delivers it later through the callback; the last argument is the
						// inverse of the adapter's fling flag.
						bitmap = iconLoader.loadIcon(bean, new IconCallback() {
				            @Override
				            public void onIconLoaded(Bitmap icon, MediaBean bean) {
				                try {
				                    MediaBean tagObj = (MediaBean)image.getTag();
				                    // Only sets the icon if the slot still shows the bean it was
				                    // requested for, since a recycled row may now hold another
				                    // item.
				                    if ( icon != null && tagObj.getPath().equals(bean.getPath())) {
				                        image.setImageBitmap(icon);
				                    }
				                } catch (Exception e) {
				                }
				            }
				        },!scrolling);
						
					}else{
						bitmap = NativeImageLoader.getInstance().loadNativeImage(thumbPath, identifier, HistoryExpandableAdapter.thumbSize, new NativeImageLoader.NativeImageCallBack() {
							
							@Override
							public void onImageLoader(Bitmap bitmap, String path) {
								try {
									ImageBean imageBean = (ImageBean)image.getTag();
									// Accepts the late bitmap when the slot's current bean matches
									// by path or by thumbnail path.
									if ( bitmap != null && (imageBean.getPath().equals(path) || imageBean.getThumbPath().equals(identifier))) {
										image.setImageBitmap(bitmap);
									}
								} catch (Exception e) {
								}
							}
						}, !scrolling);
					}
				}
				
				// Without an immediate bitmap a placeholder is shown until a callback replaces it.
				if ( bitmap != null ) {
					image.setImageBitmap(bitmap);
				}
				else {
					if(isVideo){
						image.setImageResource(DeviceIconRes.videoDefault);
						
					}else{
						image.setImageResource(DeviceIconRes.imageDefault);
					}
				}
			}
			else {
				// Clearing both tags makes the adapter's click listeners ignore empty slots, since
				// they act only on MediaBean tags.
				check.setTag(null);
				check.setVisibility(View.GONE);
				image.setTag(null);
				image.setVisibility(View.INVISIBLE);
			}
		}
	}
}
