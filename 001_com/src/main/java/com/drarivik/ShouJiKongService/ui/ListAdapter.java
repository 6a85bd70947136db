/*
 * Turns a flat list of TransferStatus entries into grid rows for the history detail list. setData
 * groups unfinished entries first and finished ones after them, four per DataBean row, and adds a
 * title row with the count before each group. getView inflates either a title layout or a
 * four-image content layout, and reuses convertView only when its holder type matches. Thumbnails
 * come from NativeImageLoader at 120x120, either returned at once or delivered through a callback
 * that first checks the view's tag.
 */
package com.drarivik.ShouJiKongService.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NativeImageLoader;
import com.drarivik.ShouJiKongService.transfer.bean.TransferStatus;
import com.drarivik.ShouJiKongService.widget.KImageView;
import com.drarivik.ShouJiKongService.widget.KImageViewState;

import java.util.ArrayList;
import java.util.List;

class ListAdapter extends BaseAdapter implements View.OnClickListener {

	private boolean mScrolling = false;
	
	private Context mContext = null;
	private LayoutInflater mInflater = null;
	private List<DataBean> mData = null;
	
	/**
	 * Counts of unfinished and finished entries. Each getArrangedList call resets and recomputes
	 * them, and setData uses them for the two title rows.
	 */
	private int mNumOfUndo = 0;
	private int mNumOfDone = 0;

