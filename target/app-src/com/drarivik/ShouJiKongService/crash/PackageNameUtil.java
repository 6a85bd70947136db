package com.drarivik.ShouJiKongService.crash;

import android.content.Context;
import android.text.TextUtils;

public class PackageNameUtil {
	
	public static String getPackageNameOrDefault(Context context) {
		String pkg = "";
		if(context!=null) {
			pkg = context.getPackageName();
		}
		// A null context or an empty package name falls back to the fixed default.
		if (TextUtils.isEmpty(pkg)) { // 防止出现异常问题
			return "com.shoujikong.CMMarket";
		}
		return pkg;
	}
}
