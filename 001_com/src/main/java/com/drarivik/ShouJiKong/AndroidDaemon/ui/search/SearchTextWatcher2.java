/*
 * Text watcher for the SearchFragment search box. Non-empty text shows the clear button, switches
 * to mode 4, cancels and reissues the tip request for tipHeaderId with the text as "q", and
 * dismisses the suggestion popup. Empty text hides the clear and filter buttons and, outside view
 * mode 2, shows history; both paths end in hideTips.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.HashMap;
import java.util.List;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;

class SearchTextWatcher2 implements TextWatcher {
  final SearchFragment fragment;

  SearchTextWatcher2(SearchFragment paramSearchFragment) {
    this.fragment = paramSearchFragment;
  }

  public void afterTextChanged(Editable paramEditable) {
    // Editing the box away from a selected keyword drops the selection; retyping the same text
    // keeps it.
    if ((this.fragment.selectedKeyword != null) && (!paramEditable.toString().equals(this.fragment.selectedKeyword)))
      this.fragment.clearSelectedKeyword();
  }

  public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
  }

  public void onTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
    if (paramCharSequence.length() > 0)
    {
      this.fragment.clearButton.setVisibility(View.VISIBLE);
      this.fragment.switchMode(4);
      HashMap localHashMap = new HashMap();
      localHashMap.put("q", paramCharSequence.toString());
      AppManager.getInstance().cancelRequestsByAction(this.fragment.tipHeaderId, 7);
      AppManager.getInstance().loadImageWithParams(this.fragment.tipHeaderId, this.fragment, 7, localHashMap);
      this.fragment.suggestPopup.dismiss();
    }
    else
    {
      this.fragment.clearButton.setVisibility(View.GONE);
      this.fragment.filterButton.setVisibility(View.GONE);
      if (this.fragment.viewMode != 2)
      {
        List localList = SearchHistory.getHistory(this.fragment.getActivity());
        // Only an empty list switches to plain history; a null list or stored entries go to
        // showHistoryTips.
        if ((localList != null) && (localList.size() == 0))
          this.fragment.switchToHistory();
        else
          this.fragment.showHistoryTips();
      }
    }
    this.fragment.hideTips();
  }
}
