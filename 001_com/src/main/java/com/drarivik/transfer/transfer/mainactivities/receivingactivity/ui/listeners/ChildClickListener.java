/*
 * Handles taps on a received item's child view and does nothing while the receiving activity's
 * static transfer flag is set. Otherwise it dispatches on the view's tag. An existing image opens
 * the image browser, and an existing video is opened with FileOpener. A missing file shows a short
 * toast instead. Tags of any other type are ignored.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners;

import android.view.View;
import android.widget.Toast;

import com.drarivik.transfer.common.utils.log.Logger;
import com.drarivik.transfer.transfer.global.bean.ImageBean;
import com.drarivik.transfer.transfer.global.bean.VideoBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.business.MediaDataSource;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.ImageBrowseActivity;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.KRecvFileActivity;
import com.drarivik.transfer.transfer.utils.FileOpener;
import com.drarivik.transfer.transfer.utils.ToastUtils;

import java.io.File;
import java.util.List;

class ChildClickListener implements View.OnClickListener
{
	final ReceivingAdapter adapter;
	
	ChildClickListener(ReceivingAdapter paramReceivingAdapter) {
		this.adapter = paramReceivingAdapter;
	}

	@Override
	public void onClick(View paramView)
	{
		if (KRecvFileActivity.mTransfering)
			return;
		
		if ((paramView.getTag() instanceof ImageBean))
		{
			ImageBean paramImgBean = (ImageBean)paramView.getTag();
			File image = new File(paramImgBean.getPath());
			Logger.d("MyRecvAdapter", "[mChildClickListener] >>>>> ImageBean => " + paramImgBean.getIndex());
			if (image.exists())
			{		
				// The adapter's browse list is stored in the MediaDataSource singleton before the
				// browser starts. The tapped bean's index is passed as the starting position, and
				// the adapter's thumbnail size as width and height.
				List folderList = adapter.getBrowseImageList( 0 );

				MediaDataSource.getInstance().setBrowseImageList( folderList  );
				ImageBrowseActivity.startActivity(this.adapter.context, paramImgBean.getIndex(), ReceivingAdapter.thumbSize.x, ReceivingAdapter.thumbSize.y,
						4);
			} else {
				ToastUtils.showToast(this.adapter.context, "该图片已删除", Toast.LENGTH_SHORT);
			}
		}
		else if ((paramView.getTag() instanceof VideoBean))
		{
			VideoBean paramVideoBean = (VideoBean)paramView.getTag();
			if (new File(paramVideoBean.getPath()).exists()) {
				FileOpener.open(this.adapter.context, paramVideoBean.getPath());
			} else {
				ToastUtils.showToast(this.adapter.context, "该视频已删除", Toast.LENGTH_SHORT);
			}
		}
	}
}
