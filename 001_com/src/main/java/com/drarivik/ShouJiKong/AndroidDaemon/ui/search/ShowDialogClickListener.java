/*
 * Opens the filter dialog on click, passing the owning search activity as both arguments of
 * DialogUtil.showFilterDialog.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.DialogUtil;

class ShowDialogClickListener implements View.OnClickListener {
    
    final SearchActivity activity;
    
    ShowDialogClickListener(SearchActivity activity) {
        this.activity= activity;
    }

    public void onClick(View v) {
        DialogUtil.showFilterDialog(activity, activity);
    }
 
}
