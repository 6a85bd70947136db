/*
 * Runs the app's self-upgrade. It asks AppManager for update info and stores the UpdateInfo it
 * gets back. It then either installs an APK already on storage, if that file matches the expected
 * version code, signing certificates and CRC32, or starts a download through AppUpgradeManager. A
 * single shared instance keeps an integer state, and setState passes each change to the one static
 * UpgradeListener. requestUpgrade must lead to a successful onResult before startUpgrade,
 * addCallback, getDownloadProgress or isMandatory can act, since each needs upgradeInfo. Download
 * progress comes back through onStatusChanged and becomes state 4, 6 or 7.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.download;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.Toast;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.NotificationUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.StringUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.Common.UiUtil;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.StringRes;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.bean.UpdateInfo;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.AppManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.ResultCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.UiInstance;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.basic.BasicActivity;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.AppUpgradeManager.DownLoadStatue;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.DownloadListener;
import com.drarivik.ShouJiKong.AndroidDaemon.ui.upgrade.StatusListener;
import com.drarivik.root.core.RootChecker;
import com.drarivik.stat.DeviceInfo;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.zip.CRC32;

public class UpgradeController implements NetworkChangeListener, ResultCallback, StatusListener {

	/**
	 * Volatile is needed so that double-checked locking in getInstance never hands another thread
	 * a partly built object.
	 */
	private static volatile UpgradeController instance = null;
	/**
	 * Only one listener is held at a time, so setListener replaces any earlier one.
	 */
	private static UpgradeListener listener = null;
	/**
	 * 0 means idle and 4 means downloading. The other values set by setState last only for one
	 * notification.
	 */
	private int state = 0;
	
	
	/**
	 * Action id of the current update check, -1 until the first request. onResult ignores any
	 * response whose action differs.
	 */
	int requestCode = -1;
	private UpdateInfo upgradeInfo = null;
	private int retryCount = 0;
	Context context = null;
	/**
	 * Built once by buildRequestParams and reused by every later check and retry; only "reqType"
	 * changes.
	 */
	HashMap<String, Object> requestParams = null;
	
	public static UpgradeController getInstance() {
		if (instance == null) {
			synchronized (UpgradeController.class) {
				if (instance == null) {
					instance = new UpgradeController();
				}
			}
		}
		return instance;
	}

	public static void setListener(UpgradeListener l) {
		listener = l;
	}

	/**
	 * Clears only when the caller is still the registered listener, so a replaced listener cannot
	 * remove its successor.
	 */
	public static void clearListener(UpgradeListener l) {
		if (listener == l) {
			listener = null;
		}
	}

	/**
	 * arg1 is accepted but never passed on.
	 */
	public static synchronized void notifyListener(int state, int arg1, UpdateInfo obj) {

		if (listener != null) {
			listener.onStateChanged(state, obj);
		}
	}

	private UpgradeController() {
		context = DaemonApplication.mContext;
	}

	/**
	 * 空闲时或解锁请求（类型2）时允许请求
	 */
	public boolean canRequest(int requestType) {
		return state == 0 || requestType == 2;
	}

	/**
	 * @param requestType 3 开机或者间隔检测，1 用户主动检测，2 解锁
	 * @return True if the request is sent
	 */
	public boolean requestUpgrade(int requestType) {

		// 网络检测
		if (!NetworkUtils.isNetworkAvailable(context)) {
			UiInstance.getInstance().post(new Runnable() {
				
				@Override
				public void run() {
					 Toast.makeText(context,context.getResources().getString(StringRes.networkUnavailable),
					 Toast.LENGTH_SHORT).show();
				}
			});
			// Uses notifyListener rather than setState, so the state field stays as it was.
			notifyListener(8, requestType , upgradeInfo);
			return false;
		} else {
			// 取消未完成请求
			AppManager.getInstance().cancelRequestsByAction(0,
					requestCode);
			// Clearing upgradeInfo keeps startUpgrade and the getters from acting on an old result
			// while the new check runs.
			retryCount = 0;

			upgradeInfo = null;
			// 提交更新检测请求
			if (requestType == 3) {
				requestCode = 23;

			} else if (requestType == 2) {
				requestCode = 24;

			} else if (requestType == 1) {
				requestCode = 8;
			}
			
			// State 1 is only announced; the field keeps its value, so canRequest still sees 0
			// during a check. A requestType other than 1, 2 or 3 reuses the previous requestCode.
			notifyListener(1, 0, upgradeInfo);
			// The return value is not used because the method fills the shared requestParams
			// field.
			buildRequestParams(requestType);
			// The answer arrives in onResult with action equal to requestCode.
			AppManager.getInstance().loadImageWithParams(0, this,  requestCode, requestParams);

			return true;
		}

	}

	
	/**
	 * @param autoInstall 下载完成后是否自动安装
	 * @return true 开始下载或已在下载中；否则 false
	 */
	public boolean startUpgrade(boolean autoInstall) {
		
		
		// There is nothing to install or download until a check has succeeded.
		if (upgradeInfo == null) {
			return false;
		}
		
		// SD卡
		boolean downloadPermitted = false;
		// The APK is stored on external storage, so a download needs it mounted.
		String sdcardState = Environment.getExternalStorageState();
		if (sdcardState != null && sdcardState.equals(Environment.MEDIA_MOUNTED)) {
			downloadPermitted = true;
		}

		if (!downloadPermitted) {
			BasicActivity.showToast(context.getString(StringRes.noSdcard),
					Toast.LENGTH_SHORT);
			setState(9, 0, upgradeInfo);
			return false;
		}
		AppUpgradeManager upgradeManager = AppUpgradeManager
					.getInstance(upgradeInfo);
		boolean apkValid = isApkValid();
		if (apkValid) {
			// State 5 is an end state, so setState returns the field to 0 right away.
			setState(5, 0, upgradeInfo);
			// 已存在有效的apk，直接安装
			
			if (autoInstall) {
				upgradeManager.installExistingApk();
			}

			// 自动更新
			if (!autoInstall) {
				// With autoInstall false, the silent install runs only while another app is in
				// front.
				if (!UiUtil.isTopActivityOwnApp(DaemonApplication.mContext)) {
					upgradeManager.installSilently(upgradeInfo);
				}
			}
			

			if (!autoInstall && !RootChecker.isRooted()) {
				NotificationUtil
						.updateSelfUpdateNotification(upgradeInfo, null);
			}
			// Returns false even though an install may have begun, because no download was
			// started.
			return false;
		} 
		// 下载apk
		else {
			
			if (!NetworkUtils.isNetworkAvailable(context)) {
				UiInstance.getInstance().post(new Runnable() {
					
					@Override
					public void run() {
						 Toast.makeText(context,context.getResources().getString(StringRes.networkUnavailable),
						 Toast.LENGTH_SHORT).show();
					}
				});
				
				setState(8, 0, upgradeInfo);
				return false;
			}
			
			// 已经在下载中
			if(state == 4)
			{
				// A user-started request during a running download brings that download into view
				// with a notification.
				if(autoInstall)
				{
					upgradeManager.setShowNotification(autoInstall);
					upgradeManager.setBackground(false);
				}
				BasicActivity.showToast(StringRes.alreadyDownloading, Toast.LENGTH_SHORT);
				// Announces state 4 again so the listener refreshes its display.
				setState(4, 0, upgradeInfo);
				return true;
			}
			
			// Registering this routes download status changes to onStatusChanged.
			upgradeManager.setStatusListener(this);
			upgradeManager.setShowNotification(autoInstall);

			//升级包监听网络变化
			ConnectionChangedReceiver
					.registerNetworkListener(upgradeManager);
			upgradeManager.startDownload(
					upgradeInfo.getApkUrl(), !autoInstall);
			
			return true;
		}

	}

	public UpdateInfo getUpgradeInfo() {
		return upgradeInfo;
	}

	/**
	 * Does nothing when no update info is held.
	 */
	public void addCallback(DownloadListener callback) {
		if (upgradeInfo != null) {
			AppUpgradeManager upgradeManager = AppUpgradeManager
					.getInstance(upgradeInfo);
			upgradeManager.setProgressListener(callback);
		}
	}
	
	public int getDownloadProgress()
	{
		// Returns -1 when there is no info or no download is running.
		if (upgradeInfo != null && state==4) {
			AppUpgradeManager upgradeManager = AppUpgradeManager.getInstance(upgradeInfo);
			return upgradeManager.getProgress();
		}
		return -1;
	}

	public boolean isMandatory()
	{
		// True only while downloading an update whose getUpForce() is 1.
		return (upgradeInfo != null && state==4 && upgradeInfo.getUpForce() == 1);
	}

	@Override
	public void NetworkChangeNotify(int state) {
		// 网络连接断开
		if (state == 4) {
			// The parameter hides the state field. 4 here is the network notice code handled by
			// this method, not a download state.
			AppManager.getInstance().cancelRequests(0);
			
		}
		
	}

	@Override
	public void onResult(int taskId, int action, Response response) {

		// 更新检测结果
		if (action == requestCode) {
			// Success needs the Succeed code and non-null data.
			if (response != null && ResponseCode.Succeed == response.getResponseCode()
					&& response.getData() != null) {
				upgradeInfo = (UpdateInfo) response.getData();
				setState(2, 0, upgradeInfo);
			} else {

				// Failures 1 and 2 retry after 3000 ms. Failure 3 sets state 3 and stops.
				retryCount++;
				if (retryCount == 3) {
					setState(3, 0, null);
				} else {
					// 等待3s重试
					AppManager.getInstance().cancelRequestsByAction(0,requestCode);
					// 重新启动更新检测
					UiInstance.getInstance().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The retry reads requestCode and requestParams when it runs, not when
							// it was scheduled.
							AppManager.getInstance().loadImageWithParams(0,
									UpgradeController.this, requestCode, requestParams);
						}
					}, 3000);

				}
			}
		}
	}

	
	
	@Override
	public void onStatusChanged(DownLoadStatue statuePrev,
			DownLoadStatue statue) {
		// 下载完成
		if (statue == DownLoadStatue.DOWNED) {
			setState(6, 0, upgradeInfo);
		}
		// 取消
		else if (statue == DownLoadStatue.NONE) {
			// NONE counts as cancelled (7) only when it follows LOADING. NONE after any other
			// status is ignored.
			if (statuePrev == DownLoadStatue.LOADING) {
				setState(7, 0, upgradeInfo);
			}
		}
		// 下载中
		else if (statue == DownLoadStatue.LOADING) {
			setState(4, 0, upgradeInfo);
		}

	}

	@Override
	public void onStateChange(int state, int taskId, int length,
			long completedSize, long totalSize) {
	}

	
	// 通知监听者，结束类状态（2、3、5~9）通知后恢复为空闲
	private void setState(int state, int arg1, UpdateInfo obj) {
		// The listener is told the end state before the field is set back to 0.
		this.state = state;
		notifyListener(state, arg1, obj);
		if (this.state == 2
				|| this.state == 3
				|| this.state == 5
				|| this.state == 6
				|| this.state == 7
				|| this.state == 8
				|| this.state == 9) {
			this.state = 0;
		}
	}

	/**
	 * 检查已下载的apk版本号及CRC是否与升级信息一致
	 */
	public boolean isApkValid() {
		boolean isValid = false;
		// Without update info there is no version or CRC to compare against.
		if (upgradeInfo == null) return false;
		
		String apkPath = AppUpgradeManager.getApkPath();
		if (apkPath == null) return false;
		
		File file = new File(apkPath);
		if(file.exists())
		{
			PackageInfo packinfo = context.getPackageManager()
					.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);

			// Version code and signatures are checked first, so a mismatched file is never read in
			// full.
			if (packinfo != null
					&& upgradeInfo.getVersionCode() == packinfo.versionCode
					&& hasSameSignatures(packinfo)) {
				// Any read error is swallowed and leaves isValid false.
				int readed = 0;
				CRC32 crc = new CRC32();
				// Reads the file in 10 KB chunks.
				byte[] buf = new byte[10 * 1024];
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					while ((readed = fis.read(buf)) > 0) {
						crc.update(buf, 0, readed);
					}
					long crcValue = crc.getValue();
					crc.reset();
					// Long.toHexString gives lowercase hex without leading zeros, so a CRC of
					// 0x0A1B2C3D becomes "a1b2c3d". getCrc() must match that text exactly.
					if (Long.toHexString(crcValue).equals(upgradeInfo.getCrc())) {
						isValid = true;
					}
				} catch (Exception e) {
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (Exception e) {
						}
					}
				}
			}
		}
		return isValid;
	}

	/**
	 * Compares the two certificate sets, so order and duplicates do not matter. A missing or empty
	 * set on either side gives false.
	 */
	private boolean hasSameSignatures(PackageInfo archiveInfo) {
		Signature[] archiveSigs = archiveInfo.signatures;
		if (archiveSigs == null || archiveSigs.length == 0) {
			return false;
		}
		try {
			PackageInfo own = context.getPackageManager().getPackageInfo(
					context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (own == null || own.signatures == null || own.signatures.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(own.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveSigs)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	private Map<String, Object> buildRequestParams(int requestType) {
		// Fixed fields are filled only on the first call.
		if (requestParams == null) {
			requestParams = new HashMap<String, Object>();
			// 版本号，版本类型（测试版或者用户版）
			PackageInfo packinfo = UiUtil.getPackageInfo2(context);
			if (packinfo != null) {

				int vcode = packinfo.versionCode;
				requestParams.put("vCode", vcode);
				// 0 用户版，1 测试版
				int vtype = 0;
				String vname = packinfo.versionName;
				// "2.1.0beta" and "2.1.0-Beta" end in "beta" ignoring case and give 1. "1.0" is
				// shorter than four characters and gives 0.
				if (vname != null && (vname.length() >= "beta".length())) {
					String tail = vname.substring(vname.length()- "beta".length());
					if (tail.equalsIgnoreCase("beta")) {
						vtype = 1;
					} else {
						vtype = 0;
					}
				}
				if (vname != null) {
					requestParams.put("vType", vtype);
				}
			}
			// id md5
			String id = DeviceInfo.getDeviceId3(context);
			// The device id is sent only as its MD5 hash, and left out if that is null.
			id = StringUtil.md5(id);
			if (id != null) {
				requestParams.put("id", id);
			}
			// 国家码
			String countryCode = DeviceInfo.getCountryCode(context);
			if (countryCode != null) {
				requestParams.put("cCode", countryCode);
			}
		}
		// 开机或者间隔检测
		if (requestType == 3) {
			requestParams.put("reqType", 0);
		}
		// 用户主动检测
		else if (requestType == 1) {
			requestParams.put("reqType", 1);
		}
		// 解锁
		else if (requestType == 2) {
			requestParams.put("reqType", 2);
		}
		return requestParams;
	}
}