	public ListAdapter(KHistoryDetailActivity activity, Context context) {
		mContext = context;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public void setScrolling(boolean b) {
		mScrolling = b;
	}
	
	public void setData(List<TransferStatus> data) {
		// The list is rebuilt under the adapter's lock, and notifyDataSetChanged runs after the
		// lock is released. A null list leaves mData null, which getCount reports as zero rows.
		synchronized (this) {
			if(data == null) {
				mData = null;
			} else {
				mData = getArrangedList(data);
				if(mData.size() > 0) {
					// Example: 5 unfinished and 2 finished entries give the rows UNDO(4), UNDO(1),
					// DONE(2). The undo title goes in at index 0 and the done title before the
					// first DONE row, for 5 rows in total.
					if(mNumOfUndo > 0) {
						DataBean item = new DataBean(DataBean.TYPE_TEXT_UNDO);
						item.title = String.format(mContext.getString(R.string.move_normal_title), mNumOfUndo);
						mData.add(0, item);
					}					
					if(mNumOfDone > 0) {
						// The done title is placed by searching for the first TYPE_BEAN_DONE row,
						// because that row's index depends on how many undo rows, and whether an
						// undo title, came before it.
						for(int i = 0; i < mData.size(); i++) {
							DataBean bean = mData.get(i);
							if(bean.type == DataBean.TYPE_BEAN_DONE) {
								DataBean item = new DataBean(DataBean.TYPE_TEXT_DONE);
								item.title = String.format(mContext.getString(R.string.move_success_title), mNumOfDone);
								mData.add(i, item);
								break;
							}
						}
					}
				}
			}
		}
		
		this.notifyDataSetChanged();
	}
	
	/**
	 * Rows are filled in input order within each group. num1 and num2 count positions in their
	 * group, so a new row starts at every fourth entry and the slot is the position mod 4.
	 * Example: 6 finished entries make two DONE rows, with slots 0-3 and then 0-1, leaving slots 2
	 * and 3 of the second row null.
	 */
	private List<DataBean> getArrangedList(List<TransferStatus> data) {
		
		List<DataBean> list = new ArrayList<DataBean>();
		List<DataBean> list2 = new ArrayList<DataBean>();
		mNumOfUndo = 0;
		mNumOfDone = 0;
		int num1 = 0;
		int num2 = 0;
		
		DataBean item = null;
		DataBean item2 = null;
		for(int i = 0; i < data.size(); i++) {
			TransferStatus status = data.get(i);
			
			if(!status.isFinished()) {
				if(num1 % 4 == 0) {
					item2 = new DataBean(DataBean.TYPE_BEAN_UNDO);
					list.add(item2);
				}
				item2.array[num1 % 4] = status;
				num1++;
				
				mNumOfUndo++;
			} else {
				if(num2 % 4 == 0) {
					item = new DataBean(DataBean.TYPE_BEAN_DONE);
					list2.add(item);
				}
				item.array[num2 % 4] = status;
				num2++;
				
				mNumOfDone++;
			}
		}
		
		// Done rows are appended after all undo rows, so unfinished entries always come first.
		for(int i = 0; i < list2.size(); i++)
			list.add(list2.get(i));
		
		return list;
	}
	
	@Override
	public int getViewTypeCount() {
		// The two view types match the two layouts that getView inflates: title rows and
		// four-image content rows.
		return 2;
	}
	
	@Override
	public int getCount() {
		return mData != null ? mData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * One size object is shared by every thumbnail request and is set to 120x120 before each load.
	 */
	private Point mPoint = new Point(0, 0);
	
	/**
	 * 更新或初始化ImageView
	 * @param status 显示图片对应的传输任务
	 * @param view 往哪个ImageView装数据
	 */
	private void updateViewAndBean(TransferStatus status, final KImageView view) {

		if (status != null) {

			view.setVisibility(View.VISIBLE);

			boolean isVideo = (status.getProgress() == 1);
			
			view.setTag(status);
			mPoint.set(120, 120);
			
			Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(
					status.getThumbPath(), mPoint, new NativeImageLoader.NativeImageCallBack() {
						@Override
						public void onImageLoader(Bitmap bitmap, String path) {
							// By the time the load finishes, the view may have been reused for
							// another entry, so the bitmap is applied only if the current tag's
							// thumb path equals the loaded path.
							if(view.getTag()instanceof TransferStatus) {
								TransferStatus status = (TransferStatus) view.getTag();
								if(bitmap != null && status.getThumbPath().equals(path)) {
									view.setImageBitmap(bitmap);
								} else {
									System.gc();
								}
							}
						}
					});
			
			// A non-null return means the image was ready at once. Otherwise the view shows a
			// video or picture placeholder background until the callback sets a bitmap, if it
			// does.
			if (bitmap != null) {
				view.setImageBitmap(bitmap);
			} else {
				// Clearing the drawable keeps a reused view from showing the previous entry's
				// bitmap over the placeholder.
				view.setImageDrawable(null);
				if(isVideo) {
					view.setBackgroundResource(R.drawable.thumb_video_download_icon);
				} else {
					view.setBackgroundResource(R.drawable.thumb_picture_download_icon);
				}
			}
			
			view.setShowBadge(isVideo);
		} else {
			// Empty slots are INVISIBLE rather than GONE, so the filled images of a partial last
			// row keep their positions.
			view.setVisibility(View.INVISIBLE);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DataBean data = mData.get(position);
		
		// Any row type other than the two bean types, including TYPE_UNKNOWN, takes the title
		// branch.
		if(data.type != DataBean.TYPE_BEAN_UNDO && data.type != DataBean.TYPE_BEAN_DONE) {
			
			ViewHolderTitle holder = null;
			// The tag check stops a reused content row from being used as a title row, and the
			// other way round.
			if(convertView != null && convertView.getTag() instanceof ViewHolderTitle) {
				holder = (ViewHolderTitle)convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.transfer_item_title, null);
				holder = new ViewHolderTitle();
				holder.imgFlag = (ImageView)convertView.findViewById(R.id.imgFlag);
				holder.txtTitle = (TextView)convertView.findViewById(R.id.txt_title);
				convertView.setTag(holder);
			}
			
			// Done titles get the success icon and color; the undo title and any other type get
			// the failed icon and color.
			if(data.type == DataBean.TYPE_TEXT_DONE) {
				holder.imgFlag.setImageResource(R.drawable.wifi_history_succ_icon);
				holder.txtTitle.setText(data.title);
				holder.txtTitle.setTextColor(Color.parseColor("#5bbb1d"));
			} else {
				holder.imgFlag.setImageResource(R.drawable.wifi_history_failed_icon);
				holder.txtTitle.setText(data.title);
				holder.txtTitle.setTextColor(Color.parseColor("#f44700"));
			}
		} else {
			
			ViewHolderContent holder = null;
			if(convertView != null && convertView.getTag() instanceof ViewHolderContent) {
				holder = (ViewHolderContent)convertView.getTag();
			} else {
				convertView = mInflater.inflate(R.layout.transfer_item_content, null);
				holder = new ViewHolderContent();

				holder.image1 = (KImageView) convertView.findViewById(R.id.imageView1);
				holder.image2 = (KImageView) convertView.findViewById(R.id.imageView2);
				holder.image3 = (KImageView) convertView.findViewById(R.id.imageView3);
				holder.image4 = (KImageView) convertView.findViewById(R.id.imageView4);
				
				holder.image1.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image2.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image3.setScaleType(ImageView.ScaleType.CENTER_CROP);
				holder.image4.setScaleType(ImageView.ScaleType.CENTER_CROP);
				convertView.setTag(holder);
				
				// State, scale type and click listener are set once for each inflated content row
				// and kept when it is reused; only the images are refreshed for each position.
				holder.image1.setState(KImageViewState.DONE);
				holder.image2.setState(KImageViewState.DONE);
				holder.image3.setState(KImageViewState.DONE);
				holder.image4.setState(KImageViewState.DONE);
				
				holder.image1.setOnClickListener(this);
				holder.image2.setOnClickListener(this);
				holder.image3.setOnClickListener(this);
				holder.image4.setOnClickListener(this);
			}
			
			// All four slots are refreshed every time, so a null slot in a partial row hides a
			// view that an earlier row had filled.
			updateViewAndBean(data.array[0], holder.image1);
			updateViewAndBean(data.array[1], holder.image2);
			updateViewAndBean(data.array[2], holder.image3);
			updateViewAndBean(data.array[3], holder.image4);
		}
		
		return convertView;
	}

	@Override
	public void onClick(View v) {
		v.getTag();
	}
	
}
