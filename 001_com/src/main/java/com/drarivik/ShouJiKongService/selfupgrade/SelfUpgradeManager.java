/*
 * Drives the self-upgrade flow. checkVersion starts a background check, and startDownload either
 * reuses a verified local APK or starts a FileDownloadHandler. Both paths report to an
 * UpgradeEventListener as integer states through setState. The latest server result lives in the
 * static versionData, which all instances share, so startDownload returns false until a check has
 * stored one. Download state changes come back through downloadListener and are mapped to manager
 * states, while persisted flags and the found APK path go to UpgradePrefs.
 */
package com.drarivik.ShouJiKongService.selfupgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.text.TextUtils;

import com.cmcm.http.ConnectionOpener;
import com.drarivik.ShouJiKongService.selfupgrade.callback.DownloadCallback;
import com.drarivik.ShouJiKongService.selfupgrade.callback.DownloadStateListener;
import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadInfo;
import com.drarivik.ShouJiKongService.selfupgrade.model.DownloadState;
import com.drarivik.ShouJiKongService.selfupgrade.model.FileDownloadHandler;
import com.drarivik.ShouJiKongService.selfupgrade.util.Logger;
import com.drarivik.ShouJiKongService.selfupgrade.util.NetworkUtils;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.CRC32;

/**
 * @ClassName: SelfUpgradeManager
 * @Description: 这里作为自升级模块功能的入口，实现业务请通过这里进行操作 
 *
 */
public class SelfUpgradeManager
{	
    /**
     * Written by checkVersion and the check thread, read by startDownload, downloadListener and
     * getVersionData.
     */
    static DownloadInfo versionData = null;
    private static boolean initialized = false;

	Context context = null;
	//检查版本的重试次数
	int retryCount = 0;	
	//模块当前的状态：检查版本，下载，升级等。
	private int state = 0;
	//事件监听
	private UpgradeEventListener listener = null;
	//下载文件器
	private FileDownloadHandler downloader = null;
	//下载进度回调
	private DownloadCallback downloadCallback = null;
	//Bug升级的关键字
	private String []keywords = new String[] {"bug", "崩溃", "改版", "修复"};
	
	public SelfUpgradeManager(Context context,UpgradeEventListener listener,DownloadCallback callback)
	{
		this.context = context;
		this.listener = listener;
		this.downloadCallback = callback;
	}

	/**
	 * @Title: checkVersion
	 * @Description: 检查版本的方法，里面会异步到服务器获取新版本并通知上游。 
	 * 返回值：
	 * 		始终为 true
	 * @return : boolean
	 **/
	public boolean checkVersion()
	{
		// Cleared before the thread starts, so the thread gets three fresh attempts and stale data
		// cannot be downloaded while the check runs.
		retryCount = 0;
		versionData = null;

		// Under force upgrade the listener gets no state 1 event, but the check still runs.
		if(!UpgradeManager.isForceUpgrade())
		{
			setState(1, null);
		}
		(new CheckVersionThread(this)).start();
		// The real result arrives later through the listener, never through this return value.
		return true;
	}
	
	/**
	 * @Title: startToDownLoad
	 * @Description: 开始下载 
	 **/
	public boolean startDownload()
	{
		Logger.info("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad");
		// Local copy, so the later checks and the download all work on one snapshot even if the
		// check thread replaces the static field.
		DownloadInfo versionData = SelfUpgradeManager.versionData;
		if (versionData == null) {
			Logger.error("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Missing VersionData!!!");
			return false;
		}

		if (!isSdcardMounted()) {
			Logger.error("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Failed to found sdcard!!!");
			return false;
		}
		
		//check if apk exist?
		String apkPath = getValidApkPath(context, versionData);
		// A local APK matching the server's version code and CRC skips the download. Its path is
		// saved and state 6 is reported, but false is returned because no download started.
		if (apkPath != null) {
			Logger.info("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Apk Exists");
			UpgradePrefs.setApkPath(apkPath);
			setState(6, versionData);
			return false;
		}

		if (!NetworkUtils.isNetworkAvailable(context)) {
			Logger.error("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Network does not available");
			return false;
		}

		// State 4 is not among the states setState resets, so a second call while a download runs
		// returns true without starting another.
		if (state == 4) {
			Logger.error("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad => download has begin");
			return true;
		}

		Logger.error("SelfUpgrade", "[SelfUpgradeManager] startToDownLoad => STATE_DOWNLOAD_BEGIN");
		// cancelDownload then drops any earlier downloader before a new one is built, so only one
		// handler feeds downloadListener.
		setState(4, null);
		cancelDownload();

		String savePath = getApkPath(context);

		downloader = new FileDownloadHandler(context);
		if (downloadCallback != null) {				
			downloader.setProgressListener(downloadCallback);
		}
		downloader.setStateListener(downloadListener);
		downloader.startDownload(savePath, versionData,false);
		return true;
	}
	
