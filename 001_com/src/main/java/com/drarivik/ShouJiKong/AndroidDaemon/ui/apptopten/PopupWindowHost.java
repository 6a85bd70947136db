/*
 * Lets a list adapter ask the screen hosting it to open a popup and start an icon animation from
 * given position parameters.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;

/**
 * popupwindow将显示在此界面上.
 *
 */
public interface PopupWindowHost {
	void startPopupwindow(IAnimationPosParam animationPos, AnimationCallback animationCallbal);
}
