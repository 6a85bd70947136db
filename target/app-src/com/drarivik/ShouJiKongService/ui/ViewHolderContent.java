package com.drarivik.ShouJiKongService.ui;

import com.drarivik.ShouJiKongService.widget.KImageView;

/**
 * Cached views of a thumbnail row, one per slot of DataBean.array.
 */
class ViewHolderContent {
    KImageView image1;
    KImageView image2;
    KImageView image3;
    KImageView image4;
}
