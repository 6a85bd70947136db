/*
 * Hands an APK file to the system installer and reports whether the package ended up installed.
 * onCreate builds an empty view through createInstallView, which registers a package-added
 * receiver, parses the archive named by the "path" extra, and starts the installer with request
 * code 291. The outcome is set either by the receiver, when an added package's name matches the
 * archive, or by onActivityResult. onDestroy unregisters the receiver and passes success to
 * InstallAPKManager as INSTALLED or not.
 */
package com.drarivik.export_jar.wifi.install;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.drarivik.export_jar.app.AppHelper;
import com.drarivik.export_jar.util2.AppLog.Logger;
import com.drarivik.export_jar.framework.server.http.manage.InstallAPKManager;
import com.drarivik.export_jar.framework.server.http.manage.InstallExtend;
import com.drarivik.export_jar.framework.server.http.manage.InstallState;
import com.ryg.dynamicload.DLBasePluginActivity;

import java.io.File;

public class ApkInstallActivity extends DLBasePluginActivity {
	
	String path = null;
	PackageInfo packageInfo = null;
	InstallState installState = InstallState.IDLE;
	private InstallExtend installError = InstallExtend.UNKNOWN_ERROR;
	
	private View createInstallView(Context context) {
		LinearLayout rlQueryContainer = new LinearLayout(context);
		rlQueryContainer.setBackgroundDrawable(null);
		// Registered before any early finish, so the unregister in onDestroy always has a matching
		// registration.
		that.registerReceiver(installReceiver, 
				new IntentFilter() { {addAction(Intent.ACTION_PACKAGE_ADDED); addDataScheme("package"); }});

		path = that.getIntent().getStringExtra("path");
		Logger.debug("PCService",  "ApkInstallActivity-->[onCreate] path => " + path + "");
		// If the archive cannot be parsed, packageInfo stays null; the installer is still
		// launched, but neither the receiver nor the cancel check can confirm success, so the
		// result reported is not installed.
		packageInfo = path != null ? that.getPackageManager().getPackageArchiveInfo(path, 0) : null;
		if (path == null) {
			installState = InstallState.FAILED;
			installError = InstallExtend.PARSE_APK_ERROR;
			that.finish();
			return rlQueryContainer;
		}
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(path);
		// A bare path such as "/sdcard/a.apk" has no scheme and becomes a file URI; a string that
		// already has a scheme is used as parsed.
		if (uri.getScheme() == null) {
			uri = Uri.fromFile(new File(path));
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		try {
			// A null result means no installed activity can handle the package-archive intent, so
			// the attempt fails without starting anything.
			if (intent.resolveActivity(that.getPackageManager()) != null) {
				that.startActivityForResult(intent, 291);
			} else {
				Logger.error("PCService",  "ApkInstallActivity-->[onCreate] ComponentName null when install => " + path);
				installState = InstallState.FAILED;
				installError = InstallExtend.RESOLVE_ACTIVITY_ERROR;
				that.finish();
			}
		} catch (Exception e) {
			Logger.error("PCService",  "ApkInstallActivity-->[onCreate] Exception when install => " + path);
			installState = InstallState.FAILED;
			installError = InstallExtend.START_ACTIVITY_ERROR;
			that.finish();
		}
		return rlQueryContainer;
	}
	
	private BroadcastReceiver installReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
				if (packageInfo == null)
					return;
				String data = intent.getDataString();
				// Broadcast data looks like "package:com.example.app"; the prefix is stripped so
				// it can be compared with the archive's package name.
				if (data != null && data.startsWith("package:")) {
					data = data.substring("package:".length());
				}
				if (packageInfo.packageName.equals(data)) {
					Logger.debug("PCService", "ApkInstallActivity-->[onReceive] SUCCESS => " + path);
					installState = InstallState.INSTALLED;
					// Clearing packageInfo turns a later cancel result and repeated broadcasts
					// into no-ops, so the INSTALLED state is not overwritten.
					packageInfo = null;
					that.finish();
				}
			}
		}
	};

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("PCService",  "ApkInstallActivity-->onActivityResult requestCode=" + requestCode + ", resultCode=" + resultCode);
        
        if (requestCode == 291) {
        	// A cancel result does not prove nothing was installed, so the installed versionCode
        	// is compared with the archive's. Archive 5 and installed 5 counts as INSTALLED;
        	// installed 4 or not installed counts as CANCELED.
        	if (resultCode == RESULT_CANCELED) {
        		if (packageInfo != null) {
        			PackageInfo pkgInfo = AppHelper.getPackageInfo2(that, packageInfo.packageName);
        			if (pkgInfo != null) {
        				if (packageInfo.versionCode == pkgInfo.versionCode) {
        					Logger.debug("PCService", "ApkInstallActivity-->[onActivityResult] SUCCESS => " + path);
        					installState = InstallState.INSTALLED;
        				} else {
        					Logger.error("PCService",  "ApkInstallActivity-->[onActivityResult] versionCode does not match => " + path);
        					installState = InstallState.CANCELED;
        				}
        			} else {
        				Logger.error("PCService",  "ApkInstallActivity-->[onActivityResult] Failed to get pkgInfo => " + path);
        				installState = InstallState.CANCELED;
        			}
        		}
            } else if (resultCode == RESULT_FIRST_USER) {
            	installState = InstallState.FAILED;
        		installError = InstallExtend.DEFAULT_INSTALL_ERROR;
            }
        	that.finish();
        }
    }
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before content is set, so this has to come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        that.setContentView(createInstallView(that));
	}
	
	@Override
	public void onDestroy() {
		that.unregisterReceiver(installReceiver);
		// Only INSTALLED counts as success; FAILED, CANCELED and IDLE all report false, and
		// installError is not passed on.
		boolean isInstallApk = installState == InstallState.INSTALLED;
        InstallAPKManager.setApkInstallResult(that, path, isInstallApk);
        Logger.debug("PCService",  "ApkInstallActivity-->onDestroy  isInstallApk=" + isInstallApk);
		packageInfo = null;
		super.onDestroy();
	}

}
