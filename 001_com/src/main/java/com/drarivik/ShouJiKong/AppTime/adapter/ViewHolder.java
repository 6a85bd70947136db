/*
 * Holds the row view, cast once, so reused rows skip the cast.
 */
package com.drarivik.ShouJiKong.AppTime.adapter;

import com.drarivik.ShouJiKong.AppTime.view.AppUseTimesView;

public class ViewHolder {
    AppUseTimesView usageView;
}
