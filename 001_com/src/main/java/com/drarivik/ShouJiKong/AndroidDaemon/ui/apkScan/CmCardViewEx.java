/*
 * Runs the same open, install or download flow as the other card for a fixed target package, from
 * a button and a card body that share one handler. Unlike that card, it shows a downloading toast
 * before any network request. It also reports every click once through KInfocHelper at the end of
 * installApp, passing whether the package was installed. A successful AppManager response arrives
 * in onResult, which starts the download and closes the hosting activity with result code 2.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.ui.apkScan;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.AppInstallHelper;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant.EnumSuffixType;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.FileUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.PackageUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.SwitchActivityLauncher;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.R;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.SQLType;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.download.DownloadInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.AppInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.ReportData;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.DownloadManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download2.InstallInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.stat.KInfocHelper;

public class CmCardViewEx extends LinearLayout implements View.OnClickListener ,ResultCallback {

	private Context context;
	/**
	 * This is set only from an Activity context; every close and the toast are skipped while it is
	 * null.
	 */
	private Activity activity = null;
	private Button button;
	private LinearLayout cardLayout;
	private int itemHeight = 44;
	
	private int reportPosition = 0;
	private int reportSource = 0;

	public CmCardViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public CmCardViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public CmCardViewEx(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		this.context = context;
		if (context instanceof Activity) {
			this.activity = (Activity) context;
		}

		View rootView = View.inflate(this.context, R.layout.cmmgr_statistics_card, this);
		button = (Button) rootView.findViewById(R.id.button);
		cardLayout = (LinearLayout) rootView.findViewById(R.id.lin_cm);

		button.setOnClickListener(this);
		cardLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		v.getId();
		boolean installed = PackageUtils.isPackageInstalled(context,
				"com.cleanmaster.mguard_cn");
		installApp(installed);
	}

	private void installApp(boolean isInstalled) {
		if (isInstalled) {
			// 已经安装了，直接打开。
			SwitchActivityLauncher.launchUISwitch(
					"com.cleanmaster.mguard_cn", context);
		} else {
			// 查询正在下载的表
			DownloadInfo downloadingApp = queryDownloadingApp("com.cleanmaster.mguard_cn");
			String installpath = CConstant.getApkPath(downloadingApp,
					EnumSuffixType.GET_APK_SUFFIX);
			// The row is checked before the file, so a null row never reaches the field reads
			// below. A finished row whose file is gone is handled as not downloaded.
			if ((downloadingApp != null)
					&& FileUtils.fileExists(installpath)) {
				// 正在下载的表中存在，并且下载完成。
				AppInstallHelper.installDownloaded(DaemonApplication.mContext,
						new InstallInfo(downloadingApp.getAppid(),
								installpath, downloadingApp
										.getPkname(), false), false);
				finishActivity();
			} else {
				// The toast is shown before the Wi-Fi check, so it appears even when requestData
				// sends nothing.
				if (activity != null) {
					Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();
				}
				// 没有安装，也没有下载，则走request 从网络上获取
				requestData();
			}
		}
		
		// This runs on all three paths, after the launch, install or request has been started, and
		// passes the installed flag as given.
		KInfocHelper.reportMarketMessageFlowInstall(6, reportPosition, 5, isInstalled, 0, reportSource);
	}

	private void requestData() {
		// 从网络请求相关内容。

		// 特殊处理，只在wifi下请求数据。
		if (NetworkUtils.isWifiConnected(DaemonApplication.mContext)) {
			// The result arrives later through this view's onResult or onStateChange; only
			// onResult acts on it.
			AppManager.getInstance()
					.loadImageWithParams(itemHeight, this, 50, null);
		}
	}

	@Override
	public void onResult(int moduleID, int operateID, Response response) {
		// A failed response leaves the activity open and starts nothing, so the toast is the only
		// feedback the user saw.
		if ( ResponseCode.Succeed == response.getResponseCode() ) {
			AppInfo appInfo = (AppInfo) response.getData();

			addReportData(appInfo);
			DownloadManager.getInstance().startAppDownloadSimple(appInfo);
			finishWithSuccess();
		}
	}

	@Override
	public void onStateChange(int moduleID, int operateID, int state, long progress, long total) {
		//No Need Implements
	}
	
	private void finishWithSuccess() {
		if (activity != null) {
			// 没有安装
			activity.setResult(2);
			activity.finish();
		}
	}

	/**
	 * This is used after an install from a finished download and closes without setting a result
	 * code.
	 */
	private void finishActivity() {
		if (activity != null) {

			activity.finish();
		}
	}

	private void addReportData(AppInfo app) {
		ReportData reportData = new ReportData();
		// The area is the fixed sum 4602, and the text fields are the literal "n". The data is
		// attached to the AppInfo before the download starts, so the download carries it.
		reportData.setArea(1120 + 3482);
		reportData.setContent1("n");
		reportData.setContent2("n");
		reportData.setApppage("n");
		reportData.setSite(0);
		app.setReportData(reportData);
	}

	/**
	 * The row is returned only when the query gives a DownloadInfo with state 2; otherwise the
	 * result is null, which installApp handles as nothing downloaded.
	 */
	private DownloadInfo queryDownloadingApp(String packageName) {
		Object dbResultObj = DbInvokeManager.getInstance()
				.runSql(
						"DownloadingAppDbAdapter.QUERY_DOWNLOAD_BY_PACKAGENAME",
						packageName, SQLType.QUERY,
						"TABLE_NAME_MARKETDOWNLOADINGAPPLIST");

		DownloadInfo downloadingApp = null;
		if ((dbResultObj != null) && (dbResultObj instanceof DownloadInfo)) {
			downloadingApp = (DownloadInfo) dbResultObj;
			// 2: download finished
			if (downloadingApp.getDownloadstate() == 2) {
				return downloadingApp;
			}

		}
		return null;
	}
}