	/**
	 * @Title: cancelDownload
	 * @Description: 取消下载 
	 **/
	public void cancelDownload()
	{
		// Exceptions from cancel are swallowed; downloader is cleared only when cancel returns
		// normally.
		try {
			if(downloader != null)
			{
				downloader.cancel();
				downloader = null;
			}
		}catch(Exception ex){			
		}
	}
	/**
	 * Maps download states: DOWNED→6, LOADING→4, EXCEPTION→16, and NONE→7 only when coming from
	 * LOADING. Other transitions are ignored, as is every event while versionData is null.
	 */
	private DownloadStateListener downloadListener = new DownloadStateListener(){
		@Override
		public void onStateChanged(DownloadState oldState, DownloadState newState)
		{
			DownloadInfo upgradeData = SelfUpgradeManager.versionData;
			if (upgradeData == null) {
				return;
			}
			if (newState == DownloadState.DOWNED) {
				Logger.info("SelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => DOWNED");
				setState(6, upgradeData);
			}else if (newState == DownloadState.NONE) {
				if (oldState == DownloadState.LOADING) {
					Logger.info("SelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => FAIL");
					setState(7, upgradeData);
				}
			}else if (newState == DownloadState.LOADING) {
				Logger.info("SelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => BEGIN");
				setState(4, upgradeData);
			}else if (newState == DownloadState.EXCEPTION) {
				Logger.info("SelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => EXCEPTION");
				setState(16, upgradeData);
			}
		}
	};	
	
	boolean isBugFixUpdate(DownloadInfo versionData) {
		// Only force upgrades can count as bug-fix updates.
		if (!UpgradeManager.isForceUpgrade()) {
			return false;
		}
	
		String status = versionData.getBoxPopText();
		if (TextUtils.isEmpty(status)) {
			return false;
		}
			
		// Case-sensitive substring match: popup text "修复了闪退" contains "修复" and returns true, while
		// "BUG" matches no keyword.
		int len = keywords.length;
		for (int i = 0; i < len; ++i) {
			if (status.contains(keywords[i])) {
				return true;
			}
		}		
		return false;
	}
	
	/**
	 * @Title: getVersionData
	 * @Description: 获取最新的版本数据 
	 * @return : DownloadInfo
	 **/
	public static DownloadInfo getVersionData() 
	{
		return versionData;
	}
	/**
	 * @Title: notifyListener
	 * @Description: 通知监听类 
	 * @param: @param status 				当前通知的状态
	 * @param: @param downloadInfo		当前的服务器数据
	 **/
	public synchronized void notifyListener(int status,DownloadInfo downloadInfo) 
	{
		if (listener!=null) {
			listener.onUpgradeEvent(status, downloadInfo);
		}
	}
	
