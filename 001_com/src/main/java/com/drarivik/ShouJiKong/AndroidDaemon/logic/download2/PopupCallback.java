package com.drarivik.ShouJiKong.AndroidDaemon.logic.download2;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.AnimationCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload.cleanmaster.IAnimationPosParam;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.apptopten.PopupWindowHost;

import java.util.ArrayList;

/*
 * Callback run either for a list of items or for a single item with its popup.
 */
public interface PopupCallback {

	public void onItemsChanged(ArrayList<AppInfo> items);
	
	/**
	 * popup, param and owner can be null; RootInstallTask passes a null owner after a root result.
	 */
	public void onItemAction(AppInfo item, PopupWindowHost popup, IAnimationPosParam param, AnimationCallback owner);
}
