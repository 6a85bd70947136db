/*
 * Lazily created singleton that adds itself as an EventHub listener when constructed and, for each
 * event's package name, shows a notification offering to open that app after its upgrade. The
 * notice is skipped when one specific package is already installed. setContext supplies the
 * context used for package lookups, while string resources come from DaemonApplication.mContext.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.notify;

import android.content.Context;
import android.text.Html;
import android.text.SpannedString;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.EventHub;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.install.EventListener;

public class NotifyManager implements EventListener{

	private static NotifyManager messenger = null;
	
	public static NotifyManager getInstance() {
		// Creation is synchronized on the class, so concurrent callers get one instance, and that
		// instance registers with EventHub only once.
		synchronized(NotifyManager.class) {
			if(messenger == null) {
				messenger = new NotifyManager();
			}
			
			return messenger;
		}
	}
	
	private Context context;
	private NotifyManager() {
		EventHub.getInstance().addListener(this);
	}
	
	public void setContext(Context context)
	{
		this.context = context;
	}

	@Override
	public void onEvent(String pkgname) {
		showUpgradeNotice(pkgname);
	}
	
	public void showUpgradeNotice(String pkgName){
		if (!PackageUtils.isPackageInstalled(context, "com.cleanmaster.security_cn")) {
			String template = DaemonApplication.mContext.getResources().getString(StringRes.upgrade_notice_format);
			String name = PackageUtils.getAppLabel(pkgName, context);
			// The app label is formatted into the template and parsed as HTML, so any markup in
			// the template shows as styled text.
			NotificationUtil.showOpenAppNotification(pkgName, new SpannedString(Html.fromHtml(String.format(template, name))), DaemonApplication.mContext.getString(StringRes.upgrade_notice_action));
		}
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		EventHub.getInstance().removeListener(this);
	}
}
