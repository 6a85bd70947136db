/*
 * Shows the stored transfer-history records in a list and lets the user open one or clear all of
 * them. On creation a TaskHistoryQuery is started with this activity as its listener, and
 * onQueryFinished hands the result to the nested ListAdapter and then calls updateViews to switch
 * between the empty layout and the list layout. Tapping a row opens KHistoryDetailActivity for a
 * result, and a returned pid is removed from the adapter's list. The delete button asks for
 * confirmation, then runs DeleteAsyncTask, which issues deletes on the history_files and
 * history_tasks tables off the UI thread and shows the empty layout if any rows went. The adapter
 * and the task keep a reference to this activity and call its package-private updateViews,
 * getDataFormat and startDetailPage and its summary text views.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NativeImageLoader;
import com.drarivik.ShouJiKongService.localmedia.image.ui.NativeImageLoader.NativeImageCallBack;
import com.drarivik.ShouJiKongService.transfer.bean.TransferRecord;
import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.transfer.business.TaskHistoryListener;
import com.drarivik.ShouJiKongService.transfer.business.TaskHistoryQuery;
import com.drarivik.common.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class KHistoryTaskActivity extends Activity 
implements OnClickListener, TaskHistoryListener
{
	private static final String TAG = "KHistoryTaskActivity";
	/**
	 * onActivityResult acts only when this same code comes back with RESULT_OK and a non-null
	 * intent.
	 */
	private static final int	REQUEST_CODE_DELETED = 0; // 进入后的返回
	Context mContext = null;
	private View mBtnDelete = null;
	private ImageView	mImgEmpty = null;
	private TextView	mTxtEmpty = null;
	TextView mTxtNumData = null;
	private TextView mTxtNumSuffix = null;
	TextView mTxtInfo = null;
	private View mImgLine = null;
	
	private TaskHistoryQuery mProcessor = null;
	private ListView mListView = null;
	private ListAdapter mListAdapter = null;
	
	/**
	 * Used through getDataFormat, which is called here only from getView and startDetailPage, both
	 * on the UI thread; output is a four-digit year and two-digit month and day, each followed by
	 * its Chinese unit character.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
	
	@Override  
    protected void onCreate(Bundle savedInstanceState) 
	{  
		super.onCreate(savedInstanceState);
		mContext = this;
        setContentView(R.layout.activity_history_task);
        initView();
        
        mProcessor = new TaskHistoryQuery(this);
        // The listener is set before loadTaskHistory is called, so the query already has this
        // activity as its callback when loading starts.
        mProcessor.setListener(this);
        mProcessor.loadTaskHistory();
	}
	
	
	@Override
	protected void onDestroy()
	{
		// Undoes the setListener(this) from onCreate, so the query no longer refers back to this
		// activity through its listener.
		mProcessor.setListener(null);
		super.onDestroy();
	}
	
	@Override
	public void finish() 
	{
		super.finish();
		// Runs on every exit path, including the back button, so leaving this page always plays
		// the fade animations.
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}



	/**
	 * Binds the views and hides all of them, including the empty tip, so neither the list nor the
	 * empty state shows until the query answers.
	 */
	private void initView()
	{
		findViewById(R.id.btn_back).setOnClickListener(this);
		mBtnDelete = findViewById(R.id.btn_operate);
		mBtnDelete.setOnClickListener(this);
		mImgEmpty = (ImageView) findViewById(R.id.empty_image);
		mTxtEmpty = (TextView) findViewById(R.id.empty_text);
		mTxtNumData = (TextView) findViewById(R.id.txt_total);
		mTxtNumSuffix = (TextView) findViewById(R.id.txt_total_sufix);
		mTxtInfo = (TextView) findViewById(R.id.txt_info);
		mListAdapter = new ListAdapter(this, this);
		mListView = (ListView) findViewById(R.id.listview_center);
		mListView.setAdapter(mListAdapter);
		mImgLine = findViewById(R.id.layout_line);
		// 此时数据为空
		mBtnDelete.setVisibility(View.GONE);
		mImgEmpty.setVisibility(View.GONE);
		mTxtEmpty.setVisibility(View.GONE);
		mTxtNumData.setVisibility(View.GONE);
		mTxtNumSuffix.setVisibility(View.GONE);
		mTxtInfo.setVisibility(View.INVISIBLE);
		mListView.setVisibility(View.GONE);
		mImgLine.setVisibility(View.GONE);
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_operate:
			// The do/while(false) runs its body exactly once and only groups the dialog setup.
			do { // Dialog
				final Dialog dialog = new Dialog(this,R.style.myDlg); 
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.dialog_delete);
				
				final TextView msg = (TextView)dialog.findViewById(R.id.tv_detail_delete_msg); 
				msg.setText(R.string.transfer_history_delete_msg); 
				
				Button btnCancel = (Button)dialog.findViewById(R.id.btn_detail_delete_cancel); 
				btnCancel.setOnClickListener(new View.OnClickListener() 
		        { 
					public void onClick(View v) { 
	                    dialog.dismiss();  
					} 
		        });
				
				Button btnDelete = (Button)dialog.findViewById(R.id.btn_detail_delete_ok); 
				btnDelete.setOnClickListener(new View.OnClickListener() 
		        { 
					public void onClick(View v) { 
	                    dialog.dismiss();  
	                    // The confirmation dialog is dismissed first; the task then shows its own
	                    // non-cancelable progress dialog.
	                    DeleteAsyncTask task = new DeleteAsyncTask(KHistoryTaskActivity.this, mContext);
	                    task.execute();
					} 
		        }); 
				dialog.show(); 
			} while(false);
			break;
		}
	}
	

	@Override
	public void onQueryFinished(List<TransferRecord> data) 
	{
		mListAdapter.setData(data);
		// A null result is treated the same as an empty list.
		updateViews(data != null ? data.size() : 0);
	}


	/**
	 * The three callers are onQueryFinished, deleteById with the remaining size, and
	 * DeleteAsyncTask with 0. Zero shows the empty image and text and hides everything else; any
	 * other count shows the list and refreshes the header totals from the adapter's data.
	 */
	final void updateViews(int numOfData)
	{
		if (numOfData == 0)
		{
			mBtnDelete.setVisibility(View.GONE);
			mImgEmpty.setVisibility(View.VISIBLE);
			mTxtEmpty.setVisibility(View.VISIBLE);
			mTxtNumData.setVisibility(View.GONE);
			mTxtNumSuffix.setVisibility(View.GONE);
			mTxtInfo.setVisibility(View.INVISIBLE);
			mListView.setVisibility(View.GONE);
			mImgLine.setVisibility(View.GONE);
			
			mImgEmpty.setImageResource(R.drawable.empty_tip_pc);
		}
		else
		{
			mBtnDelete.setVisibility(View.VISIBLE);
			mImgEmpty.setVisibility(View.GONE);
			mTxtEmpty.setVisibility(View.GONE);
			mTxtNumData.setVisibility(View.VISIBLE);
			mTxtNumSuffix.setVisibility(View.VISIBLE);
			mTxtInfo.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.VISIBLE);
			mImgLine.setVisibility(View.VISIBLE);
			
			// listAdapter更新顶头数据
			mListAdapter.updateHeadData();
		}
	}
	
	
	final String getDataFormat(long millis)
	{
		return sdf.format(new Date(millis));
	}


	final void startDetailPage(TransferRecord record)
	{
		Intent intent = new Intent(this, KHistoryDetailActivity.class);
		// KHistoryDetailActivity receives the record id, the formatted start date as its title and
		// the device name; it answers with a pid extra when a record should be dropped.
		intent.putExtra("pid", record.getRecordId());
		intent.putExtra("title", getDataFormat(record.getStartTime())); 
		intent.putExtra("devName", record.getDevName());
		startActivityForResult(intent, REQUEST_CODE_DELETED);
		overridePendingTransition(R.anim.fadein2, R.anim.fadeout2);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent)
	{
		Logger.debug(TAG, "[onActivityResult] requestCode=" + requestCode + ", resultCode=" + resultCode + ", intent=" + intent);
		if (requestCode == REQUEST_CODE_DELETED 
				&& resultCode == Activity.RESULT_OK 
				&& intent != null)
		{
			// With the -1 default, deleteById removes nothing unless a record has id -1, but it
			// still refreshes the views.
			int pid = intent.getIntExtra("pid", -1);
			mListAdapter.deleteById(pid);
		}
	}


	static class ListAdapter extends BaseAdapter implements OnClickListener
	{
		final KHistoryTaskActivity activity;
		private Context mContext = null;
		private LayoutInflater mInflater = null;
		private List<TransferRecord> mData = null;
		/**
		 * One Point is shared by all rows and set to 120 by 120 before each thumbnail load.
		 */
		private Point mPoint = new Point(0, 0);
		public ListAdapter(KHistoryTaskActivity outer, Context context)
		{
			super();
			activity = outer;
			mContext = context;
			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public void setData(List<TransferRecord> data)
		{
			// Every read and change of mData is made inside a lock on this adapter;
			// notifyDataSetChanged is called after the lock is released.
			synchronized(this)
			{
				mData = data;
			}
			notifyDataSetChanged();
		}
		
		/**
		 * Sums over all records. For two records with videos 2 and 3, undo 1 and 0, and done 4 and
		 * 5, the total text becomes "5" and the info format gets 1 and 9.
		 */
		public void updateHeadData()
		{
			if (mData != null)
			{
				int cnt = mData.size();
				int undo = 0;
				int done = 0;
				int video = 0;
				for (int i=0; i<cnt; i++)
				{
					TransferRecord d = mData.get(i);
					video += d.getNumOfVideo();
					undo += d.getNumOfUndo();
					done += d.getNumOfDone();
				}
				String format = mContext.getResources().getString(R.string.transfer_history_info);
				activity.mTxtNumData.setText(Integer.toString(video));
				activity.mTxtInfo.setText(String.format(format, undo, done));
			}
		}

		@Override
		public int getCount()
		{
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			// Rows are resolved through ViewHolder.position in onClick, not through getItem or
			// getItemId.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		public void deleteById(int pid)
		{
			Logger.debug(TAG, "[deleteById] id=" + pid);
			synchronized (this) 
			{
				// Removes only the first record whose id matches, and breaks at once, so the loop
				// never goes on past the shortened list.
				int cnt = mData.size();
				for (int i=0; i<cnt; i++)
				{
					if (mData.get(i).getRecordId() == pid)
					{
						mData.remove(i);
						break;
					}
				}
				// Done inside the lock, so the layout switch and the header totals use the size
				// right after the removal.
				activity.updateViews(mData.size());
			}
			
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			final ViewHolder holder;
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.list_history_task_item, null);
				// The row itself is the click target, and the holder in its tag lets onClick find
				// which record it shows.
				convertView.setOnClickListener(this);
				holder = new ViewHolder(this);
				holder.image = (ImageView) convertView.findViewById(R.id.his_item_img);
				holder.txtTime = (TextView) convertView.findViewById(R.id.his_item_txt_head);
				holder.txtState = (TextView) convertView.findViewById(R.id.his_item_txt_type);
				holder.txtFile = (TextView) convertView.findViewById(R.id.his_item_txt_file);
				holder.txtDevice = (TextView) convertView.findViewById(R.id.his_item_txt_dev);
				holder.image.setScaleType(ScaleType.CENTER_CROP);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			TransferRecord record = null;
			synchronized(this)
			{
				record = mData != null ? mData.get(position) : null;
			}
			
			if (record != null)
			{
				// Stored on every bind because a recycled row may show a different position than
				// before.
				holder.position = position;
				holder.txtTime.setText(activity.getDataFormat(record.getStartTime()));
				// A record with zero images gets the video label; otherwise the photo label is
				// formatted with the image count.
				if (record.getNumOfImage() == 0)
				{
					holder.txtState.setText(R.string.his_task_title_title_type_video);
					holder.txtState.setBackgroundResource(R.drawable.his_hint_bg02);
				}
				else
				{
					final String format = mContext.getResources().getString(R.string.his_task_title_title_type_photo);
					holder.txtState.setText(String.format(format, record.getNumOfImage()));
					holder.txtState.setBackgroundResource(R.drawable.his_hint_bg01);
				}
				
				String fileFormat;
				// Undo 0 and done 3 gives the success text with 3; done 0 and undo 2 gives the
				// unfinished text with 2. Every other case, including both zero, uses the combined
				// text with undo first and then done.
				if (record.getNumOfUndo() == 0 && record.getNumOfDone() != 0)
				{
					fileFormat = String.format(mContext.getResources().getString(R.string.his_task_title_succ_num), record.getNumOfDone());
				}
				else if (record.getNumOfDone() == 0 && record.getNumOfUndo() != 0)
				{
					fileFormat = String.format(mContext.getResources().getString(R.string.his_task_title_nofinish_num), record.getNumOfUndo());
				}
				else
				{
					fileFormat = String.format(mContext.getResources().getString(R.string.his_task_title_both_num), record.getNumOfUndo(), record.getNumOfDone());
				}
				holder.txtFile.setText(fileFormat);
				
				String devFormat = mContext.getResources().getString(R.string.his_task_title_fromdev);
				holder.txtDevice.setText(String.format(devFormat, record.getDevName()));
				
				// 加载图片
				String thumbPath = record.getThumbPath();
				// The path tag marks which thumbnail this row wants now, so the callback can
				// compare against it later.
				holder.image.setTag(thumbPath);
				mPoint.set(120, 120);
				Bitmap bitmap = NativeImageLoader.getInstance().loadNativeImage(thumbPath, mPoint, new NativeImageCallBack() {
					@Override
					public void onImageLoader(Bitmap bitmap, String path)
					{
						String oldPath = (String) holder.image.getTag();
						// If the row has since been rebound to another record, its tag no longer
						// equals the loaded path, and the late bitmap is not shown.
						if (bitmap != null && oldPath.equals(path))
						{
							holder.image.setImageBitmap(bitmap);
						}
						else
						{
							System.gc();
						}
					}
				});
				// A bitmap returned at once is shown directly. A null return clears the image, so
				// a recycled row does not keep the previous record's picture while it waits for
				// the callback.
				if (bitmap != null)
				{
					holder.image.setImageBitmap(bitmap);
				}
				else
				{
					holder.image.setImageDrawable(null);
				}
			}
			return convertView;
		}


		@Override
		public void onClick(View v)
		{
			// Only row views built in getView carry a ViewHolder tag.
			if (v.getTag() instanceof ViewHolder)
			{
				final ViewHolder holder = (ViewHolder) v.getTag();
				TransferRecord record = null;
				synchronized(this)
				{
					record = mData != null ? mData.get(holder.position) : null;
				}
				if (record != null)
				{
					activity.startDetailPage(record);
				}
			}
		}


		static class ViewHolder
		{
			final ListAdapter adapter;
			ViewHolder(ListAdapter ptr) 
			{
				adapter = ptr;
			}
			
			int position;
			ImageView image;
			TextView txtState;
			TextView txtFile;
			TextView txtDevice;
			public TextView txtTime;
		}
	}



	/**
	 * Shows a progress dialog, runs the two table deletes in the background, then either switches
	 * to the empty layout or shows a failure toast.
	 */
	static class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean>
	{
		final KHistoryTaskActivity activity;
		private Context context = null;
		private ProgressDialog dialog = null;
		
		public DeleteAsyncTask(KHistoryTaskActivity outter, Context ctx)
		{
			activity = outter;
			context = ctx;
			dialog = new ProgressDialog(ctx);
			// Not cancelable, so the user cannot dismiss it while the deletes are running; it is
			// closed only in onPostExecute.
			dialog.setCancelable(false);
			dialog.setMessage("正在删除传输记录...");
		}
		
		@Override
		protected void onPreExecute()
		{
			dialog.show();
		}
		@Override
		protected Boolean doInBackground(Void... params)
		{
			try
			{
				long startMillis = System.currentTimeMillis();
				// The history_files table is deleted before the history_tasks table, both through
				// the same helper instance.
				int delFiles = HistoryDbHelper.getInstance(context).delete2("history_files", null, null);
				int delTasks = HistoryDbHelper.getInstance(context).delete2("history_tasks", null, null);
				// Counts as success if either table lost at least one row. If both deletes
				// removed nothing, the failure toast is shown instead.
				boolean ret = delFiles > 0 || delTasks > 0;
				// The loop polls every 20 ms. If the deletes took 300 ms, it sleeps about 25 more
				// times before returning.
				while (System.currentTimeMillis() - startMillis < 800) 
				{ // 最少需要执行0.8s 以上
					Thread.sleep(20);
				}
				return ret;
			}
			catch (Exception e)
			{
			}
			// Reached only when an exception is thrown. The false result makes onPostExecute show
			// the failure toast.
			return false;
		}
		@Override
		protected void onPostExecute(Boolean result)
		{
			dialog.cancel();
			if (result)
			{
				// Only the layout switches to empty; the adapter's list is not changed here.
				activity.updateViews(0);
			}
			else
			{
				Toast.makeText(context, R.string.transfer_history_delete_failed, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
