package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.transfer.mainactivities.history.db.HistoryDbHelper;
import com.drarivik.transfer.transfer.mainactivities.history.processor.SendHistoryProcessor;

/**
 * Deletes one send-history record with its file rows (the sent files stay), then closes the
 * detail screen and hands the record's id back to the history list.
 */
class DeleteAllTask extends AsyncTask<Void, Void, Boolean> {
	private final Activity activity;
	private final Context context;
	private final int pid;

	DeleteAllTask(Activity activity, Context context, int pid) {
		this.activity = activity;
		this.context = context;
		this.pid = pid;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		HistoryDbHelper.getInstance(context).deleteRows("send_history_file", "pid=?",
				new String[] { Integer.toString(pid) });
		return SendHistoryProcessor.deleteRecord(context, pid) > 0;
	}

	@Override
	protected void onPostExecute(Boolean deleted) {
		if (deleted) {
			Intent result = new Intent();
			result.putExtra(TransferHistoryActivity.BACK_PARAM_PID, pid);
			activity.setResult(Activity.RESULT_OK, result);
			activity.finish();
		} else {
			Toast.makeText(context, StringRes.deleteFailed, Toast.LENGTH_SHORT).show();
		}
	}
}
