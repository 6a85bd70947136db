/*
 * Reacts to edits in the search box. Non-empty text shows the clear button, sets the display mode
 * to 4 and replaces any pending suggestion request with one for the new query. Empty text shows
 * history, or exits when the stored history is empty. Any text other than the preset hot word
 * clears that preset.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;

import java.util.HashMap;
import java.util.List;

class SearchTextWatcher implements TextWatcher {
    
    final SearchActivity activity;
    
    SearchTextWatcher(SearchActivity activity) {
        super();
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {
      // 输入内容不再是预置的热门搜索词时，清除预置词
 		if(activity.mPresetHotSearchWord != null && !s.toString().equals(activity.mPresetHotSearchWord))
 		{
 			activity.cleanPresetHotSearch();
 		}
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 显示清除内容的红叉
        if (s.length() > 0) {
            activity.clearImageButton.setVisibility(View.VISIBLE);
            activity.setCurShowDataType(4);
            HashMap<String, Object> info = new HashMap<String, Object>();
            info.put("q", s.toString());
            // The earlier action-7 request for this view is cancelled first, so only suggestions
            // for the latest text arrive. The view id falls back to getViewId() while the field is
            // still -1.
            AppManager.getInstance().cancelRequestsByAction(activity.viewId == -1 ? activity.getViewId() : activity.viewId, 7);
            AppManager.getInstance().loadImageWithParams(activity.viewId == -1 ? activity.getViewId() : activity.viewId, activity, 7, info);
            activity.mSearchHistoryPopupWindow.dismiss();
        } else {
        	// 用户输入为空，提示历史记录
            activity.clearImageButton.setVisibility(View.GONE);
            
            // 显示搜索结果，不显示历史及热推
            if (activity.curShowDataType != 2) { 
                List<String> historys = SearchHistory.getHistory(activity);
                // A null history list does not exit; it falls through to showHistoryRecord.
                if (historys != null && historys.size() == 0) { // 搜索框为空且无历史记录
                    activity.onExit();
                }else{
                    activity.showHistoryRecord();
                }
            }
        }
        activity.hideSuggestLayout();
    }
}
