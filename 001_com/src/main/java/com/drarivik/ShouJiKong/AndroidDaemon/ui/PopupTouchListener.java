/*
 * A touch-down on the footer while the popup shows starts hide and consumes the event. Any other
 * touch returns false and passes on.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final MenuPopup owner;

    PopupTouchListener(MenuPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (owner.popupWindow.isShowing()) {
                owner.hide();
                ret = true;
            }
        }
        return ret;
    }
}
