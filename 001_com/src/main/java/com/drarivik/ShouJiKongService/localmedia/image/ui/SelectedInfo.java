/*
 * Carries the selection summary that checkSelectedMedias builds on a worker thread and hands
 * through mHandler to requestSendFile.
 */
package com.drarivik.ShouJiKongService.localmedia.image.ui;

import com.drarivik.ShouJiKongService.localmedia.bean.PreviewAbleBean;

import java.util.List;

/**
 * 被选中的文件的信息
 */
class SelectedInfo {

	final ShowImageActivity activity;
	SelectedInfo(ShowImageActivity activity){
		this.activity = activity;
	}
	String mThumbFile;

	int mImageCount;

	int mVideoCount;

	List<PreviewAbleBean> mRealSelectedMedias;
}
