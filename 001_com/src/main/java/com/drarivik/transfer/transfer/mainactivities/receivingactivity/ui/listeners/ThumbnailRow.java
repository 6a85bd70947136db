/*
 * Binds one row of up to four KTransferImageViews in the receiving grid to consecutive MediaBeans.
 * Each bean's TaskState, together with the failed flag, is mapped to an ImageState and a progress
 * percentage. Thumbnails come from the adapter's iconLoader when the bean has a thumb URL.
 * Otherwise, for finished items only, they come from the video loader or NativeImageLoader using
 * the local path. Each view is tagged with its bean, so asynchronous callbacks draw only if the
 * view still shows that item, and a bitmap returned at once is drawn immediately, else a
 * placeholder waits for the callback.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.global.bean.TaskState;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader.NativeImageCallBack;
import com.drarivik.transfer.transfer.widget.ImageState;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

import java.util.List;

//缩略图行
class ThumbnailRow {
    /**
     * The adapter supplies iconLoader for the thumb URL and video thumbnail loads.
     */
    final ReceivingAdapter adapter;
	View parentView;
	KTransferImageView[] imageViews;
	
	ThumbnailRow(ReceivingAdapter adapter){
	    this.adapter = adapter;
		// There are four slots to match the row*4 paging in bindPage, and the caller must fill
		// them before binding.
		imageViews=new KTransferImageView[4];
	}
	
	/**
	 * 对一页中的每一个view进行赋值
	 * @param type 数据类别
	 * @param row 行号
	 *@param data 数据列表
	 *@param failed 是否失败
	 * @param isFromCache 是否从cache加载
	 */ 
	public <T> void bindPage(int type,final int row,List<T> data,boolean failed,boolean isFromCache,boolean isVideo) {
	    // Example: with row 2 and 10 items, startPos is 8, slots 0 and 1 show items 8 and 9, and
	    // slots 2 and 3 become invisible.
	    int count=data.size();
		int startPos=row*4;
	
		for(int i=0;i<4;++i){
			final KTransferImageView view=imageViews[i];
			int tPos=startPos+i;
			if(tPos<count){
				Bitmap bitmap=null;
				final MediaBean bean=(MediaBean)data.get(tPos);
				view.setVisibility(View.VISIBLE);
				
				switch(bean.getState()){
				case IDLE:{
					view.setState(failed?ImageState.ERROR:ImageState.IDLE);
					break;
				}
				case DOING:{
					// When failed is set, an item still in DOING is shown as DONE with no
					// progress.
					if(failed){
						view.setState(ImageState.DONE);
					}
					else{
						view.setState(ImageState.DOING);
						if(bean.getSize()>0){
							// The multiplication is done in long before the cast, and the size
							// check avoids dividing by zero. Example: 512 of 2048 bytes gives 25.
							view.setProgress((int)(bean.getTransferedSize()*100/bean.getSize()));
						}
					}
					break;
				}
				case DONE:{
					view.setState(ImageState.DONE);
					break;
				}
				case ERROR:{
					view.setState(ImageState.ERROR);
					break;
				}

				}
				
				if(!TextUtils.isEmpty(bean.getThumbUrl())){ // 有缩略图地址
						// The tag is set before loading so that the callback can compare bean
						// identity after the view has been reused.
						view.setTag(bean);
						bitmap = adapter.iconLoader.loadThumb(bean, new IconCallback() {
									@Override
									public void onIconLoaded(Bitmap bitmap, MediaBean mediaBean) {
										MediaBean mediaBeanTag = (MediaBean) view.getTag();
										if (bitmap != null && mediaBeanTag == mediaBean) {
											view.getImageView().setImageBitmap(bitmap);
											}
										}
								}, !isFromCache);
				}
				else{
					String path = bean.getPath();
					// A local file is only decoded once the item is DONE, so items still in
					// progress without a thumb URL keep the placeholder.
					if(!TextUtils.isEmpty(path) && bean.getState() == TaskState.DONE){ 
						view.setTag(bean);
						if (isVideo ) {
							// The cast assumes that isVideo is passed only for lists of VideoBean.
							bitmap = adapter.iconLoader.loadVideoThumb((VideoBean)bean,ReceivingAdapter.thumbSize,
										new IconCallback() {
											@Override
											public void onIconLoaded(Bitmap bitmap,
													MediaBean mediaBean) {
												MediaBean mediaBeanTag = (MediaBean) view
														.getTag();
												if (bitmap != null
														&& mediaBeanTag == mediaBean) {
													view.getImageView().setImageBitmap(
															bitmap);
												}
											}
										}, !isFromCache);
								} else {
									bitmap = NativeImageLoader.getInstance()
											.loadNativeImage(
													path,
													ReceivingAdapter.thumbSize,
													new NativeImageCallBack() {
														@Override
														public void onImageLoader(
																Bitmap bitmap,
																String path) {
															try {
																MediaBean mediaBean = (MediaBean) view
																		.getTag();
																// This callback matches on path equality instead of
																// bean identity, because only the path is handed
																// back.
																if (bitmap != null
																		&& mediaBean
																				.getPath()
																				.equals(path)) {
																	view.getImageView()
																			.setImageBitmap(
																					bitmap);
																}
															} catch (Exception e) {
															}
														}
													}, !isFromCache);
								}
						}
				 } 
						// A non-null bitmap here came back synchronously, for example from a
						// cache, so it is drawn without waiting.
						if (bitmap != null) {
							view.getImageView().setImageBitmap(bitmap);
						} else {
							if (isVideo) {
								view.getImageView()
										.setImageResource(
												DrawableRes.videoPlaceholder);
							} else {
								view.getImageView().setImageResource(DrawableRes.imagePlaceholder);
							}
						}
			}
			else{
				// INVISIBLE rather than GONE keeps the slot's space, so a short final row stays
				// aligned.
				view.setVisibility(View.INVISIBLE);
			}
		}
	}		 
	
}
