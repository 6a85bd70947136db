/*
 * Android UI helpers: package and display queries, dp-to-pixel conversion, centred layout margins
 * sized by screen height, app and service launching, opening the app named in wechatPackage or a
 * URL, and a top-activity check. updateButtonState maps an AppInfo download-type code to a
 * ProgressButton's colours, text, progress and enabled state, while showAppDetail copies AppInfo
 * fields into AppDetailData and hands them to UiInstance. Screen-size helpers read
 * DaemonApplication.mContext and fall back to fixed defaults.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.Common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.drarivik.ShouJiKong.AndroidDaemon.ColorRes;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.log.Logger;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.DrawableRes;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.appdetail.AppDetailData;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.ProgressButton;
import com.drarivik.stat.PathTracker;

import java.lang.reflect.Field;
import java.util.List;

public class UiUtil {
	/**
	 * Fallback URI for openWechatOrUrl when the caller passes null; the parameter of the same name
	 * there shadows this field.
	 */
	static private String qrCodeUrl = "weixin://qr/ExampleQrCode0000";
	public static PackageInfo getPackageInfo2(Context ctx) {
		// Stays null when ctx is null or the lookup fails; NameNotFoundException and runtime
		// errors are logged, not thrown.
		PackageInfo packageInfo = null;
		try {
			if(null != ctx) {
				packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);				
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("UIutil", e);
		} catch (RuntimeException ex) {
			Logger.error("UIutil", ex);
		}
		return packageInfo;
	}
	
	public static DisplayMetrics getDisplayMetrics2(Context ctx)
	{
		// Unlike getPackageInfo2, a null ctx throws here.
		return ctx.getResources().getDisplayMetrics();
	}
	public static int dpToPx(Context activity, float dp) {
		float scale = activity.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to nearest: 15 dp at density 1.5 is 22.5 + 0.5 = 23
		// px, while 30 dp at density 2 gives 60.
		return (int) (dp * scale + 0.5f);
	}
	
	public static RelativeLayout.LayoutParams createCenteredLayoutParams(Context context) {
		RelativeLayout.LayoutParams center = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		center.alignWithParent = true;
		center.addRule(RelativeLayout.CENTER_HORIZONTAL);
		DisplayMetrics metrics = new DisplayMetrics();
		Context applicationContext = context.getApplicationContext();
		
		// Raw pixel height, which picks the margin tier below.
		int screenHeight = applicationContext.getResources().getDisplayMetrics().heightPixels;	
		
		int paddingTop;
		int paddingBottom;
		// 根据屏幕高度确定上下边距
		if (screenHeight >= 720) {
			// Tiers: at least 720 px gets 81 dp top and 30 dp bottom, 480–719 px gets 85/30,
			// smaller screens 65/15; an 800 px screen at density 2 gets 162 px top and 60 px
			// bottom.
			paddingTop = dpToPx(context, 46 + 35);
			paddingBottom = dpToPx(context, 30);
		} else if (screenHeight >= 480) {
			paddingTop = dpToPx(context, 35 + 50);
			paddingBottom = dpToPx(context, 30);
		} else {
			paddingTop = dpToPx(context, 45 + 20);
			paddingBottom = dpToPx(context, 15);
		}
		// Only top and bottom margins are set; horizontal centring comes from CENTER_HORIZONTAL.
		center.setMargins(0, paddingTop, 0, paddingBottom);
		return center;
	}
	public static int getVersionCode(String packageName, Context context)
	{
		// Returns -1 when the package is not installed or any lookup error occurs, since every
		// exception is swallowed.
		int versionCode = -1;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(packageName,
					0);
			if (null != pinfo) {
				versionCode = pinfo.versionCode;
			}
		} catch (Exception e) {
	
		}
		return versionCode;
	}
	
	public static int getStatusBarHeight(Activity activity) {
		Rect rect = new Rect();
		// The visible frame's top inset is used as the status bar height; a 0 result falls back to
		// reflection below.
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);

		int statusBarHeight = rect.top;
		if (statusBarHeight == 0) 
		// statusBarHeight 返回为0时使用反射查找
		{
			Class<?> c = null;
			Object obj = null;
			Field field = null;
			int x = 0;
			try {
				// Reads the platform's internal status_bar_height dimen id by reflection and
				// resolves it to pixels; any failure is logged and leaves the result at 0.
				c = Class.forName("com.android.internal.R$dimen");
				obj = c.newInstance();
				field = c.getField("status_bar_height");
				x = Integer.parseInt(field.get(obj).toString());
				statusBarHeight = activity.getResources().getDimensionPixelSize(x);
			} catch (ClassNotFoundException e) {
				Logger.error("UIutil", e);
			} catch (IllegalAccessException e) {
				Logger.error("UIutil", e);
			} catch (InstantiationException e) {
				Logger.error("UIutil", e);
			} catch (NumberFormatException e) {
				Logger.error("UIutil", e);
			} catch (IllegalArgumentException e) {
				Logger.error("UIutil", e);
			} catch (SecurityException e) {
				Logger.error("UIutil", e);
			} catch (NoSuchFieldException e) {
				Logger.error("UIutil", e);
			}
		}
		return statusBarHeight;
	}
	public static void openWechatOrUrl(Context ctx, String qrCodeUrl) {
		try {
			Intent intent = null;
			// When the package in wechatPackage is installed with major version 5 or above, its
			// launcher UI is opened as a new task; otherwise the URL is viewed.
			if (UiUtil.isWechatVersionOk(ctx)) {
				intent = new Intent("jssjzs");
				intent.setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
				intent.putExtra("LauncherUI_From_Biz_Shortcut", true);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else {
				Uri uri = null;
				if (qrCodeUrl == null) {
					uri = Uri.parse(UiUtil.qrCodeUrl);
				} else {
					uri = Uri.parse(qrCodeUrl);
				}
				
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				intent.addCategory("android.intent.category.BROWSABLE");
			}
			// Every failure, including a NumberFormatException from isWechatVersionOk, is logged
			// and swallowed, so the caller never learns whether anything opened.
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Logger.error("UIutil", e);
		} catch (SecurityException e) {
			Logger.error("UIutil", e);
		} catch (Exception e) {
			Logger.error("UIutil", e);
		}
	}
	public static boolean isWechatVersionOk(Context ctx) {

		boolean isVersionOk = false;
		PackageManager pm = ctx.getPackageManager();
		try {
			PackageInfo pi = pm.getPackageInfo(wechatPackage, 0);
			if (null != pi) {
				String versionName = pi.versionName;
				if (versionName != null && versionName.length() > 0) {
					// Only the first character of versionName is parsed as the major version, so a
					// name starting with 5 or higher passes; a non-digit first character throws
					// NumberFormatException, which this method does not catch.
					String leftVersionName = String.valueOf(versionName.charAt(0));
					int leftVersionNu = Integer.parseInt(leftVersionName);
					if (leftVersionNu >= 5) {
						isVersionOk = true;
					} else {
						isVersionOk = false;
					}
				} else {
					isVersionOk = false;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error("UIutil", e);
		}
		return isVersionOk;
	}
	public static String wechatPackage = "com.tencent.mm";
	/**
	 * 判断当前栈顶Activity是否属于本App包下
	 *
	 * @param ctx
	 * @return
	 */
	public static boolean isTopActivityOwnApp(Context ctx) {
		// True only when the most recent running task's top activity belongs to this app's own
		// package; a missing ActivityManager or empty task list gives false.
		boolean result = false;

		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		if (am == null) return result;

		// get the info from the currently running task
		List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
		if (taskInfo != null && taskInfo.size() > 0)
		{
			ActivityManager.RunningTaskInfo amRti = taskInfo.get(0);
			if (amRti != null)
			{
				String actPackageName = amRti.topActivity.getPackageName();
				if ((actPackageName != null) && actPackageName.equals(ctx.getPackageName())) {
					result = true;
				}
			}
		}
		return result;
	}
	
	public static int getScreenWidth() {
		// 720 here and 1280 in getScreenHeight are returned when no application context or metrics
		// are available.
		int screenWidth = 720;
		
		if (DaemonApplication.mContext != null && DaemonApplication.mContext.getResources() != null) {
			DisplayMetrics dm = DaemonApplication.mContext.getResources().getDisplayMetrics();
			if (dm != null) {
				screenWidth = dm.widthPixels;
			}
		}
		
		return screenWidth;
	}

	public static int getScreenHeight() {
		int screenHeight = 1280;
		
		if (DaemonApplication.mContext != null && DaemonApplication.mContext.getResources() != null) {
			DisplayMetrics dm = DaemonApplication.mContext.getResources().getDisplayMetrics();
			if (dm != null) {
				screenHeight = dm.heightPixels;
			}
		}
		
		return screenHeight;
	}

	public static boolean launchApp(Context context, String packageName) {
		boolean launchSuccess = true;
		PackageManager pm = context.getPackageManager();
		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			try{
				// Builds a MAIN/LAUNCHER intent for the resolved component with NEW_TASK, which
				// startActivity needs from a non-Activity context, plus RESET_TASK_IF_NEEDED.
				ComponentName cn = launchIntent.getComponent();
				Intent i = new Intent();
				i.setComponent(cn);
				i.setAction(Intent.ACTION_MAIN);
				i.addCategory(Intent.CATEGORY_LAUNCHER);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				context.startActivity(i);
			} catch (ActivityNotFoundException e) {
				launchSuccess = false;
			}
		}
		// False when no launch intent exists or the activity is missing; other exceptions, such as
		// SecurityException, propagate to the caller.
		return launchSuccess && launchIntent != null;
	}
	
    public static String startServiceInPackage(Context context, String serviceClass, String packageName) {
        // Returns "1" when startService does not throw, otherwise the exception's text; the
        // explicit component targets a class in the given package.
        String result = "1";
        
        Intent serviceIntent= new Intent();
        try {  
        	ComponentName cn = new ComponentName(packageName, serviceClass);
        	serviceIntent.setComponent(cn);
        	context.startService(serviceIntent);
        } catch (Exception ex) {
        	result = ex.toString();
		}  
        
        return result;
    }	
    
	public static void updateButtonState(Context context,AppInfo currentAppInfo,ProgressButton btnLoadAction)
	{
		// Download-type codes select the look: 0, -1 and -3 show the stored percentage both as
		// text and as fill, so a progress of 42 reads 42% with setProgress(42); 1 shows the
		// waiting text over the same fill. Codes not handled here leave the button unchanged.
		if((currentAppInfo.getDownLoadType() == 0)
				||(currentAppInfo.getDownLoadType() == -1)
				||(currentAppInfo.getDownLoadType() == -3)) 
		{
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setFillColor(context.getResources().getColor(
                    ColorRes.btn_progress));
			btnLoadAction.setTextColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setText(currentAppInfo.getTempprogressdata()+"%");
			btnLoadAction.setEnabled(true);
			btnLoadAction.setProgress(currentAppInfo.getTempprogressdata());
		}else if(currentAppInfo.getDownLoadType() == 1)
		{
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setFillColor(context.getResources().getColor(
                    ColorRes.btn_progress));
			btnLoadAction.setTextColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setText(context.getString(StringRes.btn_waiting));
			btnLoadAction.setEnabled(true);
			btnLoadAction.setProgress(currentAppInfo.getTempprogressdata());
		}else if(currentAppInfo.getDownLoadType()==3)
		{
			// 3 offers install on the finished background with no fill and full progress.
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_finished_bg));
			btnLoadAction.setFillColor(0);
			btnLoadAction.setTextColor(context.getResources().getColor(
                    ColorRes.btn_finished_text));
			btnLoadAction.setText(context.getString(StringRes.btn_install));
			btnLoadAction.setEnabled(true);
			btnLoadAction.setProgress(100);
		}else if(currentAppInfo.getDownLoadType()==2)
		{
			// 2 offers update in normal colours with no fill.
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setFillColor(0);
			btnLoadAction.setTextColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setText(context.getString(StringRes.btn_update));
			btnLoadAction.setEnabled(true);
			btnLoadAction.setProgress(100);
		}else if(currentAppInfo.getDownLoadType()== -2)
		{
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			btnLoadAction.setFillColor(0);
			btnLoadAction.setTextColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			// For -2 the label is chosen in order: the upgrade flag wins over the hidden flag, and
			// plain download is the fallback.
			if(currentAppInfo.isUpgradeListbean()) {
				btnLoadAction.setText(context.getString(StringRes.btn_upgrade));
			} else if(currentAppInfo.isHidden()) {
				btnLoadAction.setText(context.getString(StringRes.btn_hidden));
			} else {
				btnLoadAction.setText(context.getString(StringRes.btn_download));
			}
			btnLoadAction.setEnabled(true);
			btnLoadAction.setProgress(100);
		}else if(currentAppInfo.getDownLoadType() == 8)
		{
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_finished_bg));
			btnLoadAction.setFillColor(0);
			btnLoadAction.setTextColor(context.getResources().getColor(
                    ColorRes.btn_disabled_text));
			// 8 is the only code here that disables the button, shown as installed in the disabled
			// text colour.
			btnLoadAction.setProgress(100);
			btnLoadAction.setText(context.getString(StringRes.btn_installed));
			btnLoadAction.setEnabled(false);
		}else if(currentAppInfo.getDownLoadType() == 7)
		{
			btnLoadAction.setBackgroundColor(context.getResources().getColor(
                    ColorRes.btn_normal));
			// For 7 the fill and text colours swap with the selection flag: white fill when
			// selected, white text otherwise.
			if(currentAppInfo.isSelected()){
				btnLoadAction.setFillColor(Color.WHITE);
				btnLoadAction.setTextColor(context.getResources().getColor(
	                    ColorRes.btn_normal));
			}else{
				btnLoadAction.setFillColor(context.getResources().getColor(
	                    ColorRes.btn_normal));
				btnLoadAction.setTextColor(Color.WHITE);
			}
			btnLoadAction.setText(context.getString(StringRes.btn_update));
			btnLoadAction.setEnabled(true);
			btnLoadAction.setProgress(100);
		}
	}
	public static void showAppDetail(Context context, AppInfo appInfo, PathTracker pathTracker) {
		// Copies the list item's fields into a fresh AppDetailData with page type 0; sizes are
		// passed as strings.
		AppDetailData appdetails = new AppDetailData();
		appdetails.setAppId(appInfo.getId());
		appdetails.setCatalog(appInfo.getCatalog());
		appdetails.setPosition(appInfo.getPosition()) ;
		appdetails.setPageType(0) ;
		appdetails.setAppName(appInfo.getName()) ;
		appdetails.setDownloadRank(appInfo.getDownloadRankInt()) ;
		appdetails.setLastUpdateTime(appInfo.getLastUpdateTime());
		appdetails.setVersion(appInfo.getVersion());
		appdetails.setSize(String.valueOf(appInfo.getSize()));
		appdetails.setPatchSize(String.valueOf(appInfo.getPatchSize2()));
		// Path type 2 is set on the tracker before the screen opens.
		if(pathTracker != null) pathTracker.setPathType(2);
		
		try
		{
			// context must be an Activity; a ClassCastException is caught below and only printed.
			// When the activity is embedded in a parent (getParent non-null), the parent starts
			// the detail screen instead.
			Activity parentAct = ((Activity)context).getParent();
			if(parentAct != null)
			{
				UiInstance.getInstance().startActivity(1, 1, appdetails, pathTracker, parentAct);
			}
			else
			{
				UiInstance.getInstance().startActivity(1, 1, appdetails, pathTracker, ((Activity)context));
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取应用在应用商店的分类id对应的image resource id
	 * 
	 * @param catalogId 分类id
	 * @return image resource id
	 */
	public static int getCatalogResId(int catalogId) {
		// Catalog ids 1 to 11 map to matching drawables; any other id returns -1.
		int catalogResId = -1;
		if (1 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_1;
		} else if (2 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_2;
		} else if (3 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_3;
		} else if (4 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_4;
		} else if (5 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_5;
		} else if (6 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_6;
		} else if (7 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_7;
		} else if (8 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_8;
		} else if (9 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_9;
		} else if (10 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_10;
		} else if (11 == catalogId) {
			catalogResId = DrawableRes.ic_catalog_11;
		}

		return catalogResId;
	}
}
