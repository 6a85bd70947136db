package com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.listeners;

import android.app.Activity;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.icon.IconLoader;
import com.drarivik.transfer.transfer.mainactivities.receivingactivity.ui.adapter.RecvFileAdapter;

import java.util.List;

/**
 * The receive screen's list: the received files by category, the one arriving highlighted.
 */
public class ReceivingAdapter extends RecvFileAdapter {

	public ReceivingAdapter(Activity activity, int numOfImage, int numOfVideo, int numOfAudio, int numOfApp,
			int numOfDoc, int numOfOther, IconLoader iconLoader) {
		super(activity, numOfImage, numOfVideo, numOfAudio, numOfApp, numOfDoc, numOfOther, iconLoader);
	}

	public <T> void setGroupData(int type, List<T> list) {
		setChildren(type, list);
	}

	public List<MediaBean> getDataByType(int type) {
		return getChildren(type);
	}

	/** Brings the group of the file now arriving (its index over all files) into view. */
	public void onFileReceived(int fileIndex) {
		highlightPosition(fileIndex);
	}

	/** After the transfer no group is highlighted any more. */
	public void finishTransfer() {
		collapseAll();
	}
}
