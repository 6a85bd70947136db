/*
 * Click handler that opens the filter dialog over the fragment's activity, giving DialogUtil the
 * SearchFragment itself as second argument.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;

class SearchDialogClickListener implements View.OnClickListener {
  final SearchFragment fragment;

  SearchDialogClickListener(SearchFragment paramSearchFragment) {
    this.fragment = paramSearchFragment;
  }

  public void onClick(View paramView) {
    DialogUtil.showFilterDialog(this.fragment.getActivity(), this.fragment);
  }
}
