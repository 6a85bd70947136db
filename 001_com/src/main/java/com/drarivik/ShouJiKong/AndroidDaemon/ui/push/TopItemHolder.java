package com.drarivik.ShouJiKong.AndroidDaemon.ui.push;

import android.view.View;

/**
 * View holder of the top row of PushListAdapter: the header item and its download button.
 */
class TopItemHolder {
    PushListTemplateTopItemView itemView;
    View button;
}
