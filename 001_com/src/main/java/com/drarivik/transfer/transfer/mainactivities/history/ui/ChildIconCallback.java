/*
 * Receives a loaded thumbnail for one KTransferImageView and shows it only if the view still
 * displays the media it was requested for.
 */
package com.drarivik.transfer.transfer.mainactivities.history.ui;

import android.graphics.Bitmap;

import com.drarivik.transfer.transfer.global.bean.MediaBean;
import com.drarivik.transfer.transfer.icon.IconCallback;
import com.drarivik.transfer.transfer.widget.KTransferImageView;

class ChildIconCallback implements IconCallback {
    final KTransferImageView view;
    final ChildViewHolder2 owner;

    ChildIconCallback(ChildViewHolder2 owner, KTransferImageView view) {
        this.owner = owner;
        this.view = view;
    }

    @Override // com.drarivik.transfer.transfer.icon.IconCallback
    public void onIconLoaded(Bitmap icon, MediaBean origin) {
        try {
            MediaBean media = (MediaBean) this.view.getTag();
            // Rows are recycled, so by the time loading finishes the view's tag may name another
            // item. Comparing paths drops such stale bitmaps, and a null icon leaves the current
            // image in place.
            if (icon != null && media.getPath().equals(origin.getPath())) {
                this.view.getImageView().setImageBitmap(icon);
            }
        } catch (Exception e) {
        }
    }
}
