/*
 * Looks up installed packages through the application-wide context from KApplication, so that
 * instance must exist before any lookup. isInstalled, getAppLabel and the security-package scan
 * all go through getPackageInfo4, which turns a missing package into null. The other helpers parse
 * numbers with a fallback value and fold full-width characters to ASCII.
 */
package com.drarivik.transfer.transfer.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.drarivik.transfer.KApplication;

import java.util.ArrayList;
import java.util.List;

public class AppUtils {

	/**
	 * getInstalledSecurityAppNames scans these in this order, and entries not installed on the
	 * device are skipped.
	 */
	public static final String[] securityPackages = { "com.qihoo.security",
			"com.qihoo360.mobilesafe",
			"com.tencent.qqpimsecure",
			"com.lbe.security.lite",
			"com.lbe.security-1",
			"com.drarivik.mguard",
			"com.leo.appmaster",
			"com.cleanmaster.security_cn",
	};
	
    public static boolean isInstalled(String packageName) {
        PackageInfo info = getPackageInfo4(packageName);
        return info != null;
    }
    
    /**
     * Returns display labels rather than package names, in array order, and returns an empty list
     * when none are installed.
     */
    public static List<String> getInstalledSecurityAppNames(){
    	ArrayList<String> appNames = new ArrayList<String>();
		for (int i=0;i!=securityPackages.length;i++)
		{
			String appLabel = getAppLabel(securityPackages[i]);
			if (appLabel != null)
			{
				appNames.add(appLabel);
			}
		}

		return appNames;
    }
    
    public static String getAppLabel(String packageName){
        PackageInfo info = getPackageInfo4(packageName);
        if( info == null ) {
        	return null;
        }
        PackageManager pm = KApplication.getInstance().getPackageManager();
        return info.applicationInfo.loadLabel(pm).toString();
    }

    public static PackageInfo getPackageInfo4(String packageName) {
        Context context = KApplication.getInstance();
        PackageInfo info = null;
        try {
            // Flags 0 ask for basic info only; a missing package throws NameNotFoundException,
            // which is swallowed so callers get null.
            info = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return info;
    }
    
    public static Long parseLongOrZero(String date) {
        return parseLongOrDefault(date, 0L);
    }

    /**
     * Null, empty, non-numeric ("12a") or out-of-range ("3000000000") text all make parseInt throw
     * NumberFormatException, so each yields defaultValue.
     */
    public static int parseIntOrDefault(String value, int defaultValue) {
        try {
            return Integer.parseInt(value);
        } catch(NumberFormatException e) {
            return defaultValue;
        }
    }

    public static Long parseLongOrDefault(String value, Long defaultValue) {
        try {
            return Long.parseLong(value);
        } catch(NumberFormatException e) {
            return defaultValue;
        }
    }
    
    
    /** 
     * 转换全角为半角
     */  
    public static String toHalfWidth(String changStr) {  
        // Edits a copy made by toCharArray, so the input string is left untouched; a null input
        // throws here.
        char[] oldCh = changStr.toCharArray();  
        for (int i = 0; i < oldCh.length; i++) {  
            // The ideographic space U+3000 (12288) becomes an ordinary ASCII space.
            if (oldCh[i] == 12288) {  
                oldCh[i] = (char) 32;  
                continue;  
            }  
            // The exclusive bounds cover U+FF01 to U+FF5E, which sit exactly 65248 above ASCII 33
            // to 126. For example, full-width 'A' (65313) minus 65248 gives 65, which is 'A'.
            if (oldCh[i] > 65280 && oldCh[i] < 65375)   
                oldCh[i] = (char) (oldCh[i] - 65248);    
        }  
        return new String(oldCh);  
    }  
    
}
