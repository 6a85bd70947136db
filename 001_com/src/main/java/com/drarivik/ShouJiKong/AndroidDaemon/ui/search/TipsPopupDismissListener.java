package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.text.TextUtils;
import android.widget.PopupWindow;

/**
 * Closing the tips popup with an empty input returns to the hot words.
 */
class TipsPopupDismissListener
  implements PopupWindow.OnDismissListener
{
  final SearchActivity activity;

  TipsPopupDismissListener(SearchActivity paramSearchActivity)
  {
    this.activity = paramSearchActivity;
  }

  @Override
  public void onDismiss()
  {
    // Back on the search page with nothing typed: the hot words show again.
    if (!this.activity.isResultPage && TextUtils.isEmpty(this.activity.inputEditText.getText().toString()))
      this.activity.setCurShowDataType(SearchActivity.RECOMMEND_KEYWORD);
  }
}
