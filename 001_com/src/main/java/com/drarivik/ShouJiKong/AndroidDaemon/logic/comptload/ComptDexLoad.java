/*
 * Keeps two downloadable code components, dbcompt and appupgrade, current and swaps in a newer one
 * once it passes a version check. A repeating alarm broadcast and network-change notices of type 3
 * both call downloadCompt. That method runs at most once per ALARM_PERIOD and asks the server
 * about dbcompt and then appupgrade, strictly one after the other. Each answer gives a URL that
 * JarManager fetches into a _tmp.dex file, and onResult passes it to checkJar, which either
 * renames it over the live dex or deletes it. The isLoading flag, shared by these callbacks,
 * blocks a new round until the appupgrade step ends.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.NetworkUtils;
import com.drarivik.ShouJiKong.AndroidDaemon.DaemonApplication;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.ConnectionChangedReceiver;
import com.drarivik.ShouJiKong.AndroidDaemon.boardcast.NetworkChangeListener;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;
import com.drarivik.ShouJiKong.AndroidDaemon.db.dbms.DbInvokeManager;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.DownloadCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response;
import com.drarivik.ShouJiKong.AndroidDaemon.framework.net.Response.ResponseCode;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.download.AppUpgradeManager2;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.JarCallback;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.JarManager;
import com.drarivik.ShouJiKong.AndroidDaemon.logic.manager.JarUpdateRequest;
import com.drarivik.base.report.ComptUpdateReporter;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

//下载加载jar包的管理类
public final class ComptDexLoad implements NetworkChangeListener,JarCallback {
	/**
	 * Base file names: a download lands in the _tmp name and becomes the plain name only after
	 * checkJar accepts it.
	 */
	public static final String DBCOMPT_NAME="dbcompt";
	public static final String APPUPGRADE_NAME="appupgrade";
	public static final String DBCOMPT_NAME_TMP="dbcompt_tmp";
	public static final String APPUPGRADE_NAME_TMP="appupgrade_tmp";



	private static ComptDexLoad comptDexLoad=null;
	private BroadcastReceiver mReceiver;
	/**
	 * Read once when the singleton is built; if it is null then, the constructor registers no
	 * listener or receiver and sets no alarm.
	 */
	private Context mContext = DaemonApplication.mContext;
	public static final String COMPT_LOAD_ACTION = "android.net.jinshan.compt_load_action";
	/**
	 * 7,200,000 ms is two hours, used both as the alarm interval and as the minimum gap between
	 * download rounds.
	 */
	public static final long ALARM_PERIOD=7200000L;
	private  ComptDexLoad(){
		if(mContext!=null){
			ConnectionChangedReceiver.registerNetworkListener(this);
			registComptLoadAction();
			initAlarm();
		}
	}

	/**
	 * Synchronized so that concurrent first calls create one instance and register the receiver
	 * and alarm only once.
	 */
	public static synchronized ComptDexLoad getInstance(){
		if(comptDexLoad==null){
			comptDexLoad=new ComptDexLoad();
		}
		return comptDexLoad;
	}

     private void registComptLoadAction(){
    	 try{
    		 // The receiver is created once; it starts a round only for its own action and only
    		 // while the network state is 3.
    		 if (mReceiver == null){
    			 mReceiver = new BroadcastReceiver() {
    				 public void onReceive(Context context, Intent intent) {
    					 if (COMPT_LOAD_ACTION.equals(intent.getAction())&&ConnectionChangedReceiver.getNetworkState(context)==3) {
    						 downloadCompt();
    					 }
    				 }
    			 };
    			 IntentFilter filter = new IntentFilter();
    			 filter.addAction(COMPT_LOAD_ACTION);
    			 if(mContext!=null){
    				 mContext.registerReceiver(mReceiver, filter);
    			 }
    		 }
    	 }catch(Exception e){
    	 }
     }

     private void unRegistComptLoadAction(){
    	 try{
    		 if(mReceiver!=null&&mContext!=null){
    			 mContext.unregisterReceiver(mReceiver);
    		 }
    	 }catch(Exception e){
    	 }
     }
	
	/**
	 * Undoes the listener and receiver registration made by the constructor.
	 */
	protected void finalize(){
		ConnectionChangedReceiver.unregisterNetworkListener(this);
		unRegistComptLoadAction();
	}

    private void initAlarm(){
        Intent i = new Intent();
        i.setAction(COMPT_LOAD_ACTION);
        try
        {
            // The same action and request code 0 produce a matching PendingIntent, so setRepeating
            // replaces any earlier alarm instead of adding one; calling this again moves the first
            // firing to now plus two hours.
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, i, PendingIntent.FLAG_IMMUTABLE);
            final AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + ALARM_PERIOD, ALARM_PERIOD, sender);
        }
        catch (RuntimeException err)
        {

        }
    }
	
    /**
     * Downloaded and bundled dex files live under files/ShoujiKong/dex, and optimizer output goes
     * in its out subdirectory.
     */
    public static String getDexPath(Context context){
    	return context.getFilesDir() + "/ShoujiKong/dex";
    }
    public static String getDexOptPath(Context context){
    	return context.getFilesDir() + "/ShoujiKong/dex/out";
    }
    public static String getContextPath(Context context){
    	return context.getFilesDir().toString();
    }
    

    
	/**
	 * Each URL is non-null only while its fetch is pending and is matched against the url in
	 * onResult; isLoading is true from the start of a round until the appupgrade step finishes.
	 */
	String dbComptURL=null;
	String appupgradeComptURL=null;
   boolean isLoading=false;
	
    
	@Override
	public void onResult(String url, Response response) {
		if(dbComptURL != null && dbComptURL.equals(url)){
			if (ResponseCode.Succeed == response.getCode() && response.getData() != null) {
				boolean isOK = (Boolean) response.getData();
				if(isOK){
					checkJar(DBCOMPT_NAME,"com.drarivik.ShouJiKong.AndroidDaemon.complements.db.DBCompt");
				}
			}
			dbComptURL=null;
			// The appupgrade step follows whether or not the dbcompt download succeeded.
			downloadAppupgradeCompt();
		}else if(appupgradeComptURL != null && appupgradeComptURL.equals(url)){
			isLoading=false;
			if (ResponseCode.Succeed == response.getCode() && response.getData() != null) {
				boolean isOK = (Boolean) response.getData();
				if(isOK){
					checkJar(APPUPGRADE_NAME,"com.drarivik.ShouJiKong.AndroidDaemon.complements.appupgrade.AppUpgradeCompt");
				}
			}
			appupgradeComptURL=null;
		}else{
			// A result for an unknown URL ends the round.
			isLoading=false;
		}

	}

	@Override
	public void onStateChange(int state, String url, long current, long total) {
		
	}

	public void downloadCompt(){
		if(mContext!=null&&!isLoading&&NetworkUtils.isNetworkAvailable(mContext)){
			long now = System.currentTimeMillis();
			long lastUpdateTime = AppSettings.getLong("compt_update_time");
			// Example: a last round one hour ago gives 3,600,000 < 7,200,000, so nothing runs;
			// after two hours the time is stored and a round starts.
			if ((now - lastUpdateTime) >= ALARM_PERIOD)
			{
				AppSettings.setLong("compt_update_time", now);
				isLoading=true;
				downloadDBCompt();
				initAlarm();
			}
		}
	}
	
	private void downloadDBCompt(){
		// Stale temp files from a previous round are removed before the new request.
		final File dbTmpFile = new File(getDexPath(mContext), DBCOMPT_NAME_TMP + ".dex");
		File tmpOutFile = new File(getDexOptPath(mContext), DBCOMPT_NAME_TMP + ".tmp");
		if (dbTmpFile.exists())
			dbTmpFile.delete();
		if (tmpOutFile.exists())
			tmpOutFile.delete();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("fName", DBCOMPT_NAME);
        // The request sends the installed component version (cCode) and the app version code
        // (iCode).
        param.put("cCode", DbInvokeManager.getInstance().getDbVersion());
        param.put("iCode", getVersionCode(mContext));
        new JarUpdateRequest().send2( new DownloadCallback()
        {
            @Override
            public void onStateChange(int resultCode, int state, long current, long total)
            {

            }

            @Override
            public void onResult(int resultCode, Response response)
            {
                if (ResponseCode.Succeed == response.getCode() && response.getData() != null){
                	dbComptURL = (String) response.getData();
                	// A missing or empty URL skips the download and moves on to appupgrade.
                	if(!TextUtils.isEmpty(dbComptURL)){
                		JarManager.getInstance().fetchJar(ComptDexLoad.this, dbComptURL, dbTmpFile);
                	}else{
                		downloadAppupgradeCompt();
                	}
                }else{
                	downloadAppupgradeCompt();
                }
            }
        }, false, 0, param);
		
	}
	
	final void downloadAppupgradeCompt(){
		final File appupgradeTmpFile = new File(getDexPath(mContext), APPUPGRADE_NAME_TMP + ".dex");
		File tmpOutFile = new File(getDexOptPath(mContext), APPUPGRADE_NAME_TMP + ".tmp");
		if (appupgradeTmpFile.exists())
			appupgradeTmpFile.delete();
		if (tmpOutFile.exists())
			tmpOutFile.delete();
        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("fName", APPUPGRADE_NAME);
        param.put("cCode", AppUpgradeManager2.getInstance().getVersion());
        param.put("iCode", getVersionCode(mContext));
        new JarUpdateRequest().send2( new DownloadCallback()
        {
            @Override
            public void onStateChange(int resultCode, int state, long current, long total)
            {

            }

            @Override
            public void onResult(int resultCode, Response response)
            {
                if (ResponseCode.Succeed == response.getCode() && response.getData() != null)
                {
                	appupgradeComptURL = (String) response.getData();
                	if(!TextUtils.isEmpty(appupgradeComptURL )){
                		JarManager.getInstance().fetchJar(ComptDexLoad.this, appupgradeComptURL, appupgradeTmpFile);
                	}else{
                		// No appupgrade download, so the round ends here.
                		isLoading=false;
                	}
                }else{
                	isLoading=false;
                }
            }
        }, false, 0, param);
		
	}
	
    /**
     * 获取APK版本信息
     */
    public static int getVersionCode(Context context)
    {
    	// Stays -1 when context is null or the lookup fails; checkJar then aborts.
    	int version = -1;
		try
		{
			if (context != null) {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				version = info.versionCode;
			}
		}
		catch (Exception err)
		{
		}

		return version;
    }
    
	/**
	 * Loads the downloaded temp dex, instantiates jarClassName through reflection and accepts it
	 * only if it is newer than the installed component and supports the current app version.
	 */
	private void checkJar(String jarName, String jarClassName){
		File dexLoadTmpFile = new File(getDexPath(mContext), jarName + "_tmp.dex");
		if(dexLoadTmpFile!=null&&dexLoadTmpFile.exists()){
			try{
				int curApkVer = getVersionCode(mContext);
				int curDexVer = -1;
				if (DBCOMPT_NAME.equals(jarName)){
					curDexVer = DbInvokeManager.getInstance().getDbVersion();
				}
				else if (APPUPGRADE_NAME.equals(jarName)){
					curDexVer = AppUpgradeManager2.getInstance().getVersion();
				}


				// An unknown version leaves the temp file in place.
				if (curDexVer < 0 || curApkVer < 0)
					return;
				
		    	String dexPath = getDexPath(mContext) + "/" + jarName + "_tmp.dex";
		    	String dexOptPath = getDexOptPath(mContext);
		    	File dexOpt = new File(dexOptPath);
		    	if(!dexOpt.exists()){
		    		dexOpt.mkdirs();
		    	}
		    	DexClassLoader classLoader = new DexClassLoader(dexPath,dexOptPath,null,ClassLoader.getSystemClassLoader());
		    	if(classLoader!=null){
		    		Class clasz = classLoader.loadClass(jarClassName);
		    		if(clasz!=null){
		    			Object objClass = clasz.newInstance();
		    			
		    			// The class needs a public no-argument constructor plus getVersion and
		    			// supportedMinCallbackVersion, both returning Integer.
		    			Method methodGetVersion = clasz.getMethod("getVersion");
		    			Method methodSupportedMinCallbackVersion = clasz.getMethod("supportedMinCallbackVersion");
		    			Integer dexVer =  (Integer) methodGetVersion.invoke(objClass);
		    			Integer minApkVer = (Integer) methodSupportedMinCallbackVersion.invoke(objClass);
		    			
		    			// Example: installed 3, downloaded 4, minimum app version 100, app 120
		    			// gives acceptance; downloaded 3 or minimum 130 deletes the temp file.
		    			if (dexVer > curDexVer && minApkVer <= curApkVer){
		    		    	File jarFile = new File(getDexPath(mContext), jarName + ".dex");
		    				if(jarFile!=null&&jarFile.exists()){
		    					jarFile.delete();

		    				}	
							File tmpFile = new File(dexOpt, jarName+"_tmp.tmp");
							if (tmpFile.exists())
								tmpFile.delete();

							tmpFile = new File(dexOpt, jarName+".tmp");
		    				if(tmpFile!=null&&tmpFile.exists()){
		    					tmpFile.delete();
		    				}

			    			// The old dex and its optimizer files are removed first so that the
			    			// rename and the next load start fresh.
			    			dexLoadTmpFile.renameTo(jarFile); //升级成功，把tmp文件名改成正式的dex文件名
			    			ComptUpdateReporter.report(jarName, curDexVer, dexVer);
							notifyJarCheckFinish(jarName);
						}else{
							dexLoadTmpFile.delete();
						}
		    		}
		    	}

		    }catch(Exception e){
		    	e.printStackTrace();
	    		dexLoadTmpFile.delete();
				return;
		    }
		}

	}

	private void notifyJarCheckFinish(String jarName)
	{
		if (DBCOMPT_NAME.equals(jarName))
		{
			// Makes the owning manager pick up the newly renamed dex.
			DbInvokeManager.getInstance().reload();
		}
		else if (APPUPGRADE_NAME.equals(jarName))
		{
			AppUpgradeManager2.getInstance().loadUpgradeComponent();
		}
	}


	@Override
	public void NetworkChangeNotify(int netType) {
		// The same network state that the alarm receiver requires.
		if(netType==3){
			downloadCompt();
		}
	}
		

}
