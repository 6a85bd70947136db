/*
 * When back or menu is pressed down, starts the owner's hide. It always returns false, so the key
 * event is never consumed here.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.view.KeyEvent;
import android.view.View;

class PopupKeyListener implements View.OnKeyListener {
    final MenuPopup owner;

    PopupKeyListener(MenuPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                owner.hide();
                break;
            }
        }
        return false;
    }
}
