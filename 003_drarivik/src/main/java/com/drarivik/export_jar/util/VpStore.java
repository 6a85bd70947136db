/*
 * Supplies the device's vp string and caches it in a static field after the first lookup. The
 * value comes from the first line of .vp.dat in the app's private files directory. When that is
 * absent or blank, the USB vendor id, USB product id and serial number are joined by underscores,
 * written back to that file and cached.
 */
package com.drarivik.export_jar.util;

import android.content.Context;

import com.drarivik.export_jar.sysinfo.SystemInfo;
import com.drarivik.export_jar.util2.StringUtil;
import com.drarivik.export_jar.util2.AppLog.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

/**
 * 用于存储/获取手机的vp字符串
 */
public final class VpStore {

	/**
	 * Once non-blank, later calls return this without touching the file, even with a null context.
	 */
	private static String cachedVpStr = null;
	
	/**
	 * 获取手机无线访问授权的PC验证信息
	 */
	public static String getVpStr(Context context) {
		// With no cache and a null context the result is "", and nothing is cached.
		String vpStr = "";
		
		if (!StringUtil.isBlank(cachedVpStr))
			vpStr = cachedVpStr;
		else if (context != null) {
			FileReader fileReader = null;
			BufferedReader bufReader = null;
			try {
				File dir = context.getFilesDir();
				File file = new File(dir, ".vp.dat");

				if (file.exists() && file.canRead()) {
					fileReader = new FileReader(file);
					bufReader = new BufferedReader(fileReader);
					vpStr = bufReader.readLine();
					
					bufReader.close();
					fileReader.close();
					
					Logger.debug("CVpUtil", "getPcVerifyStr() first read pvStr = " + vpStr);
				}
			}
			catch (FileNotFoundException e) {
				Logger.error("CVpUtil", e);
			}
			catch (IOException e) {
				Logger.error("CVpUtil", e);
			}
			finally {
				try {
					if (bufReader != null)
						bufReader.close();
					if (fileReader != null)
						fileReader.close();
				}
				catch (IOException e) {}
			}
			if (StringUtil.isBlank(vpStr)) {
				vpStr = SystemInfo.getUsbVendorId() + "_" + SystemInfo.getUsbProductId() + "_" + SystemInfo.getSerialNumber();
	
				Logger.debug("CVpUtil", "getPcVerifyStr() renew pvStr = " + vpStr);
				
				saveVpStr(context, vpStr);
			}
			
			// The value is cached even if saving failed, so the same string is served for the rest
			// of the process.
			cachedVpStr = vpStr;
		}
			
		return vpStr;
	}

	/**
	 * 存储vpStr
	 */
	private static boolean saveVpStr(Context context, String vpStr) {
		boolean result = false;

		if (null != context && !StringUtil.isBlank(vpStr)) {
			FileOutputStream fileOutput = null;
			try {
				// MODE_PRIVATE replaces any earlier content of the file.
				fileOutput = context.openFileOutput(".vp.dat", Context.MODE_PRIVATE);
				
		    	fileOutput.write(vpStr.getBytes());
		    	fileOutput.flush();
		    	fileOutput.close();

				Logger.debug("CVpUtil", "saveVPStr() first write");
				
				result = true;
			}
			catch (Exception e) {
				Logger.error("CVpUtil", e);
			}
			finally {
				try {
					if (fileOutput != null)
						fileOutput.close();
				}
				catch (IOException e) {}
			}
		}
		
		return result;
	}
}
