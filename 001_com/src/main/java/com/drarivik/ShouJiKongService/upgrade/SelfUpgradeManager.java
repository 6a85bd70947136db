/*
 * Runs the app's own upgrade. sendVersionCheck sends a version request through AppManager.
 * onResult takes the CheckVersion reply and retries failures through a delayed main-looper
 * handler. startToDownLoad either reuses a verified APK already on external storage or starts an
 * AppUpgradeManager download, and onDownloadStateChange maps that download's states back to
 * events. Every stage goes through notifyStateChange, which records mCurState and forwards the
 * state and version data to the single SelfUpgradeEventListener. startToDownLoad needs the
 * mCurVersionData that a successful check sets, so a check must finish first.
 */
package com.drarivik.ShouJiKongService.upgrade;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.drarivik.ShouJiKongService.KApplication;
import com.drarivik.ShouJiKongService.prefs.AppPreferences;
import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager.DownLoadStatue;
import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager.DownloadProgressListener;
import com.drarivik.ShouJiKongService.upgrade.AppUpgradeManager.DownloadStateListener;
import com.drarivik.common.broadcast.ConnectionChangedReceiver;
import com.drarivik.common.kinfoc.DeviceInfo2;
import com.drarivik.common.net.Response;
import com.drarivik.common.net.Response.ResponseCode;
import com.drarivik.common.utils.NetworkUtils;
import com.drarivik.common.utils.PackageUtils;
import com.drarivik.common.utils.StringUtils;
import com.drarivik.common.utils.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public class SelfUpgradeManager implements DownloadStateListener,HttpDataListener{

	/**
	 * Receives upgrade events: state is one of the STATE_ constants below, and newVerInfo is the
	 * current version data. newVerInfo is null at check start and after repeated check failure.
	 * getType returns one of the TYPE_ constants.
	 */
	public interface SelfUpgradeEventListener {

		public static final int TYPE_HOMEVIEW = 1;
		public static final int TYPE_SETTINGVIEW = 2;
		public static final int TYPE_ALARM = 3;
		
		public static final int STATE_IDLE = 0;
		public static final int STATE_CHECKVER_BEGIN = 1;
		public static final int STATE_CHECKVER_END = 2;
		public static final int STATE_CHECKVER_FAIL = 3;
		public static final int STATE_DOWNLOAD_BEGIN = 4;
		public static final int STATE_APKFILE_HASIN = 5;
		public static final int STATE_DOWNLOAD_END = 6;
		public static final int STATE_DOWWNLOAD_FAIL = 7;
		public static final int STATE_NONET = 8;
		public static final int STATE_NO_SDCARD = 9;
		
		public void onSelfUpgradeEvent(int state,CheckVersion newVerInfo);
		
		public int getType();
	}

	private SelfUpgradeEventListener mUpgradeListener = null;
	private DownloadProgressListener mDownloadListener = null;
	/**
	 * Holds the last state passed to notifyStateChange. Terminal states are reset to STATE_IDLE at
	 * once, so this stays non-idle only for STATE_CHECKVER_BEGIN or STATE_DOWNLOAD_BEGIN.
	 */
	private int mCurState = 0;
	
	/**
	 * Message id of the request in flight, set by sendVersionCheck. onResult ignores responses
	 * carrying any other id.
	 */
	int mCurActionId = -1;
	private CheckVersion mCurVersionData = null;
	/**
	 * Counts failed check responses since the last sendVersionCheck; onResult stops retrying when
	 * it reaches three.
	 */
	private int mRetryCount = 0;
	private Context mContext = null;
	
	public static final int GET_M_SHOUJIKONG_CHECK_VERSION = 8;
	
	public SelfUpgradeManager(Context context,SelfUpgradeEventListener checkVersionListener,DownloadProgressListener downloadListener)
	{
		mContext = context;
		mUpgradeListener = checkVersionListener;
		mDownloadListener = downloadListener;
	}
	
	/**
	 * Synchronized so listener callbacks arriving from different threads never run at the same
	 * time on this manager. With a null listener it does nothing.
	 */
	public synchronized void notifyUpgradeEvent(int state,CheckVersion ver)
	{ 
		if(mUpgradeListener != null){
			mUpgradeListener.onSelfUpgradeEvent(state, ver);
		}
	}
	
	/**
	 * Starts a fresh check: it resets the retry count and earlier version data, builds the request
	 * parameters, and removes any queued resend before sending. It always returns true; the
	 * outcome arrives later through onResult.
	 */
	public boolean sendVersionCheck() {
		Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] sendVersionCheck");

		notifyStateChange(SelfUpgradeEventListener.STATE_CHECKVER_BEGIN, null);
		mRetryCount = 0;
		mCurVersionData = null;
		mCurActionId = GET_M_SHOUJIKONG_CHECK_VERSION;
				
		/* build http send-data */
		initSendData();

		/* send request to server */
		mDelayedHandler.removeMessages(0);
		// The same category 0 and id pair is used for clear, send and the delayed resend.
		AppManager.getInstance().clear(0, mCurActionId);
		AppManager.getInstance().send(0, mCurActionId, mSendData, this);
		return true;
	}
	
	/* resends the pending version check request */
	private Handler mDelayedHandler = new Handler(KApplication.getInstance().getMainLooper()) {
		public void handleMessage(Message msg) {
			AppManager.getInstance().send(0, mCurActionId, mSendData, SelfUpgradeManager.this);
		}
	};
	
	@Override
	public void onResult(int category, int msgId, Response response) {
		if (msgId == mCurActionId) {
			Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] onResult => response=" + (response != null ? response.getContent() : null));

			if (response != null && ResponseCode.Succeed == response.getCode() && (response.getData() != null)) {
				mCurVersionData = (CheckVersion) response.getData();
				// A URL shorter than five characters counts as missing. Otherwise the APK size is
				// fetched from the network and stored on the version data before listeners get
				// STATE_CHECKVER_END.
				if (mCurVersionData.getDowloadurl() != null && mCurVersionData.getDowloadurl().length() >= 5) {
					Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] onResult => downloadUrl=" + mCurVersionData.getDowloadurl());
					/* get apk-file's size */
					int apkFileSize = AppUpgradeManager.getFileSizeFromNet(mCurVersionData.getDowloadurl());
					mCurVersionData.setAPKSize(apkFileSize);
					Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] onResult => APKSize=" + apkFileSize);
					notifyStateChange(SelfUpgradeEventListener.STATE_CHECKVER_END, mCurVersionData);
				} else {
					/* Invalid download-Url */
					Logger.error("KSelfUpgrade", "[SelfUpgradeManager] onResult => Empty downloadUrl");
					notifyStateChange(SelfUpgradeEventListener.STATE_CHECKVER_FAIL, mCurVersionData);
				}
			} else {
				// A failed or empty response counts as one attempt. At counts 1 and 2 a resend is
				// scheduled after 3000 ms; at count 3 STATE_CHECKVER_FAIL is reported with null
				// data and retrying stops. That allows at most three requests per
				// sendVersionCheck.
				mRetryCount++;
				if (mRetryCount == 3) {
					Logger.error("KSelfUpgrade", "[SelfUpgradeManager] onResult => try to check version data more than 3 times...");
					notifyStateChange(SelfUpgradeEventListener.STATE_CHECKVER_FAIL, null);
				} else {
					//send request again
					AppManager.getInstance().clear(0, mCurActionId);
					mDelayedHandler.sendEmptyMessageDelayed(0, 3000L);
				}
			}
		}
	}

	@Override
	public void onStateChange(int category, int msgId, int stateCode, long current, long total) {
		
	}
	
	/**
	 * Returns true only when a download starts or one is already running. It returns false with no
	 * event when there is no version data, no mounted external storage or no network. It also
	 * returns false when a matching APK is already saved, though it then stores that path in
	 * AppPreferences and reports STATE_DOWNLOAD_END.
	 */
	public boolean startToDownLoad()
	{
		boolean ret = false;
		if (mCurVersionData != null) {
			/* Whether the sd card is available */
			String sdcardState = Environment.getExternalStorageState();
			boolean bExists = (sdcardState != null && sdcardState.equals(Environment.MEDIA_MOUNTED));
			if (!bExists) {
				Logger.error("KSelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Failed to found sdcard!!!");
				return ret;
			}
			
			/* Get the AppUpgradeManager for this version */
			mAppUpgradeManager = AppUpgradeManager.getInstance(mCurVersionData);
			String localSavedApkFile = isNewApkHasIn(mContext, mCurVersionData);
			if(localSavedApkFile != null){
				Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Apk Exists");
				AppPreferences.setSelfUpgradeApk(localSavedApkFile);
				notifyStateChange(SelfUpgradeEventListener.STATE_DOWNLOAD_END, mCurVersionData);
			}else{
				if (!NetworkUtils.isNetworkAvailable(mContext)) {
					/* Network does not available */
					Logger.error("KSelfUpgrade", "[SelfUpgradeManager] startToDownLoad => Network does not available");
				}else{
					// mCurState stays STATE_DOWNLOAD_BEGIN while a download runs, so a second call
					// does not start another one.
					if(mCurState == SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN){
						Logger.error("KSelfUpgrade", "[SelfUpgradeManager] startToDownLoad => download has begin");
						ret = true;
					}else{
						/* then, we begin download it.... */
						mAppUpgradeManager.setDownStateListener(this);
						mAppUpgradeManager.setDownloadProgressListener(mDownloadListener);
						ConnectionChangedReceiver.addListener(mAppUpgradeManager);
						
						mAppUpgradeManager.startDownload(true);
						
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	/**
	 * Stops the download of the manager last obtained by startToDownLoad and swallows any
	 * exception. Before any start it does nothing.
	 */
	public void  stopToDownload()
	{
		try{
			if(mAppUpgradeManager != null){
				mAppUpgradeManager.stopDownload();
			}
		}catch(Exception e){}
		
	}
	
	private AppUpgradeManager mAppUpgradeManager = null;
	
	/**
	 * Maps DOWNED to STATE_DOWNLOAD_END and LOADING to STATE_DOWNLOAD_BEGIN. NONE maps to
	 * STATE_DOWWNLOAD_FAIL only when the old state was LOADING; other transitions send nothing.
	 */
	@Override
	public void onDownloadStateChange(DownLoadStatue oldState, DownLoadStatue newState) {
		if(newState == DownLoadStatue.DOWNED){
			Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => DOWNED");
			notifyStateChange(SelfUpgradeEventListener.STATE_DOWNLOAD_END,mCurVersionData);
		}else if(newState == DownLoadStatue.NONE){
			if(oldState == DownLoadStatue.LOADING){
				Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => FAIL");
				notifyStateChange(SelfUpgradeEventListener.STATE_DOWWNLOAD_FAIL,mCurVersionData);
			}
		}else if(newState == DownLoadStatue.LOADING){
			Logger.debug("KSelfUpgrade", "[SelfUpgradeManager] onDownloadStateChange => BEGIN");
			notifyStateChange(SelfUpgradeEventListener.STATE_DOWNLOAD_BEGIN,mCurVersionData);
		}
	}
	
	/**
	 * Records the state, notifies the listener, then returns terminal states to STATE_IDLE, so
	 * only a check or download still in progress leaves a non-idle state behind.
	 */
	private void notifyStateChange(int state,CheckVersion ver)
	{
		mCurState = state;
		notifyUpgradeEvent(state,ver);
		if(mCurState == SelfUpgradeEventListener.STATE_CHECKVER_END
				|| mCurState == SelfUpgradeEventListener.STATE_CHECKVER_FAIL
				|| mCurState == SelfUpgradeEventListener.STATE_DOWNLOAD_END
				|| mCurState == SelfUpgradeEventListener.STATE_APKFILE_HASIN
				|| mCurState == SelfUpgradeEventListener.STATE_DOWWNLOAD_FAIL
				|| mCurState == SelfUpgradeEventListener.STATE_NONET
				|| mCurState == SelfUpgradeEventListener.STATE_NO_SDCARD)
			
		{
			mCurState = SelfUpgradeEventListener.STATE_IDLE;
		}
	}
	
	/**
	 *  Check the apk file is exists
	 */
	public static String isNewApkHasIn(Context context,CheckVersion checkVerObject)
	{
		// Returns the saved path only when the file exists, parses as a package, and matches the
		// server version code, the installed signatures and the CRC; otherwise it returns null.
		// The do-while(false) lets each failed check break straight to the return.
		String ret = null;
		
		do{
			
			if(checkVerObject == null){
				break;
			}
			
			String savepath=AppUpgradeManager.getApkFilePath();
			Logger.debug("KSelfUpgrade", "[isNewApkHasIn] local apk path=" + savepath);
			
			if(savepath != null){
				
				File f = new File(savepath);
				
				if(!f.exists()){
					Logger.error("KSelfUpgrade", "[isNewApkHasIn] apk doest not exists => " + savepath);
					break;
				}else{
					
					PackageManager pManager = context.getPackageManager();
					// Parsed with GET_SIGNATURES so the archive's signing certificates are
					// available for the comparison below. A null result means the file could not
					// be read as a package.
					PackageInfo fileInfo = pManager.getPackageArchiveInfo(savepath, PackageManager.GET_SIGNATURES);
					
					if(fileInfo == null){
						Logger.error("KSelfUpgrade", "[isNewApkHasIn] Failed to get package info => " + savepath);
						break;
					}else{
						if(checkVerObject.getVersionCode() != fileInfo.versionCode){
							Logger.error("KSelfUpgrade", "[isNewApkHasIn] versionCode does not matched, server="+checkVerObject.getVersionCode()+", file="+fileInfo.versionCode);
							break;
						}
						
						/* check the apk is signed with the same certificates as the installed app */
						if(!hasInstalledAppSignatures(context, fileInfo)){
							Logger.error("KSelfUpgrade", "[isNewApkHasIn] signatures do not match the installed app => " + savepath);
							break;
						}
						
						/* check crc */
					    CRC32 check = new CRC32();  
					    FileInputStream fs = null;
					    
					    try{
					    	
					    	fs = new FileInputStream(f);
					    	int len = 0;  
					    	byte[] buffer = new byte[10240];
					    	long value = 0;
					    	// Reads in 10240-byte chunks; read returns -1 at end of file, which
					    	// ends the loop.
					    	while((len = fs.read(buffer))>0){  
					    		check.update(buffer, 0, len); 
					    	}
					    	value = check.getValue();
					    	
						    check.reset();
						    
						    /* compare crc with server crc */
						    if(Long.toHexString(value).equalsIgnoreCase(checkVerObject.getCrc())){
						    	ret = savepath;
						    }else{
						    	Logger.error("KSelfUpgrade", "[isNewApkHasIn] Invalid CRC!!! server.crc="+checkVerObject.getCrc()+", file.crc="+Long.toHexString(value));
						    }
					    	
					    }catch(Exception e){
							Logger.error("KSelfUpgrade", "[isNewApkHasIn] Error="+e.getMessage());
						}finally{
							if(fs != null){
								try{
									fs.close();
								}catch(Exception e){};
							}
						}
					    
					}
				}
			}
		}while(false);
		
		
		return ret;
	}

	/**
	 * Compares the archive's and the installed app's certificates as sets, so order and duplicates
	 * do not matter. An empty or missing list on either side, or the app not being found, gives
	 * false.
	 */
	private static boolean hasInstalledAppSignatures(Context context, PackageInfo archiveInfo) {
		if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed == null || installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			Set<Signature> installedSet = new HashSet<Signature>(Arrays.asList(installed.signatures));
			Set<Signature> archiveSet = new HashSet<Signature>(Arrays.asList(archiveInfo.signatures));
			return installedSet.equals(archiveSet);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/* Http Request Send Data */
	HashMap<String, Object> mSendData = null;
	
	/**
	 * Builds the parameter map once and reuses it on later calls; only reqType is written every
	 * time. Any key whose value is unavailable is left out.
	 */
	private Map<String, Object> initSendData() {

		if (mSendData == null) {
			mSendData = new HashMap<String, Object>();

			/* Application Code */
			mSendData.put("appCode", 15);			

			/* Application Version */
			PackageInfo pi = PackageUtils.getPackageInfo4(mContext);
			if (pi != null) {
				/* App Version Code */
				int localVersionCode = pi.versionCode;
				mSendData.put("vCode", localVersionCode);
				
				/* Build Version Type: 1 for beta, 0 for release */
				int vType = 0;
				// vType is 1 when versionName ends in "beta" ignoring case: "2.3.1Beta" gives 1,
				// and "1.0", shorter than four characters, gives 0. No vType is sent when
				// versionName is null.
				if(pi.versionName != null){
					int verLen = pi.versionName.length();
					if(verLen >= 4){
						String lastTag = pi.versionName.substring(verLen-4);
						if(lastTag.equalsIgnoreCase("beta")){
							vType = 1;
						}
					}
					
					mSendData.put("vType", vType);
				}
			}

			/* account-id */
			String deviceId = StringUtils.md5(DeviceInfo2.getDeviceId2(this.mContext));
			// The device id is sent as the StringUtils.md5 result, and it is left out when that
			// result is null.
			if (deviceId != null) {
				mSendData.put("id", deviceId);
			}

			/* cn */
			String cn = DeviceInfo2.getCn();
			if (cn != null) {
				mSendData.put("cCode", cn);
			}
		}

		/* Request Type */
		mSendData.put("reqType", 0);

		return mSendData;
	}
}
