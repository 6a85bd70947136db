/*
 * Holds a NeedListAdapter row's views, stored as the row's tag in getView and read back on
 * recycling and in onClick.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.recommendation;

import android.view.View;
import android.widget.Button;

class AdapterViewHolder {
    NeedAppItemView itemView;// item 根视图
    Button downloadButton;    // 下载按钮
    View leftDivider;
    View rightDivider;
    final NeedListAdapter adapter;

    AdapterViewHolder(NeedListAdapter adapter) {
        this.adapter = adapter;
    }
}
