/*
 * Deletes a list of received media files on a background thread while a non-cancelable progress
 * dialog is shown. Each item's file is removed from disk if it exists, and its history file record
 * is removed by the bean's id. When a history id was given, that history entry is removed as well.
 * The activity then either returns that id to its caller and closes, or leaves edit mode and
 * reloads its files. Any exception ends in a failure toast.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.drarivik.transfer.StringRes;
import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.history.RecvHistoryHelper;

import java.io.File;
import java.util.List;

// 多媒体的删除接口
class DeleteFilesTask extends AsyncTask<Void, Integer, Boolean> {
	final KRecvHistoryFileActivity activity;
	private Context context = null;
	private ProgressDialog progressDialog = null;

	/**
	 * A value of -1 means only the selected files are removed and the history entry itself is
	 * kept.
	 */
	private int pid = -1; // 需要删除的媒体来自哪个历史记录
	private List<MediaBean> mediaList = null;

	public DeleteFilesTask(
			KRecvHistoryFileActivity fileActivity, Context flag, int id, List<MediaBean> datas) {
		activity = fileActivity;
		context = flag;
		pid = id;
		mediaList = datas;

		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("正在删除接收的文件...");
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		try {
			long startTime = System.currentTimeMillis();

			for (int index = 0; index < mediaList.size(); index++) {
				MediaBean bean = mediaList.get(index);
				File delFile = new File(bean.getPath());
				// 删除指定的文件
				if (delFile.exists()) {
					delFile.delete();
				}

				// 将数据从缓存数据表中移除
				RecvHistoryHelper.removeHistoryFile(
						context, (int) bean.getId());
			}

			// 通知数据库删除相应数据
			if (pid != -1) {
				RecvHistoryHelper.removeHistory(context, pid);
			}

			// 从开始起至少等待800毫秒
			long needTime = 800;
			// Pads the whole run to at least 800 ms so the dialog does not just flash. For
			// example, if deleting took 300 ms, this sleeps in 20 ms steps for about 500 ms more.
			while (System.currentTimeMillis() - startTime < needTime) {
				Thread.sleep(20);
			}

			// 至此完成删除文件操作
			return true;
		} catch (Exception e) {

		}
		// Reached only when an exception was thrown, including one thrown partway through the
		// list; files already deleted stay deleted.
		return false;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		onDeleteResult(result);
	}

	protected void onDeleteResult(Boolean result) {
		progressDialog.cancel();
		if (result) {
			// The whole history entry is gone, so its id is passed back in the result under "pid"
			// and this screen is closed.
			if (pid != -1) {
				Intent reValue = new Intent();
				reValue.putExtra("pid", pid);
				activity.setResult(Activity.RESULT_OK, reValue);
				activity.finish();
			} else {
				// Only some files went away, so the screen stays open and reloads the remaining
				// files for the current history.
				activity.setEditMode(false);
				activity.mProcessor.loadFiles(activity.mPid);
			}
		} else {
			Toast.makeText(DeleteFilesTask.this.context, StringRes.deleteFailed, Toast.LENGTH_SHORT).show();
		}
	}
}
