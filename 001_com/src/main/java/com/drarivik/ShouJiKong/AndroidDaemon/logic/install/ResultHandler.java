/*
 * Callback that RootInstallPopup runs once the root decision is known: handleList receives a batch
 * of apps, and handleResult receives a single app together with its popup animation inputs.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.install;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.PopupCallback;

import java.util.ArrayList;

public interface ResultHandler {
    void handleList(ArrayList<AppInfo2> apps);

    void handleResult(AppInfo2 appInfo, PopupCallback popupView,
            IAnimationPosParam animationPosParam, AnimationCallback callback);
}
