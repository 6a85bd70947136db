package com.drarivik.transfer.transfer.notification;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppIconUtil
{

	public static int getAppIcon(Context context)
	{
		try
		{
			String packageName = context.getPackageName();
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_META_DATA);
			return applicationInfo.icon;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return 0;
	}
}
