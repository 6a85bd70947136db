/*
 * Shows the files of one send-history record, taken from the "id" and "title" intent extras, in a
 * pinned-header expandable list. onCreate builds the list and adapter, registers itself as the
 * HistoryProcessor's callback and starts the query. When the processor calls onQueryFinished, the
 * adapter gets the data and every group is expanded. The delete button opens a confirm dialog, and
 * only the OK button starts DeleteAllTask for this record.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.transfer.LayoutIds;
import com.drarivik.transfer.ResourceIds;
import com.drarivik.transfer.StyleRes;
import com.drarivik.transfer.ViewIds;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.history.HistoryProcessor;
import com.drarivik.transfer.transfer.history.QueryCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;

public class KSendHistoryFileActivity extends BasicActivity implements
		OnClickListener, QueryCallback {
	private static final String TAG = "KSendHistoryFileActivity";

	int mPid = -1;
	Context mContext = null;

	private PinnedHeaderExpandableListView mListView = null;
	private FileHistoryAdapter mAdapter = null;
	private HistoryProcessor mProcessor = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;

		// A missing "id" extra yields 0 here, not the -1 the field starts with, so the query and
		// the delete would then use record 0.
		mPid = getIntent().getIntExtra("id", 0);

		String title = getIntent().getStringExtra("title");

		setContentView(LayoutIds.activitySendHistoryFile);
		initView(title);

		// The callback is registered before the query is started, so onQueryFinished has a
		// receiver.
		mProcessor = new HistoryProcessor(this);
		mProcessor.setQueryCallback(this);
		mProcessor.queryHistory(mPid);
	}

	@SuppressWarnings("deprecation")
	private void initView(String title) {
		findViewById(ViewIds.btnBack).setOnClickListener(this);
		findViewById(ViewIds.btnDelete).setOnClickListener(this);
		((TextView) findViewById(ViewIds.tvTitle))
				.setText(title);

		mListView = (PinnedHeaderExpandableListView) findViewById(ViewIds.lvHistoryFiles);
		mAdapter = new FileHistoryAdapter(this);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == ViewIds.btnBack) {
			finish();
		} else if (viewId == ViewIds.btnDelete) {
			// 删除发送记录
			final Dialog dlg = new Dialog(this,
					StyleRes.dialogTheme);
			dlg.setCancelable(true);
			dlg.setContentView(LayoutIds.dialogConfirm);
			((TextView) dlg
					.findViewById(ViewIds.tvDialogContent))
					.setText(ResourceIds.confirmDeleteMessage);
			((Button) dlg
					.findViewById(ViewIds.btnDialogCancel))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
						}
					});
			((Button) dlg
					.findViewById(ViewIds.btnDialogOk))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dlg.dismiss();
							// Runs only after the user confirms; DeleteAllTask gets this screen,
							// its context and the record id.
							new DeleteAllTask(KSendHistoryFileActivity.this,
									mContext, mPid).execute();
						}
					});
			dlg.show();
		}
	}

	// 查询成功后回调，加载列表数据
	@Override
	public void onQueryFinished(TransferData medias) {
		mAdapter.setData(medias);
		mAdapter.notifyDataSetChanged();

		// Expanding every group after the adapter is refreshed keeps the whole file list open; the
		// group count comes from the new data.
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

}
