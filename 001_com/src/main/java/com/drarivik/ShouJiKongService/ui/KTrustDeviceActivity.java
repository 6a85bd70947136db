/*
 * Lists the devices stored as trusted PCs and lets the user remove one. TrustDeviceManager loads
 * the records and delivers them to onQueryFinished, which hands them to the inner ListAdapter.
 * Each row's delete button opens a confirm dialog. Confirming runs DeleteAsyncTask, which deletes
 * the database row off the UI thread, then either removes the item from the adapter's list or
 * shows a failure toast. The listener is cleared in onDestroy so results arriving later do not
 * reach the closed activity.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.transfer.bean.TransferConfig;
import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.transfer.business.TrustDeviceManager;
import com.drarivik.ShouJiKongService.transfer.business.TrustDeviceListener;
import com.drarivik.common.kinfoc.InfocHelper;
import com.drarivik.common.utils.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * PC绑定管理
 */

public class KTrustDeviceActivity extends Activity implements TrustDeviceListener {
	private static final String TAG = "KTrustDeviceActivity";

	private View mLayoutMessage = null;
	private ListView mListView = null;
	private ListAdapter mListAdapter = null;
	/**
	 * Set up at the end of onCreate, after the adapter exists, because onQueryFinished writes
	 * straight into mListAdapter.
	 */
	private TrustDeviceManager mProcessor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trust_device);

		mLayoutMessage = findViewById(R.id.layout_message);

		// ListView
		mListView = (ListView) findViewById(R.id.list_pc);
		mListAdapter = new ListAdapter(this);
		mListView.setAdapter(mListAdapter);

		// 后退
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mProcessor = new TrustDeviceManager(this);		
		mProcessor.setListener(this);
		mProcessor.loadTrustDevices();
	}

	@Override
	protected void onDestroy() {		
		mProcessor.setListener(null);
		super.onDestroy();
	}

	@Override
	public void onQueryFinished(List<TransferConfig> beans) {		
		mListAdapter.setData(beans);		
	}
	
	/**
	 * The message layout shows when there are five or fewer devices and hides when there are more.
	 * For example, 5 keeps it visible and 6 hides it.
	 */
	final void updateViews(int size) {
		if (size > 5) {
			mLayoutMessage.setVisibility(View.GONE);
		} else {
			mLayoutMessage.setVisibility(View.VISIBLE);
		}
	}

	///////////////////////////////////////////////////////////////////////
	//// 内嵌类
	///////////////////////////////////////////////////////////////////////
	// ListView Adapter
	class ListAdapter extends BaseAdapter implements View.OnClickListener {
		Context mContext = null;
		private LayoutInflater mInflater = null;
		private List<TransferConfig> mData = null;
		private String mLastTimeFmt = null;

		public ListAdapter(Context context) {
			mContext = context;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mLastTimeFmt = mContext.getResources().getString(
					R.string.ks_adapter_ft_info);
		}

		/**
		 * The list is swapped under the adapter's lock, but notifyDataSetChanged runs after the
		 * lock is released.
		 */
		public void setData(List<TransferConfig> data) {
			synchronized (this) {
				mData = data;
				updateViews(mData.size());
			}

			notifyDataSetChanged();
		}

		/**
		 * Only the first record whose getTaskType equals id is removed. Breaking right after
		 * remove also stops the loop from indexing past the shortened list.
		 */
		public void deleteById(int id) {
			Logger.debug(TAG, "[deleteById] id=" + id);

			synchronized (this) {
				int length = mData.size();
				for (int i = 0; i < length; ++i) {
					if (mData.get(i).getTaskType() == id) {
						mData.remove(i);
						break;
					}
				}

				updateViews(mData.size());
			}

			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder holder = null;

			if (convertView == null) {
				view = mInflater.inflate(R.layout.listitem_trust_device, null);
				holder = new ViewHolder();
				holder.image = (ImageView) view.findViewById(R.id.img_icon);
				holder.txtName = (TextView) view.findViewById(R.id.txt_name);
				holder.txtModel = (TextView) view.findViewById(R.id.txt_model);
				holder.txtInfo = (TextView) view.findViewById(R.id.txt_info);
				holder.btnDelete = (ImageView) view
						.findViewById(R.id.btn_delete);

				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.btnDelete.setTag(holder);
			holder.btnDelete.setOnClickListener(this);

			TransferConfig bean = mData.get(position);
			if (bean != null) {
				
				holder.bean = bean;				
				// The name, model and time come from getThumbFile, getFilePath and getStartTime. A
				// getTempPath of "notebook" selects the notebook icon, and any other value,
				// including null, selects the PC icon.
				holder.txtName.setText(bean.getThumbFile());
				holder.txtModel.setText(bean.getFilePath());
				
				String timeStr = getTimeString(bean.getStartTime());
				holder.txtInfo.setText(String.format(mLastTimeFmt, timeStr));
			
				// 图标
				if (bean.getTempPath() != null && bean.getTempPath().equals("notebook")) {
					holder.image.setImageResource(R.drawable.ic_notebook);
				} else {
					holder.image.setImageResource(R.drawable.ic_pc);
				}	
				
			}

			return view;
		}

		// 时间显示
		private String getTimeString(long time) {
			String sRet = "2014-10-14 09:23";

			try {
				Calendar calendar = Calendar.getInstance();
				calendar.setTimeInMillis(time);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				sRet = sdf.format(calendar.getTime());
			} catch (Exception e) {
			}

			return sRet;
		}

		// ///////////////////////////////////////////////////////////////////////
		///// Event - OnClickListener
		// ///////////////////////////////////////////////////////////////////////
		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof ViewHolder) {
				final ViewHolder holder = (ViewHolder) v.getTag();
				if (holder.bean instanceof TransferConfig) {

					final Dialog dialog = new Dialog(mContext,
							R.style.noactionbar_dialog);
					dialog.setCancelable(true);
					dialog.setContentView(R.layout.dialog_simple);

					TextView txtMessage = (TextView) dialog
							.findViewById(R.id.txtMessage);
					txtMessage.setText(R.string.dialog_unbind_message);

					Button btnCancel = (Button) dialog
							.findViewById(R.id.btnCancel);
					btnCancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					Button btnDelete = (Button) dialog
							.findViewById(R.id.btnOK);
					btnDelete.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The dialog closes before the task starts. The record is captured
							// from the holder now, so reuse of the row during the delete does not
							// change which record is removed.
							dialog.dismiss();
							new DeleteAsyncTask(mContext, holder.bean)
									.execute();
						}
					});

					dialog.show();
				}
			}
		}

		class ViewHolder {
			TransferConfig bean;
			ImageView image;
			ImageView btnDelete;
			TextView txtName;
			TextView txtModel;
			TextView txtInfo;
		}

		// ///////////////////////////////////////////////////////////////////////
		///// ASync Task
		// ///////////////////////////////////////////////////////////////////////

		class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {
			private Context context = null;
			private TransferConfig bean = null;

			public DeleteAsyncTask(Context context, TransferConfig bean) {

				this.context = context;
				this.bean = bean;
			}

			@Override
			protected Boolean doInBackground(Void... values) {
				if (bean instanceof TransferConfig) {
					try {
						// 删除相关记录
						Context context = this.context;
						int id = bean.getTaskType();

						int count = HistoryDbHelper.getInstance(context).delete2(
								"trust_device", "id=?",
								new String[] { Integer.toString(id) });
						
						// report
						InfocHelper.reportRemoveBindPc(bean.getDevName(), bean.getEndTime());

						// Success means at least one row was deleted. An exception from the delete
						// or the report is swallowed, and the method then returns false.
						return (count > 0);
					} catch (Exception e) {
					}
				}

				return false;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (!result) {
					Toast.makeText(context, R.string.ks_toast_trust_device_delfail, Toast.LENGTH_SHORT).show();					
				} else {
					deleteById(bean.getTaskType());
				}
			}
		}

	}	

}