	/**
	 * @Title: setState
	 * @Description: 设置当前状态并通知监听者。
	 * @param: @param newState
	 * @param: @param downloadInfo
	 **/
	final void setState(int newState,DownloadInfo downloadInfo) 
	{
		// The listener sees the exact new state before the reset below.
		state = newState;
		notifyListener(newState,downloadInfo); 
		
		//通知后将这些状态重置为初始状态
		if (state == 2		|| 
			state == 3	||
			state == 5	||
			state == 6	||
			state == 7    ||
			state == 8  ||
			state == 9 || 
			state == 16) 
		{
			state = 0;
		}
	}
	
	
	/**
	 * @Title: getValidApkPath
	 * @Description: 判断已下载的apk是否与服务器的一样，一样则返回其路径
	 * @param: @param context
	 * @return: String
	 **/
	private static String getValidApkPath(Context context,DownloadInfo downloadInfo)
	{
		if (downloadInfo == null) {
			return null;
		}
		String path = getApkPath(context);
		Logger.info("SelfUpgrade", "SelfUpgradeManager->isNewHasIn:::local apk path="+path);
		if (path == null) {
			return null;
		}
		File file = new File(path);
		if (!file.exists()) {
			Logger.error("SelfUpgrade", "SelfUpgradeManager->isNewHasIn:::apk doest not exists => "+path);
			return null;
		}
		
		// do-while(false) lets each failed check break out to the shared return null.
		do {
			PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
			if (info == null) {
				Logger.error("SelfUpgrade", "SelfUpgradeManager->isNewHasIn:::Failed to get package info => "+path);
				break;
			}
			
			// The version code is checked before the CRC, so an archive with the wrong version is
			// never read in full.
			if(downloadInfo.getVersionCode() != info.versionCode){
				Logger.error("SelfUpgrade", "SelfUpgradeManager->isNewHasIn:::versionCode does not matched"+
					", server="+downloadInfo.getVersionCode()+
					", file="+info.versionCode);
				break;
			}
			
			FileInputStream fis = null;
			CRC32 crc32 = new CRC32();
			try {
				fis = new FileInputStream(file);
				
				byte[] buffer = new byte[10240];
				int len;
				// Reads in 10240-byte chunks until read returns 0 or -1, feeding each chunk to the
				// CRC.
				while(true) {
					len = fis.read(buffer);
					if (len > 0) {
						crc32.update(buffer, 0, len);
					}else{
						break;
					}					
				}
				
				long result = crc32.getValue();
				crc32.reset();
				
				// toHexString gives lowercase hex without leading zeros, e.g. 0x1A2B3C4D becomes
				// "1a2b3c4d"; the comparison ignores case, and a null server CRC never matches.
				String fileCrc = Long.toHexString(result);
				if (!fileCrc.equalsIgnoreCase(downloadInfo.getCrc()))
				{
					Logger.error("SelfUpgrade","SelfUpgradeManager->isNewHasIn:::Invalid CRC!!! server.crc="+downloadInfo.getCrc()+", file.crc="+fileCrc);
					break;
				}
				return path;
			}catch(Exception ex){
				Logger.error("SelfUpgrade", "SelfUpgradeManager->isNewHasIn:::Error="+ex.getMessage());
			}finally{
				if (fis != null) {
					try {
						fis.close();
					}catch(Exception ex){						
					}
				}
			}
		} while(false);
		return null;
	}

	/**
	 * @Title: isSdcardMounted
	 * @Description: 判断SDCard是否可用
	 * @return: boolean						true:sdcard可用；false：sdcard不可用
	 **/
	private static boolean isSdcardMounted() {
		String sdcard = Environment.getExternalStorageState();
		return sdcard!=null && sdcard.equals(Environment.MEDIA_MOUNTED);
	}

	private static String getApkPath(Context context) {
		// mkdirs runs on every call so the external directory exists before a download. If it
		// still does not exist, a path under internal storage is returned instead.
		String sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ShoujiKong/Downloadapk";
		File directory = new File(sdcardPath);
		directory.mkdirs();
		if (!directory.exists()) {
			return context.getFilesDir().getAbsolutePath()+"/ShoujiKong/Downloadapk/shoujikongservice.apk";
		}
		sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/ShoujiKong/Downloadapk/shoujikongservice.apk";
		return sdcardPath;
	}

	/**
	 * Returns 0 on any exception, a null connection or a non-200 response; a 200 with an unknown
	 * length gives -1 from getContentLength. Connect and read waits are each capped at 15 seconds.
	 */
	static int fetchContentLength(String path) 
	{
		int size = 0;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(path);
			conn = ConnectionOpener.open(url);
			if (conn != null) {
				conn.setConnectTimeout(15 * 1000);
				conn.setReadTimeout(15 * 1000);
				if (conn.getResponseCode() == 200) {
					size = conn.getContentLength();
				}
			}
		}catch(Exception ex){
		}finally{
			if (conn != null) {
				try {
					conn.disconnect();
				}catch(Exception ex){					
				}
			}
		}
		return size;
	}
	
	public static void setNewVersionFlag(boolean hasNew) 
	{
		// Writes only when the value changes, sparing a synchronous commit when the flag already
		// matches.
		if (UpgradePrefs.hasNewVersion() != hasNew) {
			UpgradePrefs.setHasNewVersion(hasNew);
		}
	}
	public static boolean hasNewVersion() 
	{
		return UpgradePrefs.hasNewVersion();
	}
	
	
}
