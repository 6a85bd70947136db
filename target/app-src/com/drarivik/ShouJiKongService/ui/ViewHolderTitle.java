package com.drarivik.ShouJiKongService.ui;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Cached views of a title row: the status icon and the count text.
 */
class ViewHolderTitle {
    ImageView imgFlag;
    TextView txtTitle;
}
