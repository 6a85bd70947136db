package com.drarivik.ShouJiKong.AndroidDaemon.ui.manage;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the grid cell's icon, title and badge views for ItemAdapter.
 */
public class ViewHolder {
   ImageView badge;
   TextView title;
   ImageView icon;
}
