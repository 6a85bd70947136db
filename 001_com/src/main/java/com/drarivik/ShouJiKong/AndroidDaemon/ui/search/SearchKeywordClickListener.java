/*
 * Click handler for a suggested keyword that reports the search, marks source 7 and type 106, and
 * applies the keyword to the fragment.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;

class SearchKeywordClickListener implements View.OnClickListener {
  final SearchFragment fragment;
  private String keyword;

  public SearchKeywordClickListener(SearchFragment paramSearchFragment, String paramString) {
    this.fragment = paramSearchFragment;
    this.keyword = paramString;
  }

  public void onClick(View paramView) {
    // A blank keyword ends the click with nothing reported.
    if (StringUtil.isBlank(this.keyword))
      return;
    this.fragment.searchSource = 7;
    // The report carries the type from before it becomes 106.
    this.fragment.reportSearchAction(this.fragment.searchType, this.fragment.searchEdit.getText().toString(), this.keyword, 0, 25);
    this.fragment.searchType = 106;
    SearchResultItemListener.setStatParams(7, this.keyword, 0, 0, "");
    this.fragment.applyKeyword(this.keyword);
  }
}
