/*
 * Handles a tap on a keyword chip. For a non-blank keyword it sets the keyword source to 7 on the
 * activity and reports the tab-show action with the typed text and the keyword. It then stores the
 * static stat parameters and runs the search.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

/**
 * 关键词点击事件处理
 */
class KeywordSearchClickListener implements View.OnClickListener {
    
    final SearchActivity activity;
    
    private String keyword;
    public KeywordSearchClickListener(SearchActivity act, String keyword) {
        this.activity= act;
        this.keyword = keyword;
    }

    public void onClick(View v) {
        // 调用搜索操作
    	if (!StringUtil.isBlank(keyword)) {
    		activity.keywordSource = 7;
        	activity.sendActionTabShow(activity.mCurrentResultSourceArea, activity.inputEditText.getText().toString(), 
        			keyword, 0, 25 );
        	// The area is updated after the report, so that report still carries the previous area
        	// and only later reports use 106.
        	activity.mCurrentResultSourceArea = 106;	
        	SearchResultItemListener.setStatParams(7, keyword, 0, 0, "");
    		activity.searchForWord(keyword);
    	}
    }

}
