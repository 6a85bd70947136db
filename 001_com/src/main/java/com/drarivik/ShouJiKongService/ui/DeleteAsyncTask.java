/*
 * Deletes one transfer history record in the background while a progress dialog that cannot be
 * cancelled is shown. If the delete succeeds, the record's pid goes back to KHistoryDetailActivity
 * as RESULT_OK and the activity finishes; if it fails, a toast is shown. The file rows are removed
 * by pid before the task row is removed by id, and both deletes go through the HistoryDbHelper
 * instance.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;

class DeleteAsyncTask extends AsyncTask<Void, Void, Boolean> {

	private KHistoryDetailActivity activity = null;
	private Context context = null;
	private ProgressDialog dialog = null;
	private int pid = -1;

	public DeleteAsyncTask(KHistoryDetailActivity activity, Context context, int pid) {
		this.activity = activity;
		this.context = context;
		this.pid = pid;
		
		dialog = new ProgressDialog(this.context);
		dialog.setCancelable(false);
		dialog.setMessage("正在删除传输记录...");
	}

	@Override
	protected void onPreExecute() {
		dialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		try{
			long from = System.currentTimeMillis();
			
			int num1 = HistoryDbHelper.getInstance(context).delete2("history_files", "pid=?", new String[] {Integer.toString(pid)});
			int num2 = HistoryDbHelper.getInstance(context).delete2("history_tasks", "id=?", new String[] {Integer.toString(pid)});

			// Success needs at least one row removed from either table, so a record with no file
			// rows counts as deleted once its task row is gone.
			boolean isOk = ((num1 > 0) || (num2 > 0));
			
			//make it last at least 800ms
			while(true) {
				if((System.currentTimeMillis() - from) >= 800)
					break;
				// The wait runs in 20 ms sleeps, so the total time can pass 800 ms by up to one
				// step.
				Thread.sleep(20);
			}
			
			return isOk;
		} catch(Exception e) {
			// Any exception, including an interrupt during the sleep, is reported as a failed
			// delete.
			return false;
		}
	}
	
	
	@Override
	protected void onPostExecute(Boolean result) {
		dialog.cancel();
		if(result) {
			Intent intent = new Intent();
			// The caller gets back, under the key pid, the same pid this task was built with.
			intent.putExtra("pid", pid);
			activity.setResult(Activity.RESULT_OK, intent);
			activity.finish();
		}else
			Toast.makeText(context, R.string.transfer_history_delete_failed, Toast.LENGTH_SHORT).show();
	}
}
