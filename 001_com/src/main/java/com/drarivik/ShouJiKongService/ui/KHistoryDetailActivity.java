/*
 * Shows the files of one transfer history record, chosen by the pid intent extra, and lets the
 * user delete that record. onCreate builds the views and then starts a HistoryFileQuery; its
 * onQueryFinished callback fills the ListAdapter and the image and video counters. onDestroy
 * clears the query's listener. Deleting goes through a confirm dialog and then DeleteAsyncTask,
 * which sets RESULT_OK with the pid and finishes. Otherwise the result stays RESULT_CANCELED.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.transfer.bean.TransferStatus;
import com.drarivik.ShouJiKongService.transfer.business.HistoryFileListener;
import com.drarivik.ShouJiKongService.transfer.business.HistoryFileQuery;

import java.util.List;

public class KHistoryDetailActivity extends Activity implements View.OnClickListener, HistoryFileListener {

	private static final String TAG = KHistoryDetailActivity.class.getSimpleName();

	Context mContext = null;
	private HistoryFileQuery mProcessor = null;
	
	private ListView mListView = null;
	ListAdapter mAdapter = null;
	private TextView mTxtTitle = null;
	private TextView mTxtNumOfImage = null;
	private TextView mTxtSuffixImage = null;
	private TextView mTxtNumOfVideo = null;
	private TextView mTxtSuffixVideo = null;
	private TextView mTxtInfo = null;
	
	/**
	 * for delete
	 */
	int mPid = -1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_detail_dialog);
		
		mContext = this;
		// This is set first so that leaving by the back button reports a cancel; a successful
		// delete in DeleteAsyncTask overwrites it with RESULT_OK.
		setResult(RESULT_CANCELED);
		// initView must run before the query starts, because onQueryFinished writes into mAdapter
		// and the counter views that initView creates.
		initView();

		// A missing extra gives -1, and that value is then used both for the query and for any
		// later delete.
		mPid = getIntent().getIntExtra("pid", -1);
		mProcessor = new HistoryFileQuery(this);
		mProcessor.setListener(this);
		mProcessor.loadFilesByPid(mPid);
	}

	@Override
	protected void onDestroy() {
		mProcessor.setListener(null);
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		super.finish();
		// This runs after super.finish(), so both the back button and the delete path close with
		// the delete_history_trans exit animation.
		overridePendingTransition(R.anim.none_anim, R.anim.delete_history_trans);
	}
	
	
	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_delete).setOnClickListener(this);
		
		mTxtTitle = (TextView) findViewById(R.id.txt_title);
		mTxtNumOfImage = (TextView) findViewById(R.id.txt_content_num_image);
		mTxtSuffixImage = (TextView) findViewById(R.id.txt_content_suffix_image);
		mTxtNumOfVideo = (TextView) findViewById(R.id.txt_content_num_video);
		mTxtSuffixVideo = (TextView) findViewById(R.id.txt_content_suffix_video);
		mTxtInfo = (TextView) findViewById(R.id.txt_info);
		
		// All four counter views start hidden; onQueryFinished decides which pair to show.
		mTxtNumOfImage.setVisibility(View.GONE);
		mTxtSuffixImage.setVisibility(View.GONE);
		mTxtNumOfVideo.setVisibility(View.GONE);
		mTxtSuffixVideo.setVisibility(View.GONE);
		
		mAdapter = new ListAdapter(this, this);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Only a fling marks the adapter as scrolling; touch scrolling and the idle state
				// both clear the flag.
				if(AbsListView.OnScrollListener.SCROLL_STATE_FLING == scrollState) {
					mAdapter.setScrolling(true);
				} else {
					mAdapter.setScrolling(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		
		String ssid = getIntent().getStringExtra("title");
		String dev = getIntent().getStringExtra("devName");
		String text = getResources().getString(R.string.move_history_detail_title);
		mTxtTitle.setText(ssid);
		// The devName extra is passed as the argument of the move_history_detail_title format
		// string.
		mTxtInfo.setText(String.format(text, dev));
	}
	
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back :
			finish();
			break;
			
		case R.id.btn_delete : {
			final Dialog dialog = new Dialog(this, R.style.Theme_Transparent);
			dialog.setCancelable(true);
			dialog.setContentView(R.layout.wifi_delete_dialog);
			
			((TextView)dialog.findViewById(R.id.txt_delete_info)).setText(R.string.move_history_delete_info);
			((Button)dialog.findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			// The context is copied into a final local so the anonymous confirm listener can hand
			// it to DeleteAsyncTask; it is this activity.
			final Context context = mContext;
			((Button)dialog.findViewById(R.id.btn_confirm)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();	
					// The confirm dialog is dismissed before the task starts, so only the task's
					// progress dialog stays on screen during the delete.
					new DeleteAsyncTask(KHistoryDetailActivity.this, context, mPid).execute();
				}
			});
			dialog.show();
			break;
		}
		}
	}
	
	@Override
	public void onQueryFinished(List<TransferStatus> list) {
		// list is passed to the adapter before counting, and list.size() is called on it directly,
		// so this callback needs a non-null list.
		mAdapter.setData(list);

		int imageCount = 0;
		int videoCount = 0;
		for(int i = 0; i < list.size(); i++) {
			int progress = list.get(i).getProgress();
			// A progress value of 2 is counted as an image and 1 as a video; any other value is
			// counted as neither.
			if(progress == 2) {
				imageCount++;
			} else if(progress == 1) {
				videoCount++;
			}
		}
		
		// Example: 3 images and 2 videos show both pairs, with the transfer_history_image suffix.
		// 0 images and 2 videos show only the video pair. 5 images and 0 videos, or an empty list,
		// show only the image pair with the transfer_history_photo suffix, and the count is 0 for
		// the empty list.
		if(imageCount > 0 && videoCount > 0) {
			mTxtNumOfImage.setText(Integer.toString(imageCount));
			mTxtNumOfImage.setVisibility(View.VISIBLE);
			mTxtSuffixImage.setText(R.string.transfer_history_image);
			mTxtSuffixImage.setVisibility(View.VISIBLE);
			
			mTxtNumOfVideo.setText(Integer.toString(videoCount));
			mTxtNumOfVideo.setVisibility(View.VISIBLE);
			mTxtSuffixVideo.setVisibility(View.VISIBLE);
		} else if(videoCount > 0){
			mTxtNumOfVideo.setText(Integer.toString(videoCount));
			mTxtNumOfVideo.setVisibility(View.VISIBLE);
			mTxtSuffixVideo.setVisibility(View.VISIBLE);
		} else {
			mTxtNumOfImage.setText(Integer.toString(imageCount));
			mTxtNumOfImage.setVisibility(View.VISIBLE);
			mTxtSuffixImage.setText(R.string.transfer_history_photo);
			mTxtSuffixImage.setVisibility(View.VISIBLE);
		}
	}
	
}
