/*
 * Watches the menu's hide animation. When it ends, an empty Message goes through UiInstance to the
 * owner's dismissHandler, which dismisses the popup; animation start and repeat are ignored.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui;

import android.os.Message;
import android.view.animation.Animation;

class PopupAnimationListener implements Animation.AnimationListener {
    final MenuPopup owner;

    PopupAnimationListener(MenuPopup owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        Message msg = new Message();
        UiInstance.getInstance().sendMessage(msg, owner.dismissHandler);
    }
}
