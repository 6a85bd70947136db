/*
 * Click handler for the history footer: it reports click area 107 with action 22, clears the
 * stored search history, then empties the list adapter.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import java.util.ArrayList;

import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;

class ClearHistoryListener implements View.OnClickListener {
  final HotSearchFragment owner;

  ClearHistoryListener(HotSearchFragment paramHotSearchFragment) {
    this.owner = paramHotSearchFragment;
  }

  public void onClick(View paramView) {
    this.owner.reportClick(107, this.owner.getString(StringRes.clear_search_history), "n", 0, 22);
    SearchHistory.clearHistory(this.owner.activity);
    // Emptying the adapter directly clears the shown rows at once.
    this.owner.adapter.updateData(new ArrayList(), 0, null);
  }
}
