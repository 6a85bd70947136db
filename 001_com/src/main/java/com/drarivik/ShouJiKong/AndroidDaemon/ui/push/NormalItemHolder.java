package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.view.View;

import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.NormalAppItemView;

/**
 * View holder of a normal row of PushListAdapter: the app row and its download button.
 */
class NormalItemHolder {
    NormalAppItemView itemView;
    View button;
}
