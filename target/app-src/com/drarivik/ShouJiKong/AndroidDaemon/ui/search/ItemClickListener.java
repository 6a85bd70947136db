package com.drarivik.ShouJiKong.AndroidDaemon.ui.search;

import android.view.View;
import android.widget.BaseAdapter;

public interface ItemClickListener {
    /**
     * SearchTipAdapter passes the row position as both pos and id.
     */
    public void onItemClick(BaseAdapter adapter, final View view, final int pos, final long id);
}
