/*
 * Click handler for the search screen that opens the filter dialog, passing the owning activity as
 * both arguments to DialogUtil.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;

class DialogClickListener implements View.OnClickListener {
    final SearchActivity activity;

    DialogClickListener(SearchActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        DialogUtil.showFilterDialog(activity, activity);
    }
}
