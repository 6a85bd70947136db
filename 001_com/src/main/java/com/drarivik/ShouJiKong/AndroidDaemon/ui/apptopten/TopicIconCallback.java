package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.TopicBean;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.ImageCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.model.CachedBitmap;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.AppIconImageViewNew;

/**
 * Image loader callback for one topic row. It applies the loaded topic icon to the row's icon
 * view.
 */
public class TopicIconCallback implements ImageCallback {

    final TopicItem  itemView;
	private AppIconImageViewNew iconView;
	private TopicBean topicBean;
	private int position = -1;
	public TopicIconCallback(TopicItem itemView,
			AppIconImageViewNew view, TopicBean topicBean, int position) {
		this.itemView = itemView;
		this.iconView = view;
		this.topicBean = topicBean;
		this.position = position;
		
	}
	@Override
	public void imageLoaded(CachedBitmap bitmap) {
		// A null bitmap leaves the current icon unchanged.
		if(bitmap != null){
			iconView.applyImage(topicBean.getTopicId(), bitmap, position);
		}
	}

	@Override
	public Object getTag() {
		return iconView;
	}

	@Override
	public boolean isDiscardPreImageRequest() {
		// Compares the topic id with the id the icon view currently holds. The loader uses the
		// result to decide about the earlier request.
		return topicBean.getTopicId() ==  iconView
				.getImageId();
	}
}
