package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Lets a loaded component show notifications and screens through the host.
 */
public interface IUiHandleCallback {
	void upgradeAppNotification(String contentTitle, String contentText, String ticker);

	void sendUpgradeNumNotification(CharSequence ticker, CharSequence contentTitle, boolean isNumNotify);

	void sendUpgradeNumNotification(CharSequence ticker, CharSequence contentTitle, int upgradeNum);

	void sendUpgradeNumNotification(CharSequence ticker, CharSequence contentTitle, int upgradeNum, ArrayList<String> concernApk);

	void postRunnableDelayedToHandler(Runnable r, long delay);

	void activeMainView(int index, int subType, Object obj, String msg, Activity activity);

	boolean isBackToHome();

	void sendSjkConnection(int updateSuccessNum, String openSource, int reportSource);
}
