/*
 * Callback for a tapped hot-search word, receiving the HotSearchWord that was clicked.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search.hotsearch;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.HotSearchWord;

public interface HotSearchClickListener{
	public void onClick(HotSearchWord word);
}
