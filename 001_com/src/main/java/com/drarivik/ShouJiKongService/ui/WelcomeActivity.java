/*
 * Short-lived entry activity whose work depends on the "callType" extra. With "exam", it stores
 * the screen resolution in the "hardware" preferences, shows a SurfaceView and, once the surface
 * reports its size, runs GL capability detection. With "main", it posts CheckEnterMainActivityTask
 * to the application's main handler; with any other value or none, it does nothing more. It then
 * closes through finishSelf, which starts the app's service and finishes the activity.
 */
package com.drarivik.ShouJiKongService.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;
import android.widget.LinearLayout;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.R;
import com.drarivik.ShouJiKongService.prefs.UpgradePreferences;
import com.drarivik.common.device.GlInfo;
import com.drarivik.common.device.HardwareDetector;
import com.drarivik.common.utils.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class WelcomeActivity extends Activity implements SurfaceHolder.Callback{
	// TAG for debug
	static final String TAG = WelcomeActivity.class.getSimpleName();
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.debug(TAG, "[onCreate]");

		// 不显示 title , 即显示全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A bare layout with no background serves as content until the exam path replaces it.
		LinearLayout layout = new LinearLayout(this);
		layout.setBackgroundDrawable(null);
		setContentView(layout);
		String callType = "";
		// check if have intent to intpret
		Intent intent = getIntent();
		if (intent != null) {
			callType = intent.getStringExtra("callType");
			Logger.debug(TAG, "[onCreate] callType=" + callType);
		}
		// A missing intent or extra leaves callType null, which takes the plain finish path.
		if (callType != null && callType.equals("exam")) {
			startGetExamInfo();
		} else {
			if (callType != null && callType.equals("main")) {
				Logger.debug(TAG, "[onCreate] enter main");
				KApplication.postToMainHandler(new CheckEnterMainActivityTask());
			}
			// all job is done, so just finish self
			finishSelf();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Logger.debug(TAG, "[onDestroy]");
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 获取显卡信息
	 */
	private void startGetExamInfo() {
		try {
			SharedPreferences sp = getSharedPreferences("hardware", MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// The resolution text, such as "1080 x 1920", is passed to GlInfo and also stored
			// under "resolution".
			GlInfo.setVersionOverride(metrics.widthPixels + " x " + metrics.heightPixels);
			setContentView(R.layout.welcome_activity);
			SurfaceView glSufaceView = (SurfaceView) findViewById(R.id.ks_surface_view);
			SurfaceHolder surfaceHolder = glSufaceView.getHolder();
			editor.putString("resolution", metrics.widthPixels + " x " + metrics.heightPixels);
			editor.commit();
			// Detection waits for surfaceChanged, so the activity stays open until the surface has
			// a size; any exception above finishes it at once.
			surfaceHolder.addCallback(this); // 实现　SurfaceHolder.Callback　接口
		} catch (Exception e) {
			Logger.logException(TAG, e);
			finishSelf();
		}
	}

	private void finishSelf() {
		try {
			Intent intent = new Intent();
			// The service intent is limited to this package, and any failure to start it is
			// ignored so that finish still runs.
			intent.setAction("com.drarivik.ShouJiKongService.service.MICRO_SERVICE");
			intent.setPackage(getPackageName());
			startService(intent);
		} catch (Exception e) {
		}
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		try {
			// Detection errors are only logged; the activity finishes either way.
			HardwareDetector.detectGlCapabilities(holder, WelcomeActivity.this);
		} catch (Exception e) {
			Logger.logException(TAG, e);
		}
		try {
			finishSelf();
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
	
	/**
	 * Being static, the posted task keeps no reference to the finishing activity.
	 */
	static class CheckEnterMainActivityTask implements Runnable{

		@Override
		public void run() {
			Context context = KApplication.getInstance();
			// Acts only until UpgradePreferences records that the main activity has been entered.
			if (!UpgradePreferences.getInstance().hasEnterMainActivity()) {
				List<String> names = new ArrayList<String>();
				final PackageManager packageManager = context.getPackageManager();
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// Collects the package of each activity that can serve as the home screen.
				List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
				for(ResolveInfo ri : resolveInfo){
					names.add(ri.activityInfo.packageName);
					Logger.debug("UIutil", ri.activityInfo.packageName);
				}
				final ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				// Only the most recent task is checked; if its top activity belongs to a home app,
				// the user is taken to be on the home screen.
				List<ActivityManager.RunningTaskInfo> runningTaskInfo = am.getRunningTasks(1);
				boolean isHome = false;
				if(runningTaskInfo != null && runningTaskInfo.size()>0 && runningTaskInfo.get(0) != null &&
						runningTaskInfo.get(0).topActivity != null){
					String currentPkgName = runningTaskInfo.get(0).topActivity.getPackageName();
					if(currentPkgName != null)
						isHome = names.contains(currentPkgName);
				}
				if(isHome){
					Intent mainIntent = new Intent(context, MainActivity.class);
					// NEW_TASK is needed because the start comes from the application context, not
					// from an activity.
					mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(mainIntent);
					Logger.debug(TAG, "[CheckEnterMainActivityTask] start main");
				}
			}
		}
		
	}
}
