/*
 * Singleton listener that, for each package event from ListenerHub, posts a notification naming
 * that app when a fixed package is not installed. The constructor registers the one instance with
 * ListenerHub, and finalize removes it. setContext must be called before events arrive, because
 * the install check and the label lookup use that context.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.notify;

import android.content.Context;
import android.text.Html;
import android.text.SpannedString;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.Listener;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.ListenerHub;

public class SecurityNotifier implements Listener{
	private Context context;
	private static SecurityNotifier instance = null;
	
	public static SecurityNotifier getInstance() {
		// Locking the lazy creation makes sure only one instance is built and registered as a
		// listener.
		synchronized (SecurityNotifier.class) {
			if (instance == null){
				instance = new SecurityNotifier();
			}
		}
		return instance;
	}
	private SecurityNotifier(){
		ListenerHub.getInstance().addListener(this);
	}
	public void setContext(Context context){
		this.context = context;
	}

	@Override
	public void onEvent(String pkgName) {
		showNotification(pkgName);
	}
	
	// 未安装安全应用时发出通知.
	public void showNotification(String pkgName){
		boolean ret = PackageUtils.isPackageInstalled(context, "com.cleanmaster.security_cn");
		if(ret == false){
			// The resource template is formatted with the app's label and parsed as HTML for the
			// notification body. The ticker text stays plain.
			String tmp = DaemonApplication.mContext.getResources().getString(StringRes.notify_security_app);
			String title =  PackageUtils.getAppLabel(pkgName, context);
			String contentTitle = String.format(tmp, title);
			SpannedString contentText =new SpannedString(Html.fromHtml(contentTitle));
			String tickerText =  DaemonApplication.mContext.getString(StringRes.notify_security_app_ticker);
			NotificationUtil.showOpenAppNotification(pkgName, contentText, tickerText);
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		ListenerHub.getInstance().removeListener(this);
	}

}
