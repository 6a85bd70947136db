package com.drarivik.ShouJiKong.AndroidDaemon.Common.dialog;

import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;

/**
 * The object an app's dialog is about: the app.
 */
public class DialogData {
	public AppInfo appInfo;
}
