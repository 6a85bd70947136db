/*
 * Reads every history_tasks row, newest start_time first, into TransferRecord objects on a
 * background thread, then hands the list to the owner's listener on the main thread. The context
 * and listener come from the owning TaskHistoryQuery, and the listener is read only when the query
 * finishes.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.database.Cursor;
import android.os.AsyncTask;

import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.transfer.db.HistoryTasksTable;
import com.drarivik.ShouJiKongService.transfer.bean.TransferRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步查询文传历史记录
 * 
 */
final class TaskHistoryTask extends AsyncTask<Void,Integer,List<TransferRecord>> {

	TaskHistoryTask(TaskHistoryQuery owner) {
		this.owner = owner;
	}

	@Override
	protected final List<TransferRecord> doInBackground(Void ... voids) {
		// 从数据库中加载文传记录列表
		List<TransferRecord> data = new ArrayList<TransferRecord>();
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(this.owner.context);
		// Null selection and arguments select every row.
		String selection = null;
		String[] selectionArgs = null;
		// Descending start_time puts the most recent task first in the list.
		String sortOrder = "start_time desc";
		Cursor cur = dbHelper.query("history_tasks", 
				HistoryTasksTable.COLUMNS, selection, selectionArgs, sortOrder);
		// A null cursor yields an empty list, which is still delivered to the listener.
		if (cur != null) {
			// 获取各列的索引
			int colId = cur.getColumnIndex("id");
			int colStartTime = cur.getColumnIndex("start_time");
			int colDevName = cur.getColumnIndex("dev_name");
			int colNumOfImage = cur.getColumnIndex("num_of_image");
			int colNumOfVideo = cur.getColumnIndex("num_of_video");
			int colNumOfUndo = cur.getColumnIndex("num_of_undo");
			int colNumOfDone = cur.getColumnIndex("num_of_done");
			int colTransferredBytes = cur.getColumnIndex("transfered_bytes");
			int colThumbPath = cur.getColumnIndex("thumb_path");
			// With no rows moveToFirst leaves the cursor after the last row, so the loop body
			// never runs.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int recordId = cur.getInt(colId);
				// start_time and transfered_bytes are read as long values, the counts as int.
				long startTime = cur.getLong(colStartTime);
				String devName = cur.getString(colDevName);
				int numOfImage = cur.getInt(colNumOfImage);
				int numOfVideo = cur.getInt(colNumOfVideo);
				int numOfUndo = cur.getInt(colNumOfUndo);
				int numOfDone = cur.getInt(colNumOfDone);
				long transferredBytes = cur.getLong(colTransferredBytes);
				String thumbPath = cur.getString(colThumbPath);
				TransferRecord record = new TransferRecord();
				record.setRecordId(recordId);
				record.setDevName(devName);
				record.setStartTime(startTime);
				record.setNumOfUndo(numOfUndo);
				record.setNumOfDone(numOfDone);
				record.setNumOfImage(numOfImage);
				record.setNumOfVideo(numOfVideo);
				record.setTransferredBytes(transferredBytes);
				record.setThumbPath(thumbPath);
				data.add(record);
				cur.moveToNext();
			}
			cur.close();
		}
		return data;
	}
	
	@Override
	protected final void onPostExecute(List<TransferRecord> data) {
		// With no listener set the result is dropped.
		if (this.owner.listener != null) {
			this.owner.listener.onQueryFinished(data);
		}
	}

	final TaskHistoryQuery owner;
}
