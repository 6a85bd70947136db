package com.drarivik.ShouJiKong.AndroidDaemon.ui.catalog;

import android.widget.TextView;

/**
 * Stored as the row view's tag, so the title view is looked up once per inflated row.
 */
public class TitleHolder {

    public TextView titleView;

}
