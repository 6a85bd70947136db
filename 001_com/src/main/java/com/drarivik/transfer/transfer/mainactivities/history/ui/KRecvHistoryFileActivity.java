package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.drarivik.ShouJiKong.AndroidDaemon.view.PinnedHeaderExpandableListView;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.transfer.transfer.basic.BasicActivity;
import com.drarivik.transfer.transfer.global.TransferData;
import com.drarivik.transfer.transfer.history.QueryCallback;
import com.drarivik.transfer.transfer.history.RecvHistoryFileStore;

/**
 * Shows the files of one receive-history record by category. Delete switches to selecting files;
 * deleting them removes the files and their rows, and all of them removes the record as well.
 */
public class KRecvHistoryFileActivity extends BasicActivity implements OnClickListener, QueryCallback,
		HistoryListener {

	int mPid = -1;
	RecvHistoryFileStore mProcessor = null;
	private PinnedHeaderExpandableListView mListView = null;
	private HistoryExpandableAdapter mAdapter = null;
	private Button mBtnDelete = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPid = getIntent().getIntExtra("id", 0);
		setContentView(R.layout.activity_recv_history_file);
		((TextView) findViewById(R.id.recv_history_title)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.recv_history_back).setOnClickListener(this);
		mBtnDelete = (Button) findViewById(R.id.recv_history_delete);
		mBtnDelete.setOnClickListener(this);
		mListView = (PinnedHeaderExpandableListView) findViewById(R.id.recv_history_files);
		mAdapter = new HistoryExpandableAdapter(this, this);
		mListView.setAdapter(mAdapter);

		mProcessor = new RecvHistoryFileStore(this);
		mProcessor.setListener(this);
		mProcessor.loadFiles(mPid);
	}

	void setEditMode(boolean edit) {
		mAdapter.setEditMode(edit);
		mBtnDelete.setText(edit ? R.string.transfer_delete_selected : R.string.transfer_delete);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.recv_history_back) {
			finish();
		} else if (id == R.id.recv_history_delete) {
			if (!mAdapter.isEditMode()) {
				setEditMode(true);
			} else if (mAdapter.getSelectedCount() > 0) {
				boolean all = mAdapter.getSelectedCount() == mAdapter.getTotalCount();
				new DeleteFilesTask(this, this, all ? mPid : -1, mAdapter.getSelectedMedia()).execute();
			} else {
				setEditMode(false);
			}
		}
	}

	@Override
	public void onQueryFinished(TransferData medias) {
		mAdapter.setData(medias);
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mAdapter.getGroupCount(); i++) {
			mListView.expandGroup(i);
		}
	}

	@Override
	public void onSelectionChanged(int totalCount, int selectedCount) {
		if (mAdapter.isEditMode()) {
			mBtnDelete.setText(getString(R.string.transfer_delete_selected) + " (" + selectedCount + "/" + totalCount + ")");
		}
	}
}
