/*
 * Click handler tied to one keyword: a tap records where the search came from, sets statistics
 * parameters, then starts a search for that keyword on the owning activity.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

class KeywordClickListener implements View.OnClickListener {
    final SearchActivity activity;
    private String keyword;

    public KeywordClickListener(SearchActivity activity, String keyword) {
        this.activity = activity;
        this.keyword = keyword;
    }

    @Override
    public void onClick(View v) {
        // A blank keyword does nothing, so no statistics are sent and no search starts.
        if (!StringUtil.isBlank(keyword)) {
            activity.keywordSource = 7;
            // Reports the previous source area and the typed text before the area is overwritten
            // below, so the order of these lines matters.
            activity.sendActionTabShow(activity.mCurrentResultSourceArea, activity.inputEditText.getText().toString(),
                    keyword, 0, 25);
            activity.mCurrentResultSourceArea = 106;
            SearchResultItemListener.setStatParams(7, keyword, 0,
                    0, "");
            activity.searchForWord(keyword);
        }
    }
}
