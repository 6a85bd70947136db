/*
 * Provides a DexClassLoader for one named component dex, preferring a copy in the app's dex
 * directory and otherwise copying the one bundled in the APK assets. The constructor first calls
 * removeJar, which deletes downloaded components after an app version change, then init, which
 * sets mDexPathFile to the dex to use. getCurDexClassLoader checks that file, reruns init if it
 * has vanished, and builds the loader; a test properties file can redirect it to a test directory.
 */
package com.drarivik.ShouJiKong.AndroidDaemon.logic.comptload;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.drarivik.ShouJiKong.AndroidDaemon.Common.CConstant;
import com.drarivik.ShouJiKong.AndroidDaemon.db.CacheStorage;
import com.drarivik.ShouJiKong.AndroidDaemon.db.AppSettings;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class JarClassLoader {

	/**
	 * Test config key and its required value; the match is exact and case-sensitive.
	 */
	private static final String TEST_JAR_CFG_IS_TEST    = "istest";
	private static final String TEST_JAR_CFG_TRUE       = "true";

	private String mDexName = "";
	/**
	 * Path of the dex to load; empty means none usable, set only by init.
	 */
	private String mDexPathFile = "";
	private static boolean isEachReplace=false;
	public JarClassLoader(Context context, String dexName) {
		mDexName = dexName;
		removeJar(context);
		init(context);
	}


	/**
	 * Example: stored 120 and current 121 stores 121 and deletes both components' dex files; a
	 * stored 0 only records the current code when it is positive.
	 */
	private void removeJar(Context context){
		final int curApkVer = ComptDexLoad.getVersionCode(context);
        int lastApkVer = AppSettings.getIntValue("cur_apk_vercode");
        if (lastApkVer == 0){
            if (curApkVer > 0)
            	AppSettings.put("cur_apk_vercode", curApkVer);
        }else if (curApkVer != lastApkVer){
        	AppSettings.put("cur_apk_vercode", curApkVer);
			// The out-directory paths use .dex names alongside the main files.
			final String dbCompt=ComptDexLoad.getDexPath(context) + "/" + ComptDexLoad.DBCOMPT_NAME + ".dex";
			final String dbCompt_unzipPath=ComptDexLoad.getDexOptPath(context) + "/"
					+ ComptDexLoad.DBCOMPT_NAME + ".dex";
			final String appUpgrd=ComptDexLoad.getDexPath(context) + "/" + ComptDexLoad.APPUPGRADE_NAME + ".dex";
			final String appUpgrd_unzipPath=ComptDexLoad.getDexOptPath(context) + "/"
					+ ComptDexLoad.APPUPGRADE_NAME + ".dex";
			File file=new File(dbCompt);
			if(file!=null&&file.exists()){
				file.delete();
			}
			File file_outPath=new File(dbCompt_unzipPath);
			if(file_outPath!=null&&file_outPath.exists()){
				file_outPath.delete();
			}
			File file_appPath=new File(appUpgrd);
			if(file_appPath!=null&&file_appPath.exists()){
				file_appPath.delete();
			}
			File file_outAppPath=new File(appUpgrd_unzipPath);
			if(file_outAppPath!=null&&file_outAppPath.exists()){
				file_outAppPath.delete();
			}
        }
	}

	private void init(Context context) {
		if (mDexName != null && mDexName.length() > 0 && context != null) {
			String dexPath = ComptDexLoad.getDexPath(context) + "/" + mDexName + ".dex";
			InputStream is = null;
			FileOutputStream os = null;
			try {
				File dex = new File(dexPath);
				if (dex != null && dex.exists()) {
					// An existing file is reused as-is unless isEachReplace is set.
					if (!isEachReplace) {
						mDexPathFile = dexPath;
						return;
					} else {
						dex.delete();
					}
				}
				// copy the bundled dex out of the assets
				AssetManager am = context.getAssets();
				if (am == null) {
					mDexPathFile = "";
				} else {
					String resName = "dex/" + mDexName + ".dex";
					// Holds the asset name only during the copy; it becomes dexPath after a
					// complete copy and is reset to empty on any exception.
					mDexPathFile = resName;
					is = am.open(resName);
					os = CacheStorage.openOutputStream(dexPath, false);
					if (is != null && os != null) {
						byte[] buffer = new byte[4 * 1024];
						int size = -1;
						// The loop ends at end of stream (-1) and also on a 0 read.
						while ((size = is.read(buffer)) > 0) {
							os.write(buffer, 0, size);
						}
						os.flush();
						mDexPathFile = dexPath;
					} else {
						mDexPathFile = "";
					}
				}
			} catch (IOException e) {
				mDexPathFile = "";
			} catch (Exception e) {
				mDexPathFile = "";
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (os != null) {
						os.close();
					}
				} catch (IOException e) {
				}
				// If the output was opened but the copy did not finish, mDexPathFile differs from
				// dexPath and the partial file is deleted so a later init copies again.
				if (os != null && !dexPath.equals(mDexPathFile)) {
					new File(dexPath).delete();
				}
			}
		}
	}

	public DexClassLoader getCurDexClassLoader(Context context) {
		DexClassLoader dexClassLoader = null;
		if (context != null && mDexPathFile != null && mDexPathFile.length() > 0) {
			File dex = new File(mDexPathFile);
			if (dex != null && dex.exists()) {
				dexClassLoader = getClassLoader(context);
			} else {
				// The file is gone, so init copies the asset out again.
				init(context);
				if (mDexPathFile != null && mDexPathFile.length() > 0) {
					dexClassLoader = getClassLoader(context);
				}
			}
		}
		// Without a downloaded or shipped dex the component built into the app is used: an empty
		// path whose parent is the app's own class loader.
		if (dexClassLoader == null && context != null) {
			dexClassLoader = new DexClassLoader("", ComptDexLoad.getDexOptPath(context), null,
					JarClassLoader.class.getClassLoader());
		}
		return dexClassLoader;
	}
	
	private DexClassLoader getClassLoader(Context context){
        // Built from mDexName, so it matches the path init sets on success.
        String dexPath = ComptDexLoad.getDexPath(context) + "/" + mDexName + ".dex";
        String dexOptPath = ComptDexLoad.getDexOptPath(context);
        // The test path is used only when the flag is set and that file exists.
        boolean isTestVersion = isTestJar();
        if (isTestVersion)
        {
            String testDexPath = CConstant.getTestDir() + "/" + mDexName + ".dex";
            if (new File(testDexPath).exists())
            	dexPath = testDexPath;
        }

        File dexOpt = new File(dexOptPath);
        if (!dexOpt.exists())
        	dexOpt.mkdirs();


		// Native libraries are looked up in the app's lib directory.
		String libpath=context.getApplicationInfo().dataDir+"/lib";
        return new DexClassLoader(dexPath,dexOptPath,libpath,ClassLoader.getSystemClassLoader());	
	}
	

    /**
     * True only when the config path is non-empty, the file exists and its istest value is exactly
     * "true"; any read error gives false.
     */
    private boolean isTestJar(){
        FileInputStream fis = null;
        try
        {
            Properties props=new Properties();
            String iniPath = CConstant.getTestConfigPath();
            if (TextUtils.isEmpty(iniPath))
                return false;
            File file=new File(iniPath);
            if(!file.exists()){
            	return false;
            }
            fis=new FileInputStream(file);
            props.load(fis);
            String val = props.getProperty(TEST_JAR_CFG_IS_TEST);
            if (!TextUtils.isEmpty(val) && val.equals(TEST_JAR_CFG_TRUE)){
                return true;
            }
            return false;
        }
        catch(IOException e)
        {
            return false;
        }finally
        {
            if (fis != null)
            {
                try
                {
                    fis.close();
                }
                catch (IOException e1)
                {
                }
            }
        }
    }
}
