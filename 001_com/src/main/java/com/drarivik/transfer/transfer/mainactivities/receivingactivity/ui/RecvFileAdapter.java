/*
 * Turns the activity's list of received files into grid cells. Each cell is a thumbnail that shows
 * transfer state, progress and a video overlay, with dividers above the first row and below the
 * last. getView reuses cells through a ViewHolder kept as the cell's tag. It stores the file bean
 * as the image's tag and asks NativeImageLoader for the thumbnail, with a ThumbLoadCallback for
 * late results. onClick reads that tag back and, only when no transfer is running, opens the file
 * with an ACTION_VIEW intent.
 */
package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.drarivik.transfer.DrawableRes;
import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.bean.TransferFileBean;
import com.drarivik.transfer.transfer.mainactivities.localmedia.ui.common.NativeImageLoader;
import com.drarivik.transfer.transfer.widget.ImageState;
import com.drarivik.transfer.transfer.widget.KImageView;

class RecvFileAdapter extends BaseAdapter implements View.OnClickListener
{
	private LayoutInflater inflater;
	/**
	 * Fixed 120x120 size requested from the loader for every thumbnail.
	 */
	private Point thumbSize = new Point(120, 120);
	final ServiceTransferActivity activity;
	
	/**
	 * getView passes this value inverted as the loader's last argument.
	 */
	private boolean scrolling = false;
	
	public void setScrolling(boolean paramBoolean) {
		this.scrolling = paramBoolean;
	}
	
	public RecvFileAdapter( ServiceTransferActivity activity )
	{
		this.activity = activity;
		inflater = LayoutInflater.from( activity );
	}

	@Override
	public int getCount()
	{
		// The count comes straight from the activity's list, so that list must not change without
		// the adapter being told.
		return activity.mMediaList.size(); 
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{		
		ViewHolder holder = null;
		
		// A new cell is inflated without a parent; its holder is only attached as the tag at the
		// end of getView, so recycled cells always arrive with one.
		if (convertView == null)
		{
			convertView = inflater.inflate( LayoutIds.recv_file_item, null);
			holder  = new ViewHolder( this );
			holder.leadingDivider = convertView.findViewById( ViewIds.leading_divider );
			holder.thumbnail = (KImageView) convertView.findViewById(ViewIds.thumbnail);
			holder.trailingDivider = convertView.findViewById( ViewIds.trailing_divider );
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		KImageView img = holder.thumbnail;
		img.setOnClickListener( this );

		TransferFileBean lTransferFileBean = activity.mMediaList.get(position);
		
		if (lTransferFileBean != null)
		{
				
			// File type 1 turns the overlay on and any other type turns it off; the state then
			// picks the mask.
			final TransferFileBean.STATE state = lTransferFileBean.getState(); 
			
			// 设置视频时gif按钮
			img.setOverlayVisible((lTransferFileBean.getFileType() == 1) ? true : false);
			
			// 设置文件遮盖状态和百分比
			switch (state) {
			case ERROR:
				img.setState( ImageState.ERROR );
				break;
			case DOING:
				// A file still marked DOING after the activity has stopped transferring is drawn
				// as DONE.
				if( !activity.mTransfering )
					img.setState( ImageState.DONE );
				else
				{
					img.setState( ImageState.DOING );
					long transfered = lTransferFileBean.getTransferedSize();
					long total = lTransferFileBean.getTotalSize();
					// A zero total becomes 1 so the division cannot fail: 0 of 0 shows 0%, while
					// 512 of 2048 gives 51200 / 2048 = 25%.
					if(total == 0)
						total = 1;
					
					img.setProgress((int)(transfered * 100 / total));
				}
				break;
			case DONE:
				img.setState( ImageState.DONE );
				break;
			default:
				break;
			}
			
			String thumbFilePath = lTransferFileBean.getThumbPath();
			String originFilePath = lTransferFileBean.getPath();
			// onClick reads the bean back from this tag.
			img.setTag( lTransferFileBean );
			
			// A non-null result is shown at once. On null, types 1 and 2 get a default drawable,
			// and other types keep the recycled cell's old image.
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage ( 
					thumbFilePath, originFilePath, thumbSize, new ThumbLoadCallback(this, img), !scrolling );
			
			if (bitmap != null)
			{				 
				img.setImageBitmap( bitmap );
			}
			else
			{
				if (1 == lTransferFileBean.getFileType() )
				{
					img.setImageResource(DrawableRes.default_video_thumb);
				}
				else if (2 == lTransferFileBean.getFileType())
				{
					img.setImageResource(DrawableRes.default_image_thumb);
				}
			}
		}
		
		// Rows are found by ceiling division over 4 columns. With 10 files, totalRows = 2 + 1 = 3.
		// Position 8 gives 9/4 = 2, plus 1 for the remainder, so row 3, the last row. Position 3
		// gives 4/4 = 1, so row 1.
		int totalColumns = 4; 
		int totalCount = getCount();
		int totalRows = (totalCount / totalColumns) + ((totalCount % totalColumns == 0) ? 0 : 1);
		int resultRows = ((position + 1) / totalColumns) + ((((position + 1) % totalColumns) == 0) ? 0 : 1);
		
		
		if( resultRows == totalRows )
			holder.trailingDivider.setVisibility( View.VISIBLE );
		else
			holder.trailingDivider.setVisibility( View.GONE );
		if( resultRows == 1 ) 
			holder.leadingDivider.setVisibility( View.VISIBLE );
		else
			holder.leadingDivider.setVisibility( View.GONE );
		
		convertView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View v)
	{
		// 传输中禁止点击
		if( activity.mTransfering )
		    return ;
		
		TransferFileBean lTransferFileBean = (TransferFileBean) v.getTag();
		if (lTransferFileBean != null)
		{
			int fileType = lTransferFileBean.getFileType(); 
			if (fileType == 1) // 视频
			{
				Uri uri = Uri.parse("file://" + lTransferFileBean.getPath());
				Intent playerIntent = new Intent(Intent.ACTION_VIEW);
				playerIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				playerIntent.setDataAndType(uri, "video/*");//将uri和文件的多媒体类型告诉播放器
				activity.startActivity(playerIntent);
			}
			else if (fileType == 2) // 图片
			{
				Uri uri = Uri.parse("file://" + lTransferFileBean.getPath());
				Intent imgIntent = new Intent(Intent.ACTION_VIEW);
				imgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				imgIntent.setDataAndType(uri, "image/*");//将uri和文件的多媒体类型告诉播放器
				activity.startActivity(imgIntent);
			}    

        }		 
	}	
}
