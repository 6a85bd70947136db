/*
 * Runs the history file query for HistoryFileQuery: doInBackground reads every history_files row
 * whose pid matches the given id into TransferStatus objects, and onPostExecute hands the list to
 * the owner's listener on the main thread. The context and listener are read from the owner only
 * when needed, so a listener set after the load starts still receives the result.
 */
package com.drarivik.ShouJiKongService.transfer.business;

import android.database.Cursor;
import android.os.AsyncTask;

import com.drarivik.ShouJiKongService.transfer.db.HistoryDbHelper;
import com.drarivik.ShouJiKongService.transfer.db.HistoryFilesTable;
import com.drarivik.ShouJiKongService.transfer.bean.TransferStatus;
import com.drarivik.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 异步查询文传历史记录的文件列表
 * 
 */
final class HistoryFileTask extends AsyncTask<Integer,Integer,List<TransferStatus>> {

	HistoryFileTask(HistoryFileQuery owner) {
		this.owner = owner;
	}

	@Override
	protected final List<TransferStatus> doInBackground(Integer ... args) {
		// Only the first argument is used; HistoryFileQuery passes exactly one pid.
		int pid = args[0];
		LogUtils.debug(MODULE, "[getFiles] Search file list with pid => " + pid); 
		List<TransferStatus> data = new ArrayList<TransferStatus>();
		HistoryDbHelper dbHelper = HistoryDbHelper.getInstance(this.owner.context);
		String selection = "pid=?";
		String[] selectionArgs = { Integer.toString(pid) };
		Cursor cur = dbHelper.query("history_files", 
				HistoryFilesTable.COLUMNS, selection, selectionArgs);
		// A null cursor yields an empty list, which is still delivered to the listener.
		if (cur != null) {
			// 获取各列的索引
			int colId = cur.getColumnIndex("id");
			int colFileName = cur.getColumnIndex("file_name");
			int colFileType = cur.getColumnIndex("file_type");
			int colSrcPath = cur.getColumnIndex("src_path");
			int colThumbPath = cur.getColumnIndex("thumb_path");
			int colFinished = cur.getColumnIndex("is_finished");
			// On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped
			// and an empty list is returned.
			cur.moveToFirst();
			while (!cur.isAfterLast()) {
				int id = cur.getInt(colId);
				int type = cur.getInt(colFileType);
				int finished = cur.getInt(colFinished);
				String fileName = cur.getString(colFileName);
				String srcPath = cur.getString(colSrcPath);
				String thumbPath = cur.getString(colThumbPath);
				TransferStatus status = new TransferStatus();
				// TransferStatus fields carry the columns here: state holds the row id, message
				// the file name and progress the file type.
				status.setState(id);
				status.setMessage(fileName);
				status.setProgress(type);
				status.setFilePath(srcPath);
				status.setThumbPath(thumbPath);
				status.setFinished((0 == finished) ? false : true);
				data.add(status);
				cur.moveToNext();
			}
			cur.close();
		}
		return data;
	}
	
	@Override
	protected final void onPostExecute(List<TransferStatus> data) {
		if (this.owner.listener != null) {
			this.owner.listener.onQueryFinished(data);
		}
	}

	private static final String MODULE = "TableHistoryFileProcessor";

	final HistoryFileQuery owner;
}
