package com.drarivik.transfer.transfer.mainactivities.localmedia;

import com.drarivik.transfer.transfer.global.bean.AlbumBean;

import java.util.List;

/**
 * 媒体查询结果回调
 */
public interface OnMediaQueryResultListener {
	/**
	 * 媒体相簿查询结果的回调
	 * 
	 * @param success
	 *          是否执行成功
	 * @param albums
	 *          查询到的相簿列表
	 */
	void onMediaQueryFinish(boolean success, List<AlbumBean> albums);

}
