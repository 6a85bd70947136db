/*
 * Clears the saved search history when the clear-history footer row is tapped, then empties the
 * history list on screen so the popup shows no rows.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

import java.util.ArrayList;

class ClearHistoryFooterListener
  implements View.OnClickListener
{
  final SearchActivity activity;

  ClearHistoryFooterListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onClick(View paramView)
  {
    // Reports the tap first, as area 107 with action code 22, while the history still exists.
    this.activity.sendActionTabShow(107, this.activity.getString(StringRes.search_histroy_button), "n", 0, 22);
    SearchHistory.clearHistory(this.activity);
    // The history is cleared first, and then the adapter is emptied.
    this.activity.mSearchHistoryAdapter.updateData(new ArrayList(), SearchActivity.HISTORY_KEYWORD, null);
  }
}
